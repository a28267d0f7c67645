/*
 * Feeds an expandable list in which each group row shows a name, a channel count and an info icon,
 * and each child row shows one line of text. Callers fill it through addGroupData and
 * addChildData, which must be called in step so that child list i belongs to group i. The
 * channel-count array must be set, with an entry for every group, before the list draws. clear
 * empties both lists but keeps the names, the counts and the show type.
 */
package cyderen.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExAdapter extends BaseExpandableListAdapter {
    /**
     * Group maps are read only under G_TEXT and child maps only under C_TEXT1; if a map lacks that
     * key, toString on the null value throws when the row is drawn.
     */
    public static final String G_TEXT = "g_text";
    public static final String C_TEXT1 = "c_text1";

    private Context mContext = null;
    /**
     * 9 is the only value that makes the info icon visible in group rows.
     */
    private int mShowType = 0;
    private String[] mRecordNames = null;
    /**
     * getGroupView indexes this array by group position, so a null array, or one shorter than the
     * group list, throws there.
     */
    private int[] mRecordChanNums = null;
    private List<Map<String,String>> mGroupData = null;
    private List<List<Map<String,String>>> mChildData = null;

    public ExAdapter(Context context){
        mContext = context;
        mGroupData = new ArrayList<Map<String,String>>();
        mChildData = new ArrayList<List<Map<String,String>>>();
    }
    
    public void clear(){
        if (mGroupData != null){
            mGroupData.clear();
        }
        if (mChildData != null){
            mChildData.clear();
        }
    }
    
    public void setShowType(int type){
        mShowType = type;
    }
    
    public void setRecordNames(String[] rnames){
        mRecordNames = rnames;
    }
    
    public void setRecordChanNums(int[] rchans){
        mRecordChanNums = rchans;
    }
    
    public void addGroupData(Map<String,String> item){
        mGroupData.add(item);
    }
    
    public void addChildData(List<Map<String,String>> item){
        mChildData.add(item);
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row arrives with the previous group's values, so every view below is set on
        // each call, including the icon's visibility.
        if (view == null) {
            LayoutInflater factory = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = factory.inflate(R.layout.member_listview, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.content_001);
        textView.setText(getGroup(groupPosition).toString());
        
        ImageView imageButton = (ImageView)view.findViewById(R.id.fuckallButton);
        imageButton.setBackgroundResource(R.drawable.info);
        if (mShowType != 9){
            imageButton.setVisibility(View.GONE);
        } else {
            imageButton.setVisibility(View.VISIBLE);
        }
        
        ImageView btn = (ImageView)view.findViewById(R.id.image);
        btn.setBackgroundResource(R.drawable.chat_viode);
        TextView chanText = (TextView) view.findViewById(R.id.channelText);
        // Counts above zero show as the number and anything else shows a question mark, e.g. 4
        // shows "4", while 0 or -1 shows "?".
        if (mRecordChanNums[groupPosition] > 0){
            chanText.setText(Integer.toString(mRecordChanNums[groupPosition]));
        }else{
            chanText.setText("?");
        }

        return view;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the G_TEXT string itself, which getGroupView puts into the row's text.
        return mGroupData.get(groupPosition).get(G_TEXT).toString();
    }

    @Override
    public int getGroupCount() {
        return mGroupData.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater factory = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = factory.inflate(R.layout.member_childitem, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.child_text);
        textView.setText(mChildData.get(groupPosition).get(childPosition)
                .get(C_TEXT1).toString());

        ImageView btn = (ImageView)view.findViewById(R.id.imageCh);
        btn.setBackgroundResource(R.drawable.chat_viode);
        return view;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition).get(C_TEXT1)
                .toString();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if no child list was added for this group, so each addGroupData needs a matching
        // addChildData, even with an empty list.
        return mChildData.get(groupPosition).size();

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child reports itself selectable, so child clicks reach the list's child click
     * listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
