package cyderen.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

/**
 * Steps the job tests share: a clean device store, a saved device, the pad, a channel picked in
 * the list as a user picks it, button touches and bounded waits.
 */
final class AppTestSupport {
	/**
	 * Every StubDvr in these tests is built with these credentials.
	 */
	static final String USER = "admin";
	static final String PASSWORD = "123456";
	/**
	 * Order is the pad's window order, so window(pad, 0) is the first window.
	 */
	static final int[] WINDOWS = {R.id.p2p_suf1, R.id.p2p_suf2, R.id.p2p_suf3, R.id.p2p_suf4, R.id.p2p_suf5,
			R.id.p2p_suf6, R.id.p2p_suf7, R.id.p2p_suf8, R.id.p2p_suf9};

	private AppTestSupport() {
	}

	/** The app's singletons outlive a test: forget every saved device and the windows' records. */
	static void reset() {
		EyeDeviceManager mgr = EyeDeviceManager.getInstance();
		// Loaded first, so the manager knows every saved name before they are removed.
		mgr.loadStoreAll();
		for (String name : deviceNames())
			mgr.removeDeviceInfo(name);
		// The database file goes too, so rows the manager did not load are dropped as well.
		new File("/data/data/cyderen.com/myezeye5_17.db").delete();
		Arrays.fill(GlobalUtil.recordName, "");
		// These statics live as long as the JVM, so each one is reset by hand.
		padUiActivity.add = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static List<String> deviceNames() {
		List<String> names = new ArrayList<String>();
		// genListData fills four lists, and only the third one, the device names, is kept.
		EyeDeviceManager.getInstance().genListData(new ArrayList<>(), new ArrayList<>(), names, new ArrayList<>(), null, false);
		return names;
	}

	static void addDevice(String name, int port, int channels) {
		EyeDeviceManager mgr = EyeDeviceManager.getInstance();
		EyeDeviceInfo info = mgr.createDeviceInfo(name);
		info.setUser(USER);
		info.setPassword(PASSWORD);
		info.setHost("127.0.0.1");
		info.setPort(port);
		info.setChanTotal((byte) channels);
		// Every other field keeps EyeDeviceInfo's defaults, so the alarm starts closed (0).
		mgr.saveStore(name);
	}

	static padUiActivity startPad() {
		return Robolectric.buildActivity(padUiActivity.class).setup().get();
	}

	static EyeVideoView window(padUiActivity pad, int index) {
		return (EyeVideoView) pad.findViewById(WINDOWS[index]);
	}

	static String statusText(padUiActivity pad) {
		return ((TextView) pad.findViewById(R.id.help_msg)).getText().toString();
	}

	/** A finger down and up on a view, as the pad's touch handlers expect. */
	static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		// Both events share one down time, so they read as one 50 ms tap at (1, 1).
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static void touch(padUiActivity pad, int id) {
		touch(pad.findViewById(id));
	}

	/** The settings button opens the device list; tapping a channel there plays it in the focused window. */
	static void playFromList(padUiActivity pad, String name, int channel) {
		touch(pad, R.id.btn_linear_add);
		ShadowActivity.IntentForResult next = shadowOf(pad).getNextStartedActivityForResult();
		ListActivity list = Robolectric.buildActivity(ListActivity.class, next.intent).setup().get();
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list_devices);
		int group = deviceNames().indexOf(name);
		// Flat positions also count expanded children, so the channel row is found through its
		// packed position, not its index.
		int position = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, channel));
		view.performItemClick(null, position, 0);
		// Robolectric does not deliver an activity result by itself, so it is handed back here.
		shadowOf(pad).receiveResult(next.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
	}

	/** Tapping a device in the device list opens its page. */
	static InfoActivity openInfo(String name) {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list_devices);
		int group = deviceNames().indexOf(name);
		view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		return Robolectric.buildActivity(InfoActivity.class, shadowOf(list).getNextStartedActivityForResult().intent)
				.setup().get();
	}

	/** Stops the windows a test left playing, so their transports don't outlive the test's device. */
	static void stopWindows(padUiActivity pad) {
		for (int i = 0; i < WINDOWS.length; i++)
			window(pad, i).stopSource();
		awaitClosed();
	}

	static void awaitClosed() {
		idle();
		// Robolectric empties every looper's queue after a test: a close lost there leaves EyeNetMgr a
		// socket reading the device until a later source with the same record name and channel replaces it
		Handler net = EyeNetMgr.getInstance().handler();
		waitFor("the sockets to close", 10000, () -> !net.hasMessages(EyeNetMgr.MsgInType.SocketClose));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, failing after timeoutMs. */
	static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		// Each round idles the main looper first, so the condition sees what posted work has done.
		// It then polls every 20 ms.
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			// The deadline is checked after the condition, so a condition that holds at the
			// deadline still passes.
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
