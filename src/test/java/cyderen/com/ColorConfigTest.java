/*
 * Plays a stub device's second channel in the pad and opens the colour page through the pad's
 * channel settings button and the config menu. It checks what the page reads and saves against the
 * stub's per-channel colour values. As the assertions read them, index 0 is contrast, 1 brightness
 * and 4 sharpness. tearDown stops the pad's windows before the stub.
 */
package cyderen.com;

import static cyderen.com.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubDvr;

/** The channel settings button of the pad leads to the colour page of the playing channel. */
@RunWith(RobolectricTestRunner.class)
public class ColorConfigTest {
	/**
	 * The stub's starting values; channel 0 must still hold them after a save to channel 1.
	 */
	private static final int[] DEFAULT = {128, 128, 128, 128, 128};
	private StubDvr mDvr;
	private int mPort;
	private padUiActivity mPad;

	@Before
	public void setUp() throws Exception {
		reset();
		mDvr = new StubDvr(USER, PASSWORD, 4);
		mPort = mDvr.start(0);
		addDevice("home", mPort, 4);
		mPad = startPad();
	}

	@After
	public void tearDown() {
		stopWindows(mPad);
		mDvr.stop();
	}

	/** Channel 2 plays in the focused window; its settings button opens the channel's config menu. */
	private ConfigActivity openConfig() {
		// Channel index 1, shown as CH2, goes into the focused window, which is window 0 on a
		// fresh pad.
		playFromList(mPad, "home", 1);
		// A decoded picture shows that the channel plays before its settings are opened.
		waitFor("a picture", 20000, () -> window(mPad, 0).getBitmap() != null);
		touch(mPad, R.id.btn_linear_adds);
		// The config menu is started through the application, so its intent comes from the
		// application's shadow rather than the pad's.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ConfigActivity.class, next).setup().get();
	}

	private static ColorConfigP openColours(ConfigActivity config) {
		config.findViewById(R.id.colorrelativeLayout1).performClick();
		return Robolectric.buildActivity(ColorConfigP.class, shadowOf(config).getNextStartedActivity()).setup().get();
	}

	private static SeekBar bar(ColorConfigP page, int id) {
		return (SeekBar) page.findViewById(id);
	}

	private static void save(ColorConfigP page, int toast) {
		ShadowToast.reset();
		page.findViewById(R.id.colorSave).performClick();
		String text = page.getString(toast);
		waitFor("toast " + text, 15000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void brightnessSavedForPlayingChannelOnly() {
		ConfigActivity config = openConfig();
		ColorConfigP page = openColours(config);
		// Contrast reaching the stub's value shows the page has read the device; brightness is
		// then checked from that same read.
		waitFor("the device's colours", 15000, () -> bar(page, R.id.contrastBar).getProgress() == mDvr.getColor(1)[0]);
		assertEquals(mDvr.getColor(1)[1], bar(page, R.id.brightnessBar).getProgress());

		bar(page, R.id.brightnessBar).setProgress(200);
		assertEquals("200", ((TextView) page.findViewById(R.id.brightnessValue)).getText().toString());
		save(page, R.string.color_savesucc);
		// Only brightness changed, and only on channel 1.
		assertArrayEquals(new int[] {128, 200, 128, 128, 128}, mDvr.getColor(1));
		assertArrayEquals(DEFAULT, mDvr.getColor(0));

		ColorConfigP again = openColours(config);
		waitFor("the saved brightness", 15000, () -> bar(again, R.id.brightnessBar).getProgress() == 200);
		assertEquals(128, bar(again, R.id.contrastBar).getProgress());
	}

	@Test
	public void unreachableDeviceToastsAndPageStaysUsable() throws Exception {
		ConfigActivity config = openConfig();
		// Windows are stopped first so nothing is still reading from the stub when it goes.
		stopWindows(mPad);
		mDvr.stop();
		ShadowToast.reset();
		ColorConfigP page = openColours(config);
		String fail = page.getString(R.string.color_connfail);
		waitFor("toast " + fail, 15000, () -> fail.equals(ShadowToast.getTextOfLatestToast()));

		// A new stub on the old port: the page that was opened while the device was down can still
		// save to it.
		mDvr = new StubDvr(USER, PASSWORD, 4);
		mDvr.start(mPort);
		bar(page, R.id.sharpnessBar).setProgress(60);
		save(page, R.string.color_savesucc);
		assertEquals(60, mDvr.getColor(1)[4]);
	}
}
