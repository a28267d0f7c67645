/*
 * Lets the user choose a channel, a record type and a start and end date-time, then searches a
 * networked device for recordings that match, lists the found files and opens one for playback. A
 * search runs on a background thread that connects over TCP, logs in, sends one search request and
 * parses the replies into recordVector. Results reach the UI thread through handler as SEARCHSUCC
 * or SEARCHFAIL, and a timer posts a verdict if no reply settles it first. The search, list and
 * play screens swap through setContentView, with VIEWMODE tracking which one is shown so the back
 * key can step back a screen.
 */
package cyderen.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SearchPage extends Activity{

	private Button LuxkuaijinButton;
	private Button LuxkuaituiButton;
	/**
	 * Dialog ids and message codes share the saleHandler and showDialog switches, so each value
	 * must stay distinct within the switch it is used in.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID2 = 3;
	private static final int SHOW_DATAPICK2 = 2;
	private TextView StartTime = null;
	private TextView EndTime = null;
	private TextView channelMask2 = null;
	private EditText deviceIds2 = null;
	private EditText index = null;

	private EditText recordTypeMask2 = null;
	private ScrollView SeachPageScrollView = null;
	private Spinner VideoCount = null;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMin;
	private int mYear2;
	private int mMonth2;
	private int mDay2;
	private int mHour2;
	private int mMin2;
	/**
	 * Set only by VideoItemSelectedListener: spinner positions 0 to 5 become 0, 1, 4, 8, 16 or 32.
	 */
	private int VIDEOCOUNT;
	/**
	 * Index into channels: 0 means all channels, and n means channel n; it also selects the
	 * request's channel mask.
	 */
	private int mChannelId ;
	private static final int CHANNEL_ID = 4;
	private static final int TYPE_ID = 5;
	/**
	 * Index into typeStrings; it starts at 4, the all-types entry, matching the initial typeMask
	 * of 0xff.
	 */
	private int typeId  = 4;
	private String[] channels; 
	private String[] typeStrings;
	EyeDeviceInfo deviceInfo;
	private int typeMask = 0xff;
	private RelativeLayout searchagainlayout;
	RelativeLayout channelLayout;
	RelativeLayout startTimeLayout;
	RelativeLayout endTimeLayout;
	RelativeLayout recordTypeLayout;
	TextView typeText;
	Animation showAction ;
	Animation hideAction;
	private Button searchFliesagain;
	private final int SEARCHSUCC = 0;
	private final int SEARCHFAIL = 1;				
	private ExpandableListView videoExpandableListView;
	ListView recordFileList = null;

	/**
	 * VIEWMODE holds one of SEARCHVIEW, LISTVIEW or PLAYVIEW; onKeyDown and SendUserPass branch on
	 * it.
	 */
	private int VIEWMODE = 0;
	private int SEARCHVIEW = 1;
	private int LISTVIEW = 2;
	private int PLAYVIEW = 3;
	/**
	 * Runs on the UI thread. isSocket works as a one-shot guard: the first SEARCHSUCC or
	 * SEARCHFAIL clears it, so later messages from the timer, the reader thread or the parser are
	 * ignored. Clearing it also ends the socket read loop and the parse loop.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case SEARCHSUCC:

				if (isSocket) {
					isSocket = false;
				
					if (zoomProgressDialog != null) 
						{
							zoomProgressDialog.cancel();
						}
						Toast.makeText(SearchPage.this, getString(R.string.searchss),
									Toast.LENGTH_SHORT).show();
						// The list is built from recordVector as it stands when the success
						// message is handled.
						initListView();
				}
				break;
			case SEARCHFAIL:
				if (isSocket) {
					isSocket = false;
				
					if (zoomProgressDialog != null) 
					{
						zoomProgressDialog.cancel();
					}
					Toast.makeText(SearchPage.this, getString(R.string.searchf),
								Toast.LENGTH_SHORT).show();
				}	
				break;
			}
		}
	};
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMin = minute;
			updateDisplay();
		}
	};
	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour2 = hourOfDay;
			mMin2 = minute;
			updateDisplay();
		}
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();

			// Choosing the date opens the start time picker straight away, so one tap on the start
			// row sets both date and time.
			new TimePickerDialog(SearchPage.this, mTimeSetListener, mHour, mMin, true)
					.show();

		}
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear2 = year;
			mMonth2 = monthOfYear;
			mDay2 = dayOfMonth;
			updateDisplay();

			new TimePickerDialog(SearchPage.this, mTimeSetListener2, mHour2, mMin2,
					true).show();

		}
	};

	/**
	 * Runs UI work requested from click listeners. Dialogs are shown by id, and the channel and
	 * type labels are refreshed after a choice.
	 */
	Handler saleHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_DATAPICK2:
				showDialog(DATE_DIALOG_ID2);
				break;
			
			case  CHANNEL_ID : 
				channelMask2.setText(channels[mChannelId]);
				break;
			case  TYPE_ID : 
				// Each record type maps to one bit, in the same order as typeStrings. For example,
				// typeId 2 gives mask 0x4, and typeId 4, the all-types entry, gives 0xff.
				switch(typeId){
					case 0:
						typeMask = 0x1;
						break;
					case 1:
						typeMask = 0x2;
						break;
					case 2:
						typeMask = 0x4;
						break;
					case 3:
						typeMask = 0x8;
						break;
					case 4:
						typeMask = 0xff;
						break;
				}
				typeText.setText(typeStrings[typeId]);
				break;
			}
		}
	};
	private ProgressDialog zoomProgressDialog = null;
	/**
	 * Shared between the UI thread, the timer thread and the socket thread, hence volatile; true
	 * only while a search is in progress.
	 */
	private volatile boolean isSocket = false;
	/**
	 * Counts timer ticks for the current search; reset to 0 on each search button press.
	 */
	private int getChannelTime = 0;
	Socket socket = null;

	InputStream m_Input = null;
	OutputStream m_Output =null;
	byte data[];
	EyeSetting mSetting;
	boolean isLoginErr = false;
	/**
	 * data_Buf is a reassembly buffer. Bytes from m_DataBufReadIndex up to m_DataBufWriteIndex
	 * have been received but not yet parsed.
	 */
	private int m_DataBufReadIndex = 0;
	private int m_DataBufWriteIndex = 0;
	private final int MAXSIZE = 10240;
	private byte[] data_Buf = new byte[307200];
	public byte[] tempBuf;
	private boolean hasSendRequest = false;

	/**
	 * Incremented after every packet sent, so each request carries a new sequence number.
	 */
	private int m_sequence = 1;

	/**
	 * OWSPACKETSIZE is the size of the outer packet header; TVLHEADERSIZE is the size of each
	 * type-length header that precedes a value inside the packet.
	 */
	int OWSPACKETSIZE = 8;
	int TVLHEADERSIZE = 4;
	
	int timer = 0;
	
	private int RecordCount = 0;
	private Vector<RecordFile> recordVector = new Vector<RecordFile>();
	RecordFile E_file = new RecordFile();

	private int listItem = 0;
	// -------------------luxiang
	private EyeVideoView mFocusVideoView = null;
	private Button LuxplayButton;
	private Button LuxstopButton;
	private int LuxMODE = 0; 
	private final int LuxPLAYING = 0;
	private final int LuxSTOP = 1;
	private final int LuxPAUSE = 2;
	private final int LuxKUAIJIN = 3;
	private final int LuxKUAITUI = 4;
	/**
	 * Play button state machine: PLAYING and PAUSE toggle on each tap, and STOP returns to
	 * PLAYING. In this class it changes only the fields and the button icons.
	 */
	private boolean LuxplayIng = true;

	private class luxiangButtonListener implements View.OnClickListener,
			View.OnTouchListener {
		public void onClick(View v) {
			if (v == LuxplayButton) {
				if (LuxMODE == LuxPLAYING) {
					LuxMODE = LuxPAUSE;
					LuxplayButton.setBackgroundResource(R.drawable.csplay);
					System.out.println("mode  == pause");
				} else if (LuxMODE == LuxPAUSE) {
					LuxMODE = LuxPLAYING;
					LuxplayButton.setBackgroundResource(R.drawable.cspause);
					System.out.println("mode == playing ");
				}else if(LuxMODE == LuxSTOP){
					LuxplayIng = true;
					LuxMODE = LuxPLAYING;
					LuxplayButton.setBackgroundResource(R.drawable.cspause);
					
				}
			} else if (v == LuxstopButton) {
				LuxplayIng = false;
				LuxMODE = LuxSTOP;
				LuxplayButton.setBackgroundResource(R.drawable.csplay);
				LuxkuaijinButton.setBackgroundResource(R.drawable.moveright);
				LuxkuaituiButton.setBackgroundResource(R.drawable.moveleft);
			}

		}

		public boolean onTouch(View v, MotionEvent event) {
			int eventId = event.getAction();
			switch (eventId) {
			case MotionEvent.ACTION_DOWN:
				downAction(v);
				break;
			case MotionEvent.ACTION_UP:
				upAction(v);
				break;
			}
			// Returning false leaves the touch event unconsumed, so the button's normal handling
			// still runs after downAction or upAction.
			return false;
		}
	}
	private luxiangButtonListener Listener = null;
	boolean move = true;
	int kuanjinId = 0;
	int kuaituiId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		deviceInfo = (EyeDeviceInfo) this.getIntent().getSerializableExtra("deviceInfo");		
		// Slot 0 is reserved for the all-channels entry, so the array holds one more entry than
		// the device has channels.
		channels = new String[deviceInfo.getChanTotal()+1];
		typeStrings = new String[]{
				getString(R.string.videoswitch)+"",
				getString(R.string.videomove)+"",
				getString(R.string.videocommand)+"",
				getString(R.string.videohand)+"",
				getString(R.string.videoall)+""
		};
		initSearchView();

	}

	/**
	 * The default range covers the current day, from 00:00 to 23:59.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		mHour = 0;
		mHour2 = 23;
		mMin = 0;
		mMin2 = 59;

		updateDisplay();
	}

	/**
	 * Builds text as year-month-day-hour-minute. Month and day are zero-padded, but hour and
	 * minute are not; for example, month index 2, day 7, hour 0 and minute 5 show as "03-07-0-5"
	 * after the year. mMonth is 0-based, as Calendar gives it, so 1 is added.
	 */
	private void updateDisplay() {
		// 此处要用到Stringbuilder进行字符粘贴显示 ，在EditText里没必要显示后面两个00
		StringBuilder StarTimes = new StringBuilder();
		StarTimes
				.append(new StringBuilder().append(mYear).append("-").toString())
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append(mDay < 10 ? "0" + mDay : mDay).append("-")
				.append(new StringBuilder().append(mHour).append("-").toString())
				.append(mMin);

		System.out.println("StarTimes:" + StarTimes);

		StartTime.setText(StarTimes);

		EndTime.setText(new StringBuilder()
				.append(new StringBuilder().append(mYear2).append("-").toString())
				.append((mMonth2 + 1) < 10 ? "0" + (mMonth2 + 1) : (mMonth2 + 1))
				.append("-").append(mDay2 < 10 ? "0" + mDay2 : mDay2).append("-")
				.append(new StringBuilder().append(mHour2).append("-").toString())
				.append(mMin2));
	}
	

	/**
	 * showDialog creates each date dialog once and reuses it; onPrepareDialog then resets it to
	 * the current fields before every display.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(SearchPage.this, mDateSetListener, mYear,
					mMonth, mDay);

			break;
		case DATE_DIALOG_ID2:
			dialog = new DatePickerDialog(SearchPage.this, mDateSetListener2, mYear2,
					mMonth2, mDay2);

			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case DATE_DIALOG_ID2:
			((DatePickerDialog) dialog).updateDate(mYear2, mMonth2, mDay2);
			break;
		}
	}

	// 开始搜索录像的按钮
	class SearchFlieOnClickListener implements View.OnClickListener {

		/**
		 * Clearing recordVector first keeps files from an earlier search out of this result.
		 */
		public void onClick(View v) {
			recordVector.clear();
			zoomProgressDialog = ProgressDialog.show(SearchPage.this,
					getText(R.string.wait), getString(R.string.searching), true);
			isSocket = true;
			new Thread() {
				public void run() {
					// Reset so this search can send its request again, even if the previous search
					// already sent one.
					hasSendRequest = false;
					searchRec();

				}
			}.start();

			final Timer timer = new Timer();
			getChannelTime = 0;
			// The task runs at 0 s, 10 s and 20 s, so getChannelTime reaches 3 about 20 s after
			// the press. At that point it reports success if any file arrived and failure
			// otherwise, even if fewer than RecordCount files were received.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (!isSocket) {
						timer.cancel();
					}
					getChannelTime++;
					if (getChannelTime == 3) {
						if (recordVector.size() <= 0) {
							handler.sendEmptyMessage(SEARCHFAIL);
						} else {
							handler.sendEmptyMessage(SEARCHSUCC);
						}
						timer.cancel();
					}

				}
			}, 0, 10000);

		}
	}
	private void searchRec(){
		connectSocket();
	}
	/**
	 * The host name is resolved first, so an unknown host fails before any socket is opened. The
	 * buffer indices are reset so bytes left from a previous search are not parsed again. The read
	 * loop stops when isSocket is cleared, on end of stream, or on any exception, including a read
	 * that exceeds the 10 s socket timeout. The socket and its streams are then closed.
	 */
	private void connectSocket(){
		try {
			InetAddress.getByName(deviceInfo.getHost());
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(SEARCHFAIL);
			return;
		}
		try {
			m_DataBufWriteIndex = 0;
			m_DataBufReadIndex = 0;
			socket = new Socket();
			socket.connect(new InetSocketAddress(deviceInfo.getHost(), deviceInfo.getPort()), 20000);
			socket.setKeepAlive(true);
			socket.setSoTimeout(10000);
			m_Input = socket.getInputStream();
			m_Output = socket.getOutputStream();
			// Login is sent first; the search request goes out only after the device replies, from
			// OnLoginResponse or the version-info case in onReceive.
			SendUserPass();
			tempBuf = new byte[1448];

			while (isSocket) {
				// A read returns at most tempBuf.length bytes, which may hold part of a packet or
				// several packets; OnReceiveDataPackage reassembles them.
				int iGetLength = m_Input.read(tempBuf, 0, tempBuf.length);
				System.out.println("iGetLength:"+iGetLength);
				if (iGetLength == -1) {
					Log.e("", "data = -1");
					handler.sendEmptyMessage(SEARCHFAIL);
					break;
				}
				OnReceiveDataPackage(tempBuf, iGetLength);

			}
		} catch (Exception e) {
			handler.sendEmptyMessage(SEARCHFAIL);
		}
		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}

			if (m_Input != null && m_Output != null)
			{
				m_Input.close();
				m_Output.close();
			}

		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			handler.sendEmptyMessage(SEARCHFAIL);
		}

	}
	/**
	 * While searching, VIEWMODE is SEARCHVIEW, so the login packet uses OWSP_MODE_SETTING; the VOD
	 * stream type is used only when the play screen is showing.
	 */
	private void SendUserPass() throws IOException
	{
		if(VIEWMODE == PLAYVIEW){
			data = EyeProtocolPacker.createUserPassPacket(deviceInfo.getUser(), deviceInfo.getPassword(), (byte) 0, OWSP_StreamType.OWSP_STREAM_VOD,OWSP_StreamDataType.OWSP_VIDEO_DATA, m_sequence++);
		}else{
			data = EyeProtocolPacker.createUserPassPacket(deviceInfo.getUser(), deviceInfo.getPassword(), (byte) 0, OWSP_StreamType.OWSP_MODE_SETTING,OWSP_StreamDataType.OWSP_VIDEO_DATA, m_sequence++);
		}
		m_Output.write(data, 0, data.length);
		m_Output.flush();
	}
	private void OnReceiveDataPackage(byte[] data,int iLength){
		// move the unread bytes to the start of the buffer when the new data would not fit
		if (m_DataBufWriteIndex + iLength > data_Buf.length){
			// Example: with write at 307000, read at 306900 and 500 new bytes, the 100 unread
			// bytes move to offset 0 and the new data is written from 100.
			int iTan = m_DataBufWriteIndex - m_DataBufReadIndex;
			if (iTan + iLength > data_Buf.length) {
				// the pending data can never form a complete packet, discard it
				iTan = 0;
				m_DataBufReadIndex = m_DataBufWriteIndex;
			}
			System.arraycopy(data_Buf, m_DataBufReadIndex, data_Buf, 0, iTan);
			m_DataBufWriteIndex = 0;
			m_DataBufReadIndex = 0;
			m_DataBufWriteIndex += iTan;
		}
		System.arraycopy(data, 0, data_Buf, m_DataBufWriteIndex, iLength);
		m_DataBufWriteIndex += iLength;
		boolean isContinue = true;
		while (isContinue)
		{
		    // Parses as many complete packets as the buffer holds; it stops when onReceive needs
		    // more bytes or the search has ended.
		    isContinue = onReceive() && isSocket;
		}		
	}
	private void OnLoginResponse(int iReadBeforeIndex) throws IOException{
		TLV_V_LoginResponse loginRespond = null;
		try {
			loginRespond = TLV_V_LoginResponse.deserialize(data_Buf, iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(SEARCHFAIL);
		}
		// Only a success code leads to the search request; any other code reports failure.
		if (loginRespond.result == Command._RESPONSECODE_SUCC)
		{
			Log.e("", "Login success");	
			if(isSocket){
				// hasSendRequest makes sure the request is sent once, though both a login reply
				// and a version-info reply can trigger it.
				if(!hasSendRequest){
					SerachRecordRequest();
				}
			}
		}
		else
		{
			Log.e("", "Login Fail");
			handler.sendEmptyMessage(SEARCHFAIL);
		}
	}
	/**
	 * Parses at most one packet per call. It returns true when a packet was consumed and another
	 * may follow, and false when the buffer lacks a full packet or holds data that cannot be
	 * parsed.
	 */
	private boolean onReceive(){
		if(m_DataBufReadIndex == m_DataBufWriteIndex){
    		return false;
    	}
		if ( m_DataBufWriteIndex - m_DataBufReadIndex >=  OWSPACKETSIZE){
			int iLeft = 0;
			
			try {
				//OWSPACKETSIZE = OWS PACKET HEADER SIZE
				OwspPacketHeader m_head = OwspPacketHeader.deserialize(data_Buf, m_DataBufReadIndex);
				// A length outside this range cannot fit the buffer, so every pending byte is
				// dropped rather than waiting for a packet that could never complete.
				if (m_head.packet_length < 4
						|| m_head.packet_length > data_Buf.length - OWSPACKETSIZE + 4) {
					m_DataBufReadIndex = 0;
					m_DataBufWriteIndex = 0;
					return false;
				}
			    //m_head.packet_length  不包括前4个字节，服务器返回回来的长度是整个tlv的长度不包括magic_number跟packetlength
				if(m_DataBufWriteIndex - m_DataBufReadIndex < m_head.packet_length+OWSPACKETSIZE-4){
					return false;
				}
				iLeft = m_head.packet_length - 4;
				// Computed before the loop moves m_DataBufReadIndex, so it marks the true end of
				// this packet for the skip below.
				int iPacketEnd = m_DataBufReadIndex + OWSPACKETSIZE + iLeft;
				// m_DataBufReadIndex advances by each value's full size, so read index +
				// OWSPACKETSIZE always points at the next value header. For example, with iLeft 36
				// and values of 10 and 18 bytes, the steps are 14 and 22, leaving iLeft at 0.
				while (iLeft > TVLHEADERSIZE  )
				{
					TLV_HEADER header = null;
					 try
					{
						header = TLV_HEADER.deserialize(data_Buf, m_DataBufReadIndex + OWSPACKETSIZE);
					}
					catch (IOException ex)
					{				
						return false;
					}
					 // A length that overruns the packet means the rest of the packet cannot be
					 // trusted. The rest is skipped, but true is returned so the following packets
					 // still get parsed.
					 if (header.tlv_len < 0 || header.tlv_len > iLeft - TVLHEADERSIZE) {
						 m_DataBufReadIndex = iPacketEnd;
						 return true;
					 }
					 Log.i("header.tlv_type",header.tlv_type+"");
			        switch(header.tlv_type){
			            // search response
			            case Command.TLV_T_SEARCH_FILE_RSP:
			            	SerachRecordResponse(m_DataBufReadIndex + OWSPACKETSIZE + TVLHEADERSIZE);
			            	break;
			            // search file info
			            case Command.TLV_T_FILE_INFO:
			            	GetRecordFileInfo(m_DataBufReadIndex + OWSPACKETSIZE + TVLHEADERSIZE);
			            	break;
			            // login response
			            case Command.TLV_T_LOGIN_RSP:
			            	OnLoginResponse(m_DataBufReadIndex + OWSPACKETSIZE + TVLHEADERSIZE);
			            	 break;
			            case Command.TLV_T_VERSION_INFO_RSP:
			            case Command.TLV_T_VERSION_INFO:
			            	if(isSocket){
								if(!hasSendRequest){
									SerachRecordRequest();
								}
							}
			            	 break;
			        }
			        iLeft -= TVLHEADERSIZE + header.tlv_len;
			        m_DataBufReadIndex += TVLHEADERSIZE + header.tlv_len;
				}
				// Adding the header size after the loop leaves the index exactly at the end of the
				// packet, because the loop already advanced it past every value.
				m_DataBufReadIndex += OWSPACKETSIZE;
				return true;
			} catch(IOException ex){			
				return false;
			}
	  
		}
		return false;
	}
	  /**
	   * Sets bit n-1 for each channel n. For example, {1, 2, 3} gives 1 + 2 + 4 = 7, and {3} gives
	   * 4. Any channel below 1 returns -1 at once.
	   */
	  private static long getChannelMask(int[] channel){
		 long sum =0;
		 for(int i=0;i<channel.length;i++){
			 if(channel[i]<1){
				 sum = -1;
				 return sum;
			 }
			 sum =(long) (sum + Math.pow(2,channel[i]-1));
		 }
		 System.out.println("转化后" + sum);
		 return sum;
		
	}
	public void SerachRecordRequest() throws IOException
	{
		// Set before the write, so a second trigger while this call is running does not send
		// another request.
		hasSendRequest = true;
		OWSP_DateTime startTime = new OWSP_DateTime();
		OWSP_DateTime endTime = new OWSP_DateTime();
		startTime.m_year = mYear;
		// Calendar months run from 0, so 1 is added to get the calendar month number.
		startTime.m_month = mMonth+1;
		startTime.m_day = mDay;
		startTime.m_hour = mHour;
		startTime.m_minute = mMin;

		endTime.m_year = mYear2;
		endTime.m_month = mMonth2+1;
		endTime.m_day = mDay2;
		endTime.m_hour = mHour2;
		endTime.m_minute = mMin2;
		int[] channelArr = null;  
		// mChannelId 0 is the all-channels entry, so every channel from 1 to getChanTotal() is
		// included; any other value selects that one channel.
		if(mChannelId == 0){
			channelArr = new int[deviceInfo.getChanTotal()];
			for(int i = 0 ; i<deviceInfo.getChanTotal(); i++){
				channelArr[i] = i+1;
			}
		}else{
			channelArr = new int[1]; 
			channelArr[0] = mChannelId;
		}
		byte[] data = EyeProtocolPacker.createSearchRecordReqPack(0, ((int) getChannelMask(channelArr)), typeMask, 0,10, startTime, endTime, m_sequence++);
		m_Output.write(data, 0, data.length);
	    m_Output.flush();
	}
	/**
	 * Records how many file-info values to expect. A result count of 0, or a failed result, ends
	 * the search as a failure; otherwise GetRecordFileInfo decides success.
	 */
	public void SerachRecordResponse(int iReadBeforeIndex){
		TLV_V_SearchFileResponse searchRes = null;
		try {
			searchRes = TLV_V_SearchFileResponse.deserialize(data_Buf, iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte result = searchRes.result;
		byte count = searchRes.count;
		byte reserve = searchRes.reserve;

		Log.e("搜索结果", result+"");
		Log.e("搜索count", count+"");
		Log.e("搜索reserve", reserve+"");

		if (result == Command._RESPONSECODE_SUCC)
		{
			Log.e("搜索录像数", count+"");
			RecordCount = count;
			if (RecordCount == 0)
			{
				handler.sendEmptyMessage(SEARCHFAIL);
			}
		}
		else
		{
			handler.sendEmptyMessage(SEARCHFAIL);
			Log.e("搜索录像", "失败");
		}

	}
	/**
	 * Converts one file-info value into a RecordFile and adds it to recordVector. Once the vector
	 * holds RecordCount entries it posts SEARCHSUCC, which is the early success path before the
	 * timer's verdict.
	 */
	public void GetRecordFileInfo(int iReadBeforeIndex)
	{
		String fileName;
		int deviceId,length,frames;
		OWSP_DateTime startTime = new OWSP_DateTime();
		OWSP_DateTime endTime = new OWSP_DateTime();
		byte channel;
		TLV_V_FileInfo  fileInfo = null;
		try {
			fileInfo = TLV_V_FileInfo.deserialize(data_Buf, iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		fileName = new String(fileInfo.fileName);
		deviceId = fileInfo.deviceId;
		length = fileInfo.length;
		frames = fileInfo.frames;
		startTime.m_year = fileInfo.Sm_year;
		startTime.m_month = fileInfo.Sm_month;
		startTime.m_day = fileInfo.Sm_day;
		startTime.m_hour = fileInfo.Sm_hour;
		startTime.m_minute = fileInfo.Sm_minute;
		startTime.m_second = fileInfo.Sm_second;
		startTime.m_microsecond = fileInfo.Sm_microsecond;
		endTime.m_year = fileInfo.Em_year;
		endTime.m_month = fileInfo.Em_month;
		endTime.m_day = fileInfo.Em_day;
		endTime.m_hour = fileInfo.Em_hour;
		endTime.m_minute = fileInfo.Em_minute;
		endTime.m_second = fileInfo.Em_second;
		endTime.m_microsecond = fileInfo.Em_microsecond;
		channel = fileInfo.channel;
		
		// The name comes from a fixed-size byte field, so it is cut at the first NUL character; a
		// name with no NUL keeps its full length.
		int index = fileName.indexOf(0);
		if(index !=-1){
			fileName =fileName.substring(0, index );

		}
		
		RecordFile file = new RecordFile();
		file.fileName = fileName;
		file.deviceId = deviceId;
		file.length = length;
		file.frames = frames;
		file.startTime = startTime;
		file.endTime = endTime;
		file.channel = channel;

		recordVector.add(file);
		
		if (recordVector.size() == RecordCount) {
			handler.sendEmptyMessage(SEARCHSUCC);
		}

	}

	private class ButtonOnClick implements
			DialogInterface.OnClickListener {

		/**
		 * Only list rows report an index of 0 or more; the dialog's positive and negative buttons
		 * report negative constants, so they change nothing.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
			if (whichButton >= 0) {
				mChannelId = whichButton;
				Message msg = new Message();
				msg.what = CHANNEL_ID;

				saleHandler.sendMessage(msg);
				dialog.cancel();
			}

		}
	}
	/**
	 * Fills channels with number entries: slot 0 holds the all-channels label and slot i holds
	 * channel i.
	 */
	public void getChannels(int  number){
		for(int i = 0;i<number;i++){
			if(i==0){
				channels[i] = "All Channels";
			}else{
				channels[i] = "Channel:"+i;
			}
		}
	}
	/**
	 * The search screen is rebuilt from scratch on every entry, including a return from the list.
	 * setDateTime therefore resets the range to today, while mChannelId and typeId keep their
	 * previous choices.
	 */
	private void initSearchView() {
		getChannels(deviceInfo.getChanTotal()+1);
		setContentView(R.layout.searchpage);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		searchagainlayout = (RelativeLayout) this
				.findViewById(R.id.searchagainlayout);
		channelMask2 = (TextView) this.findViewById(R.id.channelMask2);
		channelMask2.setText(channels[mChannelId]);
		StartTime = (TextView) this.findViewById(R.id.startTime2);
		EndTime = (TextView) this.findViewById(R.id.endTime2);
		typeText = (TextView) this.findViewById(R.id.recordtypetext);
		typeText.setText(typeStrings[typeId]);
		Button searchFlie = (Button) this.findViewById(R.id.searchFlies2);
		searchFlie.setOnClickListener(new SearchFlieOnClickListener());
		setDateTime();
		showAction = new ScaleAnimation(1.0f,1.0f,0,1.0f, Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
		showAction.setDuration(500);
		hideAction = new ScaleAnimation(1.0f,1.0f,1.0f,0, Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
		hideAction.setDuration(500);
		channelLayout = (RelativeLayout)findViewById(R.id.channellayout);
		startTimeLayout = (RelativeLayout)findViewById(R.id.starttimelayout);
		endTimeLayout = (RelativeLayout)findViewById(R.id.endtimelayout);
		recordTypeLayout = (RelativeLayout)findViewById(R.id.recodrtype);
		channelLayout.setOnClickListener(new ChannelOnClickListener());

		startTimeLayout.setOnClickListener(new DateButtonOnClickListener());
		endTimeLayout.setOnClickListener(new DateButtonOnClickListener());
		recordTypeLayout.setOnClickListener(new TypeOnClickListener());
		VIEWMODE = SEARCHVIEW;
	}
	/**
	 * The list is rebuilt from recordVector each time, so returning from playback shows the same
	 * results without searching again.
	 */
	private void initListView(){
		int size = recordVector.size();
		 recordFileList = new ListView(this);
		 ArrayList<String> arrayList = new ArrayList<String>();
		 for(int i=0; i<size;i++){
			 arrayList.add(new String(recordVector.elementAt(i).fileName));
		 }
		
		 recordFileList.setAdapter(new ArrayAdapter<String>(SearchPage.this, R.layout.listtext, arrayList));
		 recordFileList.setOnItemClickListener(new ReListOnclick());
		 setContentView(recordFileList);
		 VIEWMODE = LISTVIEW;
	}
	/**
	 * Back goes from the list to the search form, and from playback to the list after stopping the
	 * video. On the search form, the default handling applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(VIEWMODE == LISTVIEW ){
				initSearchView();
				return true;
			}else if(VIEWMODE==PLAYVIEW){
				// The stream is stopped before the view is replaced, so the video view's source
				// does not keep running after the play screen is gone.
				mFocusVideoView.stopSource();
				initListView();
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initPlayView() {
		setContentView(R.layout.recordplay);
		VIEWMODE = PLAYVIEW;
		mFocusVideoView = (EyeVideoView) findViewById(R.id.luxiangPlay);
		LuxplayButton = (Button) findViewById(R.id.csplay);
		LuxstopButton = (Button) findViewById(R.id.cs_stop);
		LuxkuaijinButton = (Button) findViewById(R.id.cs_right);
		LuxkuaituiButton = (Button) findViewById(R.id.cs_left);
		
		Listener = new luxiangButtonListener();
		LuxplayButton.setOnClickListener(Listener);
		LuxstopButton.setOnClickListener(Listener);

		LuxkuaijinButton.setOnTouchListener(Listener);
		LuxkuaituiButton.setOnTouchListener(Listener);

		// Channel 0 of the named device supplies the playback source; the file to play is chosen
		// from listItem in requestSourceFocus.
		onChanPlay(deviceInfo.getName(), 0);

	}

	public void onChanPlay(String record, int channel) {
		updateRecord(record);
		SourceIdent ident = getSettingIdent((byte) channel);
		
		if (ident != null) {		
			String title = ident.getTitle();
			setTitle(title);
			requestSourceFocus(ident);
		}
	}

	public void updateRecord(String record) {

		// A new EyeSetting is created on each play request, so the device settings are loaded
		// again every time.
		mSetting = new EyeSetting(this);
		mSetting.setDeviceInfo(record);
	}

	public SourceIdent getSettingIdent(byte chanIndex) {

		return mSetting.getSettingIdent(chanIndex);

	}

	public void requestSourceFocus(SourceIdent ident) {

		// The chosen file is published through GlobalUtil before the stream is requested, so the
		// playback request can refer to it.
		GlobalUtil.recorFile = recordVector.elementAt(listItem);
		((SourceIdentNet) ident).setPlayback(true);
		mFocusVideoView.requestSource(ident,
				OWSP_StreamType.OWSP_STREAM_VOD,
				OWSP_StreamDataType.OWSP_VIDEO_DATA, true);

	}
	private void downAction(View v) {
	}

	private void upAction(View v) {
		// The shared move flag lets only one of the fast-forward and rewind buttons be active at a
		// time. A release on the other button does nothing until the active one is released again.
		if (v == LuxkuaijinButton) {
			if (kuanjinId == 0 && move) {
				move = false;
				kuanjinId = 1;
				LuxkuaijinButton.setBackgroundResource(R.drawable.moveright1);
			} else if (kuanjinId == 1 && !move) {
				move = true;
				kuanjinId = 0;
				LuxkuaijinButton.setBackgroundResource(R.drawable.moveright);
			}
		} else if (v == LuxkuaituiButton) {
			if (kuaituiId == 0 && move) {
				move = false;
				kuaituiId = 1;
				LuxkuaituiButton.setBackgroundResource(R.drawable.moveleft1);
			} else if (kuaituiId == 1 && !move) {
				move = true;
				kuaituiId = 0;
				LuxkuaituiButton.setBackgroundResource(R.drawable.moveleft);
			}
		}
	}
	class searchFliesagainOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			searchagainlayout.startAnimation(hideAction);
			searchagainlayout.setVisibility(View.GONE);
			searchagainlayout.setVisibility(View.GONE);
		}
	}
	class DateButtonOnClickListener implements View.OnClickListener {

		public void onClick(View v) {

			// A click on either time row posts to saleHandler, which then shows the matching date
			// dialog.
			Message msg = new Message();
			if (v == startTimeLayout) {
				msg.what = SHOW_DATAPICK;

			} else if (v == endTimeLayout) {

				msg.what = SHOW_DATAPICK2;

			}
			saleHandler.sendMessage(msg);

		}
	}
	class ChannelOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			new AlertDialog.Builder(SearchPage.this)
					// 显示的对话框
					.setTitle(getResources().getText(R.string.channelMask))
					// 要显示文字
					.setSingleChoiceItems(channels, mChannelId,
							new ButtonOnClick())
					.setPositiveButton("", new ButtonOnClick())
					// 设置确定按钮
					.setNegativeButton("", new ButtonOnClick())
					// 设置取消按钮
					.show();
		}
	}
	
	class ReListOnclick implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the clicked row position, which matches the file's index in recordVector
			// because the list was built in vector order.
			listItem = arg2;
			initPlayView();
			
		}
		
	}
	class VideoItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			if (index == 0) {
				VIDEOCOUNT = 0;
			} else if (index == 1) {
				VIDEOCOUNT = 1;
			} else if (index == 2) {
				VIDEOCOUNT = 4;
			} else if (index == 3) {
				VIDEOCOUNT = 8;
			} else if (index == 4) {
				VIDEOCOUNT = 16;
			} else if (index == 5) {
				VIDEOCOUNT = 32;
			}
			
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	private class TypeOnClick implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			if (whichButton >= 0) {
				// whichButton is the chosen row of typeStrings; saleHandler turns it into the
				// matching typeMask bit and updates the label.
				typeId = whichButton;
				Message msg = new Message();
				msg.what = TYPE_ID;
				saleHandler.sendMessage(msg);
				dialog.cancel();
			}
		}
	}
	class TypeOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			new AlertDialog.Builder(SearchPage.this)
					.setTitle(getString(R.string.videotype))
					.setSingleChoiceItems(typeStrings, typeId, new TypeOnClick())
					.setPositiveButton("", new TypeOnClick())
					.setNegativeButton("", new TypeOnClick()).show();
		}
	}

}
