/*
 * Drives the app's screens under Robolectric: the pad's windows and buttons, the launcher's
 * restore, the device list, the add and edit page, the device page and its file rows, the record
 * dialog and the plain text pages. Screens are chained by hand: start builds each screen from the
 * intent the previous one started, and result hands a finished screen's result back to its caller.
 * reset runs before and after each test, and the two devices' folders are wiped first. Tests that
 * use a StubDvr stop the pad's windows and the stub in finally.
 */
package cyderen.com;

import static cyderen.com.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.StubDvr;
import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
	/**
	 * A device appears in the list as one name[host] row followed by one CHn row per channel, here
	 * four.
	 */
	private static final List<String> PORCH = asList("porch[127.0.0.1]", "CH1", "CH2", "CH3", "CH4");

	@Before
	public void setUp() {
		reset();
		// Tests create and rename these folders, so leftovers would change the none-found toasts
		// and the rename checks.
		for (String dir : new String[] {"ImageSave/porch", "VideoSave/porch", "ImageSave/yard", "VideoSave/yard"})
			wipe(new File("/sdcard/" + dir));
	}

	@After
	public void tearDown() {
		reset();
	}

	@Test
	public void exitSavesWindowsAndLauncherRestoresThemInNineWindowPad() throws Exception {
		StubDvr dvr = new StubDvr(USER, PASSWORD, 4);
		addDevice("porch", dvr.start(0), 4);
		padUiActivity pad = startPad();
		try {
			playFromList(pad, "porch", 1);
			// The back key asks whether to exit; confirming kills the process, which Robolectric
			// only records.
			pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
			// The process lives on, so the old window is stopped and the stub's stream count must
			// drop to 0; the later count of 1 is then the restored stream alone.
			stopWindows(pad);
			waitFor("the old stream to end", 10000, () -> dvr.getStreamCount() == 0);
			LoadActivity load = start(LoadActivity.class, null);
			// The launcher finishes at once and starts the pad that holds the restored windows.
			assertTrue(load.isFinishing());
			pad = start(padUiActivity.class, nextStarted(load));
			// The restored pad shows all nine windows, with window 0 back on porch at channel
			// index 1.
			assertEquals(9, shown(pad).size());
			SourceIdentNet ident = (SourceIdentNet) window(pad, 0).getIndet();
			assertEquals("porch", ident.getRecordName());
			assertEquals(1, ident.getChanIndex());
			EyeVideoView view = window(pad, 0);
			waitFor("the restored window to play", 15000, () -> view.getBitmap() != null && dvr.getStreamCount() == 1);
		} finally {
			stopWindows(pad);
			dvr.stop();
		}
	}

	@Test
	public void helpButtonShowsHelpPage() throws Exception {
		padUiActivity pad = startPad();
		pad.findViewById(R.id.btn_linear_help).performClick();
		Image image = start(Image.class, nextStarted(pad));
		WebView web = (WebView) image.findViewById(R.id.webview);
		assertEquals("file:///android_asset/helpSmartcam.html", shadowOf(web).getLastLoadedUrl());
		// A read() of 0 or more means the asset has at least one byte.
		assertTrue(image.getAssets().open("helpSmartcam.html").read() >= 0);
	}

	@Test
	public void idleWindowAndSettingsButtonListDevicesWithChannels() {
		// No stub listens on these ports; the list needs only the stored rows.
		addDevice("porch", 8000, 4);
		addDevice("yard", 8001, 2);
		padUiActivity pad = startPad();
		// Touching an idle window opens the same device list that the settings button opens.
		touch(window(pad, 0));
		assertEquals(ListActivity.class.getName(), nextStarted(pad).getComponent().getClassName());
		List<String> expected = new ArrayList<String>(PORCH);
		expected.addAll(asList("yard[127.0.0.1]", "CH1", "CH2"));
		assertEquals(expected, items(openList(pad)));
	}

	@Test
	public void addPageSavesDeviceAndRefusesBadFields() {
		addDevice("porch", 8000, 4);
		ListActivity list = openList(startPad());
		list.findViewById(R.id.list_add).performClick();
		IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		// The list opens the add page with comefrom 3; the device page's edit button uses 4.
		assertEquals(3, add.intent.getIntExtra("comefrom", 0));
		Settings page = start(Settings.class, add.intent);
		// the login fields keep to the width of the login packet's fields, the password hidden
		TextView user = (TextView) page.findViewById(R.id.set_username);
		TextView password = (TextView) page.findViewById(R.id.set_passworld);
		user.setText("u234567890123456789012345678901x");
		password.setText("p23456789012345x");
		// Each text is one character over its limit: 32 typed and 31 kept for the user, 16 typed
		// and 15 kept for the password.
		assertEquals(31, user.length());
		assertEquals(15, password.length());
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Each refusal shows its toast, keeps the page open and leaves porch as the only stored
		// device. The cases are an empty name, a name with a slash, an empty host, port 70000
		// (above 65535) and porch's own name again.
		refuse(page, "", "127.0.0.1", "8000", R.string.IDS_Error_RecordNameNull);
		refuse(page, "a/b", "127.0.0.1", "8000", R.string.jiluerror);
		refuse(page, "yard", "", "8000", R.string.servernull);
		refuse(page, "yard", "127.0.0.1", "70000", R.string.portError);
		refuse(page, "porch", "127.0.0.1", "8000", R.string.jilucfu);
		((Spinner) page.findViewById(R.id.set_chanCount)).setSelection(2);
		// Spinner position 2 gives four channels, as the stored channel total and the CH1 to CH4
		// rows show.
		save(page, "yard", "127.0.0.1", "8002");
		assertEquals(page.getString(R.string.IDS_SAVE_RECORD), ShadowToast.getTextOfLatestToast());
		result(page, list, add.intent);
		List<String> expected = new ArrayList<String>(PORCH);
		expected.addAll(asList("yard[127.0.0.1]", "CH1", "CH2", "CH3", "CH4"));
		assertEquals(expected, items(list));
		EyeDeviceInfo row = stored("yard");
		assertEquals(8002, row.getPort());
		assertEquals(4, row.getChanTotal());
	}

	@Test
	public void addPageResumeReachesTheApplication() {
		List<Activity> resumed = new ArrayList<Activity>();
		// Application callbacks are dispatched from Activity.onResume, so the page appears here
		// only if its resume reaches the framework; the list must hold just that page.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { resumed.add(a); }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		Settings page = start(Settings.class, new Intent().putExtra("comefrom", 3));
		assertEquals(asList(page), resumed);
	}

	@Test
	public void addPageAutoCountAsksTheDevice() throws Exception {
		// Eight channels, a count the add page can learn only by asking the stub.
		StubDvr dvr = new StubDvr(USER, PASSWORD, 8);
		ListActivity list = openList(startPad());
		list.findViewById(R.id.list_add).performClick();
		IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		Settings page = start(Settings.class, add.intent);
		((Spinner) page.findViewById(R.id.set_chanCount)).setSelection(0);
		try {
			// Spinner position 0 leaves the count to the device: saving connects to the stub's
			// port, and the page finishes once the device answers.
			save(page, "yard", "127.0.0.1", "" + dvr.start(0));
			waitFor("the device's channel count", 20000, page::isFinishing);
		} finally {
			dvr.stop();
		}
		// The success toast carries the count after a colon, here :8.
		assertTrue(ShadowToast.showedToast(page.getString(R.string.zidongchenggong) + ":8"));
		result(page, list, add.intent);
		assertEquals(asList("yard[127.0.0.1]", "CH1", "CH2", "CH3", "CH4", "CH5", "CH6", "CH7", "CH8"), items(list));
	}

	@Test
	public void devicePageShowsEditsDeletesAndPlaysDevice() throws Exception {
		addDevice("porch", 8000, 4);
		addDevice("garage", 8001, 2);
		// Files in porch's folders let the rename be checked for carrying them over.
		touchFile("/sdcard/ImageSave/porch/a.bmp");
		touchFile("/sdcard/VideoSave/porch/a.mp4");
		ListActivity list = openList(startPad());
		// Group 0 is porch, the first device listed.
		IntentForResult open = tapDevice(list, 0);
		InfoActivity info = start(InfoActivity.class, open.intent);
		// The password shows masked as ******, and the last field is the channel count.
		assertEquals(asList("porch", "127.0.0.1", "8000", USER, "******", "4"), texts(info, R.id.blog_myinfo_tvAddress_content,
				R.id.blog_myinfo_tvAccount_info_content, R.id.blog_myinfo_tvFans_count, R.id.usenamelts, R.id.sescratts,
				R.id.blog_myinfo_tvTopic_count));
		info.findViewById(R.id.blog_myinfo_btnEdit).performClick();
		IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(4, edit.intent.getIntExtra("comefrom", 0));
		Settings page = start(Settings.class, edit.intent);
		((TextView) page.findViewById(R.id.record_name)).setText("yard");
		// Saving the rename to yard updates the page and moves both of porch's folders under yard,
		// leaving no porch folders behind.
		page.findViewById(R.id.save_dele).performClick();
		result(page, info, edit.intent);
		assertEquals(asList("yard", "8000"), texts(info, R.id.blog_myinfo_tvAddress_content, R.id.blog_myinfo_tvFans_count));
		assertTrue(new File("/sdcard/ImageSave/yard/a.bmp").exists() && new File("/sdcard/VideoSave/yard/a.mp4").exists());
		assertFalse(new File("/sdcard/ImageSave/porch").exists() || new File("/sdcard/VideoSave/porch").exists());
		info.findViewById(R.id.blog_myinfo_btndel).performClick();
		// Confirming the delete dialog removes yard from both the list and the table, and garage
		// becomes group 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		result(info, list, open.intent);
		assertEquals(asList("garage[127.0.0.1]", "CH1", "CH2"), items(list));
		assertNull(stored("yard"));
		open = tapDevice(list, 0);
		info = start(InfoActivity.class, open.intent);
		// Play closes the device page, and passing its result back makes the list finish with code
		// 2 and current set to garage.
		info.findViewById(R.id.blog_myinfo_btnplay).performClick();
		result(info, list, open.intent);
		assertTrue(list.isFinishing());
		assertEquals(2, shadowOf(list).getResultCode());
		assertEquals("garage", shadowOf(list).getResultIntent().getStringExtra("current"));
	}

	@Test
	public void deviceStoreClosesItsCursors() {
		// a first device saved into the empty table, then saved again
		addDevice("porch", 8000, 4);
		addDevice("porch", 8001, 4);
		// The second save replaces the first row, so the table's copy carries port 8001.
		assertEquals(8001, stored("porch").getPort());
		// Robolectric keeps every CloseGuard still open: none may be a cursor's window
		for (Throwable open : ShadowCloseGuard.getErrors())
			assertFalse("a cursor left open", Arrays.toString(open.getStackTrace()).contains("CursorWindow.<init>"));
	}

	@Test
	public void tapFullScreenAndViewCountButtonsLayOutWindows() {
		padUiActivity pad = startPad();
		// The touched window gets the focused frame fourview_1, while the others keep fourview_0.
		touch(window(pad, 4));
		assertEquals(R.drawable.fourview_1, frame(pad, 4));
		assertEquals(R.drawable.fourview_0, frame(pad, 0));
		// The full-screen button toggles between the focused window alone and all nine. The view
		// count button cycles through one window, four (windows 0 to 3) and nine.
		touch(pad, R.id.btn_linear_full2);
		assertEquals(asList(4), shown(pad));
		touch(pad, R.id.btn_linear_full2);
		assertEquals(9, shown(pad).size());
		touch(pad, R.id.btn_viewnum_change);
		assertEquals(asList(4), shown(pad));
		touch(pad, R.id.btn_viewnum_change);
		assertEquals(asList(0, 1, 2, 3), shown(pad));
		touch(pad, R.id.btn_viewnum_change);
		assertEquals(9, shown(pad).size());
	}

	@Test
	public void capturesAndRecordingsRowsListFilesOrSayThereAreNone() throws Exception {
		addDevice("porch", 8000, 4);
		// The device page can be opened straight from an intent that carries the device name in
		// current.
		InfoActivity info = start(InfoActivity.class, new Intent().putExtra("current", "porch"));
		// An empty recordings folder and a missing captures folder each give the none toast and
		// start no screen.
		new File("/sdcard/VideoSave/porch").mkdirs();
		info.findViewById(R.id.blog_myinfo_rlBlacklist).performClick();
		assertEquals(info.getString(R.string.jietunull), ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.blog_myinfo_rlFavorite).performClick();
		assertEquals(info.getString(R.string.luxiangtunull), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
		opensFile(info, R.id.blog_myinfo_rlBlacklist, CaptureList.class, "/sdcard/ImageSave/porch/CH1.bmp", "image/*");
		opensFile(info, R.id.blog_myinfo_rlFavorite, LuxiangList.class, "/sdcard/VideoSave/porch/CH1.mp4", "video/mp4");
	}

	@Test
	public void aboutKeyAndAudioPagesShowTheirText() throws Exception {
		showsText(AboutActivity.class, R.string.about_text);
		showsText(KeySetting.class, R.string.key_text);
		showsText(AudioSetPage.class, R.string.audioset_text);
	}

	@Test
	public void quickAddGoesThroughLauncherToAddPage() {
		padUiActivity pad = startPad();
		// Quick add goes through the launcher, which stays open while the add page runs and
		// finishes once that page returns after a back key.
		pad.onPadViewButtonClick(EyePadView.ButtonId.ButtonSetting2);
		LoadActivity load = start(LoadActivity.class, nextStarted(pad));
		IntentForResult add = shadowOf(load).getNextStartedActivityForResult();
		assertEquals(Settings.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(GlobalUtil.fromLoad, add.intent.getIntExtra("comefrom", 0));
		assertFalse(load.isFinishing());
		Settings page = start(Settings.class, add.intent);
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result(page, load, add.intent);
		assertTrue(load.isFinishing());
	}

	@Test
	public void recordDialogPlaysChosenChannelAndOpensDeviceList() throws Exception {
		StubDvr dvr = new StubDvr(USER, PASSWORD, 4);
		addDevice("porch", dvr.start(0), 4);
		padUiActivity pad = startPad();
		try {
			EyePadView padView = (EyePadView) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
			RecordDialog dialog = new RecordDialog(pad, padView);
			// The dialog is put into the pad view's private mRecordDialog field by reflection
			// before it is shown.
			Field field = EyePadView.class.getDeclaredField("mRecordDialog");
			field.setAccessible(true);
			field.set(padView, dialog);
			dialog.show();
			ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.record_list);
			idle();
			// Five rows, porch and its four channels, so the group is shown expanded.
			assertEquals(5, list.getChildCount());
			// the device's name and its channels' show whole inside the dialog
			for (int i = 0; i < list.getChildCount(); i++) {
				// Row 0 holds the device name and the others hold channel names; each text's right
				// edge, converted to the list's coordinates, must not pass the list's width.
				View name = list.getChildAt(i).findViewById(i == 0 ? R.id.content_001 : R.id.child_text);
				Rect r = new Rect(0, 0, name.getWidth(), name.getHeight());
				list.offsetDescendantRectToMyCoords(name, r);
				assertTrue(((TextView) name).getText() + " ends at " + r.right, r.right <= list.getWidth());
			}
			// Child 2 is CH3: window 0 gets channel index 2, and once frames arrive the status
			// line starts with porch-CH3/FPS.
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
			assertFalse(dialog.isShowing());
			SourceIdentNet ident = (SourceIdentNet) window(pad, 0).getIndet();
			assertEquals("porch", ident.getRecordName());
			assertEquals(2, ident.getChanIndex());
			waitFor("the chosen channel", 15000, () -> statusText(pad).startsWith("porch-CH3/FPS"));
			dialog.show();
			// The dialog's settings entry opens the device list from the pad.
			dialog.findViewById(R.id.record_setting).performClick();
			assertEquals(ListActivity.class.getName(), nextStarted(pad).getComponent().getClassName());
		} finally {
			stopWindows(pad);
			dvr.stop();
		}
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent nextStarted(Activity from) {
		// Takes the next started intent off Robolectric's queue, so each call returns a newer one.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	private static void result(Activity from, Activity to, Intent request) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	private static ListActivity openList(padUiActivity pad) {
		// The settings button starts the list, and the list is built from the intent it started.
		touch(pad, R.id.btn_linear_add);
		return start(ListActivity.class, nextStarted(pad));
	}

	private static IntentForResult tapDevice(ListActivity list, int group) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list_devices);
		view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		return shadowOf(list).getNextStartedActivityForResult();
	}

	private static List<String> items(ListActivity list) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list_devices);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++)
			items.add(view.getItemAtPosition(i).toString());
		return items;
	}

	private static List<String> texts(Activity page, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(((TextView) page.findViewById(id)).getText().toString());
		return texts;
	}

	private static void save(Activity page, String name, String host, String port) {
		// Fills the five fields in this order, with the login from USER and PASSWORD, then presses
		// the save button.
		int[] ids = {R.id.record_name, R.id.set_server, R.id.set_port, R.id.set_username, R.id.set_passworld};
		String[] values = {name, host, port, USER, PASSWORD};
		for (int i = 0; i < ids.length; i++)
			((TextView) page.findViewById(ids[i])).setText(values[i]);
		page.findViewById(R.id.save_dele).performClick();
		idle();
	}

	private static void refuse(Activity page, String name, String host, String port, int toast) {
		save(page, name, host, port);
		assertEquals(page.getString(toast), ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertEquals(asList("porch"), deviceNames());
	}

	/** The device as the table holds it, read by a manager of its own. */
	private static EyeDeviceInfo stored(String name) {
		EyeDeviceManager mgr = new EyeDeviceManager();
		mgr.loadStoreAll();
		// Null when the table has no row of that name, which the delete check relies on.
		return mgr.getDeviceInfo(name);
	}

	private static List<Integer> shown(padUiActivity pad) {
		List<Integer> shown = new ArrayList<Integer>();
		// isShown is true only when the window and every one of its ancestors are visible, so
		// windows in hidden layouts drop out.
		for (int i = 0; i < WINDOWS.length; i++)
			if (window(pad, i).isShown())
				shown.add(i);
		return shown;
	}

	/** The drawable resource of a window's frame. */
	private static int frame(padUiActivity pad, int index) {
		// The frame is the background of the window's parent, and its shadow tells which resource
		// created it.
		return shadowOf(((View) window(pad, index).getParent()).getBackground()).getCreatedFromResId();
	}

	/** A file in the folder: the row's list shows it, a tap hands it to the viewer. */
	private static void opensFile(Activity info, int row, Class<? extends Activity> screen, String path, String type)
			throws Exception {
		File file = touchFile(path);
		info.findViewById(row).performClick();
		Intent intent = nextStarted(info);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The list screen is built from the row's intent and must show the one file by name.
		ListView list = (ListView) start(screen, intent).findViewById(R.id.file_list);
		assertEquals(1, list.getCount());
		assertEquals(file.getName(), list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		// The viewer intent was started by the list screen, which is the list view's context.
		Intent view = nextStarted((Activity) list.getContext());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals(type, view.getType());
	}

	/** A registered screen whose layout is its one text. */
	private static void showsText(Class<? extends Activity> screen, int text) throws Exception {
		Activity page = start(screen, null);
		// Throws if the screen isn't declared in the manifest.
		page.getPackageManager().getActivityInfo(new ComponentName(page, screen), 0);
		// The layout's root view must itself be the TextView holding the text.
		View content = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page.getString(text), ((TextView) content).getText().toString());
	}

	private static File touchFile(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	private static void wipe(File f) {
		// listFiles is null for a missing path or a plain file, which ends the recursion; children
		// are deleted first because a directory must be empty before it can be deleted.
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				wipe(c);
		f.delete();
	}
}
