/*
 * Keeps an in-memory list of device records keyed by name and mirrors it to the SQLite table
 * behind SqlHelper and to SharedPreferences. loadStoreAll fills the list once from the table,
 * turning each row into an EyeDeviceInfo by column index. saveStore writes one named device back
 * as an update or an insert, and removeDeviceInfo takes it out of the list and the table. Each
 * database step opens a fresh SqlHelper in the shared mHelper field and closes it when done.
 * genListData turns the list into parallel lists for a grouped list view, and the static helpers
 * copy one device to and from preferences.
 */
package syririo.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.video.h264.SqlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import cyderen.com.R;

public class EyeDeviceManager {
	private static EyeDeviceManager mInstance = null;
	
	/**
	 * Preference keys; SET_USERNAME, SET_DEFALTCHANNEL and SET_RECORDNAME reuse SqlHelper column
	 * names, while the rest are their own strings.
	 */
	public static String SET_USERNAME = SqlHelper.USERNAME;
	public static String SET_PASSWORLD = "passworld";
	public static String SET_SERVER = "server";
	public static String SET_PORT = "port";
	public static String SET_DEFALTCHANNEL = SqlHelper.DEFAULT_CHANNEL;
	public static String SET_RECORDNAME = SqlHelper.RECORD_NAME;
	public static String SET_TOTALCOUNT = "totalcount";
	public static String SET_RECORDID = "record_id";
	public static String ALARM_OPEN = "alarm_open";
	public static String ALARM_COUNT = "alarm_count";
	public static String DEVICEINFO = "deviceinfo";
	public static String VERIFICATION = "verication";
	public static final String VERSION = "version";
	
	public static final String AUTOID = "autoid"; 
	
	/**
	 * Created on the first call and then shared; setToSettings looks devices up through this
	 * instance.
	 */
	public static EyeDeviceManager getInstance() {
		if (mInstance == null) {
			mInstance = new EyeDeviceManager();
		}
		return mInstance;
	}
		
	/**
	 * Kept in creation or load order; createDeviceInfo only appends a name not already present,
	 * while loadStoreAll appends one entry per table row.
	 */
	private LinkedList<EyeDeviceInfo> mDevices;
	
	public EyeDeviceManager() {
		mDevices = new LinkedList<EyeDeviceInfo>();
	}
	
	public boolean isEmpty() {
		return mDevices.isEmpty();
	}
	
	public int size() {
		return mDevices.size();
	}
	
	/**
	 * Returns the existing entry for name or appends a new one; if the EyeDeviceInfo constructor
	 * throws, null is returned and the list is unchanged.
	 */
	public EyeDeviceInfo createDeviceInfo(String name) {
		EyeDeviceInfo info = getDeviceInfo(name);
		if (info == null) {
			try {
				info = new EyeDeviceInfo(name);
				mDevices.add(info);
			} catch (Exception e) {
				info = null;
			}
		}
					
		return info;
	}
	
	/**
	 * The list entry is removed before the database opens, so if opening fails the entry is gone
	 * from memory while its row stays in the table.
	 */
	public void removeDeviceInfo(String name)
	{
		EyeDeviceInfo info = getDeviceInfo(name);
		if(info != null)
		{
			mDevices.remove(info);
			try {
				mHelper = new SqlHelper();
			} catch (Exception e) {
				return;
			}
			// quoted as a string literal, embedded quotes doubled
			mHelper.delete(String.format("recordname='%s'", name.replace("'", "''")));
			mHelper.close();
			mHelper = null;
		}
	}
	
	public EyeDeviceInfo getDeviceInfo(String name) {
		// Null or empty names never match; otherwise the first entry whose name is exactly equal
		// is returned.
		if (name == null || name.length() == 0)
			return null;
		
		int size = mDevices.size();
		for (int i = 0; i < size; i++) {
			EyeDeviceInfo info = mDevices.get(i);
			if (info.getName().equals(name)) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Set after the first loadStoreAll even if reading failed, so later calls return at once and
	 * keep the list as it is.
	 */
	private boolean mLoaded = false;
	
	public boolean isLoaded(){
		return mLoaded;
	}
	
	/**
	 * Holds a helper only for the length of one database step and is reset to null afterwards.
	 */
	private SqlHelper mHelper = null;
	
	public void loadStoreAll() {
		if(mLoaded)
			return;
		// Clearing first means entries made by createDeviceInfo before the first load are dropped.
		mDevices.clear();
		SqlHelper.IterateCallBack cb = new SqlHelper.IterateCallBack(){
			@Override
			public void onIterate(Cursor c) {
				// These indexes follow the column order of SqlHelper's create statement, from 0
				// for the record name to 12 for the autoid.
				String record = c.getString(0);
				String user = c.getString(1);
				String password = c.getString(2);
				String host = c.getString(3);
				int port = c.getInt(4);
				// Channel values are narrowed to byte, so a stored 300 becomes 44.
				byte bDefault = (byte) c.getInt(5);
				byte btotal = (byte) c.getInt(6);
				int alarmopen = c.getInt(7);
				int alarmcount = c.getInt(8);
				String web = c.getString(9);
				int veri = c.getInt(10);
				int version = c.getInt(11);
				String autoid = c.getString(12);
				EyeDeviceInfo info = null;
				// If building the entry throws, only that row is skipped, and iteration goes on
				// with the next one.
				try {
					info = new EyeDeviceInfo(record);
					info.setUser(user);
					info.setPassword(password);
					info.setHost(host);
					info.setPort(port);
					info.setChanDefault(bDefault);
					info.setChanTotal(btotal);
					info.setAlarmOpen(alarmopen);
					info.setAlarmCount(alarmcount);
					info.setDeviceInfo(web);
					info.setVeri(veri);
					info.setVersion(version);
					info.setAutoid(autoid);
					
				} catch (Exception e) {
					return;
				}
				mDevices.add(info);
			}
		};
		
		try {
			mHelper = new SqlHelper();
			mHelper.iterate(cb);
			mHelper.close();
		} catch (Exception e) {
			// On failure the helper is still closed, and rows added before the failure stay in the
			// list.
			if(mHelper != null) {
				mHelper.close();
			}
		}
		mHelper = null;
		mLoaded = true;
	}
	
	public boolean saveStore(String name) {
		EyeDeviceInfo info = getDeviceInfo(name);
		if(info == null)
			return false;
		
		try {
			mHelper = new SqlHelper();
		} catch (Exception e) {
			return false;
		}
		
		// query scans the stored record names; on a match that row is updated by its quoted name,
		// otherwise a new row is inserted.
		boolean bExit = mHelper.query(name);
		if(bExit) {
			// Both branches store 0 in the default record column, so the device's default channel
			// is not saved here; a name such as cam'1 becomes recordname='cam''1' in the clause.
			mHelper.update(String.format("recordname='%s'", name.replace("'", "''")), name, info.getUser(), info.getPassword(), info.getHost(),
					info.getPort(), 0, info.getChanTotal(), info.getAlarmOpen(),info.getAlarmCount(),info.getDeviceInfo(), 
					info.getVeri(), info.getVersion(), info.getAutoid());
		} else {
			mHelper.insert(name, info.getUser(), info.getPassword(), info.getHost(), info.getPort(),
					0, info.getChanTotal(), info.getAlarmOpen(),info.getAlarmCount(), info.getDeviceInfo(), info.getVeri(), info.getVersion(), info.getAutoid());
		}
		if(mHelper != null)
			mHelper.close();
		mHelper = null;
		return true;
	}
	
	/**
	 * Appends to four caller-owned lists in step, so index i in nameList, chanList, gData and
	 * cData describes the same device, in list order.
	 */
	public void genListData(List<Map<String, String>> gData,
			List<List<Map<String, String>>> cData, List<String> nameList, List<Integer> chanList, 
			Context context, boolean genChild) {
		for (EyeDeviceInfo info : mDevices) {
			String name = info.getName();
			String host = info.getHost();
			int total = info.getChanTotal();
			nameList.add(name);
			chanList.add(total);

			Map<String, String> curGroupMap = new HashMap<String, String>();
			gData.add(curGroupMap);
			// The group label is the name followed by the host in brackets; name cam1 and host h
			// give cam1[h].
			curGroupMap.put("g_text", name + "[" + host + "]");
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			// With genChild false each device still gets an empty child list, which keeps cData
			// aligned with gData.
			if(genChild) {
				for (int j = 0; j < total; j++) {
					Map<String, String> curChildMap = new HashMap<String, String>();
					children.add(curChildMap);
					String tstring = "";
					if(context != null)
						tstring = context.getResources().getString(
								R.string.tongdao);
	
					// Children are numbered from 1: a total of 3 gives the resource text followed
					// by 1, 2 and 3, and without a context the label is just the number.
					curChildMap.put("c_text1", tstring + (j + 1));
				}
			}
			cData.add(children);
		}
	}
	
	
	/**
	 * Does nothing unless the singleton already holds recordName; commit writes synchronously, and
	 * the alarm fields and device info are not copied.
	 */
	public static void setToSettings( SharedPreferences settings , String recordName)
	{
		EyeDeviceInfo info = EyeDeviceManager.getInstance().getDeviceInfo(recordName);
		if(info != null) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(SET_RECORDNAME, recordName);
			editor.putString(SET_USERNAME, info.getUser());
			editor.putString(SET_PASSWORLD, info.getPassword());
			editor.putString(SET_SERVER, info.getHost());
			editor.putInt(SET_PORT, info.getPort());
			editor.putInt(SET_DEFALTCHANNEL, info.getChanDefault());
			editor.putInt(SET_TOTALCOUNT, info.getChanTotal());
			editor.putInt(VERIFICATION, info.getVeri());
			editor.putInt(VERSION, info.getVersion());
			editor.putString(AUTOID, info.getAutoid());
			editor.commit();
		}
	}
	
	/**
	 * Sets only the user, password, host, port and verification of info, using an empty string or
	 * 0 when a key is absent; its other fields are left as they were.
	 */
	public static void getFromSettings( SharedPreferences settings,
			EyeDeviceInfo info) {
		String user = settings.getString(SET_USERNAME, "");
		String pass = settings.getString(SET_PASSWORLD, "");
		String host = settings.getString(SET_SERVER, "");
		int port = settings.getInt(SET_PORT, 0);
		byte btotal = (byte) settings.getInt(SET_TOTALCOUNT, 0);
		int veri = settings.getInt(	VERIFICATION, 0);
		info.setUser(user);
		info.setPassword(pass);
		info.setHost(host);
		info.setPort(port);
		info.setVeri(veri);
	}
		
}
