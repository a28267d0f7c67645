/*
 * Launch screen that reads every stored device first and then picks one of two screens. Either way
 * it ends itself, right after starting padUiActivity or when Settings returns with any result, so
 * it does not stay on the back stack.
 */
package cyderen.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceManager;

/**
 * Launcher: loads the device store and opens the pad, or the add page when the pad asked for it.
 */
public class LoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		EyeDeviceManager.getInstance().loadStoreAll();
		if (padUiActivity.add) {
			Intent intent = new Intent(this, Settings.class);
			intent.putExtra("comefrom", GlobalUtil.fromLoad);
			startActivityForResult(intent, 1);
		} else {
			startActivity(new Intent(this, padUiActivity.class));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
