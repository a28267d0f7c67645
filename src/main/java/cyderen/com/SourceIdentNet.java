/*
 * Adds a channel index, a playback flag and a record id to the base identity. Two identities match
 * only when the record name, the channel and the playback flag all agree.
 */
package cyderen.com;

/**
 * 网络视频源标识：设备录像名加通道号
 */
public class SourceIdentNet extends SourceIdent
{
	private byte mChanIndex = 0;
	private int mRecordId = 0;
	private boolean mPlayback = false;

	protected SourceIdentNet(String title, byte chan)
	{
		super(title);
		mChanIndex = chan;
	}

	public byte getChanIndex()
	{
		return mChanIndex;
	}

	public void setChanIndex(byte chan)
	{
		mChanIndex = chan;
	}

	public void setRecordId(int id)
	{
		mRecordId = id;
	}

	/** A recording played from the device is not the live source of the same channel. */
	public void setPlayback(boolean playback)
	{
		mPlayback = playback;
	}

	public boolean isPlayback()
	{
		return mPlayback;
	}

	@Override
	public boolean isSameIdent(SourceIdent ident)
	{
		// The isNet check guards the cast below. The record id plays no part in matching.
		if (!super.isSameIdent(ident) || !ident.isNet())
			return false;
		return mChanIndex == ((SourceIdentNet) ident).getChanIndex()
				&& mPlayback == ((SourceIdentNet) ident).isPlayback();
	}
}
