/*
 * Reads and writes app settings in one SharedPreferences file opened from the given context in the
 * constructor. It holds a time and version pair, passes device info to EyeDeviceManager, and
 * builds a SourceIdent from the stored record name and a channel.
 */
package cyderen.com;

import android.content.Context;
import android.content.SharedPreferences;

import syririo.device.EyeDeviceManager;

public class EyeSetting
{
	private static String shareFile = "sharefile";
	private static String SET_USERNAME = "username";
	private static String SET_PASSWORLD = "passworld";
	private static String SET_SERVER = "server";
	private static String SET_PORT = "port";
	private static String SET_DEFALTCHANNEL = "default_channel";
	private static String SET_RECORDNAME = "recordname";
	private static String SET_TOTALCOUNT = "totalcount";//下载模块用项目的个数
	public static String ALARM_OPEN = "alarm_open";//是否打开报警
	public static String ALARM_COUNT = "alarm_count";//上次查询报警返回报警次数
	private static String SET_RECORDID = "record_id";
	public static String DEVICEINFO = "deviceinfo";
	private static String YEAR = "year";
	private static String MONTH = "month";
	private static String DAY = "day";
	private static String BANBEN = "banben";
	private static String TIME = "time";

	private SharedPreferences mSetting = null;
	
	public EyeSetting(Context context)
	{
		mSetting = context.getSharedPreferences(shareFile, Context.MODE_APPEND);
	}
	public String getTime(){
		return mSetting.getString(TIME, "");
	}
	public String getBanben(){
		return mSetting.getString(BANBEN, "0.0.0.0");
	}
	public void setTimeAndBanben(String time, String version){
		// Both values go through one editor and one commit, so they are saved together; commit
		// blocks until the write finishes.
		SharedPreferences.Editor editor = mSetting.edit();
		editor.putString(TIME, time);
		editor.putString(BANBEN, version);
		editor.commit();
	}
	
	public void setDeviceInfo(String recordName)
	{
		EyeDeviceManager.setToSettings(mSetting, recordName);
	}
	
	/**
	 * Uses the stored default channel instead of any index.
	 */
	public SourceIdent getSettingIdent()
	{
		return getSettingIdentImpl((byte)0, true);
	}
	
	public SourceIdent getSettingIdent(byte chanIndex)
	{
		return getSettingIdentImpl(chanIndex, false);
	}
	
	private SourceIdent getSettingIdentImpl(byte chanIndex, boolean useDefault)
	{
		String record = mSetting.getString(SET_RECORDNAME, "");
		
		byte channel = chanIndex;
		if (useDefault) {
			// The stored int is narrowed to a byte, keeping only its low 8 bits: a stored 300
			// becomes 44.
			channel = (byte)mSetting.getInt(SET_DEFALTCHANNEL, 0);
		}
		
		SourceIdent ident = SourceIdent.createSourceIdent(record, channel);
		// A null result from createSourceIdent is returned as is, with no record name set.
		if(ident != null) {
			ident.setRecordName(record);
		}
		return ident;
	}
}
