/*
 * Shows one saved device record, named by the "current" intent extra, and lets the user edit it,
 * delete it, browse its captures and recordings, search, play it, or turn alarm push notification
 * on or off. UpdateRecord copies the record's database row into the "sharefile" preferences, and
 * SetDefaultValue fills the screen from those preferences and splits the stored
 * "company|device|name" string. When that string is empty, an alarm toggle first runs connect() on
 * a worker thread. connect() logs in to the device over a socket, parses its device-info packet
 * through OnReceiveDataPackage and onReceive, and then posts message 1 or 2 to AlarmHandler.
 * AlarmHandler runs alarmSetting on another thread and reports the outcome through messages 3 and
 * 4 on the UI thread, where the progress dialog is closed and the radio buttons are reset.
 */
package cyderen.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.video.h264.Base64;
import com.video.h264.GlobalUtil;
import com.video.h264.RC4Test;
import com.video.h264.SqlHelper;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Holds both the screen state and the socket receive buffer; several fields near the bottom are
 * written by worker threads started from the radio listeners and AlarmHandler, and read back on
 * the UI thread.
 */
public class InfoActivity extends Activity {

    /**
     * Name of the preference file that UpdateRecord fills and that SetDefaultValue, SendUserPass
     * and updateDeviceInfo read back.
     */
    public static String shareFile = "sharefile";
    
    /**
     * Keys for columns 1 to 6 of the record's row as copied by UpdateRecord; the strings are used
     * exactly as spelled, so changing one moves where the value is stored.
     */
    public static String SET_USERNAME = "username";
    public static String SET_PASSWORLD = "passworld";
    public static String SET_SERVER = "server";
    public static String SET_PORT = "port";
    public static String SET_DEFALTCHANNEL = "default_channel";
    public static String SET_RECORDNAME = "recordname";
    public static String SET_TOTALCOUNT = "totalcount";
    public static String SET_RECORDID = "record_id";
	
	/**
	 * Keys for the alarm state (0 off, 1 on) and the alarm count, taken from columns 7 and 8.
	 */
	public static String ALARM_OPEN = "alarm_open";
	public static String ALARM_COUNT = "alarm_count";
	
	/**
	 * Key for column 9, a "companyId|deviceId|name" string that SetDefaultValue splits on '|'.
	 */
	public static String DEVICEINFO = "deviceinfo";
    
    private Button backHome;
    /**
     * Set to 1 once Settings returns result 1, so that the back key then finishes with result 1
     * instead of the default behaviour.
     */
    private int id=0;
    RadioGroup rg;
    RadioButton rgClose, rgOpen;
    private TextView text, ipText,portText,userText,passText,userText2, passText2,chancountText;
    private Button xiugaiButton, deleButton, playButton;
    public SharedPreferences settings;
    SqlHelper sqlHelper;
	/**
	 * Single progress dialog shared by the radio listeners and AlarmHandler; null means none is
	 * showing, which is why every creation site checks it first and message 1 or 2 reuses the one
	 * opened before connect().
	 */
	private ProgressDialog zoomProgressDialog1=null;
	/**
	 * 0 means alarm off and 1 means on; it is loaded from preferences and only changes after
	 * alarmSetting returns true.
	 */
	private int alarmOpen=0;
	private int alarmCount=0;
	
    /**
     * The same key encrypts the request payload and decrypts the reply in alarmSetting.
     */
    String rc4Key = "RC4_KEY_PLACEHOLDER";
	/**
	 * Empty means the device's company and device ids are not known yet, so an alarm toggle must
	 * run connect() to fetch them before any request can be built.
	 */
	String deviceInfo="";
	String companyId="",deviceId="",deviceName="";
    /**
     * Replaced in onCreate by the value stored under "deviceID" in the "DemoPushService"
     * preferences; it ends up in the payload as "Syririo/" followed by this id.
     */
    String phoneId="0001";
	/**
	 * Sent as the fifth and sixth fields of the subscribe payload built for id 2.
	 */
	String pushType="3";
	String languageType="0";

    /**
     * Runs on the main thread because the activity creates it. Message 1 starts a close request
     * and message 2 an open request, each on its own worker thread; message 3 reports success and
     * message 4 failure, both closing the dialog and resyncing the radio buttons.
     */
    Handler AlarmHandler=new Handler()
    {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				// The dialog may already be showing when this message comes from OnDVSInforRequest
				// after a radio click; reusing it avoids stacking a second one.
				if (zoomProgressDialog1==null){
					zoomProgressDialog1= new ProgressDialog(InfoActivity.this);
					zoomProgressDialog1.setTitle(R.string.alarmclosing);
					zoomProgressDialog1.setCancelable(false);
					zoomProgressDialog1.show();
				}
				// The HTTP call cannot run on the main thread, so the worker posts 3 or 4 back
				// here when it finishes.
				new Thread()
				{
				public void run()
				{
					if(alarmSetting(1))
					{
						// Written on the worker before message 3 is posted, so the handler sees
						// the new state when it resyncs the buttons.
						alarmOpen=0;
						AlarmHandler.sendEmptyMessage(3);
					}
					else
					{
						AlarmHandler.sendEmptyMessage(4);
					}
				}
				}.start();					
			}
			else if(msg.what==2){
				if (zoomProgressDialog1==null){
					zoomProgressDialog1= new ProgressDialog(InfoActivity.this);
					zoomProgressDialog1.setTitle(R.string.alarmopening);
					zoomProgressDialog1.setCancelable(false);
					zoomProgressDialog1.show();
				}				
				new Thread()
				{
				public void run()
				{
					if(alarmSetting(2))
					{
						alarmOpen=1;
						AlarmHandler.sendEmptyMessage(3);
					}
					else
					{
						AlarmHandler.sendEmptyMessage(4);
					}						
				}
				}.start();
			}
			else if(msg.what==3){
				// Clears the flag so any read loop still running in connect() stops on its next
				// pass.
				isSocket = false;
				zoomProgressDialog1.cancel();
				zoomProgressDialog1=null;
				// Persists the current preference values together with the new alarmOpen under
				// this record's name.
				updateDeviceInfo(inforText);
                int resId;
                // alarmSetting returns true only for codes 2 and 4, so code 2 (subscribe accepted)
                // shows the enable message and code 4 shows the disable message.
                if (result == 2)
                    resId = R.string.enalasucc;
                else
                    resId = R.string.offalasucc;
				Toast.makeText(InfoActivity.this, resId,
							   Toast.LENGTH_SHORT).show();
				// A click has already flipped the checked button, so it is set back from
				// alarmOpen, which only changes on success.
				if(alarmOpen==0){
					rgClose.setChecked(true);
				}
				else{
					rgOpen.setChecked(true);
				}
			}
			else if(msg.what==4){
				isSocket = false;
				zoomProgressDialog1.cancel();
				zoomProgressDialog1=null;
                // Failure codes: 1 maps to hasadd, 3 to enalafail, 5 to offalafail, and -1 or any
                // other value to abnoerr. When connect() fails before alarmSetting runs, result
                // still holds -1 from its start value or the code from the previous request.
                int resId = R.string.abnoerr;
                if (result == -1)
                    resId = R.string.abnoerr;
                else if (result == 1)
                    resId = R.string.hasadd;
                else if (result == 3)
                    resId = R.string.enalafail;
                else if (result == 5)
                    resId = R.string.offalafail;
				Toast.makeText(InfoActivity.this,resId,Toast.LENGTH_SHORT).show();
				// Undoes the click's visual change, because alarmOpen stays unchanged on failure.
				if(alarmOpen==0){
					rgClose.setChecked(true);
				}
				else{
					rgOpen.setChecked(true);
				}
			}
			
		}
    };
    
    /**
     * Last server code parsed by alarmSetting; written on a worker thread and read in AlarmHandler
     * messages 3 and 4.
     */
    int result=-1;
    /**
     * Record name shown at the top of the screen and used by updateDeviceInfo as the key in the
     * device store.
     */
    String inforText;
    
    /**
     * Builds a '|' separated payload, RC4-encrypts it with rc4Key, Base64-encodes it into the c=
     * query parameter and POSTs an empty form. The reply is Base64-decoded and RC4-decrypted, then
     * scanned for the first matching code. For example, a reply that decodes to "2" sets result 2
     * and returns true. It returns true only for codes 2 and 4.
     */
    private boolean alarmSetting(int id){//1:关闭 //2:订阅
		result=-1;
		String data="";
		String url="";
		if(id==1){
			// Close payload has four fields: companyId, deviceId, "Syririo/"+phoneId and 0. For
			// example, "C1|D9|Syririo/0001|0".
			data = String.format("%s|%s|%s|%s",
					companyId,deviceId,"Syririo/"+phoneId,0);
			String	newData=new String(Base64.encode(RC4Test.RC4(data.getBytes(),rc4Key)));
			url=String.format("http://notify.example/pd.php?c=%s", newData);
		}
		else if(id==2){
            // Subscribe payload has seven fields: companyId, deviceId, deviceName,
            // "Syririo/"+phoneId, pushType, languageType and a trailing 1.
            data = String.format("%s|%s|%s|%s|%s|%s|%s",
								 companyId,deviceId,deviceName,"Syririo/"+phoneId,pushType,languageType,1);
			String	newData=new String(Base64.encode(RC4Test.RC4(data.getBytes(),rc4Key)));
			url=String.format("http://notify.example/pd.php?c=%s", newData);
        }
        
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mPost = new HttpPost(url);
		// The list stays empty, so the body carries nothing and all data travels in the URL.
		List<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();

		
		try {
			mPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		try
		{
			HttpResponse mHttpResponse = null;

			mHttpResponse = mHttpClient.execute(mPost);
			int resCode1 = mHttpResponse.getStatusLine().getStatusCode();
			System.out.println("res1-----resCode1:"+resCode1);
			// A status other than 200 skips parsing and returns false with result still -1.
			if(resCode1 == HttpStatus.SC_OK)
			{
				HttpEntity entity = mHttpResponse.getEntity();
				if (entity != null) {
					
					String info  = EntityUtils.toString(entity);
					String byteinfo = new String(info.getBytes());
					byte[]  newData=RC4Test.RC4(Base64.decode(byteinfo.getBytes()), rc4Key);
					byteinfo=new String(newData);
					// Order matters here. "-1" must be tested before "1" because indexOf("1") also
					// matches "-1", and a reply containing several digits, such as "12", resolves
					// to the first tested, which is 1.
					if(byteinfo.indexOf("-1") != -1)
						result = -1;
					else if(byteinfo.indexOf("1") != -1)
						result = 1;
					else if(byteinfo.indexOf("2") != -1){
						result = 2;
						return true;
					}
					else if(byteinfo.indexOf("3") != -1)
						result = 3;
					else if(byteinfo.indexOf("4") != -1){
						result = 4;
						return true;
					}
					else if(byteinfo.indexOf("5") != -1)
						result = 5;
					else
						result = -1;
				}
			}
		}
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Reached on a non-200 status, a null entity, an I/O error, or codes -1, 1, 3 and 5.
		return false;
	}
    
    /**
     * Sets up a fullscreen layout, wires the buttons and rows, reads the "current" extra and loads
     * its record. The listeners set up before current1 is assigned only read it when clicked, so
     * that order is harmless.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	setContentView(R.layout.newinfo);
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
	phoneId= getSharedPreferences("DemoPushService", Context.MODE_PRIVATE).getString("deviceID",null);

	sqlHelper = new SqlHelper();
	
	settings = getSharedPreferences(shareFile, Context.MODE_APPEND);
	text = (TextView) findViewById(R.id.blog_myinfo_tvAddress_content);
	ipText = (TextView) findViewById(R.id.blog_myinfo_tvAccount_info_content);
	userText = (TextView) findViewById(R.id.blog_myinfo_tvAttention_count);
	portText = (TextView) findViewById(R.id.blog_myinfo_tvFans_count);
	passText = (TextView) findViewById(R.id.blog_myinfo_tvWeibo_count);
	chancountText = (TextView) findViewById(R.id.blog_myinfo_tvTopic_count);

	// These lookups replace the views found a few lines above, so the username and masked password
	// appear in the usenamelts and sescratts views.
	userText = (TextView) findViewById(R.id.usenamelts);
	passText = (TextView) findViewById(R.id.sescratts);
	xiugaiButton = (Button) findViewById(R.id.blog_myinfo_btnEdit);
	// Opens Settings in update mode with request code 1; a result code of 1 makes onActivityResult
	// reload the possibly renamed record.
	xiugaiButton.setOnClickListener(new OnClickListener(){

		public void onClick(View v) {
			Intent intent = new Intent(InfoActivity.this, Settings.class);
			intent.putExtra("current", current1);
			intent.putExtra("gengxin", true);
			intent.putExtra("comefrom", 4);
			startActivityForResult(intent,1);
			
		}
		
	});
	deleButton = (Button) findViewById(R.id.blog_myinfo_btndel);
	deleButton.setOnClickListener(new OnClickListener(){

		public void onClick(View arg0) {
			
		    // Asks for confirmation. On confirm, the record is removed from EyeDeviceManager,
		    // every GlobalUtil.recordName slot holding this name is cleared, and the screen
		    // closes.
		    new AlertDialog.Builder(InfoActivity.this).setTitle(R.string.IDS_DELETE)
			.setPositiveButton(R.string.IDS_Sure, new AlertDialog.OnClickListener()
			{

				public void onClick(DialogInterface arg0, int arg1) {
					EyeDeviceManager deviceMgr=EyeDeviceManager.getInstance();
					assert(deviceMgr.isLoaded());
					deviceMgr.removeDeviceInfo(current1);
					Toast.makeText(InfoActivity.this, getResources().getText(R.string.deletesuccess), Toast.LENGTH_SHORT).show();
					// Checks each of the GlobalUtil.viewNumber slots and skips empty ones before
					// comparing names.
					for (int i = 0; i < GlobalUtil.viewNumber; i++)
						if (GlobalUtil.recordName[i] != null)
							if (GlobalUtil.recordName[i].equals(current1))
								GlobalUtil.recordName[i] = null;
					finish();
				}
			})
			.setNegativeButton(R.string.IDS_Dispos, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}}).show();
	}
	
	});
	RelativeLayout jietuLayout=(RelativeLayout) findViewById(R.id.blog_myinfo_rlBlacklist);
	jietuLayout.setOnClickListener(new OnClickListener(){

		public void onClick(View v) {
			// The capture list opens only when the record's ImageSave directory exists and holds
			// at least one entry; otherwise a toast says there is nothing to show.
			File mfile= new File("/sdcard/ImageSave/"+current1+"/");
			File[] file = mfile .listFiles();
			if(mfile .exists()){
				if(file.length<=0){
					Toast.makeText(InfoActivity.this, getResources().getText(R.string.jietunull), Toast.LENGTH_SHORT).show();
				}else{
					Intent i=new Intent(InfoActivity.this,CaptureList.class);
					i.putExtra("current", current1);
					startActivity(i);
				}
			}else{
				Toast.makeText(InfoActivity.this, getResources().getText(R.string.jietunull), Toast.LENGTH_SHORT).show();
			}
		}
		
	});
	
	RelativeLayout luxiangLayout=(RelativeLayout) findViewById(R.id.blog_myinfo_rlFavorite);
	luxiangLayout.setOnClickListener(new OnClickListener(){

		public void onClick(View v) {
			// Same check against the record's VideoSave directory before opening LuxiangList.
			File mfile= new File("/sdcard/VideoSave/"+current1+"/");
			File[] file = mfile .listFiles();
			if(mfile .exists()){
				if(file.length<=0){
					Toast.makeText(InfoActivity.this, getResources().getText(R.string.luxiangtunull), Toast.LENGTH_SHORT).show();
				}else{
					Intent i=new Intent(InfoActivity.this,LuxiangList.class);
					i.putExtra("current", current1);
					startActivity(i);
				}
			}else{
				Toast.makeText(InfoActivity.this, getResources().getText(R.string.luxiangtunull), Toast.LENGTH_SHORT).show();
			}
		}
		
	});
	// Hides the recordings row entirely when GlobalUtil.isRecord is false.
	if(GlobalUtil.isRecord==false){
		luxiangLayout.setVisibility(View.GONE);
	}
	
	RelativeLayout searchLayout=(RelativeLayout) findViewById(R.id.searchrelativeLayout);
	searchLayout.setOnClickListener(new OnClickListener(){

		public void onClick(View v) {
			Intent i=new Intent(InfoActivity.this,SearchPage.class);
			// Hands the record's full device info from EyeDeviceManager to the search screen.
			i.putExtra("deviceInfo", EyeDeviceManager.getInstance().getDeviceInfo(current1));
			startActivity(i);
		}
		
	});
	
	playButton = (Button) findViewById(R.id.blog_myinfo_btnplay);
	playButton.setOnClickListener(new OnClickListener(){

		public void onClick(View v) {
			RestoreValue();
			Intent intent = new Intent(InfoActivity.this, ListActivity.class);
			intent.putExtra("current", current1);
			// Result code 2 with the record name in "current"; the auto-record handler returns the
			// same code.
			InfoActivity.this.setResult(2, intent);
			finish();
		}
		
	});
	current1 = getIntent().getStringExtra("current");
	
	
	rg=(RadioGroup)findViewById(R.id.RG);
	rgClose=(RadioButton)findViewById(R.id.alarmClose);
	rgOpen=(RadioButton)findViewById(R.id.alarmOpen);
	
	// Close button: a click while already off does nothing. When the device ids are unknown,
	// connect() fetches them first, and because alarmOpen is 1 here, OnDVSInforRequest then posts
	// message 1.
	rgClose.setOnClickListener(new OnClickListener(){

		public void onClick(View v) {
			if(alarmOpen==0){
				return;
			}
			// Covers both null and "" because SetDefaultValue only fills deviceInfo when
			// preferences hold a value.
			if(deviceInfo==null||deviceInfo.equals("")){
				if (zoomProgressDialog1==null){
					zoomProgressDialog1= new ProgressDialog(InfoActivity.this);
					zoomProgressDialog1.setTitle(R.string.alarmclosing);
					zoomProgressDialog1.setCancelable(false);
					zoomProgressDialog1.show();
				}
				new Thread(){
					public void run() {
						Log.i("先获取设备信息", "在关联警报");
						connect();
					}
				}.start();			
			}
			else{
				AlarmHandler.sendEmptyMessage(1);
			}
		}
		
	});
	
	// Open button: mirrors the close case. With alarmOpen at 0, OnDVSInforRequest posts message 2
	// once the ids arrive.
	rgOpen.setOnClickListener(new OnClickListener(){

		public void onClick(View v) {
			if(alarmOpen==1){
				return;
			}
			if(deviceInfo==null||deviceInfo.equals("")){
				if (zoomProgressDialog1==null){
					zoomProgressDialog1= new ProgressDialog(InfoActivity.this);
					zoomProgressDialog1.setTitle(R.string.alarmopening);
					zoomProgressDialog1.setCancelable(false);
					zoomProgressDialog1.show();
				}
				new Thread(){
					public void run() {
						Log.i("先获取设备信息", "在关联警报");
						connect();
					}
				}.start();			
			}
			else{
				AlarmHandler.sendEmptyMessage(2);
			}
		}
		
	});
	UpdateRecord(current1);
    }
    
    /**
     * Uses the row named "ThisIsaAuto"+current when one exists, otherwise the row named current,
     * and copies columns 1 to 9 into preferences. When no row matches, the preferences keep their
     * previous values and the channel passed on stays 0.
     */
    private void UpdateRecord(String current)
    {
    	System.out.println("current----------->598:"+current);
    	inforText=current;
    	int currentChannel=0;
		String nameOfPoint;
		if(sqlHelper.query("ThisIsaAuto"+current)){
			nameOfPoint="ThisIsaAuto"+current;
		}
		else{
			nameOfPoint=current;
		}
		
		Cursor cursor = sqlHelper.getCurosr("recordname=?", nameOfPoint);
		if (cursor.moveToFirst()) {
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString(SET_USERNAME, cursor.getString(1));
		    editor.putString(SET_PASSWORLD, cursor.getString(2));
		    editor.putString(SET_SERVER, cursor.getString(3));
		    editor.putInt(SET_PORT, cursor.getInt(4));
		    currentChannel = cursor.getInt(5);
		    editor.putInt(SET_DEFALTCHANNEL, currentChannel);
		    editor.putInt(SET_TOTALCOUNT, cursor.getInt(6));
		    // Local variables that shadow the fields; the alarmOpen field is set later by
		    // SetDefaultValue from the value stored here.
		    int alarmOpen = cursor.getInt(7);
		    editor.putInt(ALARM_OPEN, alarmOpen);
		    int alarmCount = cursor.getInt(8);
		    editor.putInt(ALARM_COUNT, alarmCount);
		    editor.putString(DEVICEINFO, cursor.getString(9));
		    // commit writes synchronously, so SetDefaultValue below reads the new values straight
		    // away.
		    editor.commit();
		}
		cursor.close();
		SetDefaultValue(currentChannel);
    }

    /**
     * Fills the views from preferences, showing each value only when it is non-empty or non-zero,
     * so a missing value leaves the previous text in place. Any exception thrown while doing so is
     * caught and dropped.
     */
    private void SetDefaultValue(int m_iCurChannelIndex)
    {
		try
		{	
			System.out.println("inforText------------------>634:"+inforText);
			System.out.println("deviceName------------------>635:"+deviceName);
			
			if(inforText.length()!=0){
				text.setText(inforText);
			}
			
			if(settings.getString(SET_SERVER, "").length()!=0){
				ipText.setText(settings.getString(SET_SERVER, ""));
			}

			if(settings.getInt(SET_PORT,0)!=0){
				portText.setText(settings.getInt(SET_PORT,0)+"");
			}
			if(settings.getString(SET_USERNAME, "").length()!=0){
				userText.setText(settings.getString(SET_USERNAME, ""));
			}
			
			if(settings.getString(SET_PASSWORLD, "").length()!=0){
			    // Shows one '*' per password character; for example, "abc" becomes "***".
			    StringBuffer mbuffer = new StringBuffer();
			    for(int i=0;i<settings.getString(SET_PASSWORLD, "").length();i++){
			    	mbuffer.append("*");
			    }
				passText.setText(mbuffer);
			}

			if(settings.getInt(SET_TOTALCOUNT,0)!=0){
				chancountText.setText(settings.getInt(SET_TOTALCOUNT,0)+"");
			}
			// setChecked does not invoke the buttons' OnClickListeners, so restoring the state
			// here sends no alarm request.
			alarmOpen=settings.getInt(ALARM_OPEN,0);
			
			if(alarmOpen==0){
				rgClose.setChecked(true);
			}else{
				rgOpen.setChecked(true);
			}
			deviceInfo=settings.getString(DEVICEINFO,"");
			//从deviceInfo把 companyId,deviceId取出来
			if(deviceInfo!=null&&!deviceInfo.equals("")){
				// The split uses a literal '|', so "C1|D9|Cam" gives {"C1","D9","Cam"}. Only the
				// first two parts are used; the device name comes from inforText. A string with no
				// '|' yields one part, and the index error on infoParts[1] ends in the catch
				// below.
				String[] infoParts = split(deviceInfo,"|");
				if(infoParts[0]!=null)
					companyId=infoParts[0];
				if(infoParts[1]!=null)
					deviceId=infoParts[1];
				deviceName=inforText;
			}
        }catch(Exception e){        	
        }
    }

    private void RestoreValue()
    {
        
    }
    
    /**
     * Releases the database helper opened in onCreate.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (sqlHelper!=null)
    	    sqlHelper.close();
    }
    
    /**
     * Result 0 is ignored. Result 1 carries the possibly new record name in "current"; it is
     * reloaded, and id is set to 1 so the back key reports the change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode==0) {
    	}
	else if (resultCode==1) {
	    id=1;
	    current1= data.getStringExtra("current");
	    UpdateRecord(current1);
	}
    }

    /**
     * After an edit (id 1), the back key finishes with result 1 and consumes the event; in every
     * other case the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	if(id==1 && keyCode == KeyEvent.KEYCODE_BACK) {
    	    if(keyCode == KeyEvent.KEYCODE_BACK) {
    		Log.i("back", "from info");
    		Intent intent = new Intent(this, ListActivity.class);
    		setResult(1, intent);
    		finish();
    	    }
    	    ret = true;
    	} else {
    	    ret = super.onKeyDown(keyCode, event);
    	}
    	return ret;
    }
    
   
	/**
	 * Little-endian encoding: 0x12345678 becomes {0x78,0x56,0x34,0x12}.
	 */
	private byte[] toLH(int n) {

        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);

        return b;

    }

    /**
     * Inverse of toLH. It reads b[3] first and shifts it up, so {0x78,0x56,0x34,0x12} gives
     * 0x12345678. It needs at least four bytes.
     */
    public int bytes2int(byte[] b) {

        int mask=0xff;
        int temp=0;
        int res=0;
        for(int i=0;i<4;i++){
            res<<=8;
            temp=b[3-i]&mask;
            res|=temp;
        }
        return res;
    }

    /**
     * Little-endian 16-bit read: {0x90,0x1F} gives 0x1F90, which is 8080. Values of 0x8000 and
     * above come out negative because the result is a short.
     */
    public short bytes2short(byte[] b) {

        short mask=0xff;
        short temp=0;
        short res=0;
        for(int i=0;i<2;i++){
            res<<=8;
            temp=(short) (b[1-i]&mask);
            res|=temp;
        }
        return res;
    }
    /**
     * asc true reads little-endian and false reads big-endian, using up to 8 bytes. For example,
     * {1,2} gives 0x0201 (513) with asc true and 0x0102 (258) with asc false.
     */
    public static final long getLong(byte[] buf, boolean asc) {
        if (buf == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (buf.length > 8) {
            throw new IllegalArgumentException("byte array size > 8 !");
        }
        long r = 0;
        if (asc) {
            for (int i = buf.length - 1; i >= 0; i--) {
                r <<= 8;
                r |= (buf[i] & 0x00000000000000ff);
            }
        } else {
            for (int i = 0; i < buf.length; i++) {
                r <<= 8;
                r |= (buf[i] & 0x00000000000000ff);
            }
        }
        return r;
    }

    public boolean change()
    {

        long part4=getIp>>24;
        long part3=(getIp>>16)&0xff;
        long part2=(getIp>>8)&0xff;
        long part1=getIp&0xff;

        autoIp="";

        autoIp = String.format("%d.%d.%d.%d", part1, part2, part3, part4);
        return true;
    }
    /**
     * Reads a 56-byte reply in recv. The first 4 bytes, little-endian, must equal 36; the IP
     * address is at offsets 44 to 47 and the port at offsets 48 and 49. The result is stored in
     * autoIp and getport.
     */
    private boolean getauto()
    {
        boolean ok = false;
        byte[] bytes = new byte[4];
        System.arraycopy(recv,0,bytes,0,4);
        iMessage=bytes2int(bytes);

        if(iMessage==36&&recv.length==56)
        {
            bytes = new byte[4];
            System.arraycopy(recv, 44, bytes, 0, 4);
            ip=bytes;
            getIp=getLong(bytes, true);
             bytes = new byte[2];
            System.arraycopy(recv,48,bytes,0,2);
            getport=bytes2short(bytes);
              ok = change();
        }

        return ok;
    }
    public boolean autoSocket(String userid){

            DefaultHttpClient mHttpClient = new DefaultHttpClient();
            String url;
            try {
                    url="http://lookup.example/phonelogin.aspx?name="+URLEncoder.encode(String.valueOf(userid), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                    return false;
            }

        HttpPost mPost;
        try
        {
            mPost = new HttpPost(url);
        }
        catch (IllegalArgumentException e)
        {

            return false;
        }
            List<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();
            try {
                    mPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
            }
            try
            {
                    HttpResponse mHttpResponse = null;

                    mHttpResponse = mHttpClient.execute(mPost);
                    int resCode1 = mHttpResponse.getStatusLine().getStatusCode();

                    System.out.println("res-----resCode:"+resCode1);
                    if(resCode1 == HttpStatus.SC_OK)
                    {
                            HttpEntity entity = mHttpResponse.getEntity();
                            if (entity != null) {
                                    String info  = EntityUtils.toString(entity);
                                    System.out.println("info-----------"+info);
                                    String reply = new String(info.getBytes());
                                    // The Chinese phrase matched here means the input was invalid.
                                    if (reply.indexOf("输入有误")!=-1)
                                    	return false;
                                    int pos = reply.indexOf("\r\n\r\n");
                                    if (pos == -1)
                                    	return false;
                                    String info2 = reply.substring(0, pos);

                                    pos = info2.indexOf(":");
                                    if (pos==-1)
                                    	return false;

                                    autoIp=info2.substring(0,pos);
                                    getport = Integer.valueOf(info2.substring(pos+1));
                                    return true;
                            }
                            else
                            	return false;
                    }
                    else
                    	return false;

            }
            catch (ClientProtocolException e)
            {
            	e.printStackTrace();

            }
            catch (IOException e)
            {
                e.printStackTrace();

            }

        return false;
    }
    
    /**
     * Splits on a literal separator and keeps empty pieces: "a||b" gives {"a","","b"} and a
     * trailing separator gives a trailing "". It returns null when either argument is null.
     */
    public static String[] split(String str, String splitsign) {
	    int index;
    	if (str == null || splitsign == null)
    		return null;
    	ArrayList al = new ArrayList();
    	while ((index = str.indexOf(splitsign)) != -1) {
    		al.add(str.substring(0, index));
    		str = str.substring(index + splitsign.length());
    	}
    	al.add(str);
    	return (String[])al.toArray(new String[0]);
    }
    /**
     * Runs on a worker thread. It resolves the host in ipText, connects with a 20 s timeout and a
     * 10 s read timeout, sends the login packet, then reads until isSocket is cleared. Each
     * failure path posts message 4; a read timeout arrives as an IOException, and a non-numeric
     * port is caught by the generic handler.
     */
    public void connect(){

        try
		{
			InetAddress.getByName(ipText.getText().toString());
		}
		catch (UnknownHostException e)
		{

			e.printStackTrace();
			AlarmHandler.sendEmptyMessage(4);
			return;
		}
		// Set before the read loop. OnDVSInforRequest clears it once the ids arrive, so the loop
		// ends without reporting an error.
		isSocket = true;
		Socket socket = null;
		try
		{
			socket = new Socket();
			socket.connect((new InetSocketAddress(ipText.getText().toString(), Integer.parseInt(portText.getText().toString()))), 20000);
			socket.setKeepAlive(true);
			socket.setSoTimeout(10000);
			m_Input = socket.getInputStream();
			m_Output = socket.getOutputStream();
			SendUserPass();
            byte[] tempBuf = new byte[2048];
            while(isSocket)
            {

            	int iGetLength = m_Input.read(tempBuf);
            	// -1 means the device closed the connection before the device info arrived.
            	if(iGetLength == -1)
            	{
                    isSocket = false;
                    Log.e("","data = -1");
                    AlarmHandler.sendEmptyMessage(4);
                    break;
                }
                else
                {
                    OnReceiveDataPackage(tempBuf, iGetLength);
                }
            }

		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			AlarmHandler.sendEmptyMessage(4);
			}
		catch (IOException e) {
			e.printStackTrace();
			Log.e("","io ex:" + e.getMessage());
                isSocket = false;
                AlarmHandler.sendEmptyMessage(4);
            }
            catch (Exception e)
            {

            	isSocket = false;
            	AlarmHandler.sendEmptyMessage(4);

            }
            // Runs after every path, success or failure, so the socket and streams are closed once
            // the loop exits.
            try {
                if(socket != null)
            socket.close();
           if(m_Input != null && m_Output != null)
           {

            m_Input.close();
            m_Output.close();
           }
		} catch (IOException e) {
			 AlarmHandler.sendEmptyMessage(4);
			e.printStackTrace();
		}


    }

    /**
     * Appends received bytes to data_Buf, then consumes as many complete packets as onReceive can
     * parse. When the append would pass the buffer's end, unread bytes are first moved to the
     * front. For example, with read 300000, write 330000 and length 2048, the sum 332048 exceeds
     * 330720, so 30000 bytes move to offset 0 and write becomes 30000.
     */
    private void OnReceiveDataPackage(byte[] data, int iLength)
    {
         if(m_DataBufWriteIndex + iLength > MAXSIZE*30)
         {

             int iTan = m_DataBufWriteIndex - m_DataBufReadIndex;
             System.arraycopy(data_Buf,m_DataBufReadIndex,data_Buf,0,iTan);
             m_DataBufWriteIndex = 0;
             m_DataBufReadIndex = 0;
             m_DataBufWriteIndex += iTan;
         }
         // If the unread bytes plus the new chunk still do not fit after compaction, the
         // connection is stopped as a bad stream.
         if (iLength < 0 || m_DataBufWriteIndex + iLength > data_Buf.length)
         {
             stopOnBadPacket();
             return;
         }


         System.arraycopy(data,0,data_Buf,m_DataBufWriteIndex,iLength);
         m_DataBufWriteIndex += iLength;
        // Stops early when a handler has cleared isSocket, for example after the device info or a
        // failed login.
        while (onReceive())
        {
            if(!isSocket)
            break;
        }

    }
    /**
     * The buffer holds 30 × 11024 = 330720 bytes, the same limit used by the compaction check.
     */
    private  final int MAXSIZE = 11024;
    private byte[] data_Buf = new byte[MAXSIZE*30];
    private int m_DataBufReadIndex = 0;
    private int m_DataBufWriteIndex = 0;
    private boolean isSocket = false;
    /**
     * Sizes of the 8-byte packet header and the 4-byte TLV header.
     */
    int OWSPACKETSIZE = 8;
    int TVLHEADERSIZE = 4;
    /**
     * Parses one packet at m_DataBufReadIndex. Its wire size is 8 + packet_length - 4, and its TLV
     * items start after the header. For example, packet_length 28 holding one 20-byte TLV is 32
     * bytes: the value sits at read+12, read advances by 24 and then by 8. It returns true after a
     * full packet and false when data is incomplete or bad.
     */
    private boolean onReceive()
    {
    	boolean ok = false;
        if (m_DataBufReadIndex == m_DataBufWriteIndex)
        	return ok;
            if (m_DataBufWriteIndex - m_DataBufReadIndex < OWSPACKETSIZE)
            	return ok;
    try
    {
	OwspPacketHeader m_head = OwspPacketHeader.deserialize(data_Buf, m_DataBufReadIndex);
	// Rejects lengths below 4 or larger than the buffer could ever hold, since such a packet could
	// never complete.
	if (m_head.packet_length < 4
			|| m_head.packet_length - 4 > data_Buf.length - OWSPACKETSIZE)
		return stopOnBadPacket();
	// Waits for more data when the whole packet has not arrived yet; the read index is left
	// unchanged.
	if (m_DataBufWriteIndex - m_DataBufReadIndex < OWSPACKETSIZE	+ m_head.packet_length - 4)
                	return ok;
            else {
		    TLV_HEADER header;

		    int iLeft = m_head.packet_length -4;
		    // The header offset stays read+8 because the read index itself advances past each TLV.
		    while (iLeft > TVLHEADERSIZE) {
			    try
			    {
				header = TLV_HEADER.deserialize(data_Buf, m_DataBufReadIndex
								+ OWSPACKETSIZE);
			    }
			    catch (IOException e)
			    {
				return ok;
			    }
			    // A TLV that claims more bytes than remain in the packet stops the connection.
			    if (header.tlv_len < 0 || TVLHEADERSIZE + header.tlv_len > iLeft)
				return stopOnBadPacket();

			    switch (header.tlv_type) {
			    // The login reply only confirms the login; the device-info TLV is what ends the
			    // exchange.
			    case Command.TLV_T_LOGIN_RSP://登录应答
				OnLoginResponse(m_DataBufReadIndex+ OWSPACKETSIZE	+ TVLHEADERSIZE);
				break;
			    case Command.TLV_T_DEVICE_INFO://设备信息
				    OnDVSInforRequest(m_DataBufReadIndex+ OWSPACKETSIZE	+ TVLHEADERSIZE);
				    System.out.println("返回通道");
				break;
			    default:
				break;
			    }

			    m_DataBufReadIndex += TVLHEADERSIZE + header.tlv_len;
			    iLeft = iLeft - TVLHEADERSIZE - header.tlv_len;
		    }
		    m_DataBufReadIndex += OWSPACKETSIZE;
		    return true;
            }
        }
        catch (IOException e)
        {
        	return ok;
        }

    }

    /**
     * Ends the read loop and reports failure; it returns false so parsing code can return its
     * result directly.
     */
    private boolean stopOnBadPacket()
    {
        isSocket = false;
        AlarmHandler.sendEmptyMessage(4);
        return false;
    }

    /**
     * On success it only logs and keeps waiting for device info. Any other result code ends the
     * read loop and posts message 4.
     */
    private void OnLoginResponse(int iReadBeforeIndex) {

        TLV_V_LoginResponse loginRespond = null;
    	try
    	{
			loginRespond = TLV_V_LoginResponse.deserialize(data_Buf, iReadBeforeIndex);
		}
    	catch (IOException e)
    	{
    		
			e.printStackTrace();
		}
        if (loginRespond.result == Command._RESPONSECODE_SUCC)//这个报文登录成功
        {
            Log.e("","Login success");

        }
        else
        {
            Log.e("","Login Fail");
            isSocket = false;
            AlarmHandler.sendEmptyMessage(4);

        }
    }
    
    /**
     * Turns the fixed-size byte fields into strings cut at the first NUL, so "ABC\0\0" becomes
     * "ABC". It stores them in the same '|' form that SetDefaultValue parses, then posts the
     * opposite of the current state: message 2 (open) when alarmOpen is 0, otherwise 1 (close).
     */
    private void OnDVSInforRequest(int iReadBeforeIndex) {

		TLV_V_DVSInfoRequest dvsinfo = null;
		try {
			dvsinfo = TLV_V_DVSInfoRequest.deserialize(data_Buf,iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		companyId = new String(dvsinfo.companyIdentity);
		deviceId = new String(dvsinfo.equipmentIdentity);
		deviceName = new String(dvsinfo.equipmentName);
		int index = companyId.indexOf(0);
		companyId = companyId.substring(0, index < 0 ? companyId.length() : index);
		index = deviceId.indexOf(0);
		deviceId = deviceId.substring(0, index < 0 ? deviceId.length() : index);
		index = deviceName.indexOf(0);
		deviceName = deviceName.substring(0, index < 0 ? deviceName.length() : index);
		
		deviceInfo=companyId+"|"+deviceId+"|"+deviceName;
		isSocket = false;//设备信息已取到，结束读循环，之后的断开不再报错
		if(alarmOpen==0){
			AlarmHandler.sendEmptyMessage(2);
		}
		else{
			AlarmHandler.sendEmptyMessage(1);
		}

    }
    /**
     * Sequence number for outgoing packets; the first packet sent carries 1.
     */
    private int m_sequence =1;
    /**
     * Sends one packet holding a version TLV (3.7) followed by a login TLV. Username and password
     * are copied up to the field size minus one and NUL-terminated. packet_length is the sum of
     * both TLV headers and values plus 4, which matches the wire size onReceive expects.
     */
    private void SendUserPass() throws IOException
    {
        OwspPacketHeader owsheader = new OwspPacketHeader();
        owsheader.packet_seq = m_sequence++;
        int total = 0;
        TLV_HEADER header;
        header = new TLV_HEADER();
        header.tlv_type = Command.TLV_T_VERSION_INFO;//版本请求
        TLV_V_VersionInfo ver_request = new TLV_V_VersionInfo();
        ver_request.versionMajor = 3;
        ver_request.versionMinor = 7;
        header.tlv_len = (short) TLV_V_VersionInfo.GetStructSize();
        total += TLV_HEADER.GetStructSize()
                + TLV_V_VersionInfo.GetStructSize();

        TLV_HEADER loginheader = new TLV_HEADER();
        loginheader.tlv_type = Command.TLV_T_LOGIN_REQ;//登录请求
        TLV_V_LoginRequest login_request = new TLV_V_LoginRequest();

        byte[] m_temp = settings.getString(SET_USERNAME, "").getBytes();//用户名
	// Leaves room for the terminating 0, so a name as long as the field or longer is truncated by
	// at least one byte.
	int length = Math.min(m_temp.length, login_request.userName.length - 1);//用户名
        for (int i = 0; i < length; i++) {
            login_request.userName[i] = m_temp[i];
        }
        login_request.userName[length] = 0;
        
        m_temp = settings.getString(SET_PASSWORLD, "").getBytes();//密码
        length = Math.min(m_temp.length, login_request.password.length - 1);//密码
        for (int i = 0; i < length; i++) {
            login_request.password[i] = m_temp[i];
        }
        login_request.password[length] = 0;
        // The channel is always sent as 0.
        login_request.channel = 0;//默认传0 Default:0
        login_request.deviceId = 1;
        login_request.flag = 0;
        loginheader.tlv_len = (short) TLV_V_LoginRequest.GetStructSize();
        owsheader.packet_length = total + TLV_HEADER.GetStructSize()
                + TLV_V_LoginRequest.GetStructSize() + 4;

        // Writes the parts in wire order: packet header, version TLV, login TLV. The bytes are
        // sent in one write.
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        dos.write(owsheader.serialize());
        dos.write(header.serialize());
        dos.write(ver_request.serialize());
        dos.write(loginheader.serialize());
        dos.write(login_request.serialize());
        dos.close();
        bas.close();
        byte[] data = bas.toByteArray();
        m_Output.write(data, 0, data.length);
        m_Output.flush();
    }
    /**
     * Set by connect() and closed when it exits.
     */
    InputStream m_Input = null;
    OutputStream m_Output = null;
    /**
     * 56-byte reply buffer read by getauto, which accepts only that length.
     */
    byte[] recv = new byte[56];

    /**
     * Copies the current preference values into the record's entry in EyeDeviceManager, applies
     * alarmOpen and saves the store for that record.
     */
    private void updateDeviceInfo(String record){
    	EyeDeviceManager deviceMgr=EyeDeviceManager.getInstance();
    	assert(deviceMgr.isLoaded());
    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(record);
    	EyeDeviceManager.getFromSettings(settings, info);
    	info.setAlarmOpen(alarmOpen);
    	deviceMgr.saveStore(record);
    }
    /**
     * Creates the entry "ThisIsaAuto"+autoString if it is missing, then fills it from the auto
     * fields. Default channel, total channels and veri are all set to 0.
     */
    private void updateAutoRecord(){
    	String record="ThisIsaAuto"+autoString;
    	EyeDeviceManager deviceMgr=EyeDeviceManager.getInstance();
    	assert(deviceMgr.isLoaded());
    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(record);
    	if (info==null)
    		info=deviceMgr.createDeviceInfo(record);
    	if (info!=null)
    	{	
	    	info.setUser(autoUser);
	    	info.setPassword(autoPass);
	    	info.setHost(autoIp);
	    	info.setPort(getport);
	    	info.setChanDefault((byte)0);
	    	info.setChanTotal((byte)0);
	    	info.setAlarmOpen(alarmOpen);
	    	info.setAlarmCount(alarmCount);
	    	info.setDeviceInfo(deviceInfo);
	    	info.setVeri(0);
	    	deviceMgr.saveStore(record);
    	}
    }
    
    
    
    String autoString;
    /**
     * autoIp and getport are filled by autoSocket or getauto, then read by updateAutoRecord.
     */
    String current1,autoUser,autoPass,autoIp;
    byte[] userID;
    int iMessage;
    long getIp;
    BigInteger getIpp;
    int getport;
    byte[] ip=new byte[4];
    byte[] mobilePort=new byte[2];
    byte[] Reserve=new byte[6];
    int DVRSVRPORT=8888;
    String DVRSVRURL1="www.server-one.example";
    String DVRSVRURL2="www.server-two.example";
    String DVRSVRURL3="203.0.113.10";
    /**
     * Message 1 saves the auto record, renames the capture and recording directories from current1
     * to autoString so saved files follow the new name, and returns result 2 with autoString.
     * Message 2 only closes the dialog and shows a failure toast.
     */
    Handler handler = new Handler()
    {
    	  @Override
    	  public void handleMessage(Message msg) 
    	  {
    	   super.handleMessage(msg);
    	  if(msg.what==1)
    	   {
    		  updateAutoRecord();
    		  File ImageFile=new File("/sdcard/ImageSave/"+current1+"/");
    	   	  File VideoFile=new File("/sdcard/VideoSave/"+current1+"/");
    	   	 
    	   	  if(ImageFile.exists()){
        		  File newImageFile= new File("/sdcard/ImageSave/"+autoString+"/");
        		  ImageFile.renameTo(newImageFile);
        		  
        	  }
        	  if(VideoFile.exists()){
	    		  File newVideoFile= new File("/sdcard/VideoSave/"+autoString+"/");
	    		  VideoFile.renameTo(newVideoFile);
        	  }
    		  if(zoomProgressDialog1!=null)
    	   		{
    	   			zoomProgressDialog1.dismiss();
    	   		}
 	
    		  Intent intent=new Intent(InfoActivity.this,ListActivity.class);
    			intent.putExtra("current",autoString);
    			InfoActivity.this.setResult(2, intent);
    			finish(); 
    	   }
    	else if(msg.what==2)//自动生成账号信息失败
    	{
    		 if(zoomProgressDialog1!=null)
	   		{
	   			zoomProgressDialog1.dismiss();
	   		}
		  Toast.makeText(InfoActivity.this,R.string.autoFail, Toast.LENGTH_SHORT).show();
		}
    	  }
    };
    
    
}
