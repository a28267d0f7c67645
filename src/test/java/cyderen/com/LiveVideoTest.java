package cyderen.com;

import static cyderen.com.AppTestSupport.*;
import static org.junit.Assert.assertTrue;

import com.video.h264.EyeVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubDvr;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
	private StubDvr mDvr;
	private padUiActivity mPad;

	@Before
	public void setUp() throws Exception {
		reset();
		mDvr = new StubDvr(USER, PASSWORD, 4);
		addDevice("home", mDvr.start(0), 4);
		mPad = startPad();
	}

	@After
	public void tearDown() {
		stopWindows(mPad);
		mDvr.stop();
	}

	@Test
	public void channelPickedInListPlaysInFocusedWindow() {
		playFromList(mPad, "home", 1);
		EyeVideoView view = window(mPad, 0);
		waitFor("a picture", 10000, () -> view.getBitmap() != null && statusText(mPad).contains("W:"));
		assertTrue(statusText(mPad), statusText(mPad).startsWith("home-CH2/FPS:10 W:320 H:240 B:"));
	}
}
