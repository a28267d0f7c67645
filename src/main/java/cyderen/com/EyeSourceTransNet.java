/*
 * Streams one device channel. request() loads the device and gives EyeNetMgr a shared raw buffer
 * and a Handler, so socket events arrive in handleMessage and received bytes land in the buffer.
 * The parse thread cuts whole packets from that buffer and routes each TLV through onTlv, which
 * updates state, assembles video frames into mFrameQueue and puts audio into mAudioQueue. The
 * decode thread turns queued frames into mBitmap at the stream's pace, while audio playback and
 * talk threads start on demand. Every loop exits on mRunning, which is set before the threads
 * start and cleared by close().
 */
package cyderen.com;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeProtocolParser;
import com.video.h264.GlobalUtil;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import prox.voiceshare.voiceshare;
import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;
import syririo.util.EyeBuffer;

/**
 * 网络视频源：登录设备，解析码流，解码视频，收听与对讲，录像回放
 * EyeNetMgr 的消息在自己的 HandlerThread 上处理；解析、解码、放音、录音各用一个线程，
 * 状态与数据的通知就在这些线程上发出。
 */
public class EyeSourceTransNet extends EyeSourceTrans
	implements Handler.Callback, EyeProtocolParser.TlvCallBack
{
	private static final String TAG = "EyeSourceTransNet";
	/**
	 * 1 MiB, shared with EyeNetMgr, which fills it; parseLoop consumes it under its lock.
	 */
	private static final int RawBufferSize = 1024 * 1024;
	public static final int ErrCheckFail = 20;  //用户名或密码验证失败
	private static final int AudioSampleRate = 8000;
	private static final int DefFrameInterval = 40;  //毫秒，流参数里没有时用
	
	private SourceIdentNet mIdentNet = null;
	private int mStreamMode = 0;
	private int mDataType = 0;
	private int mVersion = 1;
	/**
	 * Atomic because the UI, handler, parse and talk threads all take sequence numbers.
	 */
	private AtomicInteger mSeq = new AtomicInteger(0);
	
	private EyeDeviceInfo mDeviceInfo = null;
	private EyeBuffer mRawBuffer = null;
	private HandlerThread mHandlerThread = null;
	private volatile boolean mRunning = false;
	/**
	 * Written on the handler thread and read on the parse thread; 0 means no pending socket error.
	 */
	private volatile int mSocketErrCode = 0;
	
	//video
	private EyeFrameQueue mFrameQueue = new EyeFrameQueue();
	/**
	 * Null until the first stream-format TLV arrives; readers copy it to a local before use.
	 */
	private volatile EyeProtocolParser.StreamDataFormat mStreamFormat = null;
	private volatile Bitmap mBitmap = null;
	private byte[] mFrameData = null;  //超过64KB的帧，分几个数据TLV收齐
	private int mFramePos = 0;
	private long mBitStamp = 0;
	private long mBitBytes = 0;
	private volatile int mVideoBit = 0;
	/**
	 * Target of the last chanSwitch, applied only when the device confirms the switch.
	 */
	private byte mSwitchChan = 0;
	
	//audio
	private EyeAudioDataQueue mAudioQueue = new EyeAudioDataQueue();
	/**
	 * Channel byte from the last audio-info TLV, tagged onto each audio packet that follows.
	 */
	private byte mAudioChannel = 0;
	private volatile boolean mAudioOn = false;
	private volatile boolean mTalkOn = false;
	
	public EyeSourceTransNet(SourceIdentNet ident, EyeSourceTransCallBack listener,
			int streamMode, int dataType, int version)
	{
		super(ident, listener);
		mIdentNet = ident;
		mStreamMode = streamMode;
		mDataType = dataType;
		mVersion = version;
	}
	
	@Override
	public void request()
	{
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.loadStoreAll();
		mDeviceInfo = deviceMgr.getDeviceInfo(mIdentNet.getRecordName());
		mRawBuffer = new EyeBuffer(RawBufferSize);
		mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		Handler handler = new Handler(mHandlerThread.getLooper(), this);
		setState(TransState.TransStateUnconn);
		// Must be true before the threads start, or their loops would exit at once.
		mRunning = true;
		new Thread(this::parseLoop, "EyeSourceParse").start();
		new Thread(this::decodeLoop, "EyeSourceDecode").start();
		
		notifyUpdateState();
		// Posted last, once the handler, the buffer and the threads all exist.
		EyeNetMgr.getInstance().postSocketReq(mIdentNet, mDeviceInfo, handler, mRawBuffer);
	}
	
	@Override
	public void close()
	{
		mRunning = false;
		mAudioOn = false;
		mTalkOn = false;
		byte chan = mIdentNet.getChanIndex();
		// Posted ahead of the close request, so the stop packet is queued first.
		sendPacket(EyeProtocolPacker.createStopStreamDataReqPack(chan, chan, (short) 0, mSeq.getAndIncrement()));
		EyeNetMgr.getInstance().postSocketClose(mIdentNet);
		// quitSafely still handles messages that are already due; handleMessage ignores them
		// because mRunning is false.
		mHandlerThread.quitSafely();
	}
	
	@Override
	public Bitmap getBitmap()
	{
		return mBitmap;
	}
	
	public void chanSwitch(byte chanIndex)
	{
		mSwitchChan = chanIndex;
		sendPacket(EyeProtocolPacker.createChanSwitchPack(mIdentNet.getChanIndex(), chanIndex, mSeq.getAndIncrement()));
	}
	
	public void remoteControl(EyeRemoteCommand cmd)
	{
		//方向按 GlobalUtil.PTZstep 转动，变倍、聚焦、光圈各调一步
		int speedState = 1;
		switch (cmd)
		{
		case DirectLeft:
		case DirectRight:
		case DirectUp:
		case DirectDown:
			// Direction commands send speed state 2; every other command sends 1.
			speedState = 2;
			break;
		default:
			break;
		}
		sendPacket(EyeProtocolPacker.createPtzPack(cmd, 0, mIdentNet.getChanIndex(), speedState, mSeq.getAndIncrement()));
	}
	
	public int getVideoFPS()
	{
		EyeProtocolParser.StreamDataFormat format = mStreamFormat;
		return format == null ? 0 : format.framerate;
	}
	
	public int getVideoWidth()
	{
		EyeProtocolParser.StreamDataFormat format = mStreamFormat;
		return format == null ? 0 : format.width;
	}
	
	public int getVideoHeight()
	{
		EyeProtocolParser.StreamDataFormat format = mStreamFormat;
		return format == null ? 0 : format.height;
	}
	
	//位每秒，按收到的视频数据计算
	public int getVideoBit()
	{
		return mVideoBit;
	}
	
	public boolean getAudio()
	{
		return mAudioOn;
	}
	
	public void setAudio(boolean on)
	{
		// Only a change of state acts, so repeated calls start no extra playback threads.
		if (on == mAudioOn)
			return;
		mAudioOn = on;
		synchronized (mAudioQueue) {
			// Clears queued packets so that turning audio on plays no stale sound; turning it off
			// lets playAudio exit on its flag.
			mAudioQueue.clear();
		}
		if (on) {
			new Thread(this::playAudio, "EyeSourceAudio").start();
		}
	}
	
	public boolean getTalk()
	{
		return mTalkOn;
	}
	
	//开：设备应答(0x14c)成功后才开始录音；关：录音线程自行停止
	public void setTalk(boolean on)
	{
		if (on == mTalkOn)
			return;
		mTalkOn = on;
		// Action byte 1 asks to start talking and 2 asks to stop; the recording thread starts only
		// in onTlv, on a successful reply.
		sendPacket(EyeProtocolPacker.TalkRequestReqPack(0, (byte) (on ? 1 : 2), new byte[0], AudioSampleRate, 16000,
				(short) AudioType.WAVE_FORMAT_G726, (short) 1, (short) 1, (short) 2, (short) getFrameInterval(), (short) 0,
				mSeq.getAndIncrement()));
	}
	
	/*EyeNetMgr messages, on mHandlerThread*/
	public boolean handleMessage(Message msg)
	{
		// Drops any messages still queued after close.
		if (!mRunning)
			return true;
		
		switch (msg.what)
		{
		case EyeNetMgr.MsgOutType.SocketConnected:
			login();
			break;
			
		case EyeNetMgr.MsgOutType.SocketError:
			//错误交给解析线程，等已收到的数据（如登录应答）处理完再报告
			if (mSocketErrCode == 0) {
				// Only the first error is kept, mapped to an EyeSocket code, until parseLoop
				// reports it.
				switch (msg.arg1)
				{
				case EyeNetMgr.MsgOutParam.ErrorConnected:
					mSocketErrCode = EyeSocket.SocketErrCode.ErrConn;
					break;
				case EyeNetMgr.MsgOutParam.ErrorWrite:
					mSocketErrCode = EyeSocket.SocketErrCode.ErrWrite;
					break;
				default:
					mSocketErrCode = EyeSocket.SocketErrCode.ErrRead;
					break;
				}
			}
			break;
			
		default:
			break;
		}
		return true;
	}
	
	private void login()
	{
		EyeNetMgr netMgr = EyeNetMgr.getInstance();
		String user = mDeviceInfo.getUser();
		String password = mDeviceInfo.getPassword();
		byte chan = mIdentNet.getChanIndex();
		// Picks one of three login packet forms: split parts for newSend, the old form for version
		// 2, and the standard form otherwise. With newSend, only the last part is flagged as
		// final.
		if (netMgr.newSend()) {
			byte[][] parts = EyeProtocolPacker.createUserPassPacketNewSend(mDeviceInfo.getDeviceInfo(), mDeviceInfo.getHost(),
					mDeviceInfo.getPort(), user, password, chan, mStreamMode, mDataType, mSeq.getAndIncrement());
			for (int i = 0; i < parts.length; i++) {
				netMgr.postSocketWrite(mIdentNet, parts[i], i == parts.length - 1);
			}
		} else if (mVersion == 2) {
			sendPacket(EyeProtocolPacker.createUserPassPacketOld(mDeviceInfo.getDeviceInfo(), mDeviceInfo.getHost(),
					mDeviceInfo.getPort(), user, password, chan, mSeq.getAndIncrement()));
		} else {
			sendPacket(EyeProtocolPacker.createUserPassPacket(user, password, chan, mStreamMode, mDataType, mSeq.getAndIncrement()));
		}
		//回放请求紧跟登录包发出：设备在应答登录后不再发数据，而 EyeNetMgr 的阻塞读会把
		//之后才投递的写请求压到读超时以后
		if (mStreamMode == OWSP_StreamType.OWSP_STREAM_VOD) {
			playRecord();
		}
		// Tells EyeNetMgr the socket is running once login has been queued.
		netMgr.postSocketUpdate(mIdentNet, EyeNetMgr.MsgInArg.SocketStateRun, 0);
	}
	
	private void sendPacket(byte[] pack)
	{
		if (pack != null) {
			EyeNetMgr.getInstance().postSocketWrite(mIdentNet, pack, true);
		}
	}
	
	/*parse thread*/
	private void parseLoop()
	{
		while (mRunning) {
			mRawBuffer.lock();
			// Parses only whole packets in the readable region and consumes exactly those bytes,
			// so a partial packet stays for the next pass.
			int used = EyeProtocolParser.parse(mRawBuffer.data(), mRawBuffer.readPos(), mRawBuffer.size(), this);
			mRawBuffer.consume(used);
			mRawBuffer.unlock();
			// Zero bytes used means no complete packet is buffered. Only then is a deferred socket
			// error reported, so a login reply that arrived before the error is handled first.
			if (used == 0) {
				//出错或回放结束后不再报告socket错误
				TransState state = getState();
				// The error and wait states end further reporting, so a socket error is reported
				// once.
				if (mSocketErrCode != 0 && mRunning
						&& state != TransState.TransStateErr && state != TransState.TransStateWait) {
					setErrCode(mSocketErrCode);
					setState(TransState.TransStateErr);
					notifyUpdateState();
				}
				// Idle wait; while packets keep arriving the loop runs without sleeping.
				sleep(10);
			}
		}
	}
	
	/**
	 * Runs on the parse thread. data is the raw buffer itself, so anything kept past the call must
	 * be copied.
	 */
	public void onTlv(int type, byte[] data, int offset, int len)
	{
		switch (type)
		{
		case Command.TLV_T_LOGIN_RSP:
			onLoginResponse(EyeProtocolParser.readShort(data, offset));
			break;
			
		case Command.TLV_T_STREAM_FORMAT_INFO:
		case Command.TLV_T_STREAM_FORMAT_INFO2:
		case Command.TLV_T_STREAM_FORMAT_INFO3:
			// All three format types share the 40-byte StreamDataFormat layout.
			EyeProtocolParser.StreamDataFormat format = EyeProtocolParser.StreamDataFormat.deserialize(data, offset);
			mStreamFormat = format;
			synchronized (mFrameQueue) {
				mFrameQueue.setFrameRate(format.framerate);
			}
			notifyGetStreamInfo(format);
			break;
			
		case Command.TLV_T_VIDEO_FRAME_INFO:
			// Without extended info, the next video data TLV is taken as a whole frame.
			mFrameData = null;
			break;
			
		case Command.TLV_T_VIDEO_FRAME_INFO_EX:
			// The total frame size is the little-endian u32 at byte 12 of the info; data TLVs then
			// fill the frame in order.
			mFrameData = new byte[EyeProtocolParser.readInt(data, offset + 12)];
			mFramePos = 0;
			break;
			
		case Command.TLV_T_VIDEO_IFRAME_DATA:
			onVideoData(EyeFrameData.FrameType.FrameI, data, offset, len);
			break;
			
		case Command.TLV_T_VIDEO_PFRAME_DATA:
			onVideoData(EyeFrameData.FrameType.FrameP, data, offset, len);
			break;
			
		case Command.TLV_T_AUDIO_INFO:
			mAudioChannel = data[offset];
			break;
			
		case Command.TLV_T_AUDIO_DATA:
			if (mAudioOn) {
				synchronized (mAudioQueue) {
					// Copied because the raw buffer region is reused after consume.
					mAudioQueue.put(Arrays.copyOfRange(data, offset, offset + len), mAudioChannel);
				}
			}
			break;
			
		case Command.TLV_T_SWITCH_CHANNEL_RSP:
			if (EyeProtocolParser.readShort(data, offset) == Command._RESPONSECODE_SUCC) {
				//ident 是视图与 EyeSourceMgr 共用的对象，原地改通道它们就跟着切换
				mIdentNet.setChanIndex(mSwitchChan);
				// ChangeChanenlSucc is only notified; the state then returns to running without
				// another notify.
				setState(TransState.ChangeChanenlSucc);
				notifyUpdateState();
				setState(TransState.TransStateRun);
			}
			break;
			
		case Command.TLV_T_TALK_RSP:
			// The talk reply code is read as a u32, and recording starts only if talk is still
			// wanted.
			if (EyeProtocolParser.readInt(data, offset) == Command._RESPONSECODE_SUCC && mTalkOn) {
				new Thread(this::recordTalk, "EyeSourceTalk").start();
			}
			break;
			
		case Command.TLV_T_RECORD_EOF:
			// Playback finished: EyeNetMgr gets SocketStateWait, and parseLoop stops reporting
			// socket errors.
			EyeNetMgr.getInstance().postSocketUpdate(mIdentNet, EyeNetMgr.MsgInArg.SocketStateWait, 0);
			setState(TransState.TransStateWait);
			notifyUpdateState();
			break;
			
		default:
			break;
		}
	}
	
	private void onLoginResponse(int result)
	{
		if (result == Command._RESPONSECODE_SUCC) {
			setState(TransState.TransStateRun);
			notifyUpdateState();
		} else if (result == Command._RESPONSECODE_PDA_VERSION_ERROR) {
			setState(TransState.ErrOldVersion);
			notifyUpdateState();
		} else {
			// Any other code counts as a failed credential check and is reported as ErrCheckFail
			// (20).
			EyeNetMgr.getInstance().postSocketUpdate(mIdentNet, EyeNetMgr.MsgInArg.SocketStateWait, 0);
			setErrCode(ErrCheckFail);
			setState(TransState.TransStateErr);
			notifyUpdateState();
		}
	}
	
	private void playRecord()
	{
		// Must be set before a VOD request; its fields make up the playback request.
		RecordFile file = GlobalUtil.recorFile;
		try {
			sendPacket(EyeProtocolPacker.createPlayRecordReqPack(file.deviceId, file.fileName, file.startTime,
					file.channel, (byte) 0, (byte) 0, new byte[0], mSeq.getAndIncrement()));
		} catch (IOException e) {
			Log.e(TAG, "play record: " + e.getMessage());
		}
	}
	
	private void onVideoData(EyeFrameData.FrameType type, byte[] data, int offset, int len)
	{
		long now = System.currentTimeMillis();
		mBitBytes += len;
		// Measures the rate over windows of at least a second, e.g. 250000 bytes in 1000 ms gives
		// 250000*8*1000/1000 = 2000000 bit/s.
		if (now - mBitStamp >= 1000) {
			// The first call only opens the window, since there is no earlier stamp.
			if (mBitStamp != 0) {
				mVideoBit = (int) (mBitBytes * 8 * 1000 / (now - mBitStamp));
			}
			mBitStamp = now;
			mBitBytes = 0;
		}
		
		byte[] frame = null;
		if (mFrameData == null) {
			frame = Arrays.copyOfRange(data, offset, offset + len);
		} else {
			// Clamps to the space left, so bytes past the announced size are dropped; e.g. a
			// 100000-byte frame fills from a 65535-byte chunk and then a 34465-byte one.
			int count = Math.min(len, mFrameData.length - mFramePos);
			System.arraycopy(data, offset, mFrameData, mFramePos, count);
			mFramePos += count;
			// The frame is queued with the type of the chunk that completed it.
			if (mFramePos == mFrameData.length) {
				frame = mFrameData;
				mFrameData = null;
			}
		}
		if (frame != null) {
			synchronized (mFrameQueue) {
				mFrameQueue.put(type, frame);
			}
		}
	}
	
	/*decode thread*/
	private void decodeLoop()
	{
		H264Decoder decoder = new H264Decoder();
		Picture buffer = null;
		while (mRunning) {
			EyeFrameData frame = null;
			int delay = 0;
			synchronized (mFrameQueue) {
				// Drop, fetch and delay are done under one lock, because the parse thread also
				// changes the queue and its frame rate.
				mFrameQueue.dropFrame();
				frame = mFrameQueue.get();
				delay = mFrameQueue.getFrameDelayMills();
			}
			if (frame == null) {
				sleep(10);
				continue;
			}
			long start = System.currentTimeMillis();
			try {
				ByteBuffer data = ByteBuffer.wrap(frame.getFrameData());
				if (frame.isFrameI()) {
					//解码缓冲按宏块(16)对齐
					VideoCodecMeta meta = decoder.getCodecMeta(data);
					// Rounds up to a multiple of 16, e.g. 1080 becomes 1088 while 1920 stays 1920.
					int width = (meta.getSize().getWidth() + 15) & ~15;
					int height = (meta.getSize().getHeight() + 15) & ~15;
					// The picture buffer is reused until an I-frame reports a new size.
					if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
						buffer = Picture.create(width, height, ColorSpace.YUV420J);
					}
				}
				//第一个I帧之前的帧无法解码
				if (buffer == null) {
					continue;
				}
				mBitmap = toBitmap(decoder.decodeFrame(data, buffer.getData()));
			} catch (Exception e) {
				Log.e(TAG, "decode: " + e);
				// A frame that fails to decode is skipped with no notify and no pacing.
				continue;
			}
			notifyUpdateData(frame);
			// Sleeps for the rest of the frame delay, e.g. a 40 ms delay with a 15 ms decode
			// leaves 25 ms; an overrun is not slept at all.
			sleep(delay - (System.currentTimeMillis() - start));
		}
	}
	
	private static Bitmap toBitmap(Picture pic)
	{
		Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
		// Packed RGB at 3 bytes per pixel, with rows laid out at the full aligned width.
		byte[] rgbData = rgb.getPlaneData(0);
		// Only the cropped area is copied, which drops the alignment padding.
		int width = pic.getCroppedWidth();
		int height = pic.getCroppedHeight();
		int[] colors = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				//jcodec 的像素是有符号字节（值减128）
				int i = (y * pic.getWidth() + x) * 3;
				// Adding 128 maps signed -128..127 back to 0..255, and alpha is set to opaque.
				colors[y * width + x] = 0xff000000 | ((rgbData[i] + 128) << 16)
						| ((rgbData[i + 1] + 128) << 8) | (rgbData[i + 2] + 128);
			}
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}
	
	/*audio thread: G.726 -> AudioTrack*/
	private void playAudio()
	{
		voiceshare codec = new voiceshare();
		int bufferSize = AudioTrack.getMinBufferSize(AudioSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioSampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		track.play();
		while (mAudioOn && mRunning) {
			AudioData audio = null;
			synchronized (mAudioQueue) {
				audio = mAudioQueue.get();
			}
			if (audio == null) {
				sleep(10);
				continue;
			}
			//1字节G.726 = 4个样本 = 8字节PCM
			byte[] pcm = new byte[audio.getSize() * 8];
			// Only the byte count returned by the decoder is written.
			int size = codec.G726Decode(audio.getFrameData(), pcm);
			track.write(pcm, 0, size);
		}
		track.stop();
		track.release();
	}
	
	/*talk thread: AudioRecord -> G.726 -> device*/
	private void recordTalk()
	{
		voiceshare codec = new voiceshare();
		// Bytes of 16-bit mono PCM per frame interval, e.g. 8000*40/1000*2 = 640; the G.726 buffer
		// gets an eighth of that, 80 bytes.
		int frameSize = AudioSampleRate * getFrameInterval() / 1000 * 2;
		int bufferSize = Math.max(frameSize, AudioRecord.getMinBufferSize(AudioSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		recorder.startRecording();
		byte[] pcm = new byte[frameSize];
		byte[] g726 = new byte[frameSize / 8];
		while (mTalkOn && mRunning) {
			// A negative read is an error and ends talking.
			if (recorder.read(pcm, 0, frameSize) < 0) {
				break;
			}
			int size = codec.G726Encode(pcm, g726);
			// Each encoded frame goes out as its own packet on the current channel, trimmed to the
			// encoder's output size.
			sendPacket(EyeProtocolPacker.AudioInfoRequestPack(Arrays.copyOf(g726, size), mIdentNet.getChanIndex(),
					mSeq.getAndIncrement()));
		}
		recorder.stop();
		recorder.release();
	}
	
	private int getFrameInterval()
	{
		EyeProtocolParser.StreamDataFormat format = mStreamFormat;
		// Falls back to 40 ms when there is no format yet or its interval is not positive.
		return (format == null || format.frameInterval <= 0) ? DefFrameInterval : format.frameInterval;
	}
	
	private static void sleep(long millis)
	{
		// Non-positive durations are skipped, so callers need no overrun check; interrupts are
		// ignored.
		if (millis <= 0)
			return;
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
