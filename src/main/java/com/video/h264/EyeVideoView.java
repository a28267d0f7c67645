/*
 * Shows one video source in a view, scaling each frame to fit, and drives that source through the
 * EyeSourceMgr singleton: it connects, reconnects, switches channels, toggles audio and talk, and
 * sends camera movement commands. The manager calls back into onUpdateData for each frame,
 * onUpdateState for connection changes and onGetStreamInfo for stream size and rate. Each frame
 * triggers a redraw and, while recording is enabled, is buffered from the latest key frame and
 * split into units for an Mp4Writer. The current SourceIdent and the running flag are shared by
 * almost every method, and most manager calls pass both mIdent and this view. Status text is kept
 * in msgString, and the activity's video handler is told to reread it.
 */
package com.video.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;
import syririo.mp4.H264HeaderParser;
import syririo.mp4.Mp4Writer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cyderen.com.EyeFrameData;
import cyderen.com.EyePadView;
import cyderen.com.EyeRemoteCommand;
import cyderen.com.EyeSocket;
import cyderen.com.EyeSourceMgr;
import cyderen.com.EyeSourceTrans;
import cyderen.com.EyeSourceTransNet;
import cyderen.com.R;
import cyderen.com.SourceIdent;
import cyderen.com.SourceIdentNet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class EyeVideoView extends ViewGroup implements
		EyeSourceMgr.EyeSourceCallBack {
	/**
	 * Receives status messages through getVideoHandler; while it is null, every notification is
	 * skipped.
	 */
	private EyePadView activity;
	/**
	 * These constants are Message.what codes sent to the activity's video handler, always with
	 * videoId as arg1 so the receiver knows which view sent them.
	 */
	final int socketcon = 0;
	final int socketSucc = 1;
	final int socketErr = 2;
	final int socketFoce = 3;
	final int updataMsgText = 4;
	final int updataGroup = 5;
	final int updataRecord = 6;
	final int stopSocket = 7;
	int videoId;
	boolean iaAudio;
	/**
	 * Protocol version passed to EyeSourceMgr.requestSource; onUpdateState raises it to 2 and
	 * reconnects when the source reports ErrOldVersion.
	 */
	int Version = 1;
	int streamMode;
	/**
	 * Index of the page of four channels for the current device, advanced and wrapped by
	 * groupMove.
	 */
	int group = 0;
	int dataType;
	/**
	 * Reconnect attempts left after a network error; onGetStreamInfo resets it to 3 whenever
	 * stream info arrives.
	 */
	int MaxConnRetry = 3;

	String RceordfilePath;

	EyeRemoteCommand lastcmd = EyeRemoteCommand.Stop;
	private String msgString= ""; 

	
    /**
     * Posted by setTextForMoment to bring back the status line after a short-lived message.
     */
    private Runnable mShowTextRunRoutine = new Runnable() {		
		@Override
		public void run() {
			setTextRun();
		}
	};
	public EyeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
	}
	
	public void setContext(EyePadView activity)
	{
		this.activity=activity;
	}
	public void setVideoID(int id)
	{
		videoId=id;
	}

	public int getVideoID()
	{
		return videoId;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	
	public String getMsgString()
	{
		return msgString;
	}

	@Override
	protected void finalize() {
		stopSource();
	}

	/**
	 * Cancels any pending restore first, so an older delayed restore cannot overwrite this
	 * message; a negative res clears the text. The activity reads the new text back through
	 * getMsgString after the updataMsgText message.
	 */
	private void setText(int res)
	{
		removeCallbacks(mShowTextRunRoutine);
		if(res<0 )
			msgString="";
		else 
			msgString=this.getResources().getString(res);
		if(activity!=null)
		{
			Message msg=activity.getVideoHandler().obtainMessage(updataMsgText, videoId, 0);
			msg.sendToTarget();
		}

	}
	/**
	 * Clears the text when not running; otherwise builds a status line only for net sources that
	 * have a frame. Example: record "front", channel index 1, 25 fps, 1280x720, bit value 2048000
	 * gives "front-CH2/FPS:25 W:1280 H:720 B:2000", with "--Recording" appended while saving.
	 */
	public void setTextRun()
	{
		Log.i("updata","textMSG");
		if (!isRunning()) {
			setText(-1);
		} else {
			Bitmap bmp = getBitmap();
			if (bmp != null) {
				boolean bNet = mIdent.isNet();
				if (bNet) {
					SourceIdentNet net = (SourceIdentNet) mIdent;
					String name = net.getRecordName();
					int name_end = name.indexOf("ThisIsaAuto");
					// Keeps everything after the first 11 characters, the marker's length, so a
					// name that starts with the marker loses it.
					if (name_end >= 0){
						name = name.substring(11);
				    }
					String ch =getCH();
					if(name!=null)
						ch = name+"-"+ch+"/FPS:"+getVideoFPS()+" W:"+getVideoWidth()+" H:"+getVideoHeight()+" B:"+(getVideoBit()/1024);
					if (isSavingVideo()) {
						ch = ch +"--"+ "Recording";
					}
					msgString=ch;
					if(activity!=null)
					{
						Message msg=activity.getVideoHandler().obtainMessage(updataMsgText, videoId, 0);
						msg.sendToTarget();
					}

				}
			}
		}
	}
	/**
	 * For example, saveImage shows IDS_FILE for 3000 ms and then the status line returns. If
	 * postDelayed returns false, the restore runs at once.
	 */
	private void setTextForMoment(int res, long time) {
		
		setText(res);
		boolean called = postDelayed(mShowTextRunRoutine, time);
		if (!called) {
			mShowTextRunRoutine.run();
		}
	}
	
	/**
	 * Maps movement, aperture, focus and zoom commands to their on-screen label; any other
	 * command, Stop included, yields -1, which setText treats as clearing the text.
	 */
	private int getRemoteControlText(EyeRemoteCommand command) {
		int res_remote = -1;
		switch (command) {
		case DirectLeft:
			res_remote = R.string.IDS_Left;
			break;
		case DirectRight:
			res_remote = R.string.IDS_Right;
			break;
		case DirectUp:
			res_remote = R.string.IDS_Up;
			break;
		case DirectDown:
			res_remote = R.string.IDS_Down;
			break;
		case ApertureInc:
			res_remote = R.string.IDS_OpticalIn;
			break;
		case ApertureDec:
			res_remote = R.string.IDS_OpticalOut;
			break;
		case FocusInc:
			res_remote = R.string.IDS_FocusOut;
			break;
		case FocusDec:
			res_remote = R.string.IDS_FocusIn;
			break;
		case ZoomIn:
			res_remote = R.string.IDS_ZoomOut;
			break;
		case ZoomOut:
			res_remote = R.string.IDS_ZoomIn;
			break;
		}
		return res_remote;
	}

	private SourceIdent mIdent;
	private boolean mRunning = false;

	public void setIndet(SourceIdent m_Ident) {
		mIdent = m_Ident;
	}

	public SourceIdent getIndet() {
		return mIdent;
	}

	public boolean isRunning() {
		return mRunning;
	}


	private void setRunning(boolean val) {
		mRunning = val;
	}

	// for source-control
	private boolean getDdnsInfo(String name,EyeDeviceInfo deviceInfo) {

		// Posts a lookup with the URI-encoded name in the query and an empty form body; on success
		// it writes host and port into deviceInfo and returns true. The reply text before the
		// first blank line is split at its first colon, so "abc:8000\r\n\r\n..." gives host "abc"
		// and port 8000. A non-200 status, a caught exception, a missing separator or a
		// non-numeric port all give false. It blocks on the network and is called from the
		// background thread in requestSource.
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		String register_url = "http://ddns.example/phonelogin.aspx?name="+Uri.encode(name);
		HttpPost mPost;
		try {
			mPost = new HttpPost(register_url);
		} catch (IllegalArgumentException e) {
			return false;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		try {
			mPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			HttpResponse res = mHttpClient.execute(mPost);
			int resCode = res.getStatusLine()
					.getStatusCode();
			System.out.println("res-----resCode:" + resCode);
			if (resCode == 200) {
				HttpEntity entity = res.getEntity();
				if (entity != null) {
					String info = EntityUtils.toString(entity);
					System.out.println("info-----------" + info);
					String answer=new String(info.getBytes());
					// A reply containing this fixed text counts as a failed lookup.
					if(answer.indexOf("输入有误")!=-1)
						return false;
					int dot_cr_ln_ln = answer.indexOf("\r\n\r\n");
					if (dot_cr_ln_ln == -1) {
						return false;
					}
					// host:port is in the part before the blank line
					String info_filter = answer.substring(0, dot_cr_ln_ln);
					int end = info_filter.indexOf(":");
					if (end == -1) {
						return false;
					}
					deviceInfo.setHost(info_filter.substring(0, end));
					deviceInfo.setPort(Integer.valueOf(info_filter.substring(end + 1).trim()));
					return true;
				} else {
					return false;
				}
			}
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the client on every path, the early returns
			// included.
			mHttpClient.getConnectionManager().shutdown();
		}
		return false;

	}

	/**
	 * Starts showing ident unless it is null, its record name is not in SqlHelper, or it is
	 * already the running source. With param false the ident is stored after the old source is
	 * stopped, but nothing is requested and the view stays not running.
	 */
	public void requestSource(SourceIdent ident, int m_streamMode,
			int m_dataType, boolean param) {
		if (ident == null) {
			Log.e("requestSource", "false1");
			return;
		}else{			
			// Names carrying the marker start a background DDNS refresh; the connection below does
			// not wait for it.
			final String record = ident.getRecordName();
			int  name_end = record.indexOf("ThisIsaAuto");
			if (name_end >= 0) {
				Log.i("isDDNS", "true");
				final String ddnsString = record.substring(11);			
				final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
				// loadStoreAll runs before getDeviceInfo so the thread fills in the stored entry,
				// which saveStore then persists under the full record name.
				deviceMgr.loadStoreAll();
				final EyeDeviceInfo info = deviceMgr.getDeviceInfo(record);
				Thread get_info = new Thread(){
					@Override
					public void run(){
						if(getDdnsInfo(ddnsString, info)){
							deviceMgr.saveStore(record);
							Log.i("更新","DDNS info");							
						}					
					}					
				};
				get_info.start();
			}else{
               Log.i("isDDNS", "false");				
			}		
		} 
		streamMode = m_streamMode;
		dataType = m_dataType;
		// An unknown record name returns without touching the current source; the helper is closed
		// on both paths.
		SqlHelper sqlHelper = new SqlHelper();
		String recordName = ident.getRecordName();
		boolean nameExist = sqlHelper.query(recordName);
		if(!nameExist)
		{
			sqlHelper.close();
			return;
		}
		sqlHelper.close();		
		// A repeated request for the running ident does nothing, so repeated taps do not
		// reconnect.
		if (isRunning() && mIdent != null && mIdent.equals(ident)) {
			Log.e("requestSource", "false2");
			return;
		} else {
			Log.e("requestSource", "true");
			// The old source must be detached from the manager before mIdent is replaced, since
			// removeSource is keyed by it.
			stopSource();
			mIdent = ident;
			if (param) {
				setRunning(param);
				EyeSourceMgr mgr = EyeSourceMgr.getInstance();
				mgr.requestSource(mIdent, this, m_streamMode, m_dataType, Version);
				if (activity != null) {
					Message msg = activity.getVideoHandler().obtainMessage(socketSucc, videoId, 0);					
					msg.sendToTarget();
				}	
			}
		}
	}

	/**
	 * Clears the running flag first, ends any recording and turns audio off while mIdent still
	 * names the source. Only then does it detach from the manager and drop the ident.
	 */
	public void stopSource() {

		setRunning(false);
		if (isSavingVideo()) {
			saveVideoEnd();
		}
		setAudio(false);
		if (mIdent != null) {
			setText(-1);
			EyeSourceMgr mgr = EyeSourceMgr.getInstance();			
			// postInvalidate lets onDraw see the stopped state and skip drawing a frame.
			mgr.removeSource(mIdent, this);
			mIdent = null;
			postInvalidate();
		}
		
	}

	// for channel-control
	public void groupMove() {
		// Advances group one page of four channels and wraps to 0. With chanTotal 10: 0 goes to 1
		// (10 > 4), 1 to 2 (10 > 8), and 2 back to 0 (10 > 12 is false). A net ident is required,
		// since mIdent is cast.
		SourceIdentNet ident = (SourceIdentNet) mIdent;
		if (ident != null) {
			EyeDeviceManager mgr = EyeDeviceManager.getInstance();
			mgr.loadStoreAll();
			EyeDeviceInfo info = mgr.getDeviceInfo(ident.getRecordName());
			int maxgroup = info.getChanTotal();
			if (maxgroup > (group + 1) * 4) {
				group++;
			} else {
				group = 0;
			}
			Bitmap bmp = getBitmap();
			if (bmp != null) {
				setTextForMoment(R.string.nextChan, 1000);
			}
			if (activity != null) {
				Message msg = activity.getVideoHandler().obtainMessage(updataGroup, videoId, 0);
				msg.sendToTarget();
			}
		}
	}

	public void setGroup(int m_group) {
		group = m_group;
	}

	public int getGroup() {
		return group;
	}

	/**
	 * Does nothing when not running, for non-net sources, or when ch is already the current
	 * channel.
	 */
	public void requestChanSwitch(byte ch, boolean param, int streamMode,
			int dataType) {
		if (!isRunning()) {
			return;
		}
		boolean bNet = mIdent.isNet();
		if (bNet) {
			SourceIdentNet curIdent = (SourceIdentNet) mIdent;
			byte curCh = curIdent.getChanIndex();
			byte chanIndex = ch;
			if (chanIndex != curCh) {
				EyeSourceMgr mgr = EyeSourceMgr.getInstance();
				SourceIdentNet chanIdent = SourceIdent.createSourceIdent(
						curIdent, chanIndex);
				// cache tells whether the manager already holds the target channel; canSwitch
				// tells whether this view's connection may change channel in place.
				boolean cache = mgr.searchSource(chanIdent);
				boolean canSwitch = mgr.canChanSwitch(curIdent, this);

				// An in-place switch reports back later as ChangeChanenlSucc in onUpdateState.
				// Otherwise the view reconnects to the new ident, and a cached source is reported
				// as switched at once.
				if (!cache && canSwitch) {
					mgr.requestChanSwitch(curIdent, this, chanIndex);
				} else {
					stopSource();
					requestSource(chanIdent, streamMode, dataType, true);
					if (cache) {
						onChangeChannelSucc();
					}
				}
			}
		}
	}

	// for audio-control
	public boolean getAudio() {
		// The audio, talk and stream-info accessors delegate to the manager keyed by the current
		// mIdent and this view, so they reflect whichever source is attached at call time.
		EyeSourceMgr mgr = EyeSourceMgr.getInstance();
		return mgr.getAudio(mIdent, this);
	}

	public void setAudio(boolean bAudio) {
		EyeSourceMgr mgr = EyeSourceMgr.getInstance();
		mgr.setAudio(mIdent, this, bAudio);
	}

	public boolean getTalk() {
		EyeSourceMgr mgr = EyeSourceMgr.getInstance();
		return mgr.getTalk(mIdent, this);
	}

	public void setTalk(boolean bTalk) {
		EyeSourceMgr mgr = EyeSourceMgr.getInstance();
		mgr.setTalk(mIdent, this, bTalk);
	}

	public int getVideoFPS() {
		EyeSourceMgr mgr = EyeSourceMgr.getInstance();
		return mgr.getVideoFPS(mIdent, this);
	}

	public int getVideoWidth() {
		EyeSourceMgr mgr = EyeSourceMgr.getInstance();
		return mgr.getVideoWidth(mIdent, this);
	}

	public int getVideoHeight() {
		EyeSourceMgr mgr = EyeSourceMgr.getInstance();
		return mgr.getVideoHeight(mIdent, this);
	}

	public int getVideoBit() {
		EyeSourceMgr mgr = EyeSourceMgr.getInstance();
		return mgr.getVideoBit(mIdent, this);
	}

	/**
	 * Returns 0 without a source; otherwise the stored channel total for the device.
	 */
	public int getChannelCount() {
		int total = 0;

		if (mIdent == null) {
			total = 0;
		} else {
			String recordName = mIdent.getRecordName();
			EyeDeviceManager mgr = EyeDeviceManager.getInstance();
			mgr.loadStoreAll();
			EyeDeviceInfo info = mgr.getDeviceInfo(recordName);
			total = info.getChanTotal();
		}

		return total;
	}

	/**
	 * Ignored when not running or when the command equals the last one, so holding a button does
	 * not resend it; Stop is routed to remoteControlStop.
	 */
	public void remoteControlStart(EyeRemoteCommand command) {
		if (isRunning() && command != lastcmd) {
			if (command == EyeRemoteCommand.Stop) {
				remoteControlStop();
			} else {
				lastcmd = command;
				EyeSourceMgr mgr = EyeSourceMgr.getInstance();
				mgr.remoteControl(mIdent, this, command);
				int res_remote = getRemoteControlText(command);
				setText(res_remote);
			}
		}
	}

	/**
	 * Sends Stop once per command and restores the status line; touchControlStop does the same
	 * without touching the text.
	 */
	public void remoteControlStop() {
		if (isRunning() && lastcmd != EyeRemoteCommand.Stop) {
			lastcmd = EyeRemoteCommand.Stop;
			EyeSourceMgr mgr = EyeSourceMgr.getInstance();
			mgr.remoteControl(mIdent, this, EyeRemoteCommand.Stop);
			setTextRun();
		}
	}

	public void touchControlStop() {
		if (isRunning() && lastcmd != EyeRemoteCommand.Stop) {
			lastcmd = EyeRemoteCommand.Stop;
			EyeSourceMgr mgr = EyeSourceMgr.getInstance();
			mgr.remoteControl(mIdent, this, EyeRemoteCommand.Stop);
		}
	}

	/**
	 * Needs a running source, mounted external storage and a current frame; any failure returns
	 * false with no message.
	 */
	public boolean saveImage() {
		boolean bres = false;
		if (!isRunning()) {
			return bres;
		}
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			return bres;
		}		
		Bitmap saveBitmap = getBitmap();
		if (saveBitmap == null) {
			return bres;
		}
		
		// Time.month is zero-based, so 1 is added. Each field is zero-padded, so month index 2
		// becomes "03" and minute 5 becomes "05".
		Time now = new Time();
		now.setToNow();
		String Y = now.year + "";
		String M = "";
		String D = "";
		String h = "";
		String m = "";
		String s = "";
		if (now.month + 1 < 10) {
			M = "0" + (now.month + 1);
		} else {
			M = now.month + 1 + "";
		}
		if (now.monthDay < 10) {
			D = "0" + now.monthDay;
		} else {
			D = now.monthDay + "";
		}
		if (now.hour < 10) {
			h = "0" + now.hour;
		} else {
			h = now.hour + "";
		}
		if (now.minute < 10) {
			m = "0" + now.minute;
		} else {
			m = now.minute + "";
		}
		if (now.second < 10) {
			s = "0" + now.second;
		} else {
			s = now.second + "";
		}
		
		String fileName = getCH() + "-" + Y + "-" + M + "-"
				+ D + "-" + h + "-" + m + "-" + s;
		String name = mIdent.getRecordName();
		int  name_end = name.indexOf("ThisIsaAuto");
		if (name_end >= 0){
			name = name.substring(11);
	    }
		// mkdir makes one level at a time, so the ImageSave folder is made before the per-device
		// folder.
		String file_name = "/sdcard/ImageSave/";
		String mfile_name = "/sdcard/ImageSave/" + name + "/";
		File sdCardDir = new File(file_name);
		if (!sdCardDir.exists()) {
			sdCardDir.mkdir();
		}
		File msdCardDir = new File(mfile_name);
		if (!msdCardDir.exists()) {
			msdCardDir.mkdir();
		}
		File file1 = new File("/sdcard/ImageSave/" + name + "/" + fileName
				+ ".bmp");
		if (!file1.exists()) {
			try {
				file1.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(file1);

			// The stream is closed on both outcomes; only a successful compress shows IDS_FILE.
			if (saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();

			} else {
				out.close();
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		bres = true;
		setTextForMoment(R.string.IDS_FILE, 3000);
		return bres;
	}

	/**
	 * Turns the zero-based channel index into a one-based label; non-net sources always give
	 * "CH1".
	 */
	private String getCH() {
		int ch = 0;
		if (mIdent.isNet()) {
			SourceIdentNet ident = (SourceIdentNet) mIdent;
			ch = ident.getChanIndex();
		}
		return "CH" + (ch + 1);
	}

	/**
	 * Null when the manager has no transport for this ident and view, or the transport returns
	 * none.
	 */
	public Bitmap getBitmap() {
		Bitmap bmp = null;
		EyeSourceMgr mgr = EyeSourceMgr.getInstance();
		if (mgr != null) {
			EyeSourceTrans trans = mgr.searchSource(mIdent, this);
			if (trans != null) {
				bmp = trans.getBitmap();
			}
		}
		return bmp;
	}

	/**
	 * Scales the frame by the smaller of the two axis ratios so it fits whole, then centres it on
	 * the axis with space left over.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (!isRunning()) {
			return;
		}
		if (mIdent == null) {
			return;
		}
		Bitmap bmp = getBitmap();
		if (bmp != null) {
			int viewW = getWidth();
			int viewH = getHeight();

			float bmpW = bmp.getWidth();
			float bmpH = bmp.getHeight();
			
			float scale_x = viewW / bmpW;
			float scale_y = viewH / bmpH;
			float scale_z = 0;			
			if (scale_x < scale_y) {
				scale_z = scale_x;
			} else {
				scale_z = scale_y;
			}
			float des_w = bmpW * scale_z;
			float des_h = bmpH * scale_z;			
			float _left = 0, _top = 0;
			// Example: a 1000x600 view and a 640x480 frame give a scale of min(1.5625, 1.25) =
			// 1.25, so 800x600. Since 1000/800 > 600/600, _left is (1000-800)/2 = 100.
			if (viewW / des_w > viewH / des_h) {
				_left = (viewW - des_w) / 2;
			} else {
				_top  = (viewH - des_h) / 2;
			}

			RectF dst = new RectF(_left, _top , _left + des_w, _top + des_h);
			canvas.drawBitmap(bmp, null, dst, null);
			
			super.onDraw(canvas);
		}

	}

	/**
	 * Recording state; mMp4Buffer holds the frames since the latest key frame, so a new recording
	 * starts at one.
	 */
	private Mp4Writer mMp4Writer = null;
	private H264HeaderParser mH264Parser = null;
	private int mStreamWidth = 0;
	private int mStreamHeight = 0;
	private int mStreamFrameRate = 0;
	private LinkedList<EyeFrameData> mMp4Buffer = null;

	private FileOutputStream file_out = null;
	private FileOutputStream info_out = null;
	private boolean saveVideo = false;

	/**
	 * True only when a writer exists and reports itself open.
	 */
	public boolean isSavingVideo() {
		return mMp4Writer == null ? false : mMp4Writer.IsOpen();
	}
	
	/**
	 * Uses the same monitor as onUpdateData's block, so no frame is written while the writer is
	 * being set up. The parser is cleared, the file is created and its path goes into the first
	 * free slot of the four GlobalUtil.luxiangFile entries (none if all are taken), and then the
	 * writer is created.
	 */
	public synchronized void saveVideoBegin() {
		if (mMp4Writer == null) {
			mMp4Writer = new Mp4Writer();
		}
		if (mH264Parser == null) {
			mH264Parser = new H264HeaderParser();
		}
		mH264Parser.Clear();
		int i=0;
		
		RceordfilePath = createVideoFile();
		if (RceordfilePath == null) {
			return;
		}
		for(i=0;i<4;i++)
		{
			   if(GlobalUtil.luxiangFile[i].equals(""))
			   {
				   GlobalUtil.luxiangFile[i]=RceordfilePath;
				   break;
			   }
		}
		int r = mMp4Writer.Create(RceordfilePath);
		if (r == 0) {
			// Frame interval in milliseconds: 25 fps gives 40. The default of 66 also avoids
			// dividing by zero before stream info arrives.
			int timeIn = 66;
			if (mStreamFrameRate != 0) {
				timeIn = 1000 / mStreamFrameRate;
			}

			Log.e("mStreamFrameRate",mStreamFrameRate+"");
			mMp4Writer.AddVideoTrack(1000, timeIn, (short) mStreamWidth,
					(short) mStreamHeight, (byte) 0);
			mMp4Writer.BeginWrite();
		}

		// flush pre buffer
		if (mMp4Buffer != null) {
			// The buffer is left intact here; updateMp4Buffer empties it only at the next key
			// frame.
			int count = mMp4Buffer.size();
			for (i = 0; i < count; i++) {
				EyeFrameData data = mMp4Buffer.get(i);
				saveVideoData(data);
			}
		}
		
		setTextRun();
		if (activity != null) {
			Message msg = activity.getVideoHandler().obtainMessage(updataMsgText, videoId, 0);
			msg.sendToTarget();
		}

	}

	/**
	 * Frees the first luxiangFile slot whose value ends with the current path, then shows
	 * luxiangend for 3 s and tells the activity to refresh its recording state.
	 */
	public synchronized void saveVideoEnd() {
		if (mMp4Writer != null) {
			mMp4Writer.FinishWrite();
			mMp4Writer.Close();
		}
		if (mH264Parser != null) {
			mH264Parser.Clear();
		}
		int i;
		for(i=0;i<4;i++)
		{
			   if(GlobalUtil.luxiangFile[i].endsWith(RceordfilePath))
			   {
				   GlobalUtil.luxiangFile[i]="";
				   break;
			   }
				   
				
		}
		setTextForMoment(R.string.luxiangend, 3000);
		if (activity != null) {
			Message msg = activity.getVideoHandler().obtainMessage(updataRecord, videoId, 0);
			msg.sendToTarget();
		}

	}

	/**
	 * Splits one frame into units at 00 00 00 01 start codes and writes each unit, with the
	 * frame's key-frame flag, to the writer.
	 */
	private void saveVideoData(EyeFrameData data) {
		int offset = 0;
		int count = 0;

		byte[] buffer = data.getFrameData();
		int length = buffer.length;

		boolean isKeyFrame = data.isFrameI();
		long timeStamp = 0;

		// split the frame at 00 00 00 01 start codes
		int end_offset = length - 4 - 4;
		// Starting at 4 keeps a start code at the very start inside the first unit, and the scan
		// stops 8 bytes before the end. Example: 100 bytes with codes at 0 and 20 give unit 0..20
		// in the loop and 20..100 as the final unit.
		for (int i = 4; i < end_offset; i++) {
			if (buffer[i] == 0) {
				if (buffer[i + 1] == 0) {
					if (buffer[i + 2] == 0) {
						if (buffer[i + 3] == 1) {
							count = i - offset;
							// frame_num and is_slice are read before parsing, so they describe the
							// previous unit. When that unit was a slice and the new frame_num
							// differs, a call with null data and the sixth argument true goes
							// first.
							int frame_num = mH264Parser.fSliceHeader.frame_num;
							boolean is_slice = mH264Parser.fSliceHeader.is_slice;

							mH264Parser.ParseHeader(buffer, offset, count);
							if (is_slice && (frame_num != mH264Parser.fSliceHeader.frame_num)) {
								mMp4Writer.WriteVideoSample(null, 0, 0, 0, false, true, 40);
							}

							mMp4Writer.WriteVideoSample(buffer, offset, count, timeStamp, isKeyFrame, false, 1000);
							offset = i;
						}
					}
				}
			}
		}
		// The rest, from the last start code to the end, is written with the sixth argument true;
		// with no start codes found, the whole buffer is this one unit.
		if (offset < length) {
			int frame_num = mH264Parser.fSliceHeader.frame_num;
			boolean is_slice = mH264Parser.fSliceHeader.is_slice;

			mH264Parser.ParseHeader(buffer, offset, length - offset);
			if (is_slice && (frame_num != mH264Parser.fSliceHeader.frame_num)) {
				mMp4Writer.WriteVideoSample(null, 0, 0, 0, false, true, 1000);
			}

			mMp4Writer.WriteVideoSample(buffer, offset, length - offset, timeStamp, isKeyFrame, true, 1000);
		}
	}

	/**
	 * A key frame empties the buffer before it is added, so the buffer always begins at the latest
	 * key frame.
	 */
	private void updateMp4Buffer(EyeFrameData data) {
		if (mMp4Buffer == null) {
			mMp4Buffer = new LinkedList<EyeFrameData>();
		}
		if (data.isFrameI()) {
			mMp4Buffer.clear();
		}
		mMp4Buffer.add(data);
	}

	/**
	 * Encodes as PNG; a null bitmap yields an empty array.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bm != null) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		}
		return baos.toByteArray();
	}


	/**
	 * Creates an empty MP4 file under VideoSave/<device>/ and a matching .lrtIn info file, both
	 * named like saveImage's files.
	 */
	private String createVideoFile() {
		String path = null;
		String name = mIdent.getRecordName();
		int name_end = name.indexOf("ThisIsaAuto");
		if (name_end >= 0){
			name = name.substring(11);
	    }
		Time now = new Time();
		now.setToNow();
		String Y = now.year + "";
		String M = "";
		String D = "";
		String h = "";
		String m = "";
		String s = "";
		if (now.month + 1 < 10) {
			M = "0" + (now.month + 1);
		} else {
			M = now.month + 1 + "";
		}
		if (now.monthDay < 10) {
			D = "0" + now.monthDay;
		} else {
			D = now.monthDay + "";
		}
		if (now.hour < 10) {
			h = "0" + now.hour;
		} else {
			h = now.hour + "";
		}
		if (now.minute < 10) {
			m = "0" + now.minute;
		} else {
			m = now.minute + "";
		}
		if (now.second < 10) {
			s = "0" + now.second;
		} else {
			s = now.second + "";
		}
		String fileName = getCH() + "-" + Y + "-" + M + "-" + D + "-" + h + "-" + m + "-" + s;
		String file_name = "/sdcard/VideoSave/";
		String mfile_name = "/sdcard/VideoSave/" + name + "/";
		String info_name = "/sdcard/VideoInfo/";
		try {
			File sdCardDir = new File(file_name);
			File msdCardDir = new File(mfile_name);
			File info_sdCardDir = new File(info_name);

			if (!sdCardDir.exists()) {
				sdCardDir.mkdir();
			}
			if (!msdCardDir.exists()) {
				msdCardDir.mkdir();
			}
			if (!info_sdCardDir.exists()) {
				info_sdCardDir.mkdir();
			}
			File file1 = new File("/sdcard/VideoSave/" + name + "/" + fileName + ".mp4");

			if (!file1.exists()) {
				file1.createNewFile();
			}
			path = file1.getPath();

			// Opening and closing the stream truncates any existing file, so Mp4Writer.Create gets
			// an empty file.
			file_out = new FileOutputStream(file1);
			file_out.close();

			File infofile = new File("/sdcard/VideoInfo/" + fileName + ".lrtIn");

			if (!infofile.exists()) {
				infofile.createNewFile();
			}
			info_out = new FileOutputStream(infofile);


			// The info file holds the current fps followed by fixed fields, separated by "|",
			// written once.
			String infoma=getVideoFPS()+"|"+0+"|"+0+"|"+0+"|"+0+"|"+0x164c0;
			info_out.write(infoma.getBytes());
			info_out.close();
		} catch (Exception e) {
			// Any failure gives null, and saveVideoBegin then returns before creating a writer.
			path = null;
		}
		return path;
	}

	/**
	 * Runs for every frame from the manager; buffering and writing happen only while
	 * GlobalUtil.isRecord is set.
	 */
	@Override
	public void onUpdateData(EyeFrameData data) {
		postInvalidate();
		if (GlobalUtil.isRecord ) {
			// 帧来自解码线程，录像的开始与结束在界面线程
			synchronized (this) {
				updateMp4Buffer(data);
				if (isSavingVideo()) {
					saveVideoData(data);
				}
			}
		} 
		// The status line is rebuilt only while the text is empty or shows the connect or
		// change-channel text, so other messages stay until their own restore. The single |
		// evaluates all three comparisons.
		if(msgString.equals("")|msgString.equals(getResources().getString(R.string.IDS_ConnectServer))||msgString.equals(getResources().getString(R.string.IDS_ChangeChannel)))
		   setTextRun();
	}
	
	@Override
	public void onUpdateState(EyeSourceTrans.TransState state, int param) {
		Log.i("updata","state");
		switch (state) {
		case TransStateWait:
			setText(-1);
			break;
		case TransStateRun:
			if(mIdent!=null&&activity != null) {
				Message msg = activity.getVideoHandler().obtainMessage(socketSucc, videoId, 0);
				msg.sendToTarget();
			}
			break;
		case TransStateUnconn:
			if(activity!=null)
			{
				Message msg = activity.getVideoHandler().obtainMessage(socketcon, videoId, 0);
				msg.sendToTarget();
			}
			setText(R.string.IDS_ConnectServer);
			break;
		case TransStateErr:
			Log.e("视频", "中断");
			if (mIdent == null) {
				break;
			}
			boolean bNet = mIdent.isNet();
			if (bNet) {
				// Check failures and write errors skip retries; other network errors reconnect up
				// to three times.
				if (MaxConnRetry > 0 && param != EyeSourceTransNet.ErrCheckFail && param != EyeSocket.SocketErrCode.ErrWrite) {
					Log.e("视频", "重连" + MaxConnRetry);
					
					SourceIdent oldIdent = mIdent;
					// Audio state is saved only on the first attempt, because stopSource has
					// turned audio off by later ones; onGetStreamInfo restores it.
					if (MaxConnRetry == 3) {
						iaAudio = getAudio();
					}
					stopSource();	
					requestSource(oldIdent, streamMode, dataType, true);					
					MaxConnRetry--;
				} else {
					// Recording is ended, talk is turned off and the view is marked stopped only
					// when an activity is attached; the error text is set either way.
					if (activity != null) {

						if (isSavingVideo()) {
							saveVideoEnd();
						}
						setTalk(false);
						setRunning(false);
						Message msg = activity.getVideoHandler().obtainMessage(socketErr, videoId, 0);
						msg.sendToTarget();
					}
					switch (param) {
					case EyeSocket.SocketErrCode.ErrConn:
					case EyeSocket.SocketErrCode.ErrRead:
						setText(R.string.IDS_ConSerFail);
						postInvalidate();
						break;
					case EyeSocket.SocketErrCode.ErrWrite:
						setText(R.string.IDS_ConSerFail);
						break;
					case EyeSourceTransNet.ErrCheckFail:
						Log.e("验证", "失败");
						setText(R.string.IDS_CHECK_FAIL);
						break;
					}
				}
			}
			break;
		case ErrOldVersion:	
			Log.i("OldVersion", "new connect");
			// Reconnects the same ident with the raised version.
			Version = 2;
			SourceIdent oldIdent = mIdent;
			stopSource();
			requestSource(oldIdent, streamMode, dataType, true);
			break;
		case ChangeChanenlSucc:
			Log.e("updata","channel");
			onChangeChannelSucc();
			break;
		}
	}
	
	/**
	 * Refreshes the status text and asks the activity to update both the group and the recording
	 * display.
	 */
	private void onChangeChannelSucc() {
		if(activity!=null)
		{
		    setTextRun();
			Message msg = activity.getVideoHandler().obtainMessage(updataGroup,videoId, 0);
			msg.sendToTarget();
			Message msg1=activity.getVideoHandler().obtainMessage(updataRecord, videoId, 0);
			msg1.sendToTarget();
		}
	}

	@Override
	public void onGetStreamInfo(EyeProtocolParser.StreamDataFormat info) {
		// Stream info marks a working connection, so the retry budget goes back to 3, and the size
		// and rate are kept for the next saveVideoBegin.
		MaxConnRetry = 3;
		mStreamWidth = info.width;
		mStreamHeight = info.height;
		mStreamFrameRate = info.framerate;
		Log.e("mStreamWidth",mStreamWidth+"");
	    Log.e("mStreamHeight",mStreamHeight+"");
	    Log.e("mStreamFrameRate",mStreamFrameRate+"");
		if (iaAudio) {
			setAudio(true);
			iaAudio = false;
		}
	}

	private long mLogTime = 0;

	/**
	 * The tag carries the milliseconds since the previous log call.
	 */
	public void log(String msg) {
		long now = SystemClock.elapsedRealtime();
		Log.v("EyeVideoView " + String.valueOf(now - mLogTime), msg);
		mLogTime = now;
	}

	@Override
	public void onUpdataMsg(EyeSourceTrans.TransState state) {
		Log.e("upda","msg");
		setTextRun();
	}

}
