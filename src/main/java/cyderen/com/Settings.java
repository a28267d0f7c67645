/*
 * Provides the screen for adding or editing one device record: record name, user, password,
 * server, port and channel count, kept in EyeDeviceManager and copied into the "sharefile"
 * preferences. onCreate calls InitViews, which wires the widgets and buttons and then calls
 * UpdateRecord, which loads the stored records and fills the form through SetDefaultValue. Saving
 * checks the form first. While the channel count is still 0, JudChannel logs into the device on a
 * worker thread, parses its replies in data_Buf and posts handler messages, and the UI thread then
 * finishes the save. The auto-ID and IP+ID dialogs resolve or collect host and port in the same
 * way, and every exit returns result code 1 or 2 with the record name in the "current" extra.
 */
package cyderen.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.video.h264.EyeProtocolPacker;
import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Settings extends Activity implements OnTouchListener{
	/**
	 * Name of the SharedPreferences file opened in onCreate. The public key constants below name
	 * the values kept in it, so other screens can read the same preferences by the same keys.
	 */
	public static String shareFile = "sharefile";
	public static String SET_USERNAME = "username";
	public static String SET_PASSWORLD = "passworld";
	public static String SET_SERVER = "server";
	public static String SET_PORT = "port";
	public static String SET_DEFALTCHANNEL = "default_channel";
	public static String SET_RECORDNAME = "recordname";
	public static String SET_TOTALCOUNT = "totalcount";
	public static String SET_RECORDID = "record_id";
	public static String ALARM_OPEN = "alarm_open";
	public static String ALARM_COUNT = "alarm_count";
	public static String DEVICEINFO = "deviceinfo";
	public final static String AUTOID = "autoid";
	public final static String VERIFICATION = "verication";
	public final static String VERSION = "version";
	/**
	 * Preferences handle that every read and write on this screen uses. onCreate opens it before
	 * InitViews, because UpdateRecord and SetDefaultValue read it during InitViews.
	 */
	public SharedPreferences settings;
	
	private Button check;
	
	private EditText username = null;
	private EditText passworld = null;
	private EditText server = null;
	private EditText port = null;
	private Spinner channelCount = null;
	/**
	 * Record-name field. Its text is the key EyeDeviceManager stores the device under, and every
	 * save path checks it for forbidden characters before using it.
	 */
	private EditText record = null;
	
	/**
	 * Auto-ID typed in autoIdShow or read from the AUTOID preference. setValuesToAutoIdDeviceInfo
	 * copies it into the saved record.
	 */
	String autoString;
	/**
	 * Raw DEVICEINFO preference. SetDefaultValue splits it on "|" to tell IP+ID records apart from
	 * plain ones.
	 */
	String deviceinfoString;
	
	private Button autoButton;
	private Button playButton;
	
	/**
	 * Record name from the "current" extra, null when the caller sends none. When an edit changes
	 * the name it serves as the old name, so the code can remove that record and move its folders.
	 */
	String current1 = null;
	/**
	 * Caller code from the "comefrom" extra, 0 when absent. It is compared with the
	 * GlobalUtil.from* values and with 3 to pick the title, the visible buttons and where results
	 * and the back key go.
	 */
	int comefrom = 0;
	/**
	 * Read from the "gengxin" extra, default true. When it is false, SetDefaultValue fills only
	 * the record name and leaves the connection fields as they are.
	 */
	public boolean gengxin = true;
	/**
	 * Channel count: 0 for auto, or 1, 4, 8, 16 or 32 from the spinner, or the number the device
	 * reports. A save while it is 0 or less runs JudChannel, and the save finishes once a count
	 * arrives.
	 */
	private int totle = 0;
	/**
	 * Progress dialog shared by channel detection and the auto-ID lookup. The handler dismisses it
	 * when a result message arrives.
	 */
	private ProgressDialog zoomProgressDialog1 = null;
	/**
	 * True while channel detection runs. The socket read loop, the timeout timer and the handler's
	 * channel cases all check it, so clearing it stops all three.
	 */
	private boolean getChannel = false;
	/**
	 * Seconds counted by the JudChannel timer. Reaching 30 posts a channel failure.
	 */
	private int getChannelTime = 0;
	
	private int alarmOpen = 0;
	private int alarmCount = 0;
	private String deviceInfo = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
		setContentView(R.layout.settings);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 	
		settings = this.getSharedPreferences(shareFile, Context.MODE_APPEND);
		Intent intent = getIntent();
		// Gives 0 when the caller sends no "comefrom" extra.
		comefrom = intent.getIntExtra("comefrom", 0);
		
		TextView titleText = (TextView) findViewById(R.id.textView1);
		RelativeLayout temp = (RelativeLayout)findViewById(R.id.alarmlayout);
		
		// Coming from the info screen means an existing record is being edited, so the edit title
		// is shown; every other caller gets the add title.
		if(comefrom == GlobalUtil.fromInfo){
			titleText.setText(R.string.bianji);
		}
		else{
			titleText.setText(R.string.add);
		}

		// InitViews looks up views, so it needs the layout set above. It also ends by filling the
		// fields through UpdateRecord.
		InitViews();
		// Runs after InitViews, so it replaces whatever count SetDefaultValue read from
		// preferences with 1 on these builds. Later spinner selections still write totle through
		// ChannelItemSelectedListener.
		if (GlobalUtil.isZhongyxin || GlobalUtil.isHuiYan || GlobalUtil.isXSJAutoid){
			totle = 1;
		}
	}
	protected void onResume(){
		super.onResume();
	}
	/**
	 * Leaves without saving and returns code 1. When the caller is the info screen, the
	 * record-name text goes back in "current" so that screen can select it.
	 */
	private void Back(){
		if(comefrom == GlobalUtil.fromInfo)
		{
			Intent intent = new Intent(Settings.this,InfoActivity.class);
			String recordName = record.getText().toString();
			intent.putExtra("current", recordName);
			setResult(1, intent);
			finish();
		}
		else
		{
			Intent intent = new Intent(Settings.this,ListActivity.class);
			setResult(1, intent);
			finish();
		}
	}
	/**
	 * Copies the form into preferences through RestoreValue, then returns code 2 with the typed
	 * record name to the list screen. The play button and menu item 0 use it.
	 */
	private void Saveing(){
		RestoreValue();
		String recordName = record.getText().toString();
		Intent intent = new Intent(Settings.this,ListActivity.class);
		intent.putExtra("current", recordName);
		setResult(2, intent);
		finish();
	}
	
	/**
	 * Ends the screen after onChangeAutoStart has stored an auto-ID record. It sends autoRecord
	 * back as "current" with code 1 to whichever screen opened this one.
	 */
	private void Saveingauto(){
		if(comefrom == GlobalUtil.fromInfo){
			Intent intent = new Intent(Settings.this,InfoActivity.class);
			intent.putExtra("current", autoRecord);
			setResult(1, intent);
			finish();
		}
		else{
			Intent intent = new Intent(Settings.this,ListActivity.class);
			intent.putExtra("current", autoRecord);
			setResult(1, intent);
			finish();
		}
	}

	/**
	 * Fills the form from preferences, which UpdateRecord has just loaded with the current record;
	 * the parameter is never read. On the info screen of an auto-ID build, a stored auto-ID
	 * reopens the auto-ID dialog, an IP+ID DEVICEINFO reopens the IP+ID dialog, and otherwise the
	 * plain form is filled.
	 */
	private void SetDefaultValue(int m_iCurChannelIndex){
		if(comefrom == GlobalUtil.fromInfo && (GlobalUtil.isZYXAutoid || GlobalUtil.isXSJAutoid)){
			autoString = settings.getString(AUTOID, "");
			deviceinfoString = settings.getString(DEVICEINFO, "");
			
			// ipIdShow stores "|||"+id. Splitting "|||abc" on "|" gives ["", "", "", "abc"], so
			// four or more parts marks an IP+ID record.
			String[] Info = split(deviceinfoString, "|");

			// A non-empty auto-ID means the auto-ID dialog created this record. Editing therefore
			// reopens that dialog in mode 0 instead of filling the form.
			if(autoString != null && autoString.length()>0){
				autoRecord = current1;
				autoUser = settings.getString(SET_USERNAME, "");
				autoPass = settings.getString(SET_PASSWORLD, "");
				autoIdShow(0);
			}
			else if(Info != null && Info.length >= 4 && Info[3] != null ){
				try{
					// Joins every part with no separator, which rebuilds the id: ["", "", "",
					// "abc"] appends "abc" to ipid_id, which starts empty.
					for (String mInfo : Info){
						ipid_id += mInfo;
					}
					ipid_name = current1;
					ipid_ip = settings.getString(SET_SERVER, "");
					// The port is stored as an int and turned back into text for the dialog field.
					// A missing value shows "0".
					ipid_port = String.valueOf(settings.getInt(SET_PORT, 0));
					ipid_user = settings.getString(SET_USERNAME, "");
					ipid_password = settings.getString(SET_PASSWORLD, "");
					// Mode 0 is edit mode: the dialog can't be dismissed, and its cancel button
					// returns to the info screen.
					ipIdShow(0);
				}catch(NumberFormatException n){}
			}
			else{
				// Plain record on an auto-ID build: the same form fill as the branch for all other
				// cases below.
				record.setText(current1);
				gengxin= getIntent().getBooleanExtra("gengxin", true);
				if(gengxin){
					username.setText(settings.getString(SET_USERNAME, ""));
					passworld.setText(settings.getString(SET_PASSWORLD, ""));
					server.setText(settings.getString(SET_SERVER, ""));
					int myport = settings.getInt(SET_PORT, 0);
					port.setText(Integer.toString(myport));
					// Maps the stored count to the spinner positions built in InitViews: 1→1, 4→2,
					// 8→3, 16→4, 32→5. Any other value, including 0, selects position 0, the auto
					// entry.
					totle = settings.getInt(SET_TOTALCOUNT, 0);
					if(totle == 1)
					{
						channelCount.setSelection(1);
					}
					else if(totle == 4)
					{
						channelCount.setSelection(2);
					}
					else if(totle == 8)
					{
						channelCount.setSelection(3);
					}
					else if(totle == 16)
					{
						channelCount.setSelection(4);
					}
					else if(totle == 32)
					{
						channelCount.setSelection(5);
					}else{
						channelCount.setSelection(0);
					}
				}
			}
		}
		else{
			// Every other caller or build fills the form the same way. The fields stay untouched
			// when gengxin is false.
			record.setText(current1);
			gengxin= getIntent().getBooleanExtra("gengxin", true);
			if(gengxin){
				username.setText(settings.getString(SET_USERNAME, ""));
				passworld.setText(settings.getString(SET_PASSWORLD, ""));
				server.setText(settings.getString(SET_SERVER, ""));
				int myport = settings.getInt(SET_PORT, 0);
				port.setText(Integer.toString(myport));
				totle = settings.getInt(SET_TOTALCOUNT, 0);
				if(totle == 1)
				{
					channelCount.setSelection(1);
				}
				else if(totle == 4)
				{
					channelCount.setSelection(2);
				}
				else if(totle == 8)
				{
					channelCount.setSelection(3);
				}
				else if(totle == 16)
				{
					channelCount.setSelection(4);
				}
				else if(totle == 32)
				{
					channelCount.setSelection(5);
				}else{
					channelCount.setSelection(0);
				}
			}
		}
	}
	private void InitViews(){


		Intent intent = getIntent();
		// Null when the caller sends no name, as when adding. UpdateRecord at the end of this
		// method receives it.
		current1 = intent.getStringExtra("current");

		
		username = (EditText) findViewById(R.id.set_username);
		passworld = (EditText) findViewById(R.id.set_passworld);
		server = (EditText) findViewById(R.id.set_server);
		port = (EditText) findViewById(R.id.set_port);
		// HuiYan builds prefill port 80. SetDefaultValue overwrites it later when gengxin is true.
		if(GlobalUtil.isHuiYan)
			port.setText("80");
		channelCount = (Spinner) findViewById(R.id.set_chanCount);
		// Hides the channel-count row on builds without it. totle then keeps the value set
		// elsewhere.
		if(!GlobalUtil.isHasChannelCount){
			RelativeLayout mLayout = (RelativeLayout)findViewById(R.id.countlayout);
			mLayout.setVisibility(View.GONE);
		}
		// Position 0 is the localized auto entry and positions 1 to 5 are the fixed counts.
		// ChannelItemSelectedListener and every count-to-position mapping in this class depend on
		// this order.
		String[] channelList = new String[6];
		for(int i=0;i<6;i++){
			if (i == 0){
				channelList[i] = getResources().getText(R.string.zidong).toString(); 
			}
			else if(i == 1)
				channelList[i] = "1"; 
			else if(i == 2)
				channelList[i] = "4";
			else if(i == 3)
				channelList[i] = "8"; 
			else if(i == 4)
				channelList[i] = "16"; 
			else if(i == 5)
				channelList[i] = "32"; 
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, channelList); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		channelCount.setAdapter(adapter);  
		channelCount.setSelection(0);
		// The listener writes totle on every selection, including the setSelection calls made in
		// code, not only on user picks.
		channelCount.setOnItemSelectedListener(new ChannelItemSelectedListener());

		record = (EditText)findViewById(R.id.record_name);
		autoButton = (Button)findViewById(R.id.auto_dele);
		if(GlobalUtil.isXSJAutoid)
			autoButton.setText("DDNS");
		// Zhongyxin builds offer a choice: item 0 opens the auto-ID dialog and any other item
		// opens the IP+ID dialog. XSJ builds go straight to auto-ID. Mode 1 means adding a new
		// record.
		autoButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if(GlobalUtil.isZhongyxin){
					AlertDialog auto = new AlertDialog.Builder(Settings.this)
					.setTitle(R.string.additionway)
					.setItems(R.array.addIdItems, 
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									Log.d("Setting.java", ""+which);
									if(which == 0){
										autoIdShow(1);
									}else{
										ipIdShow(1);
									}
								}
							})
					.create();
					auto.show();
				}else if(GlobalUtil.isXSJAutoid){
					autoIdShow(1);
				}
			}
		});
		
		username.setSingleLine();
		passworld.setSingleLine();
		server.setSingleLine();
		port.setSingleLine();
		record.setSingleLine();
		
		// Masks the password while typing. setSingleLine above runs first, so this input type is
		// the one that stays.
		passworld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		playButton = (Button)findViewById(R.id.play_dele);
		// Checks the form like the save button, without the leading or trailing dot check. It then
		// overwrites the record with the typed name, or creates one, and returns through Saveing.
		playButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String recordName = record.getText().toString();
				// Every character of this string is forbidden in a record name, including the
				// space and the dot. "cam 1" is rejected because of its space.
				String recordText = "\" \\ / : * ? < > | .";
				for(int i = 0;i < recordName.length();i ++){
					if (recordText.indexOf(recordName.charAt(i)) >= 0){
						Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (recordName.length() == 0)
				{
					Toast.makeText(Settings.this, R.string.IDS_Error_RecordNameNull, Toast.LENGTH_SHORT).show();
					return;
				}
				else if(server.getText().toString().length() == 0){
					Toast.makeText(Settings.this, R.string.servernull, Toast.LENGTH_SHORT).show();
					return;
				}else if(port.getText().toString().length() == 0){
					Toast.makeText(Settings.this, R.string.portnull, Toast.LENGTH_SHORT).show();
					return;
				}else if(port.getText().toString().length() > 0 && Integer.parseInt(port.getText().toString())>65535){
					Toast.makeText(Settings.this, R.string.portError, Toast.LENGTH_SHORT).show();
					return;
				}else{
				EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		    	assert deviceMgr.isLoaded();
		    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(recordName);
		    	// An existing record with this name is overwritten in place and saved. Otherwise a
		    	// new record is created under the name.
		    	if (info != null){
		    		setValuesToDeviceInfo(info);
		    		deviceMgr.saveStore(recordName);
		    	}
		    	else {
		    		// 100 is the fallback port when the field is empty or doesn't parse. Since the
		    		// field passed the checks above, the parsed value normally wins.
		    		int myport = 100;
		    		if(port.getText().toString().length() == 0)
		    			myport = 100;
		    		else{
		    			try{
		    				myport = Integer.parseInt(port.getText().toString());
		    			}catch(Exception e){
		    				
		    			}
		    		}
			    	info = deviceMgr.createDeviceInfo(recordName);
			    	setValuesToDeviceInfo(info);
			    	// Sets the port again after setValuesToDeviceInfo, so the value parsed with
			    	// the fallback is the one stored.
			    	info.setPort(myport);
		    	
					deviceMgr.saveStore(recordName);
		    	}
		    	Saveing();
				}
			}
		});	
		// Only add mode on auto-ID builds shows the auto button. Both branches hide the play
		// button.
		if(comefrom != GlobalUtil.fromInfo){
			playButton.setVisibility(View.INVISIBLE);
			if(GlobalUtil.isZYXAutoid || GlobalUtil.isXSJAutoid){
				autoButton.setVisibility(View.VISIBLE);
			}else{
				autoButton.setVisibility(View.INVISIBLE);
			}
		}else{
			playButton.setVisibility(View.INVISIBLE);
			autoButton.setVisibility(View.INVISIBLE);
		}
		
		check = (Button)findViewById(R.id.save_dele);
		// Main save path. It checks the name, server and port, then either edits the record opened
		// from the info screen or adds a new one.
		check.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String recordName = record.getText().toString();
				String recordText = "\" \\ / : * ? < > | .";
				for(int i = 0;i < recordName.length();i ++){
					if (recordText.indexOf(recordName.charAt(i)) >= 0){
						Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (recordName.length() == 0)
				{
					Toast.makeText(Settings.this, R.string.IDS_Error_RecordNameNull, Toast.LENGTH_SHORT).show();
					return;
				}else if((""+recordName.toCharArray()[0]).equals(".") || (""+recordName.toCharArray()[recordName.toCharArray().length-1]).equals(".")){
					Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
					return;
				}else if(server.getText().toString().length() == 0){
					Toast.makeText(Settings.this, R.string.servernull, Toast.LENGTH_SHORT).show();
					return;
				}else if(port.getText().toString().length() == 0){
					Toast.makeText(Settings.this, R.string.portnull, Toast.LENGTH_SHORT).show();
					return;
				}else if(port.getText().toString().length() > 0 && Integer.parseInt(port.getText().toString())>65535){
					Toast.makeText(Settings.this, R.string.portError, Toast.LENGTH_SHORT).show();
					return;
				}else{
					// Editing: keeping the same name updates the record in place. A new name must
					// not already exist; then the old record is removed and a new one is created
					// under the new name.
					if(comefrom == GlobalUtil.fromInfo){
						System.out.println("794++++++++++");
						if(recordName.equals(current1)){
							// A count of 0 or less means auto, so detection runs first. The
							// handler's SIMPLE_MSG_CHANNEL_OK case repeats this save once the
							// count is known.
							if(totle <= 0){
								JudChannel();
								return;
							}
							updateDeviceInfo(recordName);
						}
						else{
							EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
					    	assert deviceMgr.isLoaded();
					    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(recordName);
					    	if (info != null){
								Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();
								return;
							}
					    	else {
					    		if(totle <= 0){
					    			JudChannel();
									return;
					    		}
					    		deviceMgr.removeDeviceInfo(current1);
					    		info = deviceMgr.createDeviceInfo(recordName);
					    		setValuesToDeviceInfo(info);
								deviceMgr.saveStore(recordName);
					    	}
						}
						// Every GlobalUtil.recordName slot that holds the old name takes the new
						// one, so open views keep pointing at the record.
						for(int i=0;i<GlobalUtil.viewNumber;i++){
							if(GlobalUtil.recordName[i] != null){
								if(GlobalUtil.recordName[i].equals(current1))
									GlobalUtil.recordName[i] = recordName;
							}
						}
						
						// On a rename, the record's image and video folders under /sdcard are
						// renamed to match the new name, each only if it exists.
						if(!recordName.equals(current1)){
							File ImageFile = new File("/sdcard/ImageSave/"+ current1 + "/");
							File VideoFile = new File("/sdcard/VideoSave/"+ current1 + "/");
							if(ImageFile.exists()){
								File newImageFile = new File("/sdcard/ImageSave/"+ recordName +"/");
								ImageFile.renameTo(newImageFile);
							}
							if(VideoFile.exists()){
								File newVideoFile = new File("/sdcard/VideoSave/"+ recordName +"/");
								VideoFile.renameTo(newVideoFile);
							}
						}
						Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Settings.this,InfoActivity.class);
						intent.putExtra("current", recordName);
						setResult(1,intent);
						finish();
					}
					else{
						//If there is a model with the same record in the list, you can't save it
						EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
				    	// Adding: an existing record with the same name is refused with the
				    	// jilucfu toast, and nothing is written.
				    	assert deviceMgr.isLoaded();
				    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(recordName);
				    	if (info != null){
							System.out.println("859++++++++++");
							Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();
							return;
						}
				    	else {
				    		// Same auto-count rule as when editing: detection runs first, and the
				    		// handler finishes the add.
				    		if(totle <= 0){
				    			JudChannel();
								return;
				    		}
				    		Log.e("","set record list");
				    		int myport = 100;
				    		if(port.getText().toString().length() == 0)
				    			myport = 100;
				    		else{
				    			try{
				    				myport = Integer.parseInt(port.getText().toString());
				    			}catch(Exception e){
				    				
				    			}
				    		}
					    	info = deviceMgr.createDeviceInfo(recordName);
					    	setValuesToDeviceInfo(info);
					    	info.setPort(myport);
							deviceMgr.saveStore(recordName);
							// Marks the new record as the current one in preferences. onKeyDown
							// and the dialogs read SET_RECORDNAME back.
							SharedPreferences.Editor editor = settings.edit();
			        	    editor.putString(Settings.SET_RECORDNAME, recordName);
			        	    editor.commit();
							
							// Passes the index of the last record, size()-1, which is 0 after
							// adding the first one.
							int recordsize = deviceMgr.size();
			    			SetRecordList(recordsize-1);
			    			Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(Settings.this,ListActivity.class);

			    			setResult(1,intent);
			    			finish();
				    	}
					}
				}
			}
		});
		// Loads the store and fills the form. It has to come after every view lookup above,
		// because SetDefaultValue writes into those fields.
		UpdateRecord(current1);
	}
	
	/**
	 * Auto-ID dialog values: record name, user and password. They persist between reopenings of
	 * the dialog, and setValuesToAutoIdDeviceInfo copies them into the record.
	 */
	String autoRecord;
	String autoUser;
	String autoPass;

	
	/**
	 * Starts channel detection. It sets getChannel, shows a progress dialog, runs getChannelrun on
	 * a new thread and starts a one-second timer. The timer stops when getChannel is cleared, and
	 * posts SIMPLE_MSG_CHANNEL_FAIL on its 30th tick.
	 */
	private void JudChannel(){
		getChannel = true;
		zoomProgressDialog1 = ProgressDialog.show(this, getText(R.string.wait), getText(R.string.get_channel), true);
		new Thread() {
			@Override
			public void run() {
				// Each detection starts with the old login packet format. A connection reset
				// inside getChannelrun flips this flag and retries with the new format.
				newSend = false;
				getChannelrun();
			}
		}.start();
		final Timer timer = new Timer();
		getChannelTime = 0;

        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
            	// A cleared getChannel (the handler got a result, or the read loop ended) cancels
            	// the timer. The increment below still runs on that last tick.
            	if(!getChannel){
            		timer.cancel();
            	}
            	getChannelTime ++;
            	// With delay 0 and period 1000, the first tick runs at once. The counter reaches
            	// 30 about 29 seconds after detection starts.
            	if(getChannelTime == 30){
            		handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
            		timer.cancel();
            	}
            }
        }, 0, 1000);
	}
	
	/**
	 * Asks whether to overwrite a duplicate record. OK runs updateDeviceInfo for the name and
	 * shows the saved toast; the other button only closes the dialog.
	 */
	private void ShowDialog(final String recordName)
    {               
        new AlertDialog.Builder(this)
        .setMessage(R.string.IDS_DupRecord)
        .setPositiveButton(R.string.IDS_Btn_OK, 
            new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					updateDeviceInfo(recordName);
					Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
				}
            }
         )
        .setNegativeButton(R.string.IDS_Dispos, 
                new DialogInterface.OnClickListener(){
    				public void onClick(DialogInterface dialog, int which) {
    					
    				}
            }
        )
        .show();
	          
	}
	@SuppressWarnings("unused")
	private void ClearAll(){
		username.setText("");
		passworld.setText("");
		server.setText("");
		port.setText("");
		record.setText("");
		
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert deviceMgr.isLoaded();
		
		int count = deviceMgr.size();
		if (count <= 0){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{}); 
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		}else{
			SetRecordList(-1);
		}
	}
	@SuppressWarnings("unused")
	private void SetRecordList(int defaultRecord){
	}
	
	/**
	 * Passes straight to UpdateSharePreference; Saveing relies on it to write the preferences
	 * before finishing.
	 */
	private void RestoreValue(){
		UpdateSharePreference();
	}
	/**
	 * Copies the form into preferences: the texts as strings, the port as an int, totle as the
	 * total count and 0 as the default channel. A port of "abc" or an empty one is stored as 100.
	 */
	private void UpdateSharePreference()
	{
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SET_USERNAME, username.getText().toString());
        editor.putString(SET_PASSWORLD, passworld.getText().toString());
        editor.putString(SET_SERVER, server.getText().toString());
        String myport = port.getText().toString();
        int myportint = 100;
        if(myport.length() == 0)
        	myportint = 100;
        else{
        	try{
        		myportint = Integer.parseInt(port.getText().toString());
        	}catch(Exception e){
        		
        	}
        }
        editor.putInt(SET_PORT, myportint);
        editor.putInt(SET_DEFALTCHANNEL, 0);
        editor.putInt(SET_TOTALCOUNT, totle);
        editor.putInt(SET_DEFALTCHANNEL, 0);
		editor.commit();
	}
	/**
	 * Reloads all records and copies the one named curRecord into preferences through
	 * setToSettings, then fills the form with SetDefaultValue. The preferences must be written
	 * first, because SetDefaultValue reads them. chanDefault stays 0 when no record has this name.
	 */
	private void UpdateRecord(String curRecord){
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
    	assert deviceMgr.isLoaded();
    	deviceMgr.loadStoreAll();
    	int chanDefault = 0;
    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(curRecord);
    	EyeDeviceManager.setToSettings(settings, curRecord);
    	if (info != null)
    		chanDefault = info.getChanDefault();
    	SetDefaultValue(chanDefault);		
	}




	@Override  
    protected void onDestroy() {  
		super.onDestroy();  
    }
	
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        boolean result = false;     
        switch (item.getItemId()) { 
	        case 0: {
	        	if(server.getText().toString().length() == 0){
					Toast.makeText(Settings.this, R.string.servernull, Toast.LENGTH_SHORT).show();
					return result;
				}else if(port.getText().toString().length() == 0){
					Toast.makeText(Settings.this, R.string.portnull, Toast.LENGTH_SHORT).show();
					return result;
				}else if(port.getText().toString().length() > 0 && Integer.parseInt(port.getText().toString())>65535){
					Toast.makeText(Settings.this, R.string.portError, Toast.LENGTH_SHORT).show();
					return result;
				}
	        	Saveing();
	        	break;
	        }
	        case 1: {
	        	Back();
	        	break;
	        }
	        default: {
	        	break;
	        } 
        } 
        result = super.onOptionsItemSelected(item); 
        return result; 
    }

	
	/**
	 * Back key: from the load or pad screen, or with comefrom 3, it returns code 1 to the list.
	 * From the info screen it returns the stored current name, and from any other caller it opens
	 * padUiActivity. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){

        if((comefrom == GlobalUtil.fromLoad || comefrom == GlobalUtil.frompad)&& (keyCode == KeyEvent.KEYCODE_BACK)){
        	Intent intent = new Intent(Settings.this,ListActivity.class);
        	setResult(1,intent);
			finish();
			return true;
        }
        else if(comefrom == 3){
        	if(keyCode == KeyEvent.KEYCODE_BACK){
        		Intent intent = new Intent(Settings.this,ListActivity.class);
				setResult(1,intent);
				finish();
        		return true;
        	}
		}
        else if(keyCode == KeyEvent.KEYCODE_BACK){
        	if(comefrom == GlobalUtil.fromInfo){
        		Intent intent = new Intent(Settings.this,InfoActivity.class);
        		// Sends the name stored in preferences, not the field text, so an unsaved name
        		// change is not passed back.
        		String recordName = settings.getString(SET_RECORDNAME, "");
        		intent.putExtra("current", recordName);
    			setResult(1,intent);
    			finish();
    			return true;
    		}
        	else{
        		Intent intent = new Intent(Settings.this,padUiActivity.class);
    			startActivity(intent);
    			finish();
    			return true;
    		}

        }
		return super.onKeyDown(keyCode, event);
		
	}
	
	/**
	 * Replaced by getauto with the four address bytes of an accepted reply.
	 */
	byte[] ip = new byte[4];
	byte[] mobilePort = new byte[2];
	byte[] Reserve = new byte[6];
    int DVRSVRPORT = 8888;

    String DVRSVRURL1 = "www.dvr-relay-one.example";
    String DVRSVRURL2 = "www.dvr-relay-two.example";
    String DVRSVRURL3 = "203.0.113.10";
    
    InputStream m_Input = null;
	OutputStream m_Output = null;
	/**
	 * Reply buffer that getauto parses: a little-endian message id at offset 0, the address at
	 * 44-47 and the port at 48-49.
	 */
	byte[] recv = new byte[56];
	/**
	 * OWSPACKETSIZE is the packet header that comes before the TLV records; TVLHEADERSIZE is the
	 * header in front of each TLV record. onReceive counts bytes with both.
	 */
	int OWSPACKETSIZE =8;
	int TVLHEADERSIZE =4;
	private int m_sequence = 1;
	private int m_DataBufReadIndex = 0;  //ring queue  read point
	private int m_DataBufWriteIndex = 0; //ring queue  write point
	/**
	 * data_Buf holds MAXSIZE*30 = 307200 bytes. When a write would run past the end,
	 * OnReceiveDataPackage moves the unread bytes to the front, so the two indexes never wrap
	 * around.
	 */
	private final int MAXSIZE =10240;
	private byte[] data_Buf = new byte[MAXSIZE*30];   //ring queue buffer
	
    /**
     * Detection socket. getChannelrun and huiYangetChannle open it, read from it, and close it and
     * set it to null at the end.
     */
    Socket socket = null;
    boolean isLoginErr = false;
	byte[] userID;
	public byte[] tempBuf;
    int nRes = 0;
    int len = 0;
    int pos =0;
    /**
     * Response text read in getIp, then cut down to the host and port of its Location header.
     */
    String getInfo = null;
    /**
     * IP+ID dialog values, kept between reopenings. ipid_id starts empty because SetDefaultValue
     * appends parts to it.
     */
    String ipid_id = "";
    String ipid_name;
    String ipid_ip;
    String ipid_port;
    String ipid_user;
    String ipid_password;
    int iMessage;
	/**
	 * autoIp and autoPort hold the device address from an auto-ID lookup; getIP and getPort hold
	 * the address used for the login socket.
	 */
	String autoIp,getIP;
	int getPort,autoPort;
	long getIp;
	BigInteger getIpp;
    Socket autoSocket;  
    
	/**
	 * Message codes that worker threads post to the handler, so dialogs, toasts and widgets are
	 * touched only on the UI thread.
	 */
	private final int SIMPLE_MSG_N0_MENU = 0;
	private final int SIMPLE_MSG_AUTOID_OK = 1;
	private final int SIMPLE_MSG_AUTOID_FAIL = 2;
	private final int SIMPLE_MSG_CHANNEL_OK = 3;
	private final int SIMPLE_MSG_CHANNEL_FAIL = 4;
    
    Handler handler = new Handler(){
    	// Runs on the UI thread. It dismisses the progress dialog and finishes or reopens the
    	// current step, depending on the code.
    	public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what ==SIMPLE_MSG_N0_MENU){
				Log.e("","openOptionsMenu");
				openOptionsMenu();
			}
			else if(msg.what ==SIMPLE_MSG_AUTOID_OK){
				if(zoomProgressDialog1!= null)
					zoomProgressDialog1.dismiss();
				onChangeAutoStart();
				Toast.makeText(Settings.this,R.string.autoSucc, Toast.LENGTH_SHORT).show();
			}else if(msg.what == SIMPLE_MSG_AUTOID_FAIL){
				if(zoomProgressDialog1 != null)
	    		{
	    			zoomProgressDialog1.dismiss();
	    		}	
				isSocket = false;
				Toast.makeText(Settings.this, R.string.autoFail, Toast.LENGTH_SHORT).show();
				if(comefrom == GlobalUtil.fromInfo)
					autoIdShow(0);
				else
					autoIdShow(1);
			}else if(msg.what ==SIMPLE_MSG_CHANNEL_OK){
				// Ignored unless detection is still active, so a reply that arrives after a
				// timeout changes nothing. Clearing getChannel also ends the read loop and the
				// timer.
				if(getChannel){
	    			if(zoomProgressDialog1 != null)
		    		{
		    			zoomProgressDialog1.dismiss();
		    		}
	    			getChannel = false;
	    			String Language = Locale.getDefault().getLanguage();
	    			// For Arabic the count goes first, as "8:" followed by the text; other
	    			// languages get the text followed by ":8".
	    			if(Language.equals("ar")){
	    				String text = totle + ":" + getResources().getText(R.string.zidongchenggong);
	    				Toast.makeText(Settings.this, text, Toast.LENGTH_SHORT).show();
	    			}
	    			else{
	    				String text = getResources().getText(R.string.zidongchenggong) + ":" + totle;
	    				Toast.makeText(Settings.this, text, Toast.LENGTH_SHORT).show();
	    			}
	    			
	    			// Unlike SetDefaultValue, a count outside the listed values selects 32
	    			// (position 5) here, not auto.
	    			if(totle == 1)
	    			{
	    				channelCount.setSelection(1);
	    			}
	    			else if(totle == 4)
	    			{
	    				channelCount.setSelection(2);
	    			}
	    			else if(totle == 8)
	    			{
	    				channelCount.setSelection(3);
	    			}
	    			else if(totle == 16)
	    			{
	    				channelCount.setSelection(4);
	    			}
	    			else if(totle == 32)
	    			{
	    				channelCount.setSelection(5);
	    			}
	    			else
	    				channelCount.setSelection(5);
	    			
	    			// Repeats the save button's flow now that totle is known. Editing renames or
	    			// updates the record; adding refuses duplicates.
	    			String recordName = record.getText().toString();
	    			if(comefrom == GlobalUtil.fromInfo){
		    			if(recordName.equals(current1)){
		    				updateDeviceInfo(recordName);
		    			}
		    			else{
		    				EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
					    	assert deviceMgr.isLoaded();
					    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(recordName);
					    	if (info != null){
								System.out.println("247++++++++++");
								Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();
								return;
							}
					    	else {
					    		deviceMgr.removeDeviceInfo(current1);
					    		info = deviceMgr.createDeviceInfo(recordName);
					    		setValuesToDeviceInfo(info);
								deviceMgr.saveStore(recordName);
					    	}
		    			}
		    			
		    			if(!recordName.equals(current1)){
							for(int i=0;i<GlobalUtil.viewNumber;i++){
								if(GlobalUtil.recordName[i] != null){
									if(GlobalUtil.recordName[i].equals(current1))
										GlobalUtil.recordName[i] = recordName;
								}
							}
							
							File ImageFile = new File("/sdcard/ImageSave/"+ current1 + "/");
							File VideoFile = new File("/sdcard/VideoSave/"+ current1 + "/");
							if(ImageFile.exists()){
								File newImageFile = new File("/sdcard/ImageSave/"+ recordName +"/");
								ImageFile.renameTo(newImageFile);
							}
							if(VideoFile.exists()){
								File newVideoFile = new File("/sdcard/VideoSave/"+ recordName +"/");
								VideoFile.renameTo(newVideoFile);
							}
						}
		    			
						Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Settings.this,InfoActivity.class);
						intent.putExtra("current", recordName);
						setResult(1,intent);
						finish();
	    			}
	    			else{
	    				EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
				    	assert deviceMgr.isLoaded();
				    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(recordName);
				    	if (info != null){
							System.out.println("302++++++++++");
							Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();
							return;
						}
				    	else {
				    		Log.e("","set record list");
				    		// Creates the record. setValuesToDeviceInfo takes the port from the
				    		// field.
				    		int myport = 100;
				    		if(port.getText().toString().length() == 0)
				    			myport = 100;
				    		else{
				    			try{
				    				myport = Integer.parseInt(port.getText().toString());
				    			}catch(Exception e){
				    				
				    			}
				    		}
					    	info = deviceMgr.createDeviceInfo(recordName);
					    	setValuesToDeviceInfo(info);
							deviceMgr.saveStore(recordName);
							SharedPreferences.Editor editor = settings.edit();
			        	    editor.putString(Settings.SET_RECORDNAME, recordName);
			        	    editor.commit();
							
							int recordsize = deviceMgr.size();
			    			SetRecordList(recordsize-1);
			    			
			    			Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
			    			
			    			Intent intent = new Intent(Settings.this,ListActivity.class);
			    			setResult(1,intent);
			    			finish();
				    	}
	    			}
				}
			}else if(msg.what ==SIMPLE_MSG_CHANNEL_FAIL){
				// Several failure messages can arrive for one attempt. Only the first one while
				// getChannel is set dismisses the dialog and shows the toast.
				if(getChannel){
	    			if(zoomProgressDialog1 != null)
		    		{
		    			zoomProgressDialog1.dismiss();
		    		}
	    			getChannel = false;
	    			Toast.makeText(Settings.this, R.string.zidongshibai, Toast.LENGTH_SHORT).show();
				}
			}
			else{
				// Any other code sets isSocket and resets totle to auto. It then repeats the
				// server and port checks and shows the first error it finds.
				isSocket = true;
				totle = 0;
				if(server.getText().toString().length() == 0){
					Toast.makeText(Settings.this, R.string.servernull, Toast.LENGTH_SHORT).show();
					return;
				}else if(port.getText().toString().length() == 0){
					Toast.makeText(Settings.this, R.string.portnull, Toast.LENGTH_SHORT).show();
					return;
				}else if(port.getText().toString().length() > 0 && Integer.parseInt(port.getText().toString())>65535){
					Toast.makeText(Settings.this, R.string.portError, Toast.LENGTH_SHORT).show();
					return;
				}
			}
    	};
    };
    
    /**
     * While true, OnReceiveDataPackage keeps parsing buffered packets. The auto-ID failure case
     * clears it.
     */
    boolean isSocket = true;
    
	public boolean change(){
		long ff = 0xff;
		long ip4 = (getIp >>24);
		long ip3 = ((byte)((getIp >> 16) & ff));
		long ip2 = ((byte)((getIp >> 8) & ff));
		long ip1 = ((byte)(getIp & ff));
		autoIp = String.format("%d.%d.%d.%d", ip1, ip2, ip3, ip4);
		return true;
	}
	/**
	 * Splits n into bytes, lowest first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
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
	 * Reads four bytes as a little-endian int. The loop starts at b[3], so b[0] ends up as the
	 * lowest byte: {0x04, 0x03, 0x02, 0x01} gives 0x01020304.
	 */
	public int bytes2int(byte[] b){
		int mask = 0xff;
		int res = 0;
		int[] temp = new int[4];
		for (int i = 0; i < 4; i++) {
			res <<= 8;
			temp[3-i] = b[3-i] & mask;
			res |= temp[3-i];
		}
		return res;
	}
	/**
	 * Reads two bytes as a little-endian short: {0x34, 0x12} gives 0x1234. The result is signed,
	 * so {0xFF, 0xFF} gives -1.
	 */
	public short bytes2short(byte[] b){
		short mask = 0xff;
		short res = 0;
		short[] temp = new short[2];
		for (int i = 0; i < 2; i++) {
			res <<= 8;
			temp[1-i] = (short)(b[1-i] & mask);
			res |= temp[1-i];
		}
		return res;
	}
	/**
	 * asc true reads little-endian (the last byte is shifted in first); false reads big-endian.
	 * {0x0A, 0, 0, 0} gives 10 with asc and 0x0A000000 without it. Null or more than 8 bytes
	 * throws, and an empty array gives 0.
	 */
	public static final long getLong(byte[] buf,boolean asc){
		 if(buf == null){
			 throw new IllegalArgumentException("byte array is null!");
		 }
		 if (buf.length > 8){
			 throw new IllegalArgumentException("byte array size > 8 !");
		 }
		 long r = 0;
		 if(asc)
			 for (int i = buf.length - 1; i >= 0; i--){
				 r <<= 8;
				 r |= (buf[i] & 0x00000000000000ff);
			 }
		 else
			  for (int i = 0; i < buf.length; i++){
					 r <<= 8;
				 r |= (buf[i] & 0x00000000000000ff);
			 }
		 return r;
	 }
	/**
	 * Accepts recv only when its first four bytes read 0x24. It then takes the address bytes at
	 * 44-47 into getIp and the port at 48-49 into autoPort, and builds autoIp through change. Any
	 * other id returns false and changes nothing.
	 */
	private boolean getauto(){
		byte[] abyte = new byte[4];
		System.arraycopy(recv, 0, abyte, 0, 4);
		iMessage = bytes2int(abyte);
		boolean result = false;
		if (iMessage == 0x24 && recv.length == 56) {
			abyte = new byte[4];
			System.arraycopy(recv, 44, abyte, 0, 4);
			ip = abyte;
			getIp = getLong(abyte,true);
	        abyte = new byte[2];
	        System.arraycopy(recv, 48, abyte, 0, 2);
	        autoPort = bytes2short(abyte);
	        result = change();
		}
        return result; 
	}

	// URL-encodes a query parameter value
	private static String encodeParam(String value){
		// String.valueOf turns null into "null" before encoding. If UTF-8 is unsupported, the
		// value is returned unencoded.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
 
	public boolean autoSocket(String userid,String userName,String password){
		String url = String.format("http://host.autoid-lookup.example/do_select.php?ipncid=%s&userid=%s&password=%s", encodeParam(userid),encodeParam(userName),encodeParam(password));
		HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParameters = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000); //连接超时
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);   //请求超时
        // The timeouts were set on the first client's params; this second client is built with
        // those params and performs the request.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		if(httpResponse.getStatusLine().getStatusCode() != 200){
			return false;
		}
		
		String str;
		try {
			str = EntityUtils.toString(httpResponse.getEntity());
			Log.e("Settings", "auto string:" + str);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		String[] infoList = split(str, ",");
		
		if(infoList == null||infoList.length <= 2||infoList[0] == null||infoList[1] == null||infoList[0].equals("")||infoList[1].equals("")||!isNumeric(infoList[1]))
			return false;
		
		autoIp = infoList[0];
		autoPort = Integer.parseInt(infoList[1]);
		
		return true;
	}
	public static boolean isNumeric(String str){
        // True only when every character is a digit: "8000" passes, "80a" fails.
        return str.matches("\\d*"); 
  }
	/**
	 * Finds the HuiYan device address. If connecting to the typed server fails, or the server has
	 * no dot, it falls back to normal_method. Otherwise it sends "GET /", reads header lines until
	 * a Location appears, and takes getIP and getPort from it. Returns 0 on success and -1 only
	 * when normal_method fails.
	 */
	public int getIp(){
		nRes = ConnectServer(server.getText().toString(),Integer.parseInt(port.getText().toString()));
		if (nRes != 0) {
			return normal_method();
        }else {
           int idex = server.getText().toString().indexOf(".");
           if(idex ==-1){
        	   try { autoSocket.close(); } catch (IOException e) { }
        	   return normal_method();
           }

           String url = "";
           try { 
        	   BufferedWriter wr = new BufferedWriter( new OutputStreamWriter(autoSocket.getOutputStream(), "UTF8")); 
        	   wr.write("GET / HTTP/1.1\r\n"); 
        	   wr.write("Accept: */*\r\nAccept-Language: zh-cn\r\nUser-Agent: Mozilla/4.0\r\n");       
        	   wr.write(String.format("Host: %s:%d\r\n\r\n",server.getText().toString(),Integer.parseInt(port.getText().toString()))); 
        	   wr.flush(); 
        	   // Response 
        	   BufferedReader rd = new BufferedReader(new InputStreamReader(autoSocket.getInputStream())); 
        	   while (true) {
        		   String line = rd.readLine();
        		   if (line == null) {
        			   break;
        		   }
        		   // Stops once more than 1024 characters have arrived, so a reply without a
        		   // Location header is not read to its end.
        		   if (url.length() > 1024) {
        			   break;
        		   }
        		   // Lines are appended without separators. The Location search works on the
        		   // joined text, and parsing stops at the next "/".
        		   url += line;
        		   if (url.indexOf("Location:") != -1) {
        			   break;
        		   }
        	   } 
        	   wr.close(); 
        	   rd.close();               
           } catch (IOException e) {
        	   try { autoSocket.close(); } catch (IOException e1) { }
        	   return normal_method();
           } 
           System.out.println("URL"+url);
           getInfo = url;
           int pos = getInfo.indexOf("Location:");
           String Port;
           if (pos!= -1) {
        	   getInfo = getInfo.substring(pos);
        	   if(getInfo.length()>0){
        		   pos = getInfo.indexOf("//");
        		   if(pos!=-1){
        			   getInfo = getInfo.substring(pos+2);
        			   if(getInfo.indexOf("/")!=-1)  //地址后的路径不属于主机和端口
        				   getInfo = getInfo.substring(0, getInfo.indexOf("/"));
        			   if(getInfo.length()>0){
        				   pos = getInfo.indexOf(":");
        				   if(pos!=-1){
        					   getIP = getInfo.substring(0, pos);
        					   Port = getInfo.substring(pos+1);
        					   if(Port.length()>0){
        						   getPort = Integer.parseInt(Port);
        					   }
        					   else
        						   getPort = Integer.parseInt(port.getText().toString());
        			
        				   }else{
        					   getIP =getInfo ;
        					   getPort = Integer.parseInt(port.getText().toString());
        				   }
        				   return 0;
        			   }
        			   else
        				   return normal_method();
        		   }
        		   else
        			   return normal_method();
        	   }else{
        		   return normal_method();
        	   }
           }else{
        	   return normal_method();
           }
         }
    }
	
	/**
	 * Uses the typed server and port as they are, once the server name resolves. Returns 0, or -1
	 * when resolution throws.
	 */
	public int normal_method(){
		InetAddress add;
		try {
			add = InetAddress.getByName(server.getText().toString());
			String addString = add.toString();
			if (addString != null) {
				getIP = server.getText().toString();
				getPort = Integer.parseInt(port.getText().toString());
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Resolves host and connects autoSocket with a 20-second connect timeout, keep-alive and a
	 * 10-second read timeout. Returns 0 when connected and -1 when resolution or connecting fails.
	 * After a 0, getIp owns the socket and closes it.
	 */
	public int ConnectServer(String host,int u32port){
		InetAddress add;
		try {
			add = InetAddress.getByName(host);
			String addString = add.toString();
			if (addString != null) {
				autoSocket = new Socket();
				try {
					autoSocket.connect(new InetSocketAddress(host, u32port),20000);
					autoSocket.setKeepAlive(true);
					autoSocket.setSoTimeout(10000);
					return 0;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return -1;
	}
        
	/**
	 * Writes the login packet built by EyeProtocolPacker to m_Output, which the caller must have
	 * opened. newSend picks the newer format, sent as four arrays; otherwise one old-format array
	 * is sent. Both carry getIP and getPort.
	 */
	private void SendUserPass() throws IOException{  // 发送用户名密码
		if(newSend){
  			byte[][] data1 = EyeProtocolPacker.createUserPassPacketNewSend(null, getIP, getPort, 
  				username.getText().toString(), passworld.getText().toString(), (byte)0,
  				OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_VIDEO_DATA, m_sequence);
  			m_Output.write(data1[0],0,data1[0].length);
  			m_Output.write(data1[1],0,data1[1].length);
  			m_Output.write(data1[2],0,data1[2].length);
  			m_Output.write(data1[3],0,data1[3].length);
  			m_Output.flush();
  		}else{
  			byte[] data = EyeProtocolPacker.createUserPassPacketOld(null, getIP, getPort, 
  				username.getText().toString(), passworld.getText().toString(), (byte)0,m_sequence);
  			m_Output.write(data,0,data.length);
  			m_Output.flush();
		}
	}
	
	/**
	 * Appends received bytes and parses every complete packet. If a write would run past the end,
	 * the unread bytes move to index 0 first: with read 300000 and write 307000, 7000 bytes move
	 * and the indexes become 0 and 7000.
	 */
	private void  OnReceiveDataPackage(byte[] data,int iLength){
		if(m_DataBufWriteIndex + iLength > MAXSIZE*30) //queue
		{
			int iTan = m_DataBufWriteIndex - m_DataBufReadIndex;
	 		System.arraycopy(data_Buf, m_DataBufReadIndex, data_Buf, 0,iTan );
	 		m_DataBufWriteIndex =0;
			m_DataBufReadIndex = 0;
			m_DataBufWriteIndex +=iTan;
		}
	 	System.arraycopy(data, 0, data_Buf, m_DataBufWriteIndex, iLength);
	 	m_DataBufWriteIndex += iLength;
	 	// onReceive returns true for each packet it consumes, so this loop drains every complete
	 	// packet in the buffer.
	 	while(onReceive() && isSocket){
	 		//do nothing
	 	}
	}
	/**
	 * Reads the login reply at the given offset. Result 1 is logged as success; any other value
	 * posts a channel failure.
	 */
	private void OnLoginResponse(int iReadBeforeIndex){
		TLV_V_LoginResponse loginRespond = null;
		try {
			loginRespond = TLV_V_LoginResponse.deserialize(data_Buf,iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
		}
		if(loginRespond.result == 1){
			Log.e("","Login success");
		}
		else{
			Log.e("","Login Fail");
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
		}
	}
	/**
	 * Stores the reported channel count in totle on the worker thread. A positive count posts
	 * CHANNEL_OK, whose handler case reads totle and finishes the save; 0 or less posts failure.
	 */
	public void OnDVSInforRequest(int iReadBeforeIndex){
		TLV_V_DVSInfoRequest dvsinfo = null;
		try {
			dvsinfo = TLV_V_DVSInfoRequest.deserialize(data_Buf, iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
		}
		totle = dvsinfo.channleNumber;
		if(totle > 0){
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_OK);
		}else{
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
		}
		Log.e("","m_iTotalCount:"+totle);
	}
	
	
	/**
	 * Consumes one packet at the read index, returning true, or returns false when the packet is
	 * incomplete or a header can't be read. Each login or device-info TLV record inside is passed
	 * to its handler.
	 */
	private boolean  onReceive(){
		boolean result = false;
		 if(m_DataBufReadIndex == m_DataBufWriteIndex)
			 return result;
		 else if(m_DataBufWriteIndex - m_DataBufReadIndex < OWSPACKETSIZE)
			 return result;
		 OwspPacketHeader m_head = null;
	 	 try{
	 		m_head = OwspPacketHeader.deserialize(data_Buf,m_DataBufReadIndex);
	 	 }catch(IOException e){
	 		return result;
	 	 }
	 	// Waits until the whole packet has arrived: packet_length 40 needs 44 buffered bytes,
	 	// which is also how far the read index moves below.
	 	if(m_DataBufWriteIndex - m_DataBufReadIndex < m_head.packet_length+OWSPACKETSIZE-4)
	 		return result;
	 	
	 	TLV_HEADER header;
	 	int iLeft = m_head.packet_length-4;
	 	// Each TLV is read at read index + OWSPACKETSIZE, and the read index moves past each one,
	 	// so the same offset reaches the next record. With packet_length 40, iLeft starts at 36,
	 	// and a TLV of tlv_len 12 leaves 20.
	 	while (iLeft >TVLHEADERSIZE ){
		 	try{
		 		header = TLV_HEADER.deserialize(data_Buf,m_DataBufReadIndex + OWSPACKETSIZE);
		 	}catch(IOException e){
		 		return result;
		 	}
		 	switch(header.tlv_type){
		 		case Command.TLV_T_LOGIN_RSP:
					OnLoginResponse(m_DataBufReadIndex + OWSPACKETSIZE+TVLHEADERSIZE);
					break;
		 		case Command.TLV_T_DEVICE_INFO:
		 		case Command.TLV_T_DEVICE_INFO_RSP:
		 			OnDVSInforRequest(m_DataBufReadIndex + OWSPACKETSIZE+TVLHEADERSIZE);
					System.out.println("返回通道");
		 			break;
		 		default :
		 			break;
		 		}
			m_DataBufReadIndex =m_DataBufReadIndex+ TVLHEADERSIZE+header.tlv_len;
			iLeft = iLeft-TVLHEADERSIZE-header.tlv_len;
	 	}
	 	// Skips the packet header last, so the index ends just after the packet, for a total move
	 	// of packet_length + 4.
	 	m_DataBufReadIndex = m_DataBufReadIndex+OWSPACKETSIZE;
	 	result = true;
	 	return result;
	}

	/**
	 * Returning false lets the touch continue to normal handling.
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
	
	/**
	 * Chooses the login packet format for SendUserPass. A connection reset flips it.
	 */
	boolean newSend;
	
	/**
	 * HuiYan builds go through huiYangetChannle. Other builds connect straight to the typed server
	 * and port, log in, and feed reads of up to 1448 bytes to the parser until getChannel is
	 * cleared or the stream ends. Failures post CHANNEL_FAIL, and the socket and streams are
	 * closed at the end.
	 */
	public void getChannelrun(){
		if(GlobalUtil.isHuiYan)
			huiYangetChannle();
		else{
			InetAddress add;
			try {
				add = InetAddress.getByName(server.getText().toString());
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
				return;
			}
	    	boolean errHappen = false;
	    	isLoginErr = false;
	    	getChannel = true;

			try{

				// Resets both buffer indexes, so bytes left from an earlier attempt are dropped.
				m_DataBufWriteIndex = 0;
				m_DataBufReadIndex = 0;
				socket = new Socket();

				socket.connect(new InetSocketAddress(server.getText().toString(), Integer.parseInt(port.getText().toString())),20000); //connect
				socket.setKeepAlive(true);
				// A device that stays silent for 10 seconds makes read throw, which ends this
				// attempt with a failure message.
				socket.setSoTimeout(10000);
				m_Input = socket.getInputStream();
				m_Output = socket.getOutputStream();
				SendUserPass();
				tempBuf = new byte[1448];
				
				// The handler clears getChannel on the UI thread. The loop sees it only after the
				// current read returns or times out.
				while(getChannel){
					int iGetLength = m_Input.read(tempBuf,0,tempBuf.length);
					System.out.println("iGetLength:"+iGetLength);
					if (iGetLength == -1) {
						Log.e("","data = -1");
						handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
						break;
					}

					OnReceiveDataPackage(tempBuf, iGetLength);
				}
			}catch(java.net.UnknownHostException unknow){
				unknow.printStackTrace();
				errHappen = true;
				handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
			}catch(java.io.IOException e){
				e.printStackTrace();
				Log.e("","io ex:"+e.getMessage());
				errHappen = true;
				
				// A connection reset flips newSend. If that switches to the new format, detection
				// reruns once with it; a second reset flips back without another retry.
				if(e.getMessage() != null && e.getMessage().toString().endsWith("Connection reset by peer")){
					newSend = !newSend;
					if(newSend)
						getChannelrun();
				}
				handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
			}catch(Exception e){
				errHappen = true;
				handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
			}
			// Both socket directions are shut down before close. The streams are closed only when
			// both were opened.
			try {
				if(socket != null){
					socket.shutdownInput();
					socket.shutdownOutput();
					socket.close();
					socket=null;
				}
				if((m_Input != null) && (m_Output != null)){
					m_Input.close();
					m_Output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
			}
			if(errHappen){
				handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
				Log.e("","errHappen");
			}
		}
	}
	/**
	 * Same detection as getChannelrun, except the address comes from getIp and the login goes to
	 * getIP and getPort. A failed getIp posts a failure but the connect attempt still runs.
	 */
	public void huiYangetChannle(){
		InetAddress add;
		try {
			add = InetAddress.getByName(server.getText().toString());
			int ret = getIp();
			if(ret != 0){
				handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
			}
		} catch (UnknownHostException e2) {
			e2.printStackTrace();
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
			return;
		}
    	boolean errHappen = false;
    	isLoginErr = false;
    	getChannel = true;

		try{

			m_DataBufWriteIndex = 0;
			m_DataBufReadIndex = 0;
			socket = new Socket();

			socket.connect(new InetSocketAddress(getIP, getPort),20000); //connect
			socket.setKeepAlive(true);
			socket.setSoTimeout(10000);
			m_Input = socket.getInputStream();
			m_Output = socket.getOutputStream();
			SendUserPass();
			tempBuf = new byte[1448];
			
			while(getChannel){
				int iGetLength = m_Input.read(tempBuf,0,tempBuf.length);
				System.out.println("iGetLength:"+iGetLength);
				if (iGetLength == -1) {
					Log.e("","data = -1");
					handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
					break;
				}

				OnReceiveDataPackage(tempBuf, iGetLength);
			}
		}catch(java.net.UnknownHostException unknow){
			unknow.printStackTrace();
			errHappen = true;
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
		}catch(java.io.IOException e){
			e.printStackTrace();
			Log.e("","io ex:"+e.getMessage());
			errHappen = true;
			
			if(e.getMessage() != null && e.getMessage().toString().endsWith("Connection reset by peer")){
				newSend = !newSend;
				// A reset retries through getChannelrun, which on HuiYan builds comes back into
				// this method.
				if(newSend)
					getChannelrun();
			}
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
		}catch(Exception e){
			errHappen = true;
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
		}
		try {
			if(socket != null){
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
				socket=null;
			}
			if((m_Input != null) && (m_Output != null)){
				m_Input.close();
				m_Output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
		}
		if(errHappen){
			handler.sendEmptyMessage(SIMPLE_MSG_CHANNEL_FAIL);
			Log.e("","errHappen");
		}
	}
	/**
	 * Stores a successful auto-ID lookup under autoRecord. An existing record is updated in place.
	 * Otherwise, when the name changed on the info screen, view slots and media folders follow the
	 * new name and the old record is removed. A new record is then created, and Saveingauto
	 * finishes the screen.
	 */
	public void onChangeAutoStart(){
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
    	assert deviceMgr.isLoaded();
    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(autoRecord);
    	if (info != null){
    		updateAutoIdDeviceInfo(autoRecord);
    	}
    	else {
	    	if(comefrom == GlobalUtil.fromInfo && !autoRecord.equals(current1)){
	    		for(int i=0;i<GlobalUtil.viewNumber;i++){
					if(GlobalUtil.recordName[i] != null){
						if(GlobalUtil.recordName[i].equals(current1))
							GlobalUtil.recordName[i] = autoRecord;
					}
				}
				
				File ImageFile = new File("/sdcard/ImageSave/"+ current1 + "/");
				File VideoFile = new File("/sdcard/VideoSave/"+ current1 + "/");
				if(ImageFile.exists()){
					File newImageFile = new File("/sdcard/ImageSave/"+ autoRecord +"/");
					ImageFile.renameTo(newImageFile);
				}
				if(VideoFile.exists()){
					File newVideoFile = new File("/sdcard/VideoSave/"+ autoRecord +"/");
					VideoFile.renameTo(newVideoFile);
				}
				deviceMgr.removeDeviceInfo(current1);
	    	}
	    	
	    	info = deviceMgr.createDeviceInfo(autoRecord);
			setValuesToAutoIdDeviceInfo(info);
			deviceMgr.saveStore(autoRecord);
    	}
		
		Saveingauto();
		
	}
	/**
	 * Copies the form into the record, with verification 0. The port field must hold digits for
	 * parseInt. The count is cast to a byte, which holds every spinner value up to 32. A null
	 * record is ignored.
	 */
	private void setValuesToDeviceInfo(EyeDeviceInfo info){
		if(info != null){
			String user = username.getText().toString();
			String pass = passworld.getText().toString();
			String host = server.getText().toString();
			int port1 = Integer.parseInt(port.getText().toString());
			byte totle1 = (byte)totle;
			info.setUser(user);
			info.setPassword(pass);
			info.setHost(host);
			info.setPort(port1);
			info.setChanTotal(totle1);
			info.setVeri(0);
		}
	}
	
	/**
	 * Fills an auto-ID record from the lookup result and the dialog. The channel total is stored
	 * as 0 and the auto-ID as typed.
	 */
	private void setValuesToAutoIdDeviceInfo(EyeDeviceInfo info){
		if(info != null){
			info.setUser(autoUser);
			info.setPassword(autoPass);
			info.setHost(autoIp);
			info.setPort(autoPort);
			info.setChanTotal((byte)0);
			info.setVeri(0);
			info.setAutoid(autoString);
		}
	}
	
	@SuppressWarnings("unused")
	private void getValuesFromDeviceInfo(String recordName, EyeDeviceInfo info){
		if(info != null){
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(Settings.SET_RECORDNAME, recordName);
			editor.putString(Settings.SET_USERNAME, info.getUser());
    		editor.putString(Settings.SET_PASSWORLD, info.getPassword());
    		editor.putString(Settings.SET_SERVER, info.getHost());
    		editor.putInt(Settings.SET_PORT, info.getPort());
    		editor.putInt(Settings.SET_DEFALTCHANNEL, info.getChanDefault());
    		editor.putInt(Settings.SET_TOTALCOUNT, info.getChanTotal());
    		editor.commit();
		}
	}
	
	/**
	 * Reloads the store, overwrites the named record with the form and saves it. If no record has
	 * that name, nothing is copied, but saveStore still runs.
	 */
	private void updateDeviceInfo(String recordName){
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        deviceMgr.loadStoreAll();
        EyeDeviceInfo info = deviceMgr.getDeviceInfo(recordName);
        setValuesToDeviceInfo(info);
		deviceMgr.saveStore(recordName);
	}
	
	/**
	 * Same as updateDeviceInfo, but the values come from the auto-ID lookup.
	 */
	private void updateAutoIdDeviceInfo(String recordName){
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        deviceMgr.loadStoreAll();
        EyeDeviceInfo info = deviceMgr.getDeviceInfo(recordName);
        setValuesToAutoIdDeviceInfo(info);
		deviceMgr.saveStore(recordName);
	}
	
	/**
	 * Splits on a literal separator, not a regex, and keeps empty parts, trailing ones included:
	 * "a||b|" gives ["a", "", "b", ""]. A null argument returns null.
	 */
	public static String[] split(String string1,String splitsign){
		if(string1==null||splitsign==null){
			return null;
		}
        String newString;
        int index;
        ArrayList al=new ArrayList();
        while(true){
        	index=string1.indexOf(splitsign);
        	if(index==-1){
        		al.add(string1);
        		break;
        	}
        	newString=string1.substring(0,index);
        	al.add(newString);
        	string1=string1.substring(index+splitsign.length());
        }
        return (String[])al.toArray(new String[0]);
	}

	/**
	 * Maps spinner positions back to totle: 0 gives 0 (auto), and 1 to 5 give 1, 4, 8, 16 and 32,
	 * the reverse of the mappings elsewhere.
	 */
	class ChannelItemSelectedListener implements OnItemSelectedListener{

		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			if(position == 0){
				totle = 0;
			}
			else if(position == 1){
				totle = 1;
			}
			else if(position == 2){
				totle = 4;
			}
			else if(position == 3){
				totle = 8;
			}
			else if(position == 4){
				totle = 16;
			}
			else if(position == 5){
				totle = 32;
			}
		}
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	private boolean checkIpAddress(String ip){
		if(ip == null || ip.length() == 0) return false;
		String[] secs = ip.split("\\.");	
		if(secs == null) return false;
		if(secs.length != 4) return false;
		try{
			for(String sec : secs){
				Log.d("Settings.java",sec);
				int val = Integer.valueOf(sec);
				if(0 > val || val > 255) return false;
			}
		}catch(NumberFormatException ne){
			return false;
		}
		return true;
	}
	
	/**
	 * Dialog for IP+ID records, prefilled from the ipid_* fields. Save checks the input, and each
	 * failure shows a toast and reopens the dialog with the typed values kept. Type 1 adds a
	 * record; type 0 edits current1 and can't be dismissed.
	 */
	private void ipIdShow(final int type)
	{
		LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog2, null);
        final EditText name = (EditText)textEntryView.findViewById(R.id.editText0);
        final EditText id = (EditText)textEntryView.findViewById(R.id.editText1);
        final EditText ip = (EditText)textEntryView.findViewById(R.id.editText2);
        final EditText port = (EditText)textEntryView.findViewById(R.id.editText3);
        final EditText user = (EditText)textEntryView.findViewById(R.id.editText4);
        final EditText password = (EditText)textEntryView.findViewById(R.id.editText5);
        name.setText(ipid_name);
        id.setText(ipid_id);
        ip.setText(ipid_ip);
        port.setText(ipid_port);
        user.setText(ipid_user);
        password.setText(ipid_password);
        
        AlertDialog.Builder autoDialog = new AlertDialog.Builder(this)
        	.setTitle(R.string.inputauto)
        	.setView(textEntryView)
        	.setPositiveButton(R.string.IDS_Btn_Save2, 
		        new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						ipid_name = name.getText().toString();
						ipid_id = id.getText().toString();
						ipid_ip = ip.getText().toString();
						ipid_port = port.getText().toString();
						ipid_user = user.getText().toString();
						ipid_password = password.getText().toString();
						String recordName = ipid_name;
						String recordText = "\" \\ / : * ? < > | .";
						for(int i = 0;i < recordName.length();i ++){
							if (recordText.indexOf(recordName.charAt(i)) >= 0){
								Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
								ipIdShow(type);
								return;
							}
						}
						
						if(recordName.length() == 0){
    						Toast.makeText(Settings.this, R.string.IDS_Error_RecordNameNull, Toast.LENGTH_SHORT).show();
    						ipIdShow(type);
    					}else if((""+recordName.toCharArray()[0]).equals(".") || (""+recordName.toCharArray()[recordName.toCharArray().length-1]).equals(".")){
    						Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
    						ipIdShow(type);
    					}else if(ipid_id == "" || ipid_id == null || ipid_id.length() == 0){
    						Toast.makeText(Settings.this, R.string.autonull, Toast.LENGTH_SHORT).show();
    						ipIdShow(type);
    					}else if(ipid_ip == null || ipid_ip.length() == 0){
    						Toast.makeText(Settings.this, R.string.ipnull, Toast.LENGTH_SHORT).show();
    						ipIdShow(type);
    					}else if(ipid_port == null || ipid_port.length() == 0){
    						Toast.makeText(Settings.this, R.string.portnull, Toast.LENGTH_SHORT).show();
    						ipIdShow(type);
    					}else{
							// Accepts ports from 1 to 65535. 0 or 70000 reopens the dialog with
							// portError.
							int port_num = Integer.valueOf(ipid_port);
							if(port_num > 0 && port_num <= 65535){
								// Duplicate names are checked only when adding or renaming.
								// Editing under the same name overwrites the record.
								if(type == 1 || (type == 0 && !ipid_name.equals(current1))){
									EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
							    	assert deviceMgr.isLoaded();
							    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(ipid_name);
							    	
							    	if (info != null){
										System.out.println("2542++++++++++");
										Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();
										ipIdShow(type);
										return;
									}
								}

								Log.d("IP+ID", ipid_name+" "+ipid_id+" "+ipid_ip+" "+ipid_port+" "+ipid_user);
								EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
						    	assert deviceMgr.isLoaded();
						    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(ipid_name);
						    	if(type == 0 && !ipid_name.equals(current1)){  //改名：旧记录删掉，窗口和截图、录像目录随新名
						    		deviceMgr.removeDeviceInfo(current1);
						    		for(int i=0;i<GlobalUtil.viewNumber;i++){
						    			// Calls equals on current1, so empty slots in
						    			// GlobalUtil.recordName are simply skipped.
						    			if(current1.equals(GlobalUtil.recordName[i]))
						    				GlobalUtil.recordName[i] = ipid_name;
						    		}
						    		new File("/sdcard/ImageSave/"+ current1 + "/").renameTo(new File("/sdcard/ImageSave/"+ ipid_name +"/"));
						    		new File("/sdcard/VideoSave/"+ current1 + "/").renameTo(new File("/sdcard/VideoSave/"+ ipid_name +"/"));
						    	}
					    		info = deviceMgr.createDeviceInfo(ipid_name);
					    		
								info.setHost(ipid_ip);
								info.setPort(port_num);
								info.setUser(ipid_user);
								info.setPassword(ipid_password);
								// Stored as "|||"+id, so SetDefaultValue's split finds four parts
								// and reopens this dialog when the record is edited.
								String deviceInfo1 = "|||"+ipid_id;
								info.setDeviceInfo(deviceInfo1);
								deviceMgr.saveStore(ipid_name);
								SharedPreferences.Editor editor = settings.edit();
				        	    editor.putString(Settings.SET_RECORDNAME, ipid_name);
				        	    editor.commit();
				        	    Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(Settings.this,ListActivity.class);
								// Reads back the name just committed, so the list screen receives
								// ipid_name.
								String curRecord = settings.getString(Settings.SET_RECORDNAME, "");
								intent.putExtra("current", curRecord);
								setResult(1, intent);
								finish();
							}
							else{
								Toast.makeText(Settings.this, R.string.portError, Toast.LENGTH_SHORT).show();
								ipIdShow(type);
							}
    					}
					}
		        })
		    .setNegativeButton(R.string.IDS_Btn_Quit, 
		            new DialogInterface.OnClickListener(){
						// Keeps the typed values for the next reopening. In edit mode the screen
						// returns to the info screen; in add mode only the dialog closes.
						public void onClick(DialogInterface dialog, int which) {
							ipid_name = name.getText().toString();
							ipid_id = id.getText().toString();
							ipid_ip = ip.getText().toString();
							ipid_port = port.getText().toString();
							ipid_user = user.getText().toString();
							ipid_password = password.getText().toString();
							if(type == 0){
								Intent intent = new Intent(Settings.this,InfoActivity.class);
								String curRecord = settings.getString(Settings.SET_RECORDNAME, "");
								intent.putExtra("current", curRecord);
								setResult(1, intent);
								finish();
							}
						}
		            }
		         );
		if(type == 0){
			autoDialog.setCancelable(false);
		}
		autoDialog.show();
	}
	
	/**
	 * Dialog for auto-ID records. Connect checks the name and id, rejects duplicate names when
	 * adding or renaming, then runs the lookup on a worker thread under the progress dialog. The
	 * handler reacts to the OK or FAIL message. id 0 means edit and id 1 means add, as in
	 * ipIdShow.
	 */
	private void autoIdShow(final int id)
	{
		LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog, null);
        final EditText name = (EditText)textEntryView.findViewById(R.id.editText0);
        final EditText autoid = (EditText)textEntryView.findViewById(R.id.editText1);
        final EditText user = (EditText)textEntryView.findViewById(R.id.editText2);
        final EditText password = (EditText)textEntryView.findViewById(R.id.editText3);
        name.setSingleLine(true);
        autoid.setSingleLine(true);
        user.setSingleLine(true);
        password.setSingleLine(true);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        name.setText(autoRecord);
        autoid.setText(autoString);
        user.setText(autoUser);
        password.setText(autoPass);
        if(GlobalUtil.isXSJAutoid)
        	autoid.setInputType(InputType.TYPE_CLASS_TEXT);
        AlertDialog.Builder autoDialog = new AlertDialog.Builder(this)
        	.setTitle(R.string.inputauto)
        	.setView(textEntryView)
        	.setPositiveButton(R.string.IDS_Connect, 
		        new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						
						autoRecord = name.getText().toString();
						autoString = autoid.getText().toString();
						autoUser = user.getText().toString();
						autoPass = password.getText().toString();
						String recordName = name.getText().toString();
						String recordText = "\" \\ / : * ? < > | .";
						for(int i = 0;i < recordName.length();i ++){
							if (recordText.indexOf(recordName.charAt(i)) >= 0){
								Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
								autoIdShow(id);
								return;
							}
						}
						
						if(recordName.length() == 0){
    						Toast.makeText(Settings.this, R.string.IDS_Error_RecordNameNull, Toast.LENGTH_SHORT).show();
    						autoIdShow(id);
    					}else if((""+recordName.toCharArray()[0]).equals(".") || (""+recordName.toCharArray()[recordName.toCharArray().length-1]).equals(".")){
    						Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
    						autoIdShow(id);
    					}else if(autoid.getText().toString().length() == 0){
    						Toast.makeText(Settings.this, R.string.autonull, Toast.LENGTH_SHORT).show();
    						autoIdShow(id);
    					}else{
							if(id == 1 || (id == 0 && !recordName.equals(current1))){
						    	EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
						    	assert deviceMgr.isLoaded();
						    	EyeDeviceInfo info = deviceMgr.getDeviceInfo(recordName);
						    	
						    	if (info != null){
									System.out.println("2715++++++++++");
									Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();
									autoIdShow(id);
									return;
								}
							}
							if(autoid.getText().toString().length() > 0){
					    		// The progress dialog is created only when none exists yet, so a
					    		// dialog left from JudChannel is reused.
					    		if(zoomProgressDialog1 == null){	
					    			zoomProgressDialog1 = new ProgressDialog(Settings.this);
					    		}
				    			zoomProgressDialog1.setCancelable(false);
					    		zoomProgressDialog1.show();
					    		new Thread(){
									public void run() {
										Log.d("autoid", autoString+" "+autoUser);
										// Zhongyxin builds look up with id, user and password
										// through autoSocket; XSJ builds send only the id through
										// autoSocketXSJ.
										if(GlobalUtil.isZhongyxin){
											if(autoSocket(autoString,autoUser,autoPass)){
												handler.sendEmptyMessage(SIMPLE_MSG_AUTOID_OK);
											}else{
												Log.i("autoId","fail");
												handler.sendEmptyMessage(SIMPLE_MSG_AUTOID_FAIL);
											}
										}else if(GlobalUtil.isXSJAutoid){
											if(autoSocketXSJ(autoString)){
												handler.sendEmptyMessage(SIMPLE_MSG_AUTOID_OK);
											}else{
												Log.i("autoId","fail");
												handler.sendEmptyMessage(SIMPLE_MSG_AUTOID_FAIL);
											}
										}
									}	
					    		}.start();
							}
    					}
					}
		        }
		    )
		    .setNegativeButton(R.string.IDS_Btn_Quit, 
		            new DialogInterface.OnClickListener(){
						// Keeps the typed values for the next reopening. In edit mode the screen
						// returns to the info screen.
						public void onClick(DialogInterface dialog, int which) {
							autoRecord = name.getText().toString();
							autoUser = user.getText().toString();
							autoPass = password.getText().toString();
							if(id == 0){
								Intent intent = new Intent(Settings.this,InfoActivity.class);
								String curRecord = settings.getString(Settings.SET_RECORDNAME, "");
								intent.putExtra("current", curRecord);
								setResult(1, intent);
								finish();
							}
						}
		            }
		         );
		if(id == 0)
			autoDialog.setCancelable(false);
		autoDialog.show();
	}
	
	public boolean autoSocketXSJ(String userid){
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		String url = "http://login.ddns-service.example/phonelogin.aspx?name="+encodeParam(userid);
		HttpPost mPost;
		try{
			mPost = new HttpPost(url);
		}catch(IllegalArgumentException e){
			return false;
		}
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		try {
			mPost.setEntity(new UrlEncodedFormEntity(pairs,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpResponse res = mHttpClient.execute(mPost);
			int resCode = res.getStatusLine().getStatusCode();
			System.out.println("res-----resCode:"+resCode);
			if(resCode == HttpStatus.SC_OK){
				HttpEntity entity = res.getEntity();
				if(entity != null){
					String info = EntityUtils.toString(entity);
					System.out.println("info-----------"+info);
					String text = new String(info.getBytes());
					if(text.indexOf("输入有误") != -1)
						return false;
					// Only the text before the first "\r\n\r\n" holds the address. A body without
					// a blank line is rejected.
					int pos = text.indexOf("\r\n\r\n");
					if(pos == -1)
						return false;
					info = text.substring(0, pos);
					pos = info.indexOf(":");
					if(pos == -1)
						return false;
					autoIp = info.substring(0, pos);
					autoPort = Integer.valueOf(info.substring(pos+1));
					return true;
				}
				else
					return false;
			}
			else{
				return false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
