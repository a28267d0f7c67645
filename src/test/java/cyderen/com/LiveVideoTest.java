/*
 * Drives the pad activity under Robolectric against StubDvr devices on this machine, checking live
 * playback from start to finish. The tests cover picking channels from the list and info pages,
 * closing and replaying a window, channel and group buttons, PTZ buttons, swipes and pinches,
 * login and connection failures, socket reuse and DDNS lookup. Each test starts from reset() with
 * a four-channel device named "home". Devices made through startDvr are kept in mDvrs so tearDown
 * stops them all along with the pad's windows. Playback is confirmed by polling with waitFor until
 * a window's centre pixel matches StubDvr.channelColor for the channel.
 */
package cyderen.com;

import static cyderen.com.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeVideoView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.StubDvr;
import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;
import syririo.util.EyeBuffer;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
	/**
	 * Holds each device started by startDvr, so tearDown stops it even when a test fails partway
	 * through.
	 */
	private final List<StubDvr> mDvrs = new ArrayList<StubDvr>();
	private StubDvr mDvr;
	private padUiActivity mPad;

	@Before
	public void setUp() throws Exception {
		reset();
		mDvr = startDvr("home", PASSWORD, 4);
		mPad = startPad();
	}

	@After
	public void tearDown() {
		stopWindows(mPad);
		for (StubDvr dvr : mDvrs)
			dvr.stop();
	}

	/**
	 * dvr.start(0) returns the port the device listens on, which addDevice records under the name,
	 * so the app can find the device by that name.
	 */
	private StubDvr startDvr(String name, String password, int channels) throws Exception {
		StubDvr dvr = new StubDvr(USER, password, channels);
		mDvrs.add(dvr);
		addDevice(name, dvr.start(0), channels);
		return dvr;
	}

	/** The picture's centre has the channel's colour (the stand-in draws its marks at the edges). */
	private static boolean shows(EyeVideoView view, int channel) {
		Bitmap bmp = view.getBitmap();
		// A null bitmap means nothing has been decoded yet, and it reads as pixel 0, which fails
		// unless the channel colour is near black.
		int px = bmp == null ? 0 : bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		int[] rgb = StubDvr.channelColor(channel);
		// k = 0, 1, 2 shifts the ARGB pixel right by 16, 8 and 0 to get red, green and blue, and
		// each must lie within 30 of the expected component; red 200 against 215 passes, 200
		// against 240 fails.
		for (int k = 0; k < 3; k++)
			if (Math.abs((px >> (16 - 8 * k) & 0xff) - rgb[k]) > 30)
				return false;
		return true;
	}

	private static int chan(EyeVideoView view) {
		// The zero-based channel index that the window's source identifier now points at.
		return ((SourceIdentNet) view.getIndet()).getChanIndex();
	}

	private EyeVideoView play(String name, int channel) {
		playFromList(mPad, name, channel);
		EyeVideoView view = window(mPad, 0);
		// Waits for both the channel's picture and a status line that has the "W:" field, so
		// callers get a window that is decoding and reporting.
		waitFor("channel " + channel + "'s picture", 15000, () -> shows(view, channel) && statusText(mPad).contains("W:"));
		return view;
	}

	private static void event(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sends one pointer at (x, y) with down and event time both set to now. idle() then runs
		// the main looper, so whatever the touch posted has run before the caller checks.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	/** Two fingers on a vertical line through (100, 120), half apart either way. */
	private static void pinch(View v, int action, float half) {
		// Pointer 0 sits at y = 120 - half and pointer 1 at 120 + half, a gap of 2 * half; half 60
		// puts them at 60 and 180.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100;
			coords[i].y = 120 + (i == 0 ? -half : half);
		}
		long now = SystemClock.uptimeMillis();
		// After coords come metaState 0, buttonState 0, x and y precision 1, deviceId 0, edgeFlags
		// 0, source 0 and flags 0.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	private String text(int id) {
		return ((TextView) mPad.findViewById(id)).getText().toString();
	}

	/** Playing the device's first channel ends with the window stopped and the text given. */
	private void failsWith(String name, int text) {
		playFromList(mPad, name, 0);
		String fail = mPad.getString(text);
		waitFor(fail, 30000, () -> statusText(mPad).equals(fail));
		// The window must also have stopped, not only show the message.
		assertFalse(window(mPad, 0).isRunning());
	}


	@Test
	public void channelPickedInListPlaysInFocusedWindow() {
		play("home", 1);
		// Channel index 1 is labelled CH2 in the status line, which then gives frame rate 10 and a
		// 320x240 picture.
		assertTrue(statusText(mPad), statusText(mPad).startsWith("home-CH2/FPS:10 W:320 H:240 B:"));
	}

	@Test
	public void playOnInfoPagePlaysEveryChannelInItsWindow() {
		touch(mPad, R.id.btn_linear_add);
		// Robolectric records started activities without launching them, so the list and then the
		// info page are built by hand from the intents the pad and list send.
		IntentForResult toList = shadowOf(mPad).getNextStartedActivityForResult();
		Activity list = Robolectric.buildActivity(ListActivity.class, toList.intent).setup().get();
		ExpandableListView devices = (ExpandableListView) list.findViewById(R.id.list_devices);
		long group = ExpandableListView.getPackedPositionForGroup(deviceNames().indexOf("home"));
		devices.performItemClick(null, devices.getFlatListPosition(group), 0);
		IntentForResult toInfo = shadowOf(list).getNextStartedActivityForResult();
		Activity info = Robolectric.buildActivity(InfoActivity.class, toInfo.intent).setup().get();
		info.findViewById(R.id.blog_myinfo_btnplay).performClick();
		// Results are handed back innermost first, from info to list and then from list to pad.
		shadowOf(list).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		shadowOf(mPad).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		for (int i = 0; i < 4; i++) {
			EyeVideoView view = window(mPad, i);
			int ch = i;
			waitFor("window " + (i + 1), 20000, () -> shows(view, ch));
			assertEquals(i, chan(view));
		}
		// The fifth window stays idle because the device has only four channels.
		assertFalse(window(mPad, 4).isRunning());
	}

	@Test
	public void closeButtonStopsAndReplaysFocusedWindow() {
		EyeVideoView view = play("home", 0);
		// The first press stops the window and the device sees its stream end. The second press
		// restarts the same window on channel 0, with exactly one stream open again.
		touch(mPad, R.id.closevideo);
		assertFalse(view.isRunning());
		waitFor("the stream to stop", 10000, () -> mDvr.getStreamCount() == 0);
		touch(mPad, R.id.closevideo);
		waitFor("the picture back", 15000, () -> view.isRunning() && shows(view, 0) && mDvr.getStreamCount() == 1);
	}

	@Test
	public void channelButtonsSwitchChannelAndNextGroupRelabels() throws Exception {
		// Eight channels give a second group, so the next button has labels 5 to 8 to show.
		startDvr("eight", PASSWORD, 8);
		EyeVideoView view = play("eight", 0);
		touch(mPad, R.id.btn_number_2);
		waitFor("channel 2", 15000, () -> shows(view, 1) && chan(view) == 1);
		// Switching_channel steps from channel index 1 to index 2.
		touch(mPad, R.id.Switching_channel);
		waitFor("channel 3", 15000, () -> shows(view, 2) && chan(view) == 2);
		touch(mPad, R.id.nextButton);
		assertEquals("5678", text(R.id.btn_number_1) + text(R.id.btn_number_2) + text(R.id.btn_number_3) + text(R.id.btn_number_4));
	}

	@Test
	public void channelButtonPastTheLastChannelRequestsNothing() throws Exception {
		StubDvr six = startDvr("six", PASSWORD, 6);
		// Index 4 lies in the second group on a six-channel device, so the number buttons read 5
		// to 8 and "6" is btn_number_2.
		EyeVideoView view = play("six", 4);
		touch(mPad, R.id.btn_number_3);	// "7" in the second group: no such channel
		touch(mPad, R.id.btn_number_2);
		waitFor("channel 6", 15000, () -> shows(view, 5) && chan(view) == 5);
		// Only the switch to index 5 reached the device, so the press on "7" sent nothing.
		assertEquals(List.of(5), six.getSwitches());
	}

	@Test
	public void ptzButtonsAndSwipeReachDeviceAndNameTheCommand() {
		EyeVideoView view = play("home", 1);
		// Each row pairs a control button with the PTZ code the device must record while it is
		// held.
		int[][] buttons = {{R.id.btn_control_up, 9}, {R.id.btn_control_down, 10}, {R.id.btn_control_left, 11},
				{R.id.btn_control_right, 12}, {R.id.btn_control_zoomadd, 6}, {R.id.btn_control_zoom, 5},
				{R.id.btn_control_focusadd, 7}, {R.id.btn_control_focus, 8}, {R.id.btn_control_jujiaoadd, 14},
				{R.id.btn_control_jujiao, 13}};
		for (int[] b : buttons) {
			View button = mPad.findViewById(b[0]);
			event(button, MotionEvent.ACTION_DOWN, 1, 1);
			// getLastPtz(1) reads the last code sent for channel index 1, the channel playing
			// here, and releasing a button must bring it back to 0.
			waitFor("PTZ code " + b[1], 10000, () -> mDvr.getLastPtz(1) == b[1]);
			assertEquals(text(b[0]), statusText(mPad));
			event(button, MotionEvent.ACTION_UP, 1, 1);
			waitFor("stop after " + b[1], 10000, () -> mDvr.getLastPtz(1) == 0);
		}
		touch(mPad, R.id.btn_linear_full2);
		for (int i = 1; i <= 2; i++) {	// the same way twice: each swipe turns the camera
			event(view, MotionEvent.ACTION_DOWN, 100, 100);
			// A 60-pixel drag downward must send code 10, the same as btn_control_down, and a
			// second identical swipe must send it again.
			event(view, MotionEvent.ACTION_MOVE, 100, 160);
			waitFor("swipe " + i + " down", 10000, () -> mDvr.getLastPtz(1) == 10);
			event(view, MotionEvent.ACTION_UP, 100, 160);
			waitFor("stop after swipe " + i, 10000, () -> mDvr.getLastPtz(1) == 0);
		}
		// a pinch together zooms out, a pinch apart zooms in, from the first move on
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Each row gives the starting half-gap, the half-gap after the move and the expected code.
		// {60, 30, 5} shrinks the gap from 120 to 60 and expects btn_control_zoom's 5, while {30,
		// 60, 6} widens it and expects btn_control_zoomadd's 6.
		for (int[] p : new int[][] {{60, 30, 5}, {30, 60, 6}}) {
			// The first finger goes down where pointer 0 will be, then the second joins with
			// pointer index 1 packed into the action.
			event(view, MotionEvent.ACTION_DOWN, 100, 120 - p[0]);
			pinch(view, MotionEvent.ACTION_POINTER_DOWN | second, p[0]);
			pinch(view, MotionEvent.ACTION_MOVE, p[1]);
			waitFor("pinch to " + p[2], 10000, () -> mDvr.getLastPtz(1) == p[2]);
			pinch(view, MotionEvent.ACTION_POINTER_UP | second, p[1]);
			event(view, MotionEvent.ACTION_UP, 100, 120 - p[1]);
			waitFor("stop after pinch to " + p[2], 10000, () -> mDvr.getLastPtz(1) == 0);
		}
		// fingers that waver back to where the zoom-out step was keep zooming out
		event(view, MotionEvent.ACTION_DOWN, 100, 60);
		pinch(view, MotionEvent.ACTION_POINTER_DOWN | second, 60);
		// The half-gaps go 60, 30, 29, 30, so the last move widens by one, yet the status must
		// still name zoom out.
		for (int half : new int[] {30, 29, 30})
			pinch(view, MotionEvent.ACTION_MOVE, half);
		assertEquals(text(R.id.btn_control_zoom), statusText(mPad));
	}

	@Test
	public void wrongPasswordShowsCheckFailureOnce() throws Exception {
		// This device expects "other", not the PASSWORD the app sends.
		StubDvr locked = startDvr("locked", "other", 4);
		failsWith("locked", R.string.IDS_CHECK_FAIL);
		// A single login shows that the app makes no retry after a check failure.
		assertEquals(1, locked.getLoginCount());
	}

	@Test
	public void deviceNotListeningShowsConnectFailure() throws Exception {
		// Binding a loopback socket to port 0 and closing it leaves a port with nothing listening,
		// so the app's connect is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		addDevice("gone", closed.getLocalPort(), 4);
		failsWith("gone", R.string.IDS_ConSerFail);
	}

	@Test
	public void socketConnectsAgainAfterClose() {
		EyeSocket socket = new EyeSocket("127.0.0.1", EyeDeviceManager.getInstance().getDeviceInfo("home").getPort(), "home");
		assertTrue(socket.connect());
		socket.close();
		// The same EyeSocket object must connect again after close().
		assertTrue(socket.connect());
		socket.close();
	}

	@Test
	public void secondRequestForSameSourceReadsItsOwnSocket() {
		SourceIdentNet ident = (SourceIdentNet) SourceIdent.createSourceIdent("home", (byte) 0);
		EyeDeviceInfo info = EyeDeviceManager.getInstance().getDeviceInfo("home");
		Handler handler = new Handler(Looper.getMainLooper());
		EyeBuffer second = new EyeBuffer(1 << 20);
		EyeNetMgr net = EyeNetMgr.getInstance();
		// Two requests go out for the same ident, and the login packet and run state follow both.
		// The test passes only once the device's reply lands in the second request's buffer.
		net.postSocketReq(ident, info, handler, new EyeBuffer(1 << 20));
		net.postSocketReq(ident, info, handler, second);
		net.postSocketWrite(ident, EyeProtocolPacker.createUserPassPacket(USER, PASSWORD, (byte) 0,
				OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_VIDEO_DATA, 1), true);
		net.postSocketUpdate(ident, EyeNetMgr.MsgInArg.SocketStateRun, 0);
		waitFor("the device's answer in the second request's buffer", 10000, () -> second.size() > 0);
		net.postSocketClose(ident);
		awaitClosed();
	}

	@Test
	public void ddnsRecordTakesItsAddressFromDdnsServer() throws Exception {
		int port = EyeDeviceManager.getInstance().getDeviceInfo("home").getPort();
		// the DDNS host points at this machine through the hosts file; its answer pads the port
		HttpServer ddns = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		ddns.createContext("/", x -> {
			byte[] b = ("127.0.0.1: " + port + " \r\n\r\n").getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		ddns.start();
		try {
			// The record is added with port 1, and the test passes only once the record's port has
			// been replaced by the one in the DDNS answer.
			addDevice("ThisIsaAutohome", 1, 4);
			playFromList(mPad, "ThisIsaAutohome", 0);
			waitFor("the address from DDNS", 15000,
					() -> EyeDeviceManager.getInstance().getDeviceInfo("ThisIsaAutohome").getPort() == port);
		} finally {
			ddns.stop(0);
		}
	}

	@Test
	public void refusedNewLoginRetriesWithOldLogin() {
		mDvr.setRefuseNewLogin(true);
		play("home", 0);
		// Two logins are expected: the refused new-style login and then the retry with the old
		// one.
		assertEquals(2, mDvr.getLoginCount());
	}
}
