/*
 * Shows the saved devices as expanded groups, with their channels as children. Tapping a channel
 * returns the record name and channel index to the caller as result 1 and closes the screen.
 * Tapping a device opens InfoActivity, and the add button opens Settings. Whenever either returns,
 * fillList rebuilds the list, except that an InfoActivity result of 2 is passed straight up.
 */
package cyderen.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import syririo.device.EyeDeviceManager;

/**
 * Saved devices with their channels: a channel plays on the pad, a device opens its info page.
 */
public class ListActivity extends Activity {
	private ExpandableListView mListView = null;
	private ExAdapter mAdapter = null;
	/**
	 * Record name for each group, at the same index as the adapter's groups.
	 */
	private List<String> mNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.list);

		mAdapter = new ExAdapter(this);
		// The show type is set before the adapter is attached to the list.
		mAdapter.setShowType(9);
		mListView = (ExpandableListView) findViewById(R.id.list_devices);
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Intent intent = new Intent(ListActivity.this, InfoActivity.class);
				intent.putExtra("current", mNames.get(groupPosition));
				startActivityForResult(intent, 1);
				return true;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(ListActivity.this, padUiActivity.class);
				intent.putExtra("current", mNames.get(groupPosition));
				// childPosition is sent as the channel index.
				intent.putExtra("channel", childPosition);
				setResult(1, intent);
				finish();
				return true;
			}
		});
		findViewById(R.id.list_add).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ListActivity.this, Settings.class);
				intent.putExtra("comefrom", 3);
				startActivityForResult(intent, 2);
			}
		});
		fillList(mListView, mAdapter, mNames);
	}

	/**
	 * Puts the saved devices and their channels into the adapter, all expanded; names gets the
	 * record name of each group.
	 */
	static void fillList(ExpandableListView listView, ExAdapter adapter, List<String> names) {
		List<Map<String, String>> gData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> cData = new ArrayList<List<Map<String, String>>>();
		List<Integer> chans = new ArrayList<Integer>();
		// Both are cleared first, so a refill replaces the list rather than appending to it.
		names.clear();
		adapter.clear();
		// Fills the group data, child data, record names and channel counts in one pass for each
		// saved device.
		EyeDeviceManager.getInstance().genListData(gData, cData, names, chans, listView.getContext(), true);
		int[] chanNums = new int[chans.size()];
		// One group is added for each channel count, so gData and cData must be at least as long
		// as chans.
		for (int i = 0; i < chanNums.length; i++) {
			chanNums[i] = chans.get(i);
			adapter.addGroupData(gData.get(i));
			adapter.addChildData(cData.get(i));
		}
		// The adapter gets the channel counts in the same order as the groups just added.
		adapter.setRecordChanNums(chanNums);
		adapter.notifyDataSetChanged();
		// Groups are expanded after the adapter is notified, so they already exist.
		for (int i = 0; i < chanNums.length; i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is InfoActivity; its result 2 is forwarded unchanged and this screen closes.
		if (requestCode == 1 && resultCode == 2) {
			setResult(2, data);
			finish();
		} else {
			// Any other return, including from Settings, rebuilds the list from the stored
			// devices.
			fillList(mListView, mAdapter, mNames);
		}
	}
}
