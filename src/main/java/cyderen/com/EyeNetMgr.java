/*
 * Runs every socket operation on one background looper thread, so the socket list is only touched
 * by messages handled there. Callers on other threads use the post methods, which wrap their
 * arguments in a message to this thread's handler, and handleMessage sends each message to the
 * matching private method. Each socket is kept in a wrapper together with the caller's handler,
 * which receives MsgOutType results with a MsgOutParam code in arg1. Reading runs as a
 * SocketIterNext message that reposts itself while any socket wants more data. The post methods do
 * nothing until start has created the handler.
 */
package cyderen.com;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import syririo.device.EyeDeviceInfo;
import syririo.util.EyeBuffer;

import java.util.Vector;

public class EyeNetMgr extends HandlerThread implements Handler.Callback
{		
	/**
	 * Created and started lazily by getInstance, and later calls return the same instance.
	 */
	private static EyeNetMgr mInstance = null;
	
	/**
	 * Created in start on this thread's looper and null before that, so every post method is a
	 * silent no-op until then.
	 */
	private Handler mHandler = null;
	/**
	 * Read and changed only from handleMessage and the methods it calls, all on this thread.
	 */
	private Vector<EyeSocketWrap> mSocketArray = null;
	/**
	 * Used both as the socket receive buffer size and as the most bytes taken by one read per
	 * round.
	 */
	static private final int SocketRevBufferSize = 4096;
	
	private EyeNetMgr(String name, int privority)
	{
		super(name, privority);
		mSocketArray = new Vector<EyeSocketWrap>();
	}
	
	/**
	 * If construction or start throws, the exception is dropped and whatever mInstance holds at
	 * that point is returned.
	 */
	public static EyeNetMgr getInstance()
	{
		if (mInstance != null) {
			return mInstance;
		}
		
		try {
			mInstance = new EyeNetMgr("EyeNetMgr", 3);
			mInstance.start();
		} catch(Exception e) {
			
		}
		return mInstance;
	}
	
	public Handler handler()
	{
		return mHandler;
	}
	
	@Override
	public void start()
	{
		// getLooper blocks until the started thread has prepared its looper, so the handler below
		// is bound to a live looper.
		super.start();
		
		if (mHandler == null) {
			mHandler = new Handler(this.getLooper(), this);
		}
	}
	
	//////////////////////////////////////////////////
	//should called under different thread context
	public void postSocketReq(SourceIdentNet ident, EyeDeviceInfo deviceInfo, Handler transHandler, EyeBuffer rawBuffer)
	{
		if (mHandler != null) {
			EyeSocketReqParam param = new EyeSocketReqParam(ident, deviceInfo, transHandler, rawBuffer);
			Message msg = mHandler.obtainMessage(MsgInType.SocketReq, param);
			mHandler.sendMessage(msg);			
		}
	}
	
	public void postSocketWrite(SourceIdentNet ident, byte[] packData, boolean flush)
	{
		if (mHandler != null) {
			EyeSocketWriteParam param = new EyeSocketWriteParam(ident, packData, flush);
			Message msg = mHandler.obtainMessage(MsgInType.SocketWrite, param);
			mHandler.sendMessage(msg);			
		}
	}
	
	public void postSocketUpdate(SourceIdentNet ident, int arg1, int arg2)
	{
		if (mHandler != null) {
			// The ident goes in obj and the new state, a MsgInArg value, in arg1.
			Message msg = mHandler.obtainMessage(MsgInType.SocketUpdate, arg1, arg2, ident);
			mHandler.sendMessage(msg);
		}
	}
	
	public void postSocketClose(SourceIdent ident)
	{
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MsgInType.SocketClose, ident);
			mHandler.sendMessage(msg);
		}
	}
	
	public class MsgInType
	{
		public static final int SocketIterNext = 0x10; //socket network iterator(read network data), internal msg
		public static final int SocketReq = 0x11;
		public static final int SocketWrite = 0x12;
		public static final int SocketUpdate = 0x13;
		public static final int SocketClose = 0x14;
	}
	
	/**
	 * Values for arg1 of a SocketUpdate message; socketUpdate ignores any other value but still
	 * rechecks the read loop.
	 */
	public class MsgInArg
	{
		public static final int SocketStateWait = 0x10;
		public static final int SocketStateRun = 0x11;
	}
	
	/**
	 * Message codes sent to each socket's own handler, separate from the codes this thread
	 * handles.
	 */
	public class MsgOutType
	{	
		public static final int SocketError = 0x100;
		public static final int SocketConnected = 0x101;
	}
	
	public class MsgOutParam
	{
		public static final int ErrorUnknown = 0x100;
		public static final int ErrorConnected = 0x101;
		public static final int ErrorRead = 0x102;
		public static final int ErrorWrite = 0x103;
		public static final int ErrorConnReset = 0x104;
	}

	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MsgInType.SocketIterNext:
			this.socketIterate(); 
			break;
			
		case MsgInType.SocketReq:
			EyeSocketReqParam paramReq = (EyeSocketReqParam)msg.obj;
			socketRequest(paramReq);
			break;
			
		case MsgInType.SocketWrite:
			EyeSocketWriteParam paramWrite = (EyeSocketWriteParam)msg.obj;
			byte[] packData = paramWrite.getPackData();
			// The whole array is written, starting at offset 0.
			socketWrite(paramWrite.getIdent(), packData, 0, packData.length, paramWrite.getFlush());
			break;
			
		case MsgInType.SocketUpdate:
			SourceIdent paramUpdate = (SourceIdent)msg.obj;
			socketUpdate(paramUpdate, msg.arg1, msg.arg2);
			break;
			
		case MsgInType.SocketClose:
			SourceIdent paramClose = (SourceIdent)msg.obj;
			socketClose(paramClose);
			break;

		default:
			break;
		}
		// Returning true marks every message as handled, including unknown codes, which are
		// ignored.
		return true;
	}
	
	private void postSocketIter()
	{
		boolean needLoop = needSocketIterate();
		if (needLoop) {
			// The hasMessages check keeps at most one SocketIterNext in the queue, so calls from
			// update, close and each read round never start parallel read loops; once no socket
			// wants more data, nothing is posted and the loop stops.
			boolean hasMsg = mHandler.hasMessages(MsgInType.SocketIterNext);
			if (!hasMsg) {
				Message socketMsg = mHandler.obtainMessage(MsgInType.SocketIterNext);
				mHandler.sendMessage(socketMsg);
			}
		}
	}
	/**
	 * Linear search returning the first match; socketRequest keeps one entry an ident.
	 */
	private EyeSocketWrap searchSocket(SourceIdent ident)
	{
		int count = mSocketArray.size();
		for (int i = 0; i < count; ++i) {
			EyeSocketWrap wrap = mSocketArray.get(i);
			boolean exist = wrap.isSameIdent(ident);
			if (exist) {
				return wrap;
			}
		}
		return null;
	}
	
	private void socketRequest(EyeSocketReqParam param)
	{
		// Returns with no reply to the caller's handler when the param, its device info or the
		// host is null.
		if (param == null) {
			return;
		}
		SourceIdent ident = param.getIdent();
		EyeDeviceInfo deviceInfo = param.getDeviceInfo();
		if (deviceInfo == null) {
			return;
		}
		Handler transHandler = param.getHandler();
		EyeBuffer rawBuffer = param.rawBuffer();
		String host = deviceInfo.getHost();
		int port = deviceInfo.getPort();
		
		//ensure ready to init a new socket and response
		if (host == null) {
			return;
		}
		// A second request for the same ident replaces the first entry, whose socket is closed.
		socketClose(ident);
		try {
			EyeSocket socket = new EyeSocket(host, port, deviceInfo.getName());
			socket.setReceiveBufferSize(SocketRevBufferSize);
			EyeSocketWrap wrap = new EyeSocketWrap(ident, transHandler, rawBuffer, socket);
			// The entry is added before connecting, so a failed connect still leaves it in the
			// list until a close or a new request for the same ident removes it.
			mSocketArray.add(wrap);
			
			//notify the current status
			Handler handler = wrap.getHandler();
			boolean suc = socket.connect();
			
			// The address is recorded after every connect attempt, whether it succeeded or not,
			// and read by other threads through getNewIp and getNewPort.
			newIp = socket.getNewIp();
			newPort = socket.getNewPort();
			if (suc) {			
				// Connect results go to the caller's own handler, not back to this thread.
				Message socketMsg = handler.obtainMessage(MsgOutType.SocketConnected);
				handler.sendMessage(socketMsg);
			} else {			
				Message socketMsg = handler.obtainMessage(MsgOutType.SocketError, MsgOutParam.ErrorConnected, 0, null);
				handler.sendMessage(socketMsg);
			}		
		} catch(Exception e) {
			
		}	
	}
	
	private void socketUpdate(SourceIdent ident, int arg1, int arg2)
	{
		EyeSocketWrap wrap = searchSocket(ident);
		if (wrap != null) {
			EyeSocket socket = wrap.getSocket();
			switch (arg1) {
			case MsgInArg.SocketStateWait:
				socket.setRunning(false);
				break;
				
			case MsgInArg.SocketStateRun:
				socket.setRunning(true);
				break;
				
			default:
				break;
			}
			
			// The running flag can change whether the socket wants to read, so the read loop is
			// rechecked; socketRequest never posts it, so an update or close is what starts
			// reading.
			postSocketIter();
		} 	
	}
	
	private void socketClose(SourceIdent ident)
	{
		EyeSocketWrap wrap = searchSocket(ident);
		if (wrap != null) {
			// The wrapper is cleared before leaving the list, and the loop is rechecked since the
			// removed socket may have been the only one still reading.
			wrap.clear();
			mSocketArray.remove(wrap);
			postSocketIter();
		}
	}
	
	private void socketWrite(SourceIdent ident, byte[] packData, int dataOffset, int dataLen, boolean flush)
	{
		EyeSocketWrap wrap = searchSocket(ident);
		if (wrap != null) {			
			Handler handler = wrap.getHandler();
			EyeSocket socket = wrap.getSocket();
			// An unknown ident, or a wrapper without socket or handler, makes the write a silent
			// no-op with no error message.
			if (socket != null && handler != null) {
				socketWriteImpl(socket, handler, packData, dataOffset, dataLen, flush);
			}
		}
	}
	
	private void socketIterate()
	{
		int count = mSocketArray.size();
		if (count <= 0) {
			return;
		}
		for (int i = 0; i < count; ++i)  {
			EyeSocketWrap wrap = mSocketArray.get(i);
			socketReadImpl(wrap);
		}		
		// Reposting through the queue, rather than looping here, lets waiting requests, writes and
		// closes run between read rounds.
		postSocketIter();
	}
	
	private boolean needSocketIterate()
	{
		boolean ret = false;
		int count = mSocketArray.size();
		if (count <= 0) {
			return ret;
		}
		for (int i = 0; i < count; ++i)  {
			EyeSocketWrap wrap = mSocketArray.get(i);
			EyeSocket socket = wrap.getSocket();
			if (socket.shouldReadMore()) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Shared across all sockets; volatile, as other threads read them through the getters.
	 */
	private volatile boolean newSend = false;
	private volatile String newIp = null;
	private volatile int newPort;
	
	
	private void socketReadImpl(EyeSocketWrap wrap)
	{
		assert(wrap != null);
		
		EyeSocket socket = wrap.getSocket();
		boolean canRead = socket.shouldReadMore();
		if (canRead) {
			byte[] rawData = wrap.getSocketBuffer(SocketRevBufferSize);
			// Positive lengths are appended to the wrapper's raw data, zero does nothing, and any
			// negative length is reported to the socket's handler.
			int rawDataLen = socket.read(rawData, 0, rawData.length);
			if (rawDataLen > 0) {
				wrap.writeRawData(rawData, 0, rawDataLen);
			} else if (rawDataLen < 0) {
				//notify that now it's error should re-connect etc
				Handler handler = wrap.getHandler();
				int errCode = socket.getErrCode();
				int msgOutParam = MsgOutParam.ErrorRead;
				// A connection reset from the socket is reported as such; every other negative
				// read is reported as a read error.
				if (errCode == EyeSocket.SocketErrCode.ErrConnReset) {
					msgOutParam = MsgOutParam.ErrorConnReset;
				}
				Message socketMsg = handler.obtainMessage(MsgOutType.SocketError, msgOutParam, 0, null);
				handler.sendMessage(socketMsg);
				
				// A result of exactly -2 also raises the shared newSend flag after the error is
				// sent; other threads read it with newSend and reset it with setNewSend.
				if(rawDataLen == -2){
					newSend = true;
				}
			}
		}
	}
	
	private void socketWriteImpl(EyeSocket socket, Handler handler, byte[] packData, int dataOffset, int dataLen, boolean flush) 
	{
		// Only a failed write is reported; success sends nothing.
		boolean suc = socket.write(packData, dataOffset, dataLen, flush);
		if (!suc) {
			Message socketMsg = handler.obtainMessage(MsgOutType.SocketError, MsgOutParam.ErrorWrite, 0, null);
			handler.sendMessage(socketMsg);
		}
	}
	
	/**
	 * Carries a request's arguments from the calling thread to socketRequest inside one message.
	 */
	public class EyeSocketReqParam
	{
		private SourceIdent mIdent = null;
		private Handler mTransHandler = null;
		private EyeBuffer mRawBuffer = null;
		private EyeDeviceInfo mDeviceInfo = null;
		
		public EyeSocketReqParam(SourceIdent ident, EyeDeviceInfo deviceInfo, Handler handler, EyeBuffer rawBuffer)
		{
			mIdent = ident;
			mDeviceInfo = deviceInfo;
			mTransHandler = handler;
			mRawBuffer = rawBuffer;
		}
		
		public SourceIdent getIdent()
		{
			return mIdent;
		}
		
		public EyeDeviceInfo getDeviceInfo()
		{
			return mDeviceInfo;
		}
		
		public Handler getHandler()
		{
			return mTransHandler;
		}
		
		public EyeBuffer rawBuffer()
		{
			return mRawBuffer;
		}
	}
	
	/**
	 * Carries a write's ident, data and flush flag to handleMessage; the array is stored by
	 * reference, not copied.
	 */
	public class EyeSocketWriteParam
	{
		private SourceIdent mIdent = null;
		private byte[] mPackData = null;
		private boolean mFlush = true;
		
		public EyeSocketWriteParam(SourceIdent ident, byte[] packData, boolean flush)
		{
			mIdent = ident;
			mPackData = packData;
			mFlush = flush;
		}
		
		public SourceIdent getIdent()
		{
			return mIdent;
		}
		
		public byte[] getPackData()
		{
			return mPackData;
		}
		
		public boolean getFlush()
		{
			return mFlush;
		}
	}
	
	//////////////for log
	private long mLogTime = 0;

	public void log(String msg)
	{
		// The tag holds milliseconds since the previous call; on the first call mLogTime is zero,
		// so it shows time since boot.
		long time = SystemClock.elapsedRealtime();
		Log.v("EyeNetMgr " + String.valueOf(time - mLogTime), msg);
		mLogTime = time;
	}

	public boolean newSend(){
		return newSend;
	}
	
	public void setNewSend(boolean b){
		newSend = b;
	}
	
	public String getNewIp(){
		return newIp;
	}
	
	public int getNewPort(){
		return newPort;
	}
}
