package syririo.mp4;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.io.model.NALUnitType;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

/**
 * Writes an MP4 file with one H.264 track through jcodec's muxer. Samples are given as Annex-B NAL
 * units; the units of one sample are gathered until a call ends the sample.
 */
public class Mp4Writer {
	private FileChannelWrapper mChannel = null;
	private MP4Muxer mMuxer = null;
	private MuxerTrack mTrack = null;
	/**
	 * Both values are in timescale units. Sample n starts at n * mFrameInterval, so with 1000 and
	 * 40 the fourth sample (n = 3) starts at 120.
	 */
	private int mTimescale = 1000;
	private int mFrameInterval = 0;
	private long mFrameNo = 0;
	private ByteArrayOutputStream mParamSets = new ByteArrayOutputStream();
	private ByteArrayOutputStream mSample = new ByteArrayOutputStream();
	private boolean mSampleKey = false;

	/** Returns 0 when the file is open for writing. */
	public synchronized int Create(String path) {
		try {
			mChannel = NIOUtils.writableChannel(new File(path));
			mMuxer = MP4Muxer.createMP4MuxerToChannel(mChannel);
		} catch (Exception e) {
			// Closing here makes IsOpen report false and drops a channel that was opened before
			// the muxer failed.
			Close();
			return -1;
		}
		return 0;
	}

	public synchronized boolean IsOpen() {
		return mChannel != null;
	}

	/** The track's codec data comes from the SPS and PPS in the stream; avcProfile is not used. */
	public synchronized void AddVideoTrack(int timescale, int frameInterval, short width, short height, byte avcProfile) {
		mTimescale = timescale;
		mFrameInterval = frameInterval;
		// Needs a successful Create first, because mMuxer is null otherwise.
		mTrack = mMuxer.addVideoTrack(Codec.H264,
				VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420));
	}

	/**
	 * Timestamps restart at zero, and units buffered by an earlier write are dropped.
	 */
	public synchronized void BeginWrite() {
		mFrameNo = 0;
		mParamSets.reset();
		mSample.reset();
		mSampleKey = false;
	}

	/**
	 * Adds the NAL unit data[offset, offset+len) (with its start code) to the current sample; data
	 * null adds nothing. endSample writes the sample. Every sample lasts the track's frame interval.
	 */
	public synchronized void WriteVideoSample(byte[] data, int offset, int len, long timeStamp,
			boolean isKeyFrame, boolean endSample, int duration) {
		if (mTrack == null) {
			return;
		}
		if (data != null) {
			// Expects a four-byte start code. Byte 4 is then the NAL header, and its low five bits
			// are the type.
			int type = data[offset + 4] & 0x1f;
			// SPS and PPS lead the next sample, where the track takes them out for its codec data
			if (type == NALUnitType.SPS.getValue() || type == NALUnitType.PPS.getValue()) {
				mParamSets.write(data, offset, len);
			} else {
				mSample.write(data, offset, len);
				// One key unit makes the whole sample a key frame.
				mSampleKey |= isKeyFrame;
			}
		}
		if (endSample) {
			endSample();
		}
	}

	private void endSample() {
		// If only parameter sets have arrived, they stay buffered and go in front of the next
		// sample.
		if (mSample.size() == 0) {
			return;
		}
		mParamSets.write(mSample.toByteArray(), 0, mSample.size());
		ByteBuffer buf = ByteBuffer.wrap(mParamSets.toByteArray());
		mParamSets.reset();
		mSample.reset();
		try {
			// Time comes only from the sample count. The timeStamp and duration given to
			// WriteVideoSample are not used.
			mTrack.addFrame(Packet.createPacket(buf, mFrameNo * mFrameInterval, mTimescale, mFrameInterval,
					mFrameNo, mSampleKey ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
			mFrameNo++;
		} catch (IOException e) {
			e.printStackTrace();
		}
		mSampleKey = false;
	}

	public synchronized void FinishWrite() {
		if (mTrack == null) {
			return;
		}
		endSample();
		try {
			mMuxer.finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With the track cleared, later writes and a second FinishWrite do nothing.
		mTrack = null;
	}

	public synchronized void Close() {
		// Close only drops the channel and the muxer. FinishWrite has to come first for the muxer
		// to finish the file.
		NIOUtils.closeQuietly(mChannel);
		mChannel = null;
		mMuxer = null;
		mTrack = null;
	}
}
