/*
 * Hosts up to nine EyeVideoView tiles and the control panels around them. The user picks a focused
 * tile, switches between one, four and nine tiles, drives pan, tilt and zoom, takes snapshots,
 * records, and toggles audio or two-way talk on that tile. init must run once after inflation: it
 * builds the touch handlers, binds buttons and tiles by id, focuses tile 0 and applies the layout
 * set by GlobalUtil.viewNumber. Tiles report state by posting to viewHandler with their video id
 * in arg1, and only the focused tile's messages repaint the shared buttons. FoceId,
 * mFocusVideoView and the per-tile arrays share one index, the tile's position in mVideoViewSet.
 */
package cyderen.com;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;
import com.video.h264.SqlHelper;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

/**
 * Implements RecordDialogCallBack so a record dialog can report which of its buttons was pressed;
 * see onRecordDialogButtonClick.
 */
public class EyePadView extends RelativeLayout implements RecordDialog.RecordDialogCallBack {	
	/**
	 * 视频小窗体数量
	 */
	public static final int EyeVideoViewTotal = 9;
		
	private Button btn_group_move ,audioButton,stopOneButton,closeVideoButton,closeVideoButtons
			,one2FourButton,nextChannelButton,stopAllButtons,nextGrouprButton,toNineButton
					,toFourButton,btn_group_1,btn_group_2,btn_group_3,btn_group_4,btn_capture2
					,btn_full2,btn_settings2s,luxiangButton,ycPtzButton,addButton,addButtons,btn_capture2s
						,btn_down,btn_up,btn_left,btn_right,btn_focus_add,btn_focus_sub,btn_zoom_add
							,btn_zoom_sub,btn_jujiao_add,btn_jujiao_sub,qh_btn,ZL_btns,Voise_btn,talkButton,helpButton
								,viewNumChangeButton;
	private LinearLayout ptzback;
	// 功能按键所在的层
	private RelativeLayout ptzLayout,switchLayout,ZLLayout,voiseLayout;	
	private TextView msgText,mText;
	private LinearLayout settLayout,settLayouts;
	/**
	 * 视频小窗体集合
	 */
	private EyeVideoView[] mVideoViewSet = null;
	/**
	 * 当前上聚焦在的视频小窗体
	 */
	private EyeVideoView mFocusVideoView = null;
	/**
	 * 记录对话框，包括告警和本地录像
	 */
	private RecordDialog mRecordDialog = null;
	/**
	 * 每个窗口的录像状态标识
	 */
	private TextView[] luxiangImage = new TextView[EyeVideoViewTotal];
	/**
	 * 记录每个窗口是否开启过通话
	 */
	private boolean[] isTalk = new boolean[EyeVideoViewTotal];	
	/**
	 * 记录每个窗口是否开启过音频
	 */
	private boolean[] isAudio = new boolean[EyeVideoViewTotal];
	/**
	 * 窗体周围边框
	 */
	private RelativeLayout[] bodyLayout = new RelativeLayout[EyeVideoViewTotal];
	/**
	 * 9分屏时被隐藏的层 
	 */
	private LinearLayout[] hLayout = new LinearLayout[3];
	
	/**
	 * Current layout; changeViewMode is the only place that assigns it, and each of its branches
	 * keeps bodyLayout and hLayout visibility in step with it.
	 */
	private ViewMode mViewMode = ViewMode.ViewNine;
	/**
	 * Layout that restoreViewMode returns to. Any change made with backup false sets it equal to
	 * the new mode, so after viewNumChangeButton selects single view, toggleViewMode stays in
	 * single view.
	 */
	private ViewMode mViewModeBackup = ViewMode.ViewNine;
	/**
	 * Built in a field initializer with the no-argument constructor, so it is bound to the looper
	 * of the thread that constructs the view. Every case dereferences mFocusVideoView and the
	 * buttons, so messages must only arrive after init.
	 */
	private Handler viewHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			int what = msg.what;
			int videoID = msg.arg1;						
			// Messages from any tile other than the focused one are dropped, so background tiles
			// never repaint the shared buttons; the new focused tile's state is re-read through
			// socketFoce when focus moves.
			if ( videoID != mFocusVideoView.getVideoID() ) {
				return;
			}			
			// Non-null idents are cast to SourceIdentNet in the cases below to read the channel
			// index.
			SourceIdent m_Ident = mFocusVideoView.getIndet();			
			switch (what) {			
			case socketcon:				
				closeVideoButton.setBackgroundResource(R.drawable.play);
				closeVideoButtons.setBackgroundResource(R.drawable.play);
				if (m_Ident != null) {
					byte channelId = ((SourceIdentNet) m_Ident).getChanIndex();					
					// Four channels per group: channel 6 gives group 1, and ChannelFoce(6)
					// highlights the third group button because 6 % 4 = 2.
					setGroup(channelId/4);	
					ChannelFoce(channelId);
				}
				break;
			case socketSucc:			
				closeVideoButton.setBackgroundResource(R.drawable.play);
				closeVideoButtons.setBackgroundResource(R.drawable.play);
				if(m_Ident!=null){
					byte channelId = ((SourceIdentNet) m_Ident).getChanIndex();					
					setGroup(channelId/4);
					ChannelFoce(channelId);
					// Unlike socketcon, also queues updataGroup so the group labels and highlight
					// are refreshed for this tile.
					Message message = viewHandler.obtainMessage(updataGroup, videoID, 0);
					message.sendToTarget();			
				}	
				break;
			case socketErr:
				closeVideoButton.setBackgroundResource(R.drawable.btn_close_video);
				closeVideoButtons.setBackgroundResource(R.drawable.btn_close_video);
				// A failed connection turns audio off; setAudio(false) applies even when the tile
				// is not running.
				setAudio(false);
				break;
			case updataMsgText:				
				msgText.setText( mFocusVideoView.getMsgString() );				
				break;
			case updataGroup:
				// A running tile without an ident shows group 0 labels with no highlight; a
				// stopped tile keeps its own group's labels but also loses the highlight.
				if ( mFocusVideoView.isRunning() ) {
					if ( m_Ident == null ) {
						setChannelButton( -1, 0 );						
					} else {						
						byte channel = ((SourceIdentNet) m_Ident).getChanIndex();
						setChannelButton( channel, mFocusVideoView.getGroup() );			
					}
				} else {
					setChannelButton( -1, mFocusVideoView.getGroup() );					
				}				
				break;
			case updataRecord:
				// Ends recording on the focused tile if one is in progress; the indicator at
				// FoceId is hidden in both branches.
				if ( mFocusVideoView.isSavingVideo() ) {
					mFocusVideoView.saveVideoEnd();
					luxiangImage[FoceId].setVisibility(View.GONE);
					Log.e("EyePadView", "close Recod");
				}else{
					luxiangImage[FoceId].setVisibility(View.GONE);
				}
				break;
			case socketFoce:
				// Sent by setFocusVideoView: repaints the buttons for the new focused tile and
				// restores the talk or audio state saved for its index, with talk taking
				// precedence over audio.
				if (mFocusVideoView.isRunning()) {					
					if (m_Ident != null) {
						byte channelId = ((SourceIdentNet) m_Ident).getChanIndex();						
						setGroup(channelId/4);
						ChannelFoce(channelId);
					} else {
						setGroup( 0 );	
					}
					
					closeVideoButton.setBackgroundResource(R.drawable.play);
					closeVideoButtons.setBackgroundResource(R.drawable.play);
					
					// buttons set
					if ( isTalk[FoceId] ) {
						setTalk(true);						
					} else if ( isAudio[FoceId] ) {
						setAudio(true);
					} else {
						audioButton.setBackgroundResource(R.drawable.audioclose);
						talkButton.setBackgroundResource(R.drawable.connect_talk);
					}					
				} else {
					closeVideoButton.setBackgroundResource(R.drawable.btn_close_video);
					closeVideoButtons.setBackgroundResource(R.drawable.btn_close_video);
					
					if (m_Ident != null) {
						byte channelId = ((SourceIdentNet) m_Ident).getChanIndex();						
						setGroup(channelId/4);
						// For a stopped tile the labels follow its last channel's group, but
						// ChannelFoce(-1) clears all four highlights, since -1 % 4 is -1 in Java
						// and matches no case.
						ChannelFoce(-1);
					}
					
					audioButton.setBackgroundResource(R.drawable.audioclose);
					talkButton.setBackgroundResource(R.drawable.connect_talk);
				}
				// Queued rather than run inline, so the message text and channel buttons update on
				// a later loop turn with the same video id, which passes the focus check only if
				// focus has not moved again.
				Message message = viewHandler.obtainMessage(updataMsgText, videoID, 0);
				message.sendToTarget();
				message =viewHandler.obtainMessage(updataGroup, videoID, 0);
				message.sendToTarget();				
				break;
			case stopSocket:
				// Posted by stopSourceFocus and stopaSource; resets the play and audio buttons and
				// clears the channel highlight.
				setAudio(false);
				closeVideoButton.setBackgroundResource(R.drawable.btn_close_video);
				closeVideoButtons.setBackgroundResource(R.drawable.btn_close_video);
				ChannelFoce(-1);
				break;
		
			default:
				break;
			}
		}		
	};
	
	/**
	 * 用于上下文交换，负责处理关于EyePadView外部界面的交互
	 */
	private EyePadViewCallback mListener = null;
	
	/**
	 * 处理EyeVideoView的触摸事件，切换聚焦和进入全屏
	 */
	private ViewTouchHandler mViewTouchHandler = null;
	
	/**
	 * 处理EyePadView其他控件的触摸事件
	 */
	private UITouchHandler mUITouchHandler = null;	
	
	/**
	 * 视频显示BODY区域宽度
	 */
	private int mScreenWidth = 0;
	/**
	 * 视频显示BODY区域高度
	 */
	private int mScreenHeight = 0;
	//设备参数配置
	SourceIdent m_Ident = null;
	
	/**
	 * 视频窗体消息类型
	 */
	final int socketcon=0;//正在链接
	final int socketSucc=1;//链接成功
	final int socketErr=2;//链接失败
	final int socketFoce=3;//切换顺利
	final int updataMsgText=4;//更新消息
	final int updataGroup=5;//更新组按钮
	final int updataRecord=6;//更新录像
	final int stopSocket=7;//停止链接
	/**
	 * Label tables for the four group buttons: entry g holds the 1-based numbers of channels 4g to
	 * 4g+3, so group 2 shows 9, 10, 11, 12. Each has eight entries, so only groups 0 to 7 can be
	 * labelled.
	 */
	String [] group_1_5_9_13;
	String [] group_2_6_10_14;
	String [] group_3_7_11_15;
	String [] group_4_8_12_16;
	/**
	 * Same four buttons as btn_group_1 to btn_group_4 in order, so index i is the channel at
	 * offset i inside a group.
	 */
	private Button [] groupButton;
	/**
	 * Set true only when viewNumChangeButton cycles into single view; a tap on the focused tile
	 * then does not leave single view, and opens settings only if that tile is stopped.
	 */
	private boolean oneView ;

	/**
	 * Inflation constructor; every view field stays null until init is called.
	 */
	public EyePadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Exposes viewHandler; a message posted to it must carry the sender's video id in arg1, as
	 * assigned by setVideoID in initLayout, or the focus check drops it.
	 */
	public Handler getVideoHandler() {
		return viewHandler;
	}

	/**
	 * 横竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		// Portrait shows the message and address text, the bottom bar and the PTZ panel; landscape
		// hides them. Any other orientation value changes nothing.
		System.out.println("屏幕切换");
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.w("", "portrait");
			msgText.setVisibility(VISIBLE);
			mText.setVisibility(VISIBLE);
			settLayout.setVisibility(VISIBLE);
			ptzback.setVisibility(VISIBLE);
			ptzLayout.setVisibility(VISIBLE);
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.w("", "landscape");
			msgText.setVisibility(GONE);
			mText.setVisibility(GONE);
			settLayout.setVisibility(View.GONE);
			ptzback.setVisibility(GONE);
			ptzLayout.setVisibility(GONE);
		}
	}


	
	/**
	 * PadView初始化
	 * @param listener
	 */
	public void init(EyePadViewCallback listener){
		// The handlers must exist before initButton and initLayout, which attach them as
		// listeners.
		mListener = listener;
		// 初始化各个事件处理对象
		mUITouchHandler = new UITouchHandler();//按键处理
		mViewTouchHandler = new ViewTouchHandler();//小屏幕处理
		
		// Created empty here and filled by id in initLayout; setFocusVideoView reads its length.
		mVideoViewSet = new EyeVideoView[ EyeVideoViewTotal ];
		
		//每组四个通道按钮对应的显示编号
		group_1_5_9_13 = new String []{"1","5","9","13","17","21","25","29"};
		group_2_6_10_14 = new String []{"2","6","10","14","18","22","26","30"};
		group_3_7_11_15 = new String []{"3","7","11","15","19","23","27","31"};
		group_4_8_12_16 = new String []{"4","8","12","16","20","24","28","32"};
				
		// initButton must come before initLayout, whose focus on tile 0 queues a socketFoce that
		// repaints buttons bound here; setButtonFoce below needs the panels bound by initLayout.
		initButton();
		initLayout();
		//首次显示云台控制层
		setButtonFoce(1);
		// Same orientation rule as onConfigurationChanged, applied once for the orientation at
		// start-up.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.w("", "portrait");
			msgText.setVisibility(VISIBLE);
			mText.setVisibility(VISIBLE);
			settLayout.setVisibility(VISIBLE);
			ptzback.setVisibility(VISIBLE);
			ptzLayout.setVisibility(VISIBLE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.w("", "landscape");
			msgText.setVisibility(GONE);
			mText.setVisibility(GONE);
			settLayout.setVisibility(View.GONE);
			ptzback.setVisibility(GONE);
			ptzLayout.setVisibility(GONE);
		}
		
		getScreenSize();		
		getInfo();
		
		// A GlobalUtil.viewNumber other than 1, 4 or 9 skips changeViewMode, leaving the default
		// nine-tile mode and the visibility as inflated.
		if ( GlobalUtil.viewNumber == 1 ) {
			changeViewMode(ViewMode.ViewSingle, false);
		} else if ( GlobalUtil.viewNumber == 4 ) {
			changeViewMode(ViewMode.ViewFour, false);
		} else if ( GlobalUtil.viewNumber == 9 ) {
			changeViewMode(ViewMode.ViewNine, false);
		}
	}  	
	
	/**
	 * 切换视频显示模式
	 * @param mode	           模式状态
	 */
	private void changeViewMode(ViewMode mode,boolean backup) {
		
		// With backup true the mode being left is remembered for restoreViewMode; with false the
		// new mode also becomes the backup. Example: from four tiles, toggleViewMode enters single
		// with backup four, and the next toggle restores four.
		if ( backup ){
			mViewModeBackup = mViewMode;
		} else {
			mViewModeBackup = mode;
		}
		mViewMode = mode;
		
		// Single view keeps only the focused tile's frame visible; all three rows stay visible so
		// that frame can sit in any row.
		if ( mode == ViewMode.ViewSingle ) {
			for (int i = 0; i < mVideoViewSet.length; i++) {
				if ( mVideoViewSet[i] == mFocusVideoView ){
					bodyLayout[i].setVisibility(View.VISIBLE);
				} else {
					bodyLayout[i].setVisibility(View.GONE);
				}
			}
			hLayout[0].setVisibility(View.VISIBLE);
			hLayout[1].setVisibility(View.VISIBLE);
			hLayout[2].setVisibility(View.VISIBLE);
		} else if ( mode == ViewMode.ViewFour ) {
			// Four view: frames 4 to 8 hidden and 0 to 3 shown, with the third row hidden so only
			// the first two rows remain.
			for (int i = 0; i < 5; i++) {
				bodyLayout[i + 4].setVisibility(View.GONE);
			}
			for (int i = 0; i < 4; i++) {
				bodyLayout[i].setVisibility(View.VISIBLE);
			}
			hLayout[0].setVisibility(View.VISIBLE);
			hLayout[1].setVisibility(View.VISIBLE);
			hLayout[2].setVisibility(View.GONE);
		} else if ( mode == ViewMode.ViewNine ) {
			for (int i = 0; i < 9; i++) {
				bodyLayout[i].setVisibility(View.VISIBLE);
			}
			hLayout[0].setVisibility(View.VISIBLE);
			hLayout[1].setVisibility(View.VISIBLE);
			hLayout[2].setVisibility(View.VISIBLE);
		}
		// The layout-cycle icon is only updated when that feature is on; initButton hides its
		// panel otherwise.
		if(GlobalUtil.isViewNumChange){
			if(mViewMode==ViewMode.ViewSingle){
				viewNumChangeButton.setBackgroundResource(R.drawable.linear_one_view);			
			}else if(mViewMode==ViewMode.ViewFour){
				viewNumChangeButton.setBackgroundResource(R.drawable.linear_four_view);			
			}else if(mViewMode==ViewMode.ViewNine){
				viewNumChangeButton.setBackgroundResource(R.drawable.linear_nine_view);			
			}
		}
	}
	
	/**
	 * 按键事件已处理，转发EyePadView外部界面处理
	 * @param buttonId          按键ID，ButtonId常量而定
	 */
	private void postOnButtonClick(int buttonId) {
		// With no listener set, events that need an outer screen are dropped.
		if ( mListener != null ) {
			mListener.onPadViewButtonClick(buttonId);
		}
	}
	
	/**
	 * 切换回备份的视频布局模式
	 */
	private void restoreViewMode() {		
		changeViewMode( mViewModeBackup, false);
	}
	/**
	 * 当前布局是否为单画面模式
	 * @return
	 */
	private boolean isViewModeSingle() {
		return ( mViewMode == ViewMode.ViewSingle );
	}
	
	/**
	 * 当前有效的视频窗体数量
	 * @return
	 */
	public int getViewModeNumber() {
		// Tiles the current layout shows: 1, 4 or 9. requestSourceAll and viewCount cap their tile
		// counts with this value.
		int num = 0;
		switch (mViewMode) {
		case ViewSingle:
			num = 1;
			break;
		case ViewFour:
			num = 4;
			break;
		case ViewNine: 
			num = 9;
			break;
		default:
			break;
		}
		return num;
	}
	
	/**
	 * 切换视频显示模式
	 */
	private void toggleViewMode() {
		// Enters single view remembering the current layout, or leaves it by restoring the
		// remembered one.
		boolean isSingle = isViewModeSingle();
		if ( !isSingle ) {
			changeViewMode(ViewMode.ViewSingle, true);
		} else {
			restoreViewMode();
		}
	}	
	/**
	 * Moves between four and nine tiles, and from single view to four; it never enters single
	 * view.
	 */
	private void switchViewMode() {
		boolean isSingle = (mViewMode == ViewMode.ViewSingle)?true:false;
		if ( isSingle ) {
			changeViewMode(ViewMode.ViewFour, false);
		} else if (mViewMode == ViewMode.ViewNine) {
			changeViewMode(ViewMode.ViewFour, false);
		} else if(mViewMode == ViewMode.ViewFour){
			changeViewMode(ViewMode.ViewNine, false);
		}
	}
	
	/**
	 * 当前视频窗体获取通道个数
	 * @return
	 */
	private int getChannelCount() {		
		return mFocusVideoView.getChannelCount();
	}
	/**
	 * 当前视频窗体是否已打开音频
	 * @return              
	 */
	private boolean getAudio() {
		return mFocusVideoView.getAudio();
	}	
	/**
	 * 设置是否打开当前视频窗体的音频
	 * @param audio              
	 */
	private void setAudio(boolean audio) {
		// Switching audio off always applies; switching on needs a running tile with a decoded
		// frame (non-null bitmap), otherwise neither the tile nor the icon changes.
		if ( !audio || ( mFocusVideoView.isRunning() && mFocusVideoView.getBitmap()!=null ) ) {
			mFocusVideoView.setAudio(audio);			
			audioButton.setBackgroundResource( audio?R.drawable.audioopen:R.drawable.audioclose );				
		}
	}
	
	private boolean getTalk() {
		return mFocusVideoView.getTalk();
	}
	/**
	 * 两路通话
	 * @param talk    
	 */
	private void setTalk(boolean talk) {
		// Talk on also gives the audio button the voice icon; talk off resets only the talk
		// button, leaving the audio icon as it was.
		mFocusVideoView.setTalk(talk);
		if ( talk ) {
			audioButton.setBackgroundResource(R.drawable.btn_voise);
			talkButton.setBackgroundResource(R.drawable.two_way_talk_h);
		} else {
			talkButton.setBackgroundResource(R.drawable.connect_talk);
		}				
	}
	/**
	 * 云台控制，电机动起来
	 * @param cmd
	 */
	private void remoteControlStart(EyeRemoteCommand cmd) {
		// PTZ commands go out only while the focused tile runs and has a frame; touchControlStop
		// and remoteControlStop use the same guard, so stops are skipped too before the first
		// frame.
		if ( mFocusVideoView.isRunning() && mFocusVideoView.getBitmap()!=null ) {	
		mFocusVideoView.remoteControlStart(cmd);
		}
	}
	/**
	 * 触控停止
	 */		
		private void touchControlStop() {
			if ( mFocusVideoView.isRunning() && mFocusVideoView.getBitmap()!=null ) {	
				mFocusVideoView.touchControlStop();
			}
		}
		/**
		 * 设置标签跑动，停止云台
		 */
		private void setTextRun(){	
			// Called on every single-view finger release without the running and frame guard the
			// stop calls have.
			mFocusVideoView.setTextRun();
		}
		/**
		 * 云台控制，电机停止
		 */
		private void remoteControlStop() {
			if ( mFocusVideoView.isRunning() && mFocusVideoView.getBitmap()!=null ) {	
			mFocusVideoView.remoteControlStop();
			}
		}
	/**
	 * 切换聚焦窗体视频源
	 * @param ident               视频源
	 */
	public void requestSourceFocus(SourceIdent ident) {
		// Audio is switched off before the source changes, and the record name is stored at the
		// focused index of GlobalUtil.recordName, which updataSource later compares against.
		setAudio(false);
		mFocusVideoView.requestSource(ident, OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_MIXED_DATA, true);
		GlobalUtil.recordName[getFoce()]=ident.getRecordName();
	}
	/**
	 * Same request for tile id without touching audio or focus; run is passed through to
	 * requestSource. id must be 0 to 8.
	 */
	public void requestSourceFocus(SourceIdent ident,int id,boolean run) {
		mVideoViewSet[id].requestSource(ident, OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_MIXED_DATA, run);
		GlobalUtil.recordName[id]=ident.getRecordName();
	}
	/**
	 * 切换所有视频窗体视频源
	 * @param ident               视频源
	 */
	public void requestSourceAll( SourceIdent ident ) {				
		// stopSourceAll only ends recordings and resets the audio icon; each requestSource below
		// replaces a tile's source.
		stopSourceAll();
		int viewNum = getViewModeNumber();
		if ( viewNum <= 0 ) {
			return ;
		}
		boolean isNet = ident.isNet();		
		// A non-network source goes only to the focused tile.
		if ( !isNet ) {			
			mFocusVideoView.requestSource(ident, OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_MIXED_DATA, true);
		} else {		
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			// Reloads the stored devices, then looks the device up by record name; if none is
			// found no tile is changed.
			deviceMgr.loadStoreAll();						
			EyeDeviceInfo info = deviceMgr.getDeviceInfo( ident.getRecordName() );
			if ( info != null ) {
				int chanTotal = info.getChanTotal();	
				int viewCount = mVideoViewSet.length;					
				// Tile count is the smaller of the layout count and nine, then the device's
				// channel total when that is positive and smaller. Example: four view with a
				// 2-channel device gives tiles 0 and 1 on channels 0 and 1, record ids 1 and 2; a
				// 16-channel device in nine view gives 9; a total of 0 keeps the layout count.
				viewCount = viewNum < viewCount ? viewNum : viewCount;
				viewCount = chanTotal > 0 && chanTotal < viewCount ? chanTotal : viewCount;
				
				for (int i = 0; i < viewCount; i++) {					
					EyeVideoView view = mVideoViewSet[i];
					// Channel i goes to tile i; a null ident ends the loop and leaves the
					// remaining tiles untouched.
					SourceIdentNet m_ident = SourceIdent.createSourceIdent((SourceIdentNet)ident, (byte) i);											
					if ( m_ident == null ) {
						break;
					}					
					m_ident.setRecordName( ident.getRecordName() );
					m_ident.setRecordId( i+1 );					
					view.requestSource(m_ident, OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_MIXED_DATA, true);
					GlobalUtil.recordName[i]=ident.getRecordName();
				}				
			}
		}
	}
	
	/**
	 * 计算出正好的数量
	 * @return
	 */
	public int viewCount(SourceIdent ident){
		// Same count as requestSourceAll, except that a non-network source, an unknown device or a
		// channel total of 0 or less gives 0. Example: nine view with a 6-channel device gives 6.
		int viewNum = getViewModeNumber();
		int viewCount = 0;
		if ( viewNum <= 0 ) {
			return viewCount;
		}
		boolean isNet = ident.isNet();		
		if ( !isNet ) {			
			viewCount = 0;
		} else {		
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			deviceMgr.loadStoreAll();						
			EyeDeviceInfo info = deviceMgr.getDeviceInfo( ident.getRecordName() );
			if ( info != null ) {
				int chanTotal = info.getChanTotal();	
				viewCount = mVideoViewSet.length;					
				viewCount = viewNum < viewCount ? viewNum : viewCount;
				viewCount = chanTotal > 0 ? ( chanTotal < viewCount ? chanTotal : viewCount ) : 0;
			}
		}
		return viewCount;
	}
	
	/**
	 * 停止聚焦窗体视频源
	 */
	public void stopSourceFocus() {
		// Recording is ended before the source stops; stopSocket then resets the buttons when the
		// handler runs, provided this tile is still focused.
		if ( mFocusVideoView.isSavingVideo() ) {
			mFocusVideoView.saveVideoEnd();
			luxiangImage[FoceId].setVisibility(View.GONE);
		}
		mFocusVideoView.stopSource();
		Message message = viewHandler.obtainMessage(stopSocket,mFocusVideoView.getVideoID(), 0 );
		message.sendToTarget();
	}
	/**
	 * Same stop for tile id, which must be 0 to 8; its stopSocket message changes buttons only if
	 * tile id is the focused one when handled.
	 */
	public void stopaSource(int id) {
		if ( mVideoViewSet[id].isSavingVideo() ) {
			mVideoViewSet[id].saveVideoEnd();
			luxiangImage[id].setVisibility(View.GONE);
		}
		mVideoViewSet[id].stopSource();
		Message message = viewHandler.obtainMessage(stopSocket,mVideoViewSet[id].getVideoID(), 0 );
		message.sendToTarget();
	}
	/**
	 * 结束所有视频窗体的录像
	 */
	public void stopSourceAll() {
	
		// Covers all nine tiles whatever the layout.
		int count = mVideoViewSet.length;
		for (int i = 0; i < count; i++) {
			if ( mVideoViewSet[i].isSavingVideo() ) {
				mVideoViewSet[i].saveVideoEnd();
				luxiangImage[i].setVisibility(View.GONE);
			}		
		}
		// Only the icon is reset here; no tile's audio setting is changed.
		audioButton.setBackgroundResource(R.drawable.audioclose);
	}
	
	/**
	 * 宽体切换通道组
	 * @param channel             期望通道组的首个id
	 * @param inGroup             区域内切换标志
	 */
	public void requestChanSwitchFocus(byte channel, boolean inGroup) {
		Log.i("to channel", channel+"");
		mFocusVideoView.requestChanSwitch( channel, 
										   inGroup, 
										   OWSP_StreamType.OWSP_STREAM_MAIN, 
										   OWSP_StreamDataType.OWSP_MIXED_DATA );
	}		
	/**
	 * 切换下一通道
	 */
	public void nextGroup() {
		// Each tile moves to its next channel index in array order, stopping at the first tile
		// with no ident, so later tiles are skipped even if they have one.
		int viewTotal = mVideoViewSet.length;
		for (int i = 0; i < viewTotal; i++) {	
			SourceIdent m_Ident = mVideoViewSet[i].getIndet();
			if (m_Ident == null) {
				break;
			}
			byte channel = ((SourceIdentNet) m_Ident).getChanIndex();
			// byte arithmetic: channel 127 wraps to -128.
			channel++;
			mVideoViewSet[i].requestChanSwitch( channel, 
											    false, 
											    OWSP_StreamType.OWSP_STREAM_MAIN, 
											    OWSP_StreamDataType.OWSP_MIXED_DATA );
		}
	}
	
	/**
	 * 设置实际聚焦的视频窗体
	 * @param view
	 */
	private void setFocusVideoView(EyeVideoView view) {
		// The outgoing tile's audio and talk flags are saved at its index, which FoceId still
		// holds here, and then switched off; socketFoce later restores the flags saved for the
		// incoming tile.
		if ( mFocusVideoView != null ) {
			isAudio[FoceId] = getAudio();
			isTalk[FoceId] = getTalk();
			if ( getAudio() ) {
				setAudio(false);
			} 
			if ( getTalk() ) {
				setTalk(false);
			}
		}		
		mFocusVideoView = view;
		int viewTotal = mVideoViewSet.length;
		// FoceId changes only if view is found in the array; the focus frame is not drawn when
		// GlobalUtil.viewNumber is 1, though other frames are still reset.
		for (int i = 0; i < viewTotal; i++) {
			if ( mFocusVideoView == mVideoViewSet[i]) {
				FoceId = i;
				if(GlobalUtil.viewNumber!=1){
					bodyLayout[i].setBackgroundResource(R.drawable.fourview_1);
				}
			} else {
				bodyLayout[i].setBackgroundResource(R.drawable.fourview_0);				
			}
		}		
		//聚焦窗口必定有效，但可能还未正常播放
		if ( mFocusVideoView != null ) {
			// Handled on a later loop turn, after this method returns.
			Message message = viewHandler.obtainMessage( socketFoce, mFocusVideoView.getVideoID(), 0 );
			message.sendToTarget();			
		}
	}
	/**
	 * 本地服务是否有效，也即是否有一个视频窗体正常运行
	 * @return
	 */
	public boolean isRunning() {
		// True if any tile, across all nine whatever the layout, is running; null slots are
		// skipped.
		int viewTotal = mVideoViewSet.length;
		for (int i = 0; i < viewTotal; i++ ) {
			EyeVideoView view = mVideoViewSet[i];
			if ( view == null ) {
				continue;
			}
			if ( view.isRunning() ) {
				return true;
			}			
		}
		return false;
	}
	/***
	 * 截图进行判断sd卡状态
	 */
	private boolean detectSDCard() {
		boolean isExit = true;
		// Returns false and shows a toast unless external storage is MEDIA_MOUNTED, so a read-only
		// mount also counts as missing.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			isExit = false;
			Toast.makeText(getContext(), R.string.nosdcard, Toast.LENGTH_SHORT).show();
		}
		return isExit;
	}	
	/***
	 * 获取手机的分辨率
	 */
	public void getScreenSize() {
		 // 得到屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();  
        WindowManager wndMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  
        Display display = wndMgr.getDefaultDisplay();  
        display.getMetrics(dm);  
        // Pixel sizes are multiplied by density: a 720x1280 display at density 2.0 gives 1440 and
        // 2561, the height adding 1 before truncation.
        float density = dm.density;
        mScreenWidth = (int) (dm.widthPixels * density);  
        mScreenHeight = (int) (dm.heightPixels * density+1);
        Log.e("", "screenWidth is:" + mScreenWidth + "screenHeight" + mScreenHeight);
	}
	
	/**
	 * 各个按钮的Touch处理
	 */
	private void initButton(){
		// Each control is found by id and given the shared UITouchHandler; every id used here must
		// exist in the inflated layout, since each result is dereferenced straight away.
		msgText = (TextView)findViewById(R.id.help_msg);
		btn_group_move = (Button)findViewById(R.id.nextButton);//下一切换
		btn_group_move.setOnTouchListener(mUITouchHandler);
		closeVideoButton = (Button)findViewById(R.id.closevideo);//关闭视频
		closeVideoButton.setOnTouchListener(mUITouchHandler);
		closeVideoButtons = (Button)findViewById(R.id.Close_Video);//关闭视频
		closeVideoButtons.setOnTouchListener(mUITouchHandler);
		one2FourButton = (Button)findViewById(R.id.Picture_switching);//图片切换		
		one2FourButton.setOnTouchListener(mUITouchHandler);
		nextChannelButton = (Button)findViewById(R.id.Switching_channel);//通道切换
		nextChannelButton.setOnTouchListener(mUITouchHandler);
		nextGrouprButton = (Button)findViewById(R.id.Packet_switching);//分组切换
		nextGrouprButton.setOnTouchListener(mUITouchHandler);
		audioButton = (Button)findViewById(R.id.btn_linear_audio);//音频按钮
		audioButton.setOnTouchListener(mUITouchHandler);
		talkButton = (Button)findViewById(R.id.two_way_intercom);//双向对讲按钮
		talkButton.setOnTouchListener(mUITouchHandler);
		helpButton = (Button)findViewById(R.id.btn_linear_help);//帮助
		// Help uses a click listener rather than the touch listener and is handled in
		// UITouchHandler.onClick.
		helpButton.setOnClickListener(mUITouchHandler);		
		btn_group_1 = (Button)findViewById(R.id.btn_number_1);//区域按钮1
		btn_group_1.setOnTouchListener(mUITouchHandler);
		
		btn_group_2 = (Button)findViewById(R.id.btn_number_2);//区域按钮2
		btn_group_2.setOnTouchListener(mUITouchHandler);		
		btn_group_3 = (Button)findViewById(R.id.btn_number_3);//区域按钮3
		btn_group_3.setOnTouchListener(mUITouchHandler);
		
		btn_group_4 = (Button)findViewById(R.id.btn_number_4);//区域按钮4
		btn_group_4.setOnTouchListener(mUITouchHandler);
		
		groupButton = new Button[]{btn_group_1,btn_group_2,btn_group_3,btn_group_4};
		
		btn_capture2 = (Button)findViewById(R.id.btn_linear_capture2);//截屏
		btn_capture2.setOnTouchListener(mUITouchHandler);		
		mText = (TextView)findViewById(R.id.ip_text);
		
		btn_full2 = (Button)findViewById(R.id.btn_linear_full2);//全屏
		btn_full2.setOnTouchListener(mUITouchHandler);
		
		luxiangButton = (Button)findViewById(R.id.record_button);//录像
		luxiangButton.setOnTouchListener(mUITouchHandler);
		
		// btn_settings2s and addButton are bound to the same id, so both refer to one view;
		// upAction tests btn_settings2s first, so a release there opens settings and the config
		// branch is reached through addButtons.
		btn_settings2s = (Button)findViewById(R.id.btn_linear_add);//设置
		btn_settings2s.setOnTouchListener(mUITouchHandler);

		addButton = (Button)findViewById(R.id.btn_linear_add);//设置
		addButton.setOnTouchListener(mUITouchHandler);
		
		addButtons = (Button)findViewById(R.id.btn_linear_adds);//设置
		addButtons.setOnTouchListener(mUITouchHandler);
		
		btn_up = (Button)findViewById(R.id.btn_control_up);//-上
		btn_up.setOnTouchListener(mUITouchHandler);
		btn_down = (Button)findViewById(R.id.btn_control_down);//-下
		btn_down.setOnTouchListener(mUITouchHandler);
		btn_left = (Button)findViewById(R.id.btn_control_left);//-左
		btn_left.setOnTouchListener(mUITouchHandler);
		btn_right= (Button)findViewById(R.id.btn_control_right);//-右
		btn_right.setOnTouchListener(mUITouchHandler);
		btn_zoom_add = (Button)findViewById(R.id.btn_control_zoomadd);
		btn_zoom_add.setOnTouchListener(mUITouchHandler);
		btn_zoom_sub = (Button)findViewById(R.id.btn_control_zoom);
		btn_zoom_sub.setOnTouchListener(mUITouchHandler);		
		btn_focus_add = (Button)findViewById(R.id.btn_control_focusadd);//聚焦+
		btn_focus_add.setOnTouchListener(mUITouchHandler);
		btn_focus_sub = (Button)findViewById(R.id.btn_control_focus);//聚焦-
		btn_focus_sub.setOnTouchListener(mUITouchHandler);
		btn_jujiao_add= (Button)findViewById(R.id.btn_control_jujiaoadd);//光圈+
		btn_jujiao_add.setOnTouchListener(mUITouchHandler);
		btn_jujiao_sub = (Button)findViewById(R.id.btn_control_jujiao);//光圈-
		btn_jujiao_sub.setOnTouchListener(mUITouchHandler);	
		
		ZL_btns = (Button)findViewById(R.id.ZL_btns);//转接
		ZL_btns.setOnTouchListener(mUITouchHandler);
		qh_btn= (Button)findViewById(R.id.qh_btn);//切换
		qh_btn.setOnTouchListener(mUITouchHandler);
		Voise_btn= (Button)findViewById(R.id.Voise_btn);//切换
		Voise_btn.setOnTouchListener(mUITouchHandler);
		ycPtzButton= (Button)findViewById(R.id.ycPtz_btn);//云台
		ycPtzButton.setOnTouchListener(mUITouchHandler);
		
		viewNumChangeButton=(Button)findViewById(R.id.btn_viewnum_change);
		viewNumChangeButton.setOnTouchListener(mUITouchHandler);
		
		// GlobalUtil flags hide whole panels: audio, recording, the panel with id back3 when one
		// tile is configured, the channel-group controls, and the layout-cycle button.
		if(!GlobalUtil.isAudio){				
			RelativeLayout audioLayout = (RelativeLayout)findViewById(R.id.back5);
			audioLayout.setVisibility(View.GONE);
		}
		
		if(!GlobalUtil.isRecord){				
			RelativeLayout audioLayout = (RelativeLayout)findViewById(R.id.back4);
			audioLayout.setVisibility(View.GONE);
		}
		
		if( GlobalUtil.viewNumber==1 ){			
			RelativeLayout audioLayout = (RelativeLayout)findViewById(R.id.back3);
			audioLayout.setVisibility(View.GONE);
		}
		if(!GlobalUtil.isHasChannelCount){				
			RelativeLayout nextGroupLayout = (RelativeLayout)findViewById(R.id.back6);
			nextGroupLayout.setVisibility(View.GONE);
			btn_group_1.setVisibility(GONE);
			btn_group_2.setVisibility(GONE);
			btn_group_3.setVisibility(GONE);
			btn_group_4.setVisibility(GONE);
		}
		
		if(!GlobalUtil.isViewNumChange){				
			RelativeLayout viewChangeLayout = (RelativeLayout)findViewById(R.id.viewnum_change_layout);
			viewChangeLayout.setVisibility(View.GONE);
		}
	}
		
	/**
	 * 初始布局
	 */
	private void initLayout(){		
		
		// Of the four control panels only ptzLayout starts visible; setButtonFoce(1) in init
		// applies the same state again.
		ptzLayout=(RelativeLayout)findViewById(R.id.midle);
		ptzLayout.setOnClickListener(mUITouchHandler);
		ptzLayout.setBackgroundResource(R.drawable.backgrounds);
		
		ZLLayout=(RelativeLayout)findViewById(R.id.ZLLayout);
		ZLLayout.setVisibility(GONE);
		
		switchLayout=(RelativeLayout)findViewById(R.id.Switching);
		switchLayout.setOnClickListener(mUITouchHandler);
		switchLayout.setVisibility(View.GONE);
		
		voiseLayout=(RelativeLayout)findViewById(R.id.voiseLayout);
		voiseLayout.setOnClickListener(mUITouchHandler);
		voiseLayout.setVisibility(View.GONE);
		
		ptzback = (LinearLayout)findViewById(R.id.midlepp);
		settLayout=(LinearLayout)findViewById(R.id.bottom);
		settLayouts=(LinearLayout)findViewById(R.id.bottoms);
		
		// The order here defines the index shared by FoceId, luxiangImage, bodyLayout, isAudio and
		// isTalk.
		mVideoViewSet[0] = (EyeVideoView)findViewById(R.id.p2p_suf1);
		mVideoViewSet[1] = (EyeVideoView)findViewById(R.id.p2p_suf2);
		mVideoViewSet[2] = (EyeVideoView)findViewById(R.id.p2p_suf3);
		mVideoViewSet[3] = (EyeVideoView)findViewById(R.id.p2p_suf4);
		mVideoViewSet[4] = (EyeVideoView)findViewById(R.id.p2p_suf5);
		mVideoViewSet[5] = (EyeVideoView)findViewById(R.id.p2p_suf6);
		mVideoViewSet[6] = (EyeVideoView)findViewById(R.id.p2p_suf7);
		mVideoViewSet[7] = (EyeVideoView)findViewById(R.id.p2p_suf8);
		mVideoViewSet[8] = (EyeVideoView)findViewById(R.id.p2p_suf9);
		// Only the first GlobalUtil.viewNumber tiles are given video ids here.
		for(int i = 0;i<GlobalUtil.viewNumber;i++){
			mVideoViewSet[i].setVideoID(i);
		}
		luxiangImage[0] = (TextView) findViewById(R.id.Luxiangyi);
		luxiangImage[1] = (TextView) findViewById(R.id.Luxianger);
		luxiangImage[2] = (TextView) findViewById(R.id.Luxiangsan);
		luxiangImage[3] = (TextView) findViewById(R.id.Luxiangsi);
		luxiangImage[4] = (TextView) findViewById(R.id.Luxiangwu);
		luxiangImage[5] = (TextView) findViewById(R.id.Luxiangliu);
		luxiangImage[6] = (TextView) findViewById(R.id.Luxiangqi);
		luxiangImage[7] = (TextView) findViewById(R.id.Luxiangba);
		luxiangImage[8] = (TextView) findViewById(R.id.Luxiangjiu);
		
		bodyLayout[0] = (RelativeLayout)findViewById(R.id.blog_myinfo_llAttention1);
		bodyLayout[1] = (RelativeLayout)findViewById(R.id.blog_myinfo_llAttention2);
		bodyLayout[2] = (RelativeLayout)findViewById(R.id.blog_myinfo_llAttention3);
		bodyLayout[3] = (RelativeLayout)findViewById(R.id.blog_myinfo_llAttention4);
		bodyLayout[4] = (RelativeLayout)findViewById(R.id.blog_myinfo_llAttention5);
		bodyLayout[5] = (RelativeLayout)findViewById(R.id.blog_myinfo_llAttention6);
		bodyLayout[6] = (RelativeLayout)findViewById(R.id.blog_myinfo_llAttention7);
		bodyLayout[7] = (RelativeLayout)findViewById(R.id.blog_myinfo_llAttention8);
		bodyLayout[8] = (RelativeLayout)findViewById(R.id.blog_myinfo_llAttention9);
		
		hLayout[0] = (LinearLayout)findViewById(R.id.hlayout1);
		hLayout[1] = (LinearLayout)findViewById(R.id.hlayout2);
		hLayout[2] = (LinearLayout)findViewById(R.id.hlayout3);
			
		// All nine tiles get the touch handler and this pad, hidden ones included.
		for (int i = 0; i < EyeVideoViewTotal; i++) {						
			mVideoViewSet[i].setOnTouchListener(mViewTouchHandler);
			mVideoViewSet[i].setContext(this);
		}
		//初始聚焦视频窗体为第一个
		setFocusVideoView( mVideoViewSet[0] );				
	}
	/**
	 * Asks the outer screen to open manual settings.
	 */
	private void Settings() {
		postOnButtonClick(ButtonId.ButtonSetting);						
	}
	private void postChanPlay( String record, int channel ) {
		Log.i("current:", record);
		if ( mListener != null ) {
			mListener.onChanPlay(record, channel);
		}
	}	
	/**
	 * The dialog is cancelled first; button 16 opens settings, 17 passes the chosen record and
	 * channel to onChanPlay, and any other id only closes it.
	 */
	@Override
	public void onRecordDialogButtonClick(int buttonId) {		
		// 关闭对话框
		mRecordDialog.cancel();
		if ( buttonId == 16 ) {
			Settings();
		} else if ( buttonId == 17 ) {
			String record = mRecordDialog.getChoosedRecord();
			int channel = mRecordDialog.getChoosedChannel();
			postChanPlay(record, channel);
		}
	}
	
	
	public void setInfo(){
	
	}
	public void getInfo(){
		
	}
	/*
	 * 设置每一个按键的焦点
	 */
	public void setButtonFoce(int id){
		// Hides all four panels, then shows one: 1 PTZ, 2 voice, 3 ZL, 4 switch; any other id
		// leaves all hidden.
		allNoFoce();
		if(id==1){
			ptzLayout.setVisibility(View.VISIBLE);  
			ptzLayout.setBackgroundResource(R.drawable.backgrounds);
		}else if(id==2){
			voiseLayout.setVisibility(View.VISIBLE);
			voiseLayout.setBackgroundResource(R.drawable.backgrounds);
		}else if(id==3){
			ZLLayout.setVisibility(View.VISIBLE);
			ZLLayout.setBackgroundResource(R.drawable.backgrounds);
		}else if(id==4){
			switchLayout.setVisibility(View.VISIBLE);
			switchLayout.setBackgroundResource(R.drawable.backgrounds);
		}
	}	
	/*
	 * 所有键盘为无焦点
	 * 
	 */
	public void allNoFoce(){
		ptzLayout.setVisibility(GONE);  
		voiseLayout.setVisibility(GONE);
		switchLayout.setVisibility(GONE);
		ZLLayout.setVisibility(GONE);
	}
	/**
	 * Index of the focused tile in mVideoViewSet.
	 */
	public int getFoce(){
		return FoceId;
	}
	/**
	 * Starts at 0 to match initLayout focusing tile 0.
	 */
	private int FoceId=0;
	/*
	 * 设置那个通道键盘焦点的变换
	 */
	public void ChannelFoce(int id) {
		// Resets all four, then highlights the button for id % 4; -1 clears them all, since -1 % 4
		// is -1 in Java.
		btn_group_1.setBackgroundResource(R.drawable.bkchannel_normal);
		btn_group_2.setBackgroundResource(R.drawable.bkchannel_normal);
		btn_group_3.setBackgroundResource(R.drawable.bkchannel_normal);
		btn_group_4.setBackgroundResource(R.drawable.bkchannel_normal);		
		switch (id%4) {
		case 0:
			btn_group_1.setBackgroundResource(R.drawable.bkchannel_selected);
			break;
		case 1:
			btn_group_2.setBackgroundResource(R.drawable.bkchannel_selected);
			break;
		case 2:
			btn_group_3.setBackgroundResource(R.drawable.bkchannel_selected);
			break;
		case 3:
			btn_group_4.setBackgroundResource(R.drawable.bkchannel_selected);
			break;
		}
	}
	/**
	 * 切换窗口组
	 * @param group             窗口组ID
	 */
	public void setGroup(int group){
		// The group is stored on the focused tile; getGroup reads it back for the labels and the
		// group buttons.
		mFocusVideoView.setGroup(group);
	}
	
	public void groupMove(){
		mFocusVideoView.groupMove();
	}
	
	/**
	 * group indexes the label tables, so it must be 0 to 7. Example: group 1 with channel 6 labels
	 * the buttons 5, 6, 7, 8 and highlights the third, since 6 == 1 * 4 + 2.
	 */
	public void setChannelButton( int channel, int group ) {
		btn_group_1.setText(group_1_5_9_13[group]);
		btn_group_2.setText(group_2_6_10_14[group]);
		btn_group_3.setText(group_3_7_11_15[group]);
		btn_group_4.setText(group_4_8_12_16[group]);	

		// -1 表示无效通道
		if ( channel == -1 ) {
			for (int i = 0; i < 4; i++) {
				groupButton[i].setBackgroundResource(R.drawable.bkchannel_normal);	
			}
			return ;
		}
		for (int i = 0; i < 4; i++) {
			if ( channel == group * 4 + i) {
				groupButton[i].setBackgroundResource(R.drawable.bkchannel_selected);
			} else {
				groupButton[i].setBackgroundResource(R.drawable.bkchannel_normal);
			}
		}
	}
	
	/**
	 * 获取一个视频窗口实例
	 * @return 视频窗体
	 */
	public EyeVideoView getAVideoView(int id) {
		// id must be 0 to 8.
		return  mVideoViewSet[id];
	}
	
	/**
	 * One flag per configured tile count (GlobalUtil.viewNumber), not per current layout.
	 */
	public boolean[] allViewRun(){
		boolean[] isRun = new boolean[GlobalUtil.viewNumber];
		for (int i =0;i<isRun.length;i++){
			if(mVideoViewSet[i].isRunning()){
				isRun[i]=true;
			}
		}
		return isRun;
	}
	public void updataSource(int id,SourceIdent m_Ident){
		// Acts only when the tile has an ident whose record name differs from the one stored for
		// that tile in GlobalUtil.recordName; otherwise nothing happens.
		if(mVideoViewSet[id].getIndet()!=null&&(!mVideoViewSet[id].getIndet().getRecordName().equals(GlobalUtil.recordName[id]))){
		SourceIdent Ident = mVideoViewSet[id].getIndet();
		if ( Ident != null ) {
			// A network ident takes over the tile's current channel, so the tile stays on the same
			// channel under the new record.
			byte channel = ((SourceIdentNet) Ident).getChanIndex();				
			if ( m_Ident.isNet() ) {
				((SourceIdentNet) m_Ident).setChanIndex(channel);
			}
			mVideoViewSet[id].setIndet(m_Ident);
			// A running tile is stopped and restarted on the new ident; a stopped tile just keeps
			// it for the next play.
			if(mVideoViewSet[id].isRunning()){
				stopaSource(id);
				// Set again after stopaSource, right before the restart request.
				mVideoViewSet[id].setIndet(m_Ident);
				mVideoViewSet[id].requestSource( mVideoViewSet[id].getIndet(), OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_MIXED_DATA, true) ;
			}
		    }
		}
	}
	public SourceIdent[] getIndent(){
		// Entries are null for tiles that have no source.
		SourceIdent[] ident = new SourceIdent[GlobalUtil.viewNumber];
		for(int i =0;i<ident.length;i++){
			ident[i]=mVideoViewSet[i].getIndet();
		}
		return ident;
	}
	/**
	 * 按键响应处理类
	 *
	 */
	private class UITouchHandler implements OnClickListener,OnTouchListener{
		/**
		 * Click target for help and the three panels; only help acts.
		 */
		public void onClick(View v) {
			if(v==ptzback){
				System.out.println("空图层");
			}else if(v==helpButton){
				postOnButtonClick(ButtonId.ButtonHelp);
			}
		}
		/**
		 * Returns false so the button's own touch handling still runs; down starts actions and up
		 * finishes most of them.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downAction(v);
				break;
			case MotionEvent.ACTION_UP:
				upAction(v);
				break;
			default:
				break;
			}
			return false;
		}
		
		/**
		 * PTZ buttons only pick a command here; it is sent at the end, and the remoteControlStop
		 * at the end of upAction stops it on release.
		 */
		private void downAction(View v){		
			EyeRemoteCommand cmd = EyeRemoteCommand.Unknown;
			if (v == btn_group_1) {
				// Group button i switches the focused tile to channel group * 4 + i only if that
				// channel exists: group 1 with the third button asks for channel 6, which needs a
				// channel count of at least 7.
				if (mFocusVideoView.getGroup() * 4 + 0 < getChannelCount() ) {
					requestChanSwitchFocus((byte) (mFocusVideoView.getGroup() * 4 + 0), true);
				}
			} else if(v == btn_group_2) {
				if (mFocusVideoView.getGroup() * 4 + 1 < getChannelCount() ) {
					requestChanSwitchFocus((byte) (mFocusVideoView.getGroup() * 4 + 1), true);
				}
			} else if(v == btn_group_3) {
				if (mFocusVideoView.getGroup() * 4 + 2 < getChannelCount() ) {
					requestChanSwitchFocus((byte) (mFocusVideoView.getGroup() * 4 + 2), true);
				}
			} else if(v == btn_group_4) {
				if (mFocusVideoView.getGroup() * 4 + 3 < getChannelCount() ) {
					requestChanSwitchFocus((byte) (mFocusVideoView.getGroup() * 4 + 3), true);
				}
			} else if ( v == btn_up ) {
				Log.w("", "上");
				cmd = EyeRemoteCommand.DirectUp;
			} else if ( v == btn_down ) {
				Log.w("", "下");
				cmd = EyeRemoteCommand.DirectDown;
			} else if ( v == btn_left ) {
				Log.w("", "左");
				cmd = EyeRemoteCommand.DirectLeft;				
			} else if ( v == btn_right ) {
				Log.w("", "右");
				cmd = EyeRemoteCommand.DirectRight;				
			} else if ( v == btn_jujiao_add ) {
				Log.i("", "光圈放大");
				cmd = EyeRemoteCommand.ApertureInc;
			} else if ( v == btn_jujiao_sub ) {
				Log.i("", "光圈缩小");
				cmd = EyeRemoteCommand.ApertureDec;
			} else if ( v == btn_focus_add ) {
				Log.i("", "聚焦+");
				cmd = EyeRemoteCommand.FocusInc;
			} else if ( v == btn_focus_sub ) {
				Log.i("", "聚焦-");
				cmd = EyeRemoteCommand.FocusDec;
			} else if ( v == btn_zoom_add ) {
				Log.i("", "放大");
				cmd = EyeRemoteCommand.ZoomIn;
			} else if ( v == btn_zoom_sub ) {
				Log.i("", "缩小");
				cmd = EyeRemoteCommand.ZoomOut;
			} else if ( v == btn_full2) {				
				// The full-screen button toggles single view on press rather than on release.
				toggleViewMode();			
				}else if ( v == btn_capture2) {				
						// A snapshot needs mounted storage; without it the toast from detectSDCard
						// is the only effect.
						boolean exist = detectSDCard();
						if (exist) {
							mFocusVideoView.saveImage();
						} else {
							return ;
						}
				}else if ( v == btn_capture2) {							
					boolean exist = detectSDCard();
					if (exist) {
						mFocusVideoView.saveImage();
					} else {
						return;
					}
				}
			// Also requires a decoded frame; remoteControlStart checks that again together with
			// isRunning.
			if ( cmd != EyeRemoteCommand.Unknown && mFocusVideoView.getBitmap()!=null ) {
				remoteControlStart(cmd);
			}
		}
		
		/**
		 * Most buttons act on release. Every path that reaches the end calls remoteControlStop,
		 * and the early returns skip it.
		 */
		private void upAction(View v){
			if ( v == btn_capture2 || v == btn_capture2s) {
			
			} else if ( v == luxiangButton ) {				
				Log.i("videoButton", "Touch");
				boolean exist = detectSDCard();
				if (exist) {
					// Recording toggles only on a running tile with a frame, and its indicator
					// follows the focused index.
					if (mFocusVideoView.isRunning() && (mFocusVideoView.getBitmap()!=null) ) {
						try {
							if (!mFocusVideoView.isSavingVideo()) {
								mFocusVideoView.saveVideoBegin();
								luxiangImage[FoceId].setVisibility(View.VISIBLE);
							} else {
								mFocusVideoView.saveVideoEnd();
								luxiangImage[FoceId].setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if ( v == closeVideoButton || v == closeVideoButtons ) {
			        if (mFocusVideoView.isRunning()) {
			        	Log.e("close", "video");
			        	// The ident is saved before stopping and put back after, so the next press
			        	// on the now stopped tile replays the same source through the else branch.
			        	m_Ident = mFocusVideoView.getIndet();			        	
			        	stopSourceFocus();
			        	mFocusVideoView.setIndet(m_Ident);			        
					} else {
						Log.e("rePlay", "video");
						mFocusVideoView.requestSource( mFocusVideoView.getIndet(), OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_MIXED_DATA, true) ;
					}
			} else if ( v == one2FourButton ) {				
				toggleViewMode();	
			} else if (v == viewNumChangeButton) {
					// Cycles single, four, nine, single; oneView marks single view entered this
					// way.
					if(mViewMode==ViewMode.ViewSingle){
						changeViewMode(ViewMode.ViewFour, false);
						oneView = false;
					}else if(mViewMode==ViewMode.ViewFour){
						changeViewMode(ViewMode.ViewNine, false);
						oneView = false;
					}else if(mViewMode==ViewMode.ViewNine){
						changeViewMode(ViewMode.ViewSingle, false);
						oneView = true;
					}
			}else if ( v == nextChannelButton ) {		
				Log.i("next", "channel");						
				SourceIdent m_Ident = mFocusVideoView.getIndet();
				if (m_Ident == null) {
					return ;
				}
				// Moves to the next channel with inGroup false; the byte wraps after 127.
				byte channel = ((SourceIdentNet) m_Ident).getChanIndex();
				channel++;
				requestChanSwitchFocus( channel, false);										
			} else if ( v ==  btn_group_move ) {
				// Group move needs a decoded frame.
				if ( mFocusVideoView.getBitmap() == null) {
					return ;
				}				
				groupMove();
			} else if (v == nextGrouprButton ) {
			} else if ( v == audioButton ) {
				Log.i("audio", "audio");
				// Audio and talk toggles are ignored on a stopped tile.
				if (!mFocusVideoView.isRunning() ) {
					return ;
				}				
				setAudio( !getAudio() );
			} else if ( v == talkButton ) {
				Log.i("talk", "talk");
				if (!mFocusVideoView.isRunning() ) {
					return ;
				}
				setTalk( !getTalk() );				
			} else if ( v == ZL_btns ) {
				// The ZL, voice and switch buttons each hide the other panels, toggle their own
				// and clear its background; the PTZ button only toggles ptzLayout.
				ptzLayout.setVisibility(GONE);
				voiseLayout.setVisibility(GONE);
				switchLayout.setVisibility(GONE);
				int visi = ZLLayout.getVisibility();
				if(visi==View.VISIBLE){
					ZLLayout.setVisibility(GONE);	
				}else{
					ZLLayout.setVisibility(VISIBLE);
					ZLLayout.setBackgroundDrawable(null);
				}
			} else if ( v == btn_settings2s ) {
				Settings();
			} else if ( v == addButton || v == addButtons){
				System.out.println("on click");
				// Opens ConfigActivity with the focused tile's title and channel;
				// FLAG_ACTIVITY_NEW_TASK is needed because it is started from the application
				// context, not an Activity.
				SourceIdent m_Ident = mFocusVideoView.getIndet();
				if (m_Ident == null) {
					return ;
				}
				String title = m_Ident.getTitle();
				int index = ((SourceIdentNet) m_Ident).getChanIndex();
				Intent channelsetting = new Intent(getContext().getApplicationContext(), ConfigActivity.class);
				channelsetting.putExtra("RecordName",title);
				channelsetting.putExtra("ChanIndex",index);
				channelsetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               getContext().getApplicationContext().startActivity(channelsetting); 
			}else if(v==stopOneButton){
				setButtonFoce(2);
			}else if(v ==Voise_btn){
				System.out.println("get there 1");
				ZLLayout.setVisibility(GONE);
				switchLayout.setVisibility(GONE);
				ptzLayout.setVisibility(GONE);
				int visi = voiseLayout.getVisibility();
				if(visi ==View.VISIBLE){
					voiseLayout.setVisibility(GONE);
				}else{
					voiseLayout.setVisibility(VISIBLE);
				}
				voiseLayout.setBackgroundDrawable(null);
			}else if(v ==stopAllButtons){
				System.out.println("get there 2");
				voiseLayout.setVisibility(GONE);
				ptzLayout.setVisibility(GONE);
				ZLLayout.setVisibility(GONE);
				int visi = switchLayout.getVisibility();
				if(visi ==View.VISIBLE){
					switchLayout.setVisibility(GONE);
				}else{
					switchLayout.setVisibility(VISIBLE);
				}
				switchLayout.setBackgroundDrawable(null);
			}else if(v == qh_btn){
				System.out.println("get there 2");
				voiseLayout.setVisibility(GONE);
				ptzLayout.setVisibility(GONE);
				ZLLayout.setVisibility(GONE);
				int visi = switchLayout.getVisibility();
				if(visi ==View.VISIBLE){
					switchLayout.setVisibility(GONE);
				}else{
					switchLayout.setVisibility(VISIBLE);
				}
				switchLayout.setBackgroundDrawable(null);		
			}else if(v==ycPtzButton){
				System.out.println("get there last");
				int visi = ptzLayout.getVisibility();
				if(visi==View.VISIBLE){
					ptzLayout.setVisibility(GONE);
				}else{
					ptzLayout.setVisibility(VISIBLE);
				}
			}
			remoteControlStop();
		}
	}
	
	/**
	 * 触屏事件处理类
	 *
	 */
	private class ViewTouchHandler implements OnTouchListener {		
		/**
		 * Reference point of the current swipe in view pixels, moved forward each time a command
		 * is sent.
		 */
		public int start = 0;
		public int end = 0;
		public int startY = 0;
		public int endY = 0;
		public int pointerCount = 0;		
		/**
		 * m_Line is the finger distance when the last zoom command went out; n_Line is the current
		 * distance.
		 */
		public double m_Line = 0;
		public double n_Line = 0;
		/**
		 * Stays true only for a one-finger touch that has not swiped; a release while it is true
		 * counts as a tap.
		 */
		public boolean back = true;
		/**
		 * Swipe threshold in pixels: 0 until the first command of a gesture, 20 after; add and sub
		 * are the extra margins for repeated zoom in and out.
		 */
		public int m_Long = 0;
		public int sub = 0;
		public int add = 0;
		/**
		 * tip1 marks a pinch and tip2 a swipe in the current gesture; each blocks moves of the
		 * other kind.
		 */
		boolean tip1 = false;
		boolean tip2 = false;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Outside single view a release is a tap: on the focused tile it enters single view
			// when running or opens settings when stopped, and any other tile becomes focused.
			// Returning true keeps move and up events coming.
			boolean isSingle = isViewModeSingle();
			if ( !isSingle ) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.i("down", "down");
					break;
				case MotionEvent.ACTION_UP:
					Log.i("up", "up");					
					if ( v == mFocusVideoView ) {
						if ( mFocusVideoView.isRunning() ) {
							toggleViewMode();	
						} else {
							Settings();
						}
					} else {
						//切换聚焦视频窗体
						setFocusVideoView( (EyeVideoView) v );
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;				
				}
			} else {
				// In single view one finger swipes to pan and tilt, two fingers pinch to zoom.
				pointerCount = event.getPointerCount();
				switch (event.getActionMasked()) {				
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
					// Both flags clear on every finger down, a second finger included; after a
					// pinch, lifting one finger leaves tip1 set, so one-finger moves are ignored
					// until the next touch.
					tip1 = false;//多点
					tip2 = false;//单点
					Log.i("", "按下");
					if( pointerCount == 1 ){
						start = (int) event.getX();
						startY = (int) event.getY();
						System.out.println("start"+start);
						System.out.println("startY"+startY);
						back = true;						
					} else if ( pointerCount > 1 ) {
						// Starting distance between the first two pointers, the baseline for zoom.
						m_Line = Math.sqrt( Math.pow(event.getX(0)-event.getX(1), 2) + Math.pow(event.getY(0)-event.getY(1), 2) );
						back = false;
					}
					// Resets the thresholds so the first swipe step only has to leave the 10-pixel
					// dead zone.
					m_Long = 0;
					sub = 0;
					add = 0;
					break;
				case MotionEvent.ACTION_UP:
					Log.i("", "松开");
					// With GlobalUtil.viewNumber 1 a release only opens settings on a stopped
					// tile; otherwise a tap leaves single view unless oneView is set, or refocuses
					// when another tile was touched.
					if ( GlobalUtil.viewNumber != 1 ) {
						if ( back && (pointerCount == 1) ) {
							back = false;		
							if ( v == mFocusVideoView ) {
								if ( oneView ) {
									if ( !mFocusVideoView.isRunning() ) {
										Settings();
									}
								} else {
									toggleViewMode();	
								}
							} else {
								//切换聚焦视频窗体
								setFocusVideoView( (EyeVideoView) v );
							}
						}
					} else {
						if (!mFocusVideoView.isRunning()) {
							Settings();
						}
					}	
					// Every release ends any motion started by swipes or pinches.
					setTextRun();
		            touchControlStop();					
					break;
				case MotionEvent.ACTION_MOVE:
					Log.i("", "移动中");
					// Moves drive the camera only while the focused tile runs.
					boolean isRunning = mFocusVideoView.isRunning();
					if ( isRunning ) {
						if ( ( pointerCount == 1 ) && !tip1 ) {
							tip2 = true;//单点
							end = (int) event.getX(); 
							endY = (int) event.getY();	
							System.out.println("end"+end);
						    System.out.println("endY"+endY);
							int x = end - start;
							int y = endY - startY;
							System.out.println("x"+x);
							System.out.println("y"+y);
							// Dead zone: under 10 pixels on both axes from the reference point
							// sends nothing and keeps back true, so the release still counts as a
							// tap.
							if((x<10)&&(x>-10)&&(y<10)&&(y>-10)){
								Log.i("", "划屏失败");
							}else{
								back = false;
								Log.i("", "划屏控制云台");
								// Diagonal moves take the larger axis. Example: a first step of 30
								// right and 12 down (m_Long 0) sends DirectRight; m_Long becomes
								// 20 and the reference moves here, so a following 5 right and 25
								// down matches no diagonal branch and sends DirectDown through y
								// >= m_Long.
								if(x>=this.m_Long&&y>=this.m_Long){
								    if(x>=y){
									    remoteControlStart(EyeRemoteCommand.DirectRight);
								    }else{
									    remoteControlStart(EyeRemoteCommand.DirectDown);
								    }
								    this.m_Long=20;
								    this.start=end;
					                this.startY=endY;
								}else if(x<=-this.m_Long&&y<=-this.m_Long){
									 if(x<=y){
										remoteControlStart(EyeRemoteCommand.DirectLeft);
								     }else{
									    remoteControlStart(EyeRemoteCommand.DirectUp);
								     }
								    this.m_Long=20;
								    this.start=end;
									this.startY=endY;
								}else if(x>=this.m_Long&&y<=-this.m_Long){
									 if(x>=-y){
										remoteControlStart(EyeRemoteCommand.DirectRight);
								     }else{
									    remoteControlStart(EyeRemoteCommand.DirectUp);
								     }
								    this.m_Long=20;
								    this.start=end;
									this.startY=endY;
								}else if(x<=-this.m_Long&&y>=this.m_Long){
									 if(-x>y){
										remoteControlStart(EyeRemoteCommand.DirectLeft);
								     }else{
									    remoteControlStart(EyeRemoteCommand.DirectDown);
								     }
								    this.m_Long=20;
								    this.start=end;
									this.startY=endY;
								}else if(x>=this.m_Long){
								    remoteControlStart(EyeRemoteCommand.DirectRight);
								    this.m_Long=20;
								    this.start=end;
					                this.startY=endY;
								}else if(x<=-this.m_Long){
									 remoteControlStart(EyeRemoteCommand.DirectLeft);
									 this.m_Long=20;
									 this.start=end;
					                 this.startY=endY;
								}else if(y>=this.m_Long){
								    remoteControlStart(EyeRemoteCommand.DirectDown);
								    this.m_Long=20;
								    this.start=end;
					                this.startY=endY;
								}else if(y<=-this.m_Long){
									 remoteControlStart(EyeRemoteCommand.DirectUp);
									 this.m_Long=20;
									 this.start=end;
					                 this.startY=endY;
								}
							}
						} else if (( pointerCount > 1) && !tip2){
							//双点
							tip1 = true;
							back = false;
							// ZoomIn fires once the distance passes the baseline plus add, ZoomOut
							// once it drops under the baseline minus sub. Example: baseline 200
							// with add 0; at 205 ZoomIn fires, the baseline becomes 205 and add
							// 10, so another ZoomIn needs over 215, while any drop below 205 sends
							// ZoomOut since sub was reset.
							n_Line = Math.sqrt( Math.pow(event.getX(0)-event.getX(1), 2) + Math.pow(event.getY(0)-event.getY(1), 2) );					
							if ( n_Line > m_Line+this.add ) {
								//放大
								remoteControlStart( EyeRemoteCommand.ZoomIn );
								m_Line = n_Line;
								this.add+= 10;
								this.sub = 0;
							} else if ( n_Line < m_Line-this.sub ) {
								//缩小
								remoteControlStart( EyeRemoteCommand.ZoomOut );
								m_Line = n_Line;
								this.sub+=10;
								this.add = 0;
							}
						}
					}
					break;
				// A cancelled gesture stops motion without the tap handling of a release.
				case MotionEvent.ACTION_CANCEL:
					Log.i("", "取消");
					touchControlStop();
					break;
				default:
					break;
				}
			}
			return true;
		}
	}	
	/**
	 * 视频显示模式：单画面、四画面、九画面三种布局
	 *
	 */
	private enum ViewMode {
		/**
		 * getViewModeNumber maps these to 1, 4 and 9 tiles.
		 */
		ViewSingle,
		ViewFour,
		ViewNine;
	}
	
	/**
	 * 按键ID，用于转发到上层处理
	 *
	 */
	public class ButtonId {
		/**
		 * 弹出“帮助”页面
		 */
		public static final int ButtonHelp = 1;
		/**
		 * 弹出“快速设置”页面
		 */
		public static final int ButtonSetting2 = 2;
		/**
		 * 弹出“人工设置”页面
		 */
		public static final int ButtonSetting = 3;			
	}
	
	/**
	 * EyePadView外部回调
	 *
	 */
	public interface EyePadViewCallback {
		/**
		 * PadView按键事件已处理，转发到上层处理，界面切换
		 * @param buttonId             按键ID，ButtonId常量而定
		 */
		public void onPadViewButtonClick(int buttonId);		
		/**
		 * @return SqlHelper
		 */
		public SqlHelper getSqlHelper();		
		/**
		 * @return SourceIdent . 用于快速设置
		 * 
		 */
		public SourceIdent getSettingIdent( byte channel );	
		/**
		 * 从录像回放进入到预览
		 * 
		 */
		public void onChanPlay( String record, int channel );
	}
}
