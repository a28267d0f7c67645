/*
 * Serves as the base transport for a source. It holds the source ident, a state that starts as
 * TransStateWait, an error code and a single callback. Subclasses report events through the notify
 * methods, which tag each event with the ident before passing it to the callback; EyeSourceMgr is
 * that callback in this program. createSourceTrans builds an EyeSourceTransNet only for network
 * idents. request, close and getBitmap do nothing in this class.
 */
package cyderen.com;

import android.graphics.Bitmap;

import com.video.h264.EyeProtocolParser;

public class EyeSourceTrans 
{
	//for data trans
	private SourceIdent mIdent = null;
	
	
	//for state check
	public static enum TransState
	{
		TransStateErr,
		TransStateWait,
		TransStateUnconn,
		TransStateRun,
		ErrOldVersion,
		ChangeChanenlSucc
	}

	/**
	 * setState and setErrCode only store values; the callback learns of them only when a subclass
	 * calls notifyUpdateState or notifyUpdateMsg.
	 */
	private TransState mState = null;
	private int  mErrCode = 0;
	
	//for notify
	public interface EyeSourceTransCallBack
	{
		public void onUpdateData(SourceIdent ident, EyeFrameData frame);
		public void onUpdateState(SourceIdent ident, TransState state, int errCode);
		public void onUpdataMsg(SourceIdent ident, TransState state);
		public void onGetStreamInfo(SourceIdent ident, EyeProtocolParser.StreamDataFormat stream_format);
	}
	private EyeSourceTransCallBack mListener = null;
	
	
	public boolean isNet()
	{
		// True only for EyeSourceTransNet and its subclasses, and EyeSourceMgr checks this before
		// casting for channel switch and remote control.
		return (this instanceof EyeSourceTransNet);
	}

	/*protected constructor*/
	protected EyeSourceTrans(SourceIdent ident, 
			EyeSourceTransCallBack listener)
	{
		mIdent = ident;
		mListener = listener;
		mState = TransState.TransStateWait;
		mErrCode = 0;
	}
	
	/*public interface*/
	public SourceIdent getIdent()
	{
		return mIdent;
	}
	
	public Bitmap getBitmap()
	{
	
		return null;
	}
	
	/**
	 * Does nothing in this class; EyeSourceMgr calls it once, right after registering a new
	 * transport.
	 */
	public void request()
	{
		return;
	}
	
	public void close()
	{
	
	}
	
	public TransState getState()
	{
		return mState;
	}
	
	public void setState(TransState state)
	{
		mState = state;
	}
	
	public int getErrCode()
	{
		return mErrCode;
	}
	
	public void setErrCode(int errCode)
	{
		mErrCode = errCode;
	}
	
	/*protected interface*/
	protected EyeSourceTransCallBack getListener()
	{
		return mListener;
	}
	
	protected void notifyUpdateData(EyeFrameData data)
	{
		if (mListener != null)
		{
			SourceIdent ident = getIdent();
			mListener.onUpdateData(ident, data);
		}
	}
	
	protected void notifyUpdateState()
	{
		if (mListener != null)
		{
			// Sends the current state together with the stored error code, so both are set before
			// notifying.
			int errCode = getErrCode();
			SourceIdent ident = getIdent();
			mListener.onUpdateState(ident, mState, errCode);
		}
	}
	
	protected void notifyUpdateMsg()
	{
		if (mListener != null)
		{
			SourceIdent ident = getIdent();
			mListener.onUpdataMsg(ident, mState);
		}	
	}
	
	protected void notifyGetStreamInfo(EyeProtocolParser.StreamDataFormat streamInfo)
	{
		if (mListener != null)
		{
			SourceIdent ident = getIdent();
			mListener.onGetStreamInfo(ident, streamInfo);
		}
	}
	
	/*
	 * static create interface
	 */
	public static EyeSourceTrans createSourceTrans(SourceIdent ident, 
			EyeSourceTransCallBack listener, int streamMode, 
			int dataType, int version)
	{
		EyeSourceTrans target = null;
		try
		{
			// Only network idents produce a transport. Any other ident type, or an exception from
			// the constructor, yields null.
			if (ident instanceof SourceIdentNet)
			{
				SourceIdentNet identNet = (SourceIdentNet)ident;
				target = new EyeSourceTransNet(identNet, listener, streamMode,
						dataType, version);
			}
		}
		catch (Exception e)
		{
			return target;
		}

		return target;
	}
}
