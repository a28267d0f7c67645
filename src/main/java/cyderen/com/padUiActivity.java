/*
 * Full-screen activity that hosts an EyePadView of GlobalUtil.viewNumber video views and keeps
 * each view slot's record name, channel and running state across launches. onCreate stores the
 * first-run date, optionally checks the SIM, and initialises the pad view; playView then restores
 * each slot from the "sharefile" preferences. On confirmed exit, saveInfo refreshes the slots
 * through getRecordInfo and writes them back. Channels picked in ListActivity return through
 * onActivityResult, and every source lookup is preceded by updateRecord for that record.
 */
package cyderen.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.video.h264.GlobalUtil;
import com.video.h264.SqlHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class padUiActivity extends Activity implements EyePadView.EyePadViewCallback{
	/**
	 * Static flag that the back key clears and that is set just before LoadActivity is started
	 * from ButtonSetting2.
	 */
	public static boolean add=false;
	
	
	private EyeSetting mSetting = null;

	private SqlHelper mSqlHelper = null;

	private EyePadView mPadView = null;
	/**
	 * Parallel per-slot arrays sized to GlobalUtil.viewNumber in onCreate; playView fills them
	 * from preferences and getRecordInfo refreshes them from the pad view.
	 */
	private String recordName[];
	private int channelId[];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		// Runs before the SIM check, so the first-run date is stored even if the activity finishes
		// below.
		Time();
		if(GlobalUtil.isHuiYan)
		{
		mPadView=(EyePadView)View.inflate(this,R.layout.huiyanpadui,null);
		}else{
		mPadView = (EyePadView)View.inflate(this, R.layout.padui, null);
		}

		recordName=new String[GlobalUtil.viewNumber];
		channelId=new int[GlobalUtil.viewNumber];

		mSetting = new EyeSetting(this);
		
		if(GlobalUtil.dianxin)
		{
			TelephonyManager tel=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
			int simState=tel.getSimState();
			if(simState!=TelephonyManager.SIM_STATE_READY)
			{
				Toast.makeText(this, R.string.sim_err, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			String simOperator=tel.getSimOperator();
			String netWorkName=tel.getNetworkOperatorName();
			String opreatorName=tel.getSimOperatorName();
			
			String MNC="";
			if((simOperator!=null)&&(simOperator.length()>=5))
			{
				// Takes characters 3 and 4 of the operator code, so "12303" gives "03"; shorter
				// codes leave MNC empty, and then only the name test can pass.
				MNC=simOperator.substring(3, 5);
			}
			
			Log.e("", "IMSI:"+simOperator);
			Log.e("", "MNC:"+MNC);
			Log.e("", "netWorkName:"+netWorkName);
			Log.e("", "opreatorName:"+opreatorName);
			// Continues when either MNC is "03" or the SIM operator name contains the listed text;
			// the activity is finished only when both tests fail.
			if((!MNC.equals("03"))&&(!(opreatorName.indexOf("中国电信")!=-1)))
			{
				Toast.makeText(this, R.string.operators_err, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
		}

		setContentView(mPadView);
		mPadView.init(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Runs last because it needs mPadView, mSetting and the slot arrays that are set up above.
		playView();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        switch(keyCode)
        {
        	case KeyEvent.KEYCODE_BACK:
        		{
        			add=false;
        			new AlertDialog.Builder(this).setTitle(R.string.IDS_Out).setPositiveButton(R.string.IDS_Btn_OK,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Saving comes before stopping the sources because saveInfo reads each
							// view's running state from the pad view.
							saveInfo();
							if(mPadView!=null)
							{
							mPadView.stopSourceAll();
							}
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
								
						}
					}).show();
        			
        		}
        		break;
        	default:
        		 handled = super.onKeyDown(keyCode, event);
        		break;
        }
        
        return handled;       	
    
    }
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i("padUi", "onResume");
		
		// Each slot is refreshed from GlobalUtil.recordName, not from this activity's recordName
		// array, and always with channel 0; a null ident leaves the slot unchanged.
		for(int i=0;i<GlobalUtil.viewNumber;i++)
		{
		updateRecord(GlobalUtil.recordName[i]);
		SourceIdent ident=getSettingIdent((byte)0);
		if(ident!=null)
		{
			mPadView.updataSource(i, ident);
			
		}
		}
		
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.i("padUi", "onDestroy");
	}
	
	
	
    
    public void saveInfo()
    {
    	// Pulls the current net sources from the pad view first, so slots that show a non-net
    	// source keep the values loaded by playView.
    	getRecordInfo();
    	
    	boolean[] isRun=mPadView.allViewRun();
    	SharedPreferences settings = getSharedPreferences("sharefile", MODE_PRIVATE); 
		SharedPreferences.Editor editor = settings.edit();//以编辑模式打开这个SharedPreferences 
    	
    	for(int i=0;i<GlobalUtil.viewNumber;i++)
    	{
    		editor.putString(EditorKey.RECORDNAME[i], recordName[i]);
    		editor.putInt(EditorKey.CHANNELID[i], channelId[i]);
    		editor.putBoolean(EditorKey.ISRUNING[i], isRun[i]);
    	}
    	editor.commit();
    }
	
	
    public void playView()
    {
    	// Missing keys give an empty name, channel 0 and not running; an empty name means the slot
    	// was never saved, so it is skipped.
    	SharedPreferences mPrefs = getSharedPreferences("sharefile", MODE_PRIVATE);
		

    	for(int i=0;i<GlobalUtil.viewNumber;i++)
    	{
		recordName[i] = mPrefs.getString(EditorKey.RECORDNAME[i], "");
		channelId[i] = mPrefs.getInt(EditorKey.CHANNELID[i], 0);
		boolean isRun=mPrefs.getBoolean(EditorKey.ISRUNING[i], false);

    	
		if(recordName[i].equals(""))
		{
			continue;
		}
		updateRecord(recordName[i]);
		SourceIdent ident = getSettingIdent((byte) channelId[i]);
		// A view whose saved source is missing is skipped, and the later views are still restored.
		if(ident==null)
		{
			continue;
		}
		//按保存的运行状态恢复
			mPadView.requestSourceFocus(ident, i, isRun);
		
		}
	
    }
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (mPadView != null) {
			mPadView.onConfigurationChanged(config);
		}
	}
	
	private String getCurTime(SimpleDateFormat dateFormate)
	{
		Date date = new Date(System.currentTimeMillis());
		String time = dateFormate.format(date);
		return time;
	}
	
	/**
	 * Returns whole days between the two parsed times, truncated: 36 hours gives 129600000 /
	 * 3600000 / 24 = 1. The result is 0 when either string fails to parse and negative when end is
	 * earlier.
	 */
	private long compareTime(String begin,String end,SimpleDateFormat dateFormate)
	{		
		long day=0;		
		try
		{
			Date date1= dateFormate.parse(begin);
			Date date2= dateFormate.parse(end);
			day=(date2.getTime()-date1.getTime())/(60*60*1000)/24;
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}	
		return day;
	}
	
	private void Time()
	{
		Calendar c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		
		String m_month;
		// Calendar.MONTH counts from 0, so it is incremented before padding: month index 2 becomes
		// "03" and day 5 becomes "05", giving the year followed by "0305".
		if (++month < 10)
		    m_month = "0" + month;
		else
		{
			m_month= "" + month;
		}
		
		String s;
		if(day < 10)
		    s = "0" + day;
		else
		{
			s= "" + day;
		}
		
		String time = "" + year + m_month + s;
		
		// "shareFile" here is a different name from the "sharefile" used by saveInfo and playView;
		// the date is written only when no "time" entry exists, so GlobalUtil.data keeps the first
		// stored date.
		SharedPreferences timesettings = getSharedPreferences("shareFile", MODE_APPEND); 
		SharedPreferences.Editor editor = timesettings.edit();
		GlobalUtil.data = timesettings.getString("time", "");
		if(GlobalUtil.data.equals(""))
		{
		editor.putString("time", time);
		GlobalUtil.data = time;
		editor.commit();
		}
		
	}
	
	/**
	 * Stores the current time and version when the saved time is shorter than 10 characters or the
	 * saved version differs from app_name2; otherwise it finishes the activity once more than 360
	 * whole days have passed since the saved time.
	 */
	private void CheckTime()
	{
		if (mSetting != null)
		{
			SimpleDateFormat mtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String oldTime = mSetting.getTime(); 
			String oldBanben = mSetting.getBanben();
			String newTime = getCurTime(mtime);
		    if((oldTime.length()<10)||(!oldBanben.equals(getResources().getText(R.string.app_name2).toString())))
			{
			String newBanben = getResources().getText(R.string.app_name2).toString();
			mSetting.setTimeAndBanben(newTime, newBanben);
			}else
			{
				if(compareTime(oldTime, newTime, mtime)>360)
				{
					finish();
				}
			}
		}
	}

	/**
	 * ButtonSetting opens ListActivity with request code 1, and its result code, not the request
	 * code, picks the action in onActivityResult; other ids are ignored.
	 */
	public void onPadViewButtonClick(int id)
	{
		switch(id)
		{
		case EyePadView.ButtonId.ButtonHelp:
		{
			Intent intent = new Intent(this, Image.class);
			startActivity(intent);
		}
			break;
		case EyePadView.ButtonId.ButtonSetting2:
			add=true;
			Intent intent = new Intent(this, LoadActivity.class);
			startActivity(intent);	
			break;
		case EyePadView.ButtonId.ButtonSetting:
			{
				Intent i=new Intent(this,ListActivity.class);
				i.putExtra("comefrom",3);
				startActivityForResult(i,1);
			}
			break;
		}
	}
	
	
public SqlHelper getSqlHelper()
{
	if(mSqlHelper==null)
	{
		mSqlHelper=new SqlHelper();
	}
	return mSqlHelper;

}

public void updateRecord(String record)
{
	mSetting.setDeviceInfo(record);
}

/**
 * 根据通道号得到配置好的源标识
 */
public SourceIdent getSettingIdent(byte chanIndex) 
{
	return mSetting.getSettingIdent(chanIndex);
}



/**
 * 播放某个通道
 * @param record
 * @param channel
 */
public void onChanPlay(String record, int channel)
{
	updateRecord(record);
	// The channel is cast to byte, so values above 127 wrap (200 becomes -56); a null ident plays
	// nothing.
	SourceIdent ident = getSettingIdent((byte)channel);
	if(ident != null)
	{
		mPadView.requestSourceFocus(ident);
	}
}


/**
 * 播放一个录像的所有通道
 * @param record
 */
public void onChanPlayAll(String record)
{
	updateRecord(record);
	SourceIdent ident = getSettingIdent((byte)0);
	if(ident != null)
	{
		mPadView.requestSourceAll(ident);
	}
}



protected void onActivityResult(int requestCode, int resultCode, Intent data) 
{
	super.onActivityResult(requestCode, resultCode, data);
	// 0 is Activity.RESULT_CANCELED and does nothing; 1 plays one channel, 2 plays every channel
	// of the record, and 9 closes the app.
	if(resultCode==0)
	{
		
	}else if(resultCode == 1)
	{
		String current = data.getStringExtra("current");
		int channel = data.getIntExtra("channel", 0);
		Log.i("current:", current);
		// If the helper reports a record under the "ThisIsaAuto" prefix, the prefixed name is
		// played instead of the plain one.
		if(getSqlHelper().query("ThisIsaAuto"+current))
		{
			current = "ThisIsaAuto"+current;
		}
		onChanPlay(current,channel);
		
	}else if(resultCode == 2){
		
		String current = data.getStringExtra("current");
		if(getSqlHelper().query("ThisIsaAuto"+current))
		{
			current = "ThisIsaAuto"+current;
		}
		onChanPlayAll(current);
	}else if(resultCode == 9)
	{
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}


public void getRecordInfo()
{
	SourceIdent[] ident=mPadView.getIndent();
	
	for(int i=0;i<ident.length;i++)
	{
		// Only net sources are copied, and the cast depends on the isNet check; slots past
		// ident.length or holding other sources keep their old values.
		if((ident[i]!=null)&&(ident[i].isNet()))
		{
		recordName[i]=ident[i].getRecordName();
		channelId[i]=((SourceIdentNet)ident[i]).getChanIndex();
		}
	}
}




}
