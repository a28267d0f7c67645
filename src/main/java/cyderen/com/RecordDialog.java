/*
 * Shows an expandable list of saved records whose children are channels. A child tap stores the
 * group's name and the child index before notifying the caller, who then reads both through the
 * getters. The group position is used as an index into mNames, which is handed to
 * ListActivity.fillList together with the adapter, so its order must match the groups.
 */
package cyderen.com;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved devices' channels; a channel tap keeps the choice and calls back 17, the
 * settings button calls back 16.
 */
public class RecordDialog extends Dialog {
	public interface RecordDialogCallBack {
		void onRecordDialogButtonClick(int buttonId);
	}

	private RecordDialogCallBack mCallBack = null;
	private List<String> mNames = new ArrayList<String>();
	private String mChoosedRecord = null;
	/**
	 * The child index starts at 0; until a child is tapped it stays 0 and mChoosedRecord stays
	 * null.
	 */
	private int mChoosedChannel = 0;

	/**
	 * callBack must not be null, since both click handlers call it without a check.
	 */
	public RecordDialog(Context context, RecordDialogCallBack callBack) {
		super(context);
		mCallBack = callBack;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recorddialog);

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.record_list);
		ExAdapter adapter = new ExAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				mChoosedRecord = mNames.get(groupPosition);
				mChoosedChannel = childPosition;
				mCallBack.onRecordDialogButtonClick(17);
				// Returning true marks the tap handled, so the list does no default handling for
				// it.
				return true;
			}
		});
		findViewById(R.id.record_setting).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCallBack.onRecordDialogButtonClick(16);
			}
		});
		ListActivity.fillList(listView, adapter, mNames);
	}

	public String getChoosedRecord() {
		return mChoosedRecord;
	}

	public int getChoosedChannel() {
		return mChoosedChannel;
	}
}
