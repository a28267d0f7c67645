/*
 * Exercises the device page's alarm radio buttons against a stub device and a stub push server.
 * Each test starts from an empty store with one saved device "home" pointing at a fresh StubDvr.
 * It picks a radio button, waits for the page's toast, then checks the radio state, the saved
 * alarm flag and the push server's subscription for the device's id. Tests that need a push server
 * start it themselves.
 */
package cyderen.com;

import static cyderen.com.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.PushServer;
import stubs.StubDvr;
import syririo.device.EyeDeviceManager;

/** The device page's alarm radio buttons ask the device who it is, then the push server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {
	private StubDvr mDvr;
	private int mPort;
	private PushServer mPush = new PushServer();

	@Before
	public void setUp() throws Exception {
		reset();
		mDvr = new StubDvr(USER, PASSWORD, 4);
		// start(0) returns the port the stub listens on, and the saved device points there.
		mPort = mDvr.start(0);
		addDevice("home", mPort, 4);
	}

	@After
	public void tearDown() {
		mPush.stop();
		mDvr.stop();
	}

	private static RadioButton radio(InfoActivity info, int id) {
		return (RadioButton) info.findViewById(id);
	}

	/** Clicks a radio button and waits for the page's answer toast. */
	private static void choose(InfoActivity info, int id, int toast) {
		// Clearing earlier toasts makes the latest toast one caused by this click.
		ShadowToast.reset();
		radio(info, id).performClick();
		String text = RuntimeEnvironment.getApplication().getString(toast);
		waitFor("toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void openSubscribesAndCloseCancels() throws Exception {
		mPush.start(80);
		InfoActivity info = openInfo("home");
		assertTrue(radio(info, R.id.alarmClose).isChecked());

		choose(info, R.id.alarmOpen, R.string.enalasucc);
		assertTrue(mPush.isSubscribed(mDvr.getDeviceId()));
		// A freshly opened page must read the choice back from the stored device.
		info = openInfo("home");
		assertTrue(radio(info, R.id.alarmOpen).isChecked());

		choose(info, R.id.alarmClose, R.string.offalasucc);
		assertFalse(mPush.isSubscribed(mDvr.getDeviceId()));
		assertTrue(radio(openInfo("home"), R.id.alarmClose).isChecked());
	}

	@Test
	public void pushServerDownKeepsOldState() {
		InfoActivity info = openInfo("home");
		choose(info, R.id.alarmOpen, R.string.abnoerr);
		assertTrue(radio(info, R.id.alarmClose).isChecked());
		// The stored alarm flag stays 0 when the push server can't be reached.
		assertEquals(0, EyeDeviceManager.getInstance().getDeviceInfo("home").getAlarmOpen());
		assertTrue(radio(openInfo("home"), R.id.alarmClose).isChecked());
	}

	@Test
	public void secondEntryOfSubscribedDeviceShowsAlreadyAdded() throws Exception {
		mPush.start(80);
		// A second entry for the same stub, so both entries share one device id at the push
		// server.
		addDevice("again", mPort, 4);
		choose(openInfo("home"), R.id.alarmOpen, R.string.enalasucc);
		InfoActivity again = openInfo("again");
		choose(again, R.id.alarmOpen, R.string.hasadd);
		assertTrue(radio(again, R.id.alarmClose).isChecked());
	}

	/** The page's device thread has ended (it reads the device's login answer and info). */
	private static void awaitDeviceThread() {
		// Scans every live thread's stack for a frame inside InfoActivity.connect; when none is
		// left, the page's device thread has returned.
		waitFor("the page's device thread to end", 10000, () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(InfoActivity.class.getName())
						&& f.getMethodName().equals("connect"))));
	}

	@Test
	public void deviceGoingAwayAfterItsInfoGivesOneToast() throws Exception {
		mPush.start(80);
		InfoActivity info = openInfo("home");
		radio(info, R.id.alarmOpen).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		// The loop only sleeps and never idles the main looper, so message 2 stays queued on
		// AlarmHandler while the stub is stopped.
		while (!info.AlarmHandler.hasMessages(2) && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		mDvr.stop();
		awaitDeviceThread();
		String text = RuntimeEnvironment.getApplication().getString(R.string.enalasucc);
		waitFor("toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one toast, and it is the success one: the device leaving after it answered adds
		// no second toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(radio(info, R.id.alarmOpen).isChecked());
	}

	@Test
	public void deviceGoneAfterEditAndEarlierSuccessShowsError() throws Exception {
		mPush.start(80);
		InfoActivity info = openInfo("home");
		choose(info, R.id.alarmOpen, R.string.enalasucc);
		info.findViewById(R.id.blog_myinfo_btnEdit).performClick();
		Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
		// Hands the page the edit screen's result directly: code 1 with current set to home.
		shadowOf(info).receiveResult(edit, 1, new Intent().putExtra("current", "home"));
		mDvr.stop();
		// With the stub stopped after the edit, closing fails with abnoerr and the radio stays on
		// open.
		choose(info, R.id.alarmClose, R.string.abnoerr);
		assertTrue(radio(info, R.id.alarmOpen).isChecked());
	}

	@Test
	public void refusedLoginGivesOneToastAndKeepsOldState() throws Exception {
		mPush.start(80);
		EyeDeviceManager.getInstance().getDeviceInfo("home").setPassword("wrong");
		// Saved with a wrong password so the stub refuses the login.
		EyeDeviceManager.getInstance().saveStore("home");
		InfoActivity info = openInfo("home");
		choose(info, R.id.alarmOpen, R.string.abnoerr);
		awaitDeviceThread();
		// Waiting for the thread and then idling lets any late toast show before the count is
		// checked.
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(radio(info, R.id.alarmClose).isChecked());
		assertFalse(mPush.isSubscribed(mDvr.getDeviceId()));
	}
}
