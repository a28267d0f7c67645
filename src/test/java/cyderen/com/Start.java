/*
 * Runs the app end to end against a StubDvr on a free loopback port. The launcher opens the pad,
 * the pad opens the device list, and the list opens Settings, where a device is entered and saved.
 * Picking that device's first channel then starts live video on the pad. Each screen is built by
 * hand from the intent the previous screen started, and each result is handed back by hand before
 * the pad is drawn to a PNG.
 */
package cyderen.com;

import static cyderen.com.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.StubDvr;

/**
 * The start (README): the stand-in DVR on a free loopback port, the launcher, a device added and
 * channel 1 played through the app's own screens, the status text printed and the pad drawn to
 * target/start.png. Run alone with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		StubDvr dvr = new StubDvr(USER, PASSWORD, 4);
		// Port 0 lets the system pick a free port; start returns the port it bound, which is then
		// typed into Settings.
		int port = dvr.start(0);
		new File("/data/data/cyderen.com").mkdirs();
		new File("/sdcard").mkdirs();
		reset();

		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		padUiActivity pad = Robolectric.buildActivity(padUiActivity.class, shadowOf(load).getNextStartedActivity()).setup().get();

		touch(pad, R.id.btn_linear_add);
		ShadowActivity.IntentForResult toList = shadowOf(pad).getNextStartedActivityForResult();
		ListActivity list = Robolectric.buildActivity(ListActivity.class, toList.intent).setup().get();
		list.findViewById(R.id.list_add).performClick();
		ShadowActivity.IntentForResult toSettings = shadowOf(list).getNextStartedActivityForResult();
		Settings settings = Robolectric.buildActivity(Settings.class, toSettings.intent).setup().get();
		type(settings, R.id.record_name, "dvr");
		type(settings, R.id.set_server, "127.0.0.1");
		type(settings, R.id.set_port, String.valueOf(port));
		type(settings, R.id.set_username, USER);
		type(settings, R.id.set_passworld, PASSWORD);
		((Spinner) settings.findViewById(R.id.set_chanCount)).setSelection(2);
		idle();
		settings.findViewById(R.id.save_dele).performClick();
		// Robolectric does not pass results between activities built separately, so the result of
		// Settings is delivered to the list here, and the list's result is delivered to the pad
		// below.
		shadowOf(list).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		idle();

		ExpandableListView devices = (ExpandableListView) list.findViewById(R.id.list_devices);
		int group = deviceNames().indexOf("dvr");
		// Clicks child 0 of the group named dvr, converted to the flat position that the list view
		// uses.
		devices.performItemClick(null, devices.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
		shadowOf(pad).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The wait needs both a decoded frame in window 0 and a status line that shows its W:
		// field.
		waitFor("a picture", 20000, () -> window(pad, 0).getBitmap() != null && statusText(pad).contains("W:"));
		System.out.println("status: " + statusText(pad));

		View decor = pad.getWindow().getDecorView();
		// The window is measured and laid out at 480 by 800 before drawing so that the picture has
		// that size; NATIVE graphics mode makes the drawn pixels real.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + new File("target/start.png").getAbsolutePath());

		stopWindows(pad);
		dvr.stop();
	}

	private static void type(Settings settings, int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}
}
