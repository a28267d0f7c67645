/*
 * Bundles one source's identity, handler, socket and shared frame buffer, and buffers writes into
 * that frame buffer. When the buffer rejects a chunk, a copy is queued and retried, oldest first,
 * before any newer data is written, so chunk order is kept. clear closes the socket and drops the
 * buffers, after which writeRawData returns false.
 */
package cyderen.com;

import android.os.Handler;

import syririo.util.EyeBuffer;

import java.util.LinkedList;

/*
	一个封装，主要是为了一个原始帧数据缓冲
*/
public class EyeSocketWrap {
	private SourceIdent mIdent = null;
	private Handler mTransHandler = null;
	private EyeSocket mSocket = null;
	private EyeBuffer mRawBuffer = null;
	private byte[] mSocketBuffer = null;
	private LinkedList<byte[]> mRawDataStack = null;
	
	public EyeSocketWrap(SourceIdent ident, Handler trans, EyeBuffer rawFrameBuffer, EyeSocket socket) {
		mIdent = ident;
		mTransHandler = trans;
		mRawBuffer = rawFrameBuffer;
		mSocket = socket;
		mSocketBuffer = null;
	}
	
	public SourceIdent getIdent() {
		return mIdent;
	}
	
	public Handler getHandler() {
		return mTransHandler;
	}
	
	public EyeSocket getSocket() {
		return mSocket;
	}

	public boolean isSameIdent(SourceIdent ident) {
		return mIdent.isSameIdent(ident);
	}
	
	/**
	 * Reuses the held array when it is at least suggestSize long, and otherwise replaces it with a
	 * new array of exactly that size; returns null if allocation fails.
	 */
	public byte[] getSocketBuffer(int suggestSize) {
		byte[] result = null;
		
		if (null != mSocketBuffer && mSocketBuffer.length >= suggestSize) {
			result = mSocketBuffer;
		} else {
			result = null;
			try {
				mSocketBuffer = new byte[suggestSize];
				result = mSocketBuffer;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public void clear() {
		//先断掉socket
		if (mSocket != null) {
			mSocket.close();
		}
		//处理各种对象
		mRawBuffer = null;
		mSocketBuffer = null;
		//清理缓冲区
		if (null != mRawDataStack) {
			mRawDataStack.clear();
		}
	}

	public boolean writeRawData(byte[] buffer, int offset, int size) {
		boolean result = false;
		
		if (mRawBuffer != null) {
			boolean needToStack = false;
			int stackSize = 0;
			if (mRawDataStack != null) {
				stackSize = mRawDataStack.size();
			}
			//首先尝试将栈中的数据写入缓冲区
			for (int i=0; i<stackSize; ++i) {
				byte[] rawData = mRawDataStack.getFirst();
				int rawDataLen = rawData.length;
				//write in
				mRawBuffer.lock();
				boolean writeSucc = mRawBuffer.write(rawData, 0, rawDataLen);
				mRawBuffer.unlock();
				//操作栈
				if (writeSucc) {
					mRawDataStack.removeFirst();
				} else {
					// Example: with A and B queued, if A is written but B is rejected, B stays
					// first and the new data is appended after it.
					needToStack = true;
					mRawBuffer.setNeedCompact(true);  //写失败，压栈，压栈之前先设置需要压缩标志
					break;
				}
			}
			//尝试写入缓冲区
			if (!needToStack) {
				mRawBuffer.lock();
				boolean writeSucc = mRawBuffer.write(buffer, offset, size);
				mRawBuffer.unlock();
				//如果写成功，直接返回
				if (writeSucc) {
					result = true;
					return result;
				}
				//如果写缓冲区失败，则压到栈上了
				mRawBuffer.setNeedCompact(true);  //写失败，压栈，压栈之前先设置需要压缩标志
			}
			//如果压栈，则入栈
			try {
				// Reached when the buffer rejected the new data or an older chunk; a copy of the
				// range is appended, so the queued chunk no longer depends on the caller's array,
				// and the call returns true because the data is kept.
				if (null == mRawDataStack) {
					mRawDataStack = new LinkedList<byte[]>();
				}
				byte[] rawData = new byte[size];
				System.arraycopy(buffer, offset, rawData, 0, size);
				mRawDataStack.add(rawData);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			//返回写成功
			result = true;
		}
		
		return result;
	}
}
