/*
 * Keeps incoming bytes in one fixed array with no wrap-around. write appends at the tail; a reader
 * takes size() bytes of data() from readPos() and calls consume for what it used. Space at the
 * front comes back only when consume compacts. The methods take no lock themselves, so callers
 * hold the one exposed by lock and unlock.
 */
package syririo.util;

import java.util.concurrent.locks.ReentrantLock;

/*
	原始数据缓冲：网络线程在尾部写入，解析线程从头部读出
*/
public class EyeBuffer {
	private byte[] mData = null;
	private int mReadPos = 0;
	private int mWritePos = 0;
	private volatile boolean mNeedCompact = false;
	private ReentrantLock mLock = new ReentrantLock();
	
	public EyeBuffer(int capacity) {
		mData = new byte[capacity];
	}
	
	public void lock() {
		mLock.lock();
	}
	
	public void unlock() {
		mLock.unlock();
	}
	
	//空间不足时写失败，返回false
	public boolean write(byte[] buffer, int offset, int size) {
		// Only tail space counts: with capacity 10, read at 6 and write at 9, a 2-byte write is
		// refused although 6 bytes at the front are free.
		if (mWritePos + size > mData.length) {
			return false;
		}
		System.arraycopy(buffer, offset, mData, mWritePos, size);
		mWritePos += size;
		return true;
	}
	
	public void setNeedCompact(boolean needCompact) {
		mNeedCompact = needCompact;
	}
	
	public byte[] data() {
		return mData;
	}
	
	public int readPos() {
		return mReadPos;
	}
	
	public int size() {
		return mWritePos - mReadPos;
	}
	
	//读走count字节；读空或需要压缩时把剩余数据移到开头
	public void consume(int count) {
		mReadPos += count;
		if (mNeedCompact || mReadPos == mWritePos) {
			System.arraycopy(mData, mReadPos, mData, 0, mWritePos - mReadPos);
			mWritePos -= mReadPos;
			mReadPos = 0;
			mNeedCompact = false;
		}
	}
}
