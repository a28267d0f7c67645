/*
 * Lists the files in one folder under mFolder, named by the "current" extra, sorted by name.
 * Tapping a row sends an ACTION_VIEW intent for that file with MIME type mType, so another app
 * shows it.
 */
package cyderen.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Snapshots of one record (extra "current"); a tap opens the file in the system viewer.
 * LuxiangList lists the recordings the same way.
 */
public class CaptureList extends Activity {
	/**
	 * Protected along with mType, so a subclass can point the same list at another folder and
	 * type; its field initializers run before onCreate reads them.
	 */
	protected String mFolder = "/sdcard/ImageSave/";
	protected String mType = "image/*";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.filelist);

		final File dir = new File(mFolder + getIntent().getStringExtra("current") + "/");
		final String[] names = dir.list();
		// The adapter shows this same array once sorted, so names[position] in the click handler
		// is the tapped row's file.
		Arrays.sort(names);
		ListView list = (ListView) findViewById(R.id.file_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.listtext, names));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(dir, names[position])), mType);
				startActivity(intent);
			}
		});
	}
}
