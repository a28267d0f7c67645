/*
 * Drives SearchPage from the device page against a four-channel StubDvr. setUp opens the page, and
 * search picks a channel and a record type from their dialogs, then waits for the result toast.
 * The tests then follow the page's content view from the form to the file list, then to the
 * player, and back again. tearDown stops any playing views before waiting for the connections to
 * close and stopping the device.
 */
package cyderen.com;

import static cyderen.com.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.video.h264.EyeVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubDvr;

/** The device page's remote recordings row searches the device and plays a found file. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
	private StubDvr mDvr;
	private SearchPage mPage;
	private padUiActivity mPad;

	@Before
	public void setUp() throws Exception {
		reset();
		mDvr = new StubDvr(USER, PASSWORD, 4);
		addDevice("home", mDvr.start(0), 4);
		InfoActivity info = openInfo("home");
		info.findViewById(R.id.searchrelativeLayout).performClick();
		// Clicking the search row only records an intent, so the page is built here from that
		// intent.
		mPage = Robolectric.buildActivity(SearchPage.class, shadowOf(info).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		EyeVideoView view = (EyeVideoView) mPage.findViewById(R.id.luxiangPlay);
		if (view != null)
			view.stopSource();
		if (mPad != null)
			stopWindows(mPad);
		awaitClosed();
		mDvr.stop();
	}

	/** Picks an entry of the dialog a search row opens. */
	private void pick(int row, int item) {
		mPage.findViewById(row).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private void search(int channel, int type, int toast) {
		pick(R.id.channellayout, channel);
		pick(R.id.recodrtype, type);
		// The toasts are cleared before the click so that a toast left from an earlier step cannot
		// satisfy the wait.
		ShadowToast.reset();
		mPage.findViewById(R.id.searchFlies2).performClick();
		String text = mPage.getString(toast);
		waitFor("toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private View content() {
		// The page swaps its whole content view, so its first child tells the form, the list and
		// the player apart.
		return ((ViewGroup) mPage.findViewById(android.R.id.content)).getChildAt(0);
	}

	private String text(int id) {
		return ((TextView) mPage.findViewById(id)).getText().toString();
	}

	private void back() {
		mPage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void motionRecordingOfChannel2IsFoundAndPlaysBesideLiveChannel1() {
		// the device's channel 1 is live on the pad, under the same record name and channel index
		mPad = startPad();
		playFromList(mPad, "home", 0);
		EyeVideoView live = window(mPad, 0);
		waitFor("the live picture", 20000, () -> live.getBitmap() != null);
		// The file found belongs to StubDvr channel index 1, named CH02 because names count
		// channels from 1; that index's records carry the types M, A and H.
		search(2, 1, R.string.searchss);
		// the stand-in holds one motion recording (M) of channel 2 today
		ListView list = (ListView) content();
		assertEquals(1, list.getAdapter().getCount());
		String name = (String) list.getAdapter().getItem(0);
		assertTrue(name, name.startsWith("CH02_" + new SimpleDateFormat("yyyyMMdd").format(new Date())));
		assertTrue(name, name.endsWith("_M.264"));

		shadowOf(list).performItemClick(0);
		EyeVideoView view = (EyeVideoView) mPage.findViewById(R.id.luxiangPlay);
		assertNotNull(view);
		waitFor("a recorded picture", 20000, () -> view.getBitmap() != null);
		// recordings come at half the live colour of their channel
		int[] colour = StubDvr.channelColor(1);
		// The colour of StubDvr channel index 1 is 40, 170, 40; halved for recordings, it gives
		// red 20 and green 85, each allowed to differ by 20.
		int pixel = view.getBitmap().getPixel(300, 120);
		assertEquals(colour[1] / 2, Color.green(pixel), 20);
		assertEquals(colour[0] / 2, Color.red(pixel), 20);

		back();
		assertTrue(content() instanceof ListView);
		assertEquals(1, ((ListView) content()).getAdapter().getCount());
		back();
		assertNotNull(mPage.findViewById(R.id.searchFlies2));
		// the search screen shows the channel and type that the next search sends
		assertEquals("Channel:2", text(R.id.channelMask2));
		assertEquals(mPage.getString(R.string.videomove), text(R.id.recordtypetext));
		// The recording's stream thread has ended or been stopped, so only the live stream is
		// still counted.
		waitFor("the live stream alone", 10000, () -> mDvr.getStreamCount() == 1);
		assertTrue(live.isRunning());
	}

	@Test
	public void searchWithoutMatchShowsFailure() {
		// StubDvr channel index 1 holds records only of types M, A and H, and the test expects
		// type item 0 to match none of them.
		search(2, 0, R.string.searchf);
		assertNotNull(mPage.findViewById(R.id.searchFlies2));
	}
}
