/*
 * Shares one transport per source among many listeners. requestSource looks up a TransWrap by
 * ident. If it finds one, it adds the listener; otherwise it builds a transport through
 * EyeSourceTrans.createSourceTrans with this manager as its callback, registers the wrap and calls
 * request(). Transport events come back through the four ident-tagged callbacks, which find the
 * wrap by ident and pass each event to its listeners. removeSource closes the transport and drops
 * the wrap once the last listener leaves. The control and query methods find the wrap by ident and
 * forward to the network transport.
 */
package cyderen.com;

import com.video.h264.EyeProtocolParser;

import java.util.Vector;

public class EyeSourceMgr 
	implements EyeSourceTrans.EyeSourceTransCallBack
{
	//single mode
	private static EyeSourceMgr mInstance = null;
	
	//Private member
	private Vector<TransWrap>  mTransSet = null;
	
	/**
	 * Creates the single shared manager on first use. If construction throws, the exception is
	 * swallowed and null is returned, so the next call tries again.
	 */
	public static EyeSourceMgr getInstance()
	{	
		if (mInstance != null)
			return mInstance;
		
		try
		{
			mInstance = new EyeSourceMgr();
		}
		catch (Exception e) 
		{
		
		}
		
		return mInstance;
	}
	
	private EyeSourceMgr()
	{
		mTransSet = new Vector<EyeSourceMgr.TransWrap>();
	}
	
	/**
	 * Scans the set in order and returns the first wrap whose transport ident matches by
	 * SourceIdent.isSameIdent, or null when none matches or the set is empty.
	 */
	private TransWrap searchWrap(SourceIdent ident)
	{
		TransWrap result = null;
	
		int count = mTransSet.size();
		
		for (int i = 0; i < count; i++)
		{
			TransWrap cur = mTransSet.get(i);
			SourceIdent curIdent = cur.getIdent();
			if (curIdent.isSameIdent(ident))
			{
				result = cur;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Keeps at most one wrap per ident: a wrap whose ident matches an existing wrap is silently
	 * dropped.
	 */
	private void addWrap(TransWrap wrap)
	{
		TransWrap exist = searchWrap(wrap.getIdent());
		if (exist != null)
			return;
		
		mTransSet.add(wrap);
	}
	
	/**
	 * Vector.remove(Object) compares with equals, which TransWrap does not override, so only this
	 * exact wrap object is removed.
	 */
	private void removeWrap(TransWrap wrap)
	{
		mTransSet.remove(wrap);
	}
	
	/*externel interface*/
	public interface EyeSourceCallBack
	{
		public void onUpdateData(EyeFrameData frame);
		public void onUpdateState(EyeSourceTrans.TransState state, int errCode);
		public void onUpdataMsg(EyeSourceTrans.TransState state);
		public void onGetStreamInfo(EyeProtocolParser.StreamDataFormat stream_format);
	}
	/* req Source */
	public boolean requestSource(SourceIdent ident, 
			EyeSourceCallBack listener, 
			int streamMode, 
			int dataType, 
			int version)
	{		
		// Returns false without changing the set when either argument is null.
		if (ident == null)
			return false;
		
		if (listener == null)
			return false;
		
		// An existing transport for the ident is reused, so streamMode, dataType and version only
		// take effect when a new transport is created here.
		TransWrap wrap = searchWrap(ident);
		if (wrap != null)
		{
			wrap.addListener(listener);
		}
		else
		{
			EyeSourceTrans trans = EyeSourceTrans
				.createSourceTrans(ident, this, streamMode, 
					dataType, version);
			// createSourceTrans yields null for non-network idents or when the transport
			// constructor throws.
			if (trans == null)
				return false;
			
			
			TransWrap newWrap = null;
			try
			{
				newWrap = new TransWrap(trans);
			}
			catch (Exception e) 
			{
				return false;
			}
		
			// The listener and the wrap are registered before request(), so any callback the
			// transport raises from request() can already find the wrap through searchWrap.
			newWrap.addListener(listener);
			addWrap(newWrap);
			trans.request();
		}
		
		return true;
	}

	public void removeSource(SourceIdent ident, 
		EyeSourceCallBack listener)
	{
		if (ident == null)
			return;
		
		if (listener == null)
			return;
		
		// Removing from an unknown ident is a no-op, and removing a listener that is not
		// registered leaves the count unchanged.
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return;
		
		wrap.removeListener(listener);
		int count  = wrap.listenerCount();
		// Example: with two listeners on one ident, the first removal leaves a count of 1 and the
		// stream keeps running; the second removal closes the transport and drops the wrap.
		if (count == 0)
		{
			EyeSourceTrans trans = wrap.getSourceTrans();
			trans.close();
			removeWrap(wrap);
		}
	}
	
	/**
	 * Returns the transport only when this listener is registered on it, matched by reference;
	 * otherwise returns null.
	 */
	public EyeSourceTrans searchSource(SourceIdent ident, 
			EyeSourceCallBack listener)
	{
		EyeSourceTrans result = null;
		
		//search trans
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return result;
		
		//search listener
		boolean existListener = wrap.searchListener(listener);
		if (existListener)
		 result = wrap.getSourceTrans();
		
		return result;
	}
	
	/**
	 * True when some wrap holds a transport for this ident, whichever listeners it has.
	 */
	public boolean searchSource(SourceIdent ident)
	{
		//search trans
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return false;
		
		return true;
	}
	
	/**
	 * A switch is allowed only when this listener is registered and is the sole listener, since
	 * every listener of the shared transport would receive the switched stream.
	 */
	public boolean canChanSwitch(SourceIdent ident, 
		EyeSourceCallBack listener)
	{
		boolean result = false;
		
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return result;
		
		//search listener
		boolean existListener = wrap.searchListener(listener);
		if (!existListener)
			return result;
		
		int count = wrap.listenerCount();
		if (count <= 1)
			result = true;
		
		return result;
	}
	
	public void requestChanSwitch(SourceIdent ident, 
		EyeSourceCallBack listener, byte dstChanIndex)
	{
		// Only registration and network type are checked here, so callers use canChanSwitch first
		// when other listeners must not be affected.
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return;
		
		//search listener
		boolean existListener = wrap.searchListener(listener);
		if (!existListener)
			return;
		
		EyeSourceTrans trans = wrap.getSourceTrans();
		boolean isNet = trans.isNet();
		if (!isNet)
			return;
		
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		transNet.chanSwitch(dstChanIndex);
	}
	
	/*
	 * control remote extra function
	 */
	public void remoteControl(SourceIdent ident, 
			EyeSourceCallBack listener, EyeRemoteCommand cmd)
	{
		// Same guards as the channel switch: the command is dropped unless the listener is
		// registered and the transport is network-based.
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return;
		
		//search listener
		boolean existListener = wrap.searchListener(listener);
		if (!existListener)
			return;
		
		EyeSourceTrans trans = wrap.getSourceTrans();
		boolean isNet = trans.isNet();
		if (!isNet)
			return;
		
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		transNet.remoteControl(cmd);
	}
	
	/*
	 * audio sample : talk
	 */
	public boolean getAudio(SourceIdent ident, 
			EyeSourceCallBack listener)
	{
		// The listener argument is not consulted; the ident alone selects the transport, and false
		// is returned when none exists.
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return false;
		
		EyeSourceTrans trans = wrap.getSourceTrans();
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		return transNet.getAudio();
	}
	
	public void setAudio(SourceIdent ident, 
			EyeSourceCallBack listener, boolean on)
	{
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return;
		
		EyeSourceTrans trans = wrap.getSourceTrans();
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		transNet.setAudio(on);	
	}
	
	public boolean getTalk(SourceIdent ident, 
			EyeSourceCallBack listener)
	{
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return false;
		
		EyeSourceTrans trans = wrap.getSourceTrans();
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		return transNet.getTalk();
	}
	
	public int getVideoFPS(SourceIdent ident, 
			EyeSourceCallBack listener)
	{
		// Returns 0 when no transport exists for the ident; the width, height and bit getters
		// below follow the same rule.
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return 0;

		EyeSourceTrans trans = wrap.getSourceTrans();
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		return transNet.getVideoFPS();
	}
	
	public int getVideoWidth(SourceIdent ident, 
			EyeSourceCallBack listener)
	{
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return 0;

		EyeSourceTrans trans = wrap.getSourceTrans();
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		return transNet.getVideoWidth();
	}
	
	public int getVideoHeight(SourceIdent ident, 
			EyeSourceCallBack listener)
	{
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return 0;

		EyeSourceTrans trans = wrap.getSourceTrans();
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		return transNet.getVideoHeight();
	}
	
	public int getVideoBit(SourceIdent ident, 
			EyeSourceCallBack listener)
	{
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return 0;

		EyeSourceTrans trans = wrap.getSourceTrans();
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		return transNet.getVideoBit();
	}
		
	public void setTalk(SourceIdent ident, 
			EyeSourceCallBack listener, boolean on)
	{
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return;
		
		EyeSourceTrans trans = wrap.getSourceTrans();
		EyeSourceTransNet transNet = (EyeSourceTransNet)trans;
		transNet.setTalk(on);
	}
	
	/* implement call back*/
	public void onUpdateData(SourceIdent ident, EyeFrameData data)
	{
		// Events for an ident that has no wrap, for example after removeSource dropped it, are
		// discarded.
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return;
		
		wrap.onUpdateData(data);
	}
	
	public void onUpdateState(SourceIdent ident, EyeSourceTrans.TransState state, int errCode)
	{
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return;

		wrap.onUpdateState(state, errCode);
	}
	
	public void onUpdataMsg(SourceIdent ident, EyeSourceTrans.TransState state)
	{
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return;

		wrap.onUpdataMsg(state);
	}
	
	public void onGetStreamInfo(SourceIdent ident, EyeProtocolParser.StreamDataFormat stream)
	{
		TransWrap wrap = searchWrap(ident);
		if (wrap == null)
			return;

		wrap.onGetStreamInfo(stream);
	}
	

	/**
	 * Pairs one transport with its listeners. The list holds each listener at most once, compared
	 * by reference.
	 */
	private class TransWrap
	{
		private EyeSourceTrans  mTrans = null;
		private Vector<EyeSourceCallBack> mListeners = null;
		
		public TransWrap(EyeSourceTrans trans)
		{
			mTrans = trans;
			mListeners = new Vector<EyeSourceCallBack>();
		}
		
		public EyeSourceTrans getSourceTrans()
		{
			return mTrans;
		}
		
		public SourceIdent getIdent()
		{
			// Null when the wrap has no transport.
			return (mTrans == null) ? null : mTrans.getIdent();
		}
		
		public void addListener(EyeSourceCallBack listener)
		{
			boolean exist = searchListener(listener);
			if (exist)
				return;
			
			mListeners.add(listener);
		}
		
		public void removeListener(EyeSourceCallBack listener)
		{
			boolean exist = searchListener(listener);
			if (!exist)
				return;
			
			mListeners.remove(listener);
		}
		
		public int  listenerCount()
		{
			return mListeners.size();
		}
		
		/**
		 * Uses reference comparison, not equals, so two equal but distinct listener objects count
		 * as different listeners.
		 */
		public boolean searchListener(EyeSourceCallBack listener)
		{
			boolean result = false;
			
			int count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				EyeSourceCallBack cur = mListeners.get(i);
				if (cur == listener)
				{
					result = true;
					break;
				}
			}
			
			return result;
		}
		
		public void onUpdateData(EyeFrameData data)
		{
			// Delivers to the listeners in the order they were registered, and the other three
			// relays below do the same.
			int count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.onUpdateData(data);
			}
		}

		
		public void onUpdateState(EyeSourceTrans.TransState state, int err)
		{
			int count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.onUpdateState(state, err);
			}
		}
		
		
		public void onUpdataMsg(EyeSourceTrans.TransState state)
		{
			int count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.onUpdataMsg(state);
			}
		}
		
		public void onGetStreamInfo(EyeProtocolParser.StreamDataFormat streamInfo)
		{
			int count = mListeners.size();
			for (int i = 0; i < count; i++)
			{
				EyeSourceCallBack listener = mListeners.get(i);
				listener.onGetStreamInfo(streamInfo);
			}
		}
	}
}
