/*
 * Stand-in for the network DVR / IP camera the app talks to over OWSP (no device can be reached
 * here). It listens on a loopback port and answers from what it is sent: login in both forms
 * (3.7 and 5.0), device info, a live H.264 stream per channel made with jcodec's encoder (the
 * channel's colour, bars for the channel and the frame number as bits) with G.726 sound (a tone a
 * channel, coded through prox.voiceshare.voiceshare), channel switch, PTZ, talk, stop stream,
 * record search and VOD play over the recordings it holds for today, colour config get and set.
 * It prints one line for each request it handles.
 * Alone: java -cp <test classes and jcodec> -Djava.library.path=target/native stubs.StubDvr PORT USER PASSWORD CHANNELS
 */
package stubs;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import prox.voiceshare.voiceshare;

public class StubDvr {
	static final int WIDTH = 320, HEIGHT = 240, FPS = 10, GOP = 25, AUDIO_MS = 40, VOD_FRAMES = 30;
	static final int H264 = 0x34363248, G726 = 0x7A20, STREAM_MAIN = 0, STREAM_VOD = 2, MIXED = 2;
	static final int OK = 1, USER_PWD = 2, VERSION = 4, INVALID_CHANNEL = 9, PROTOCOL = 10, TIME = 15, QUERY = 18;
	static final int[] TYPES = {1, 2, 4, 8};
	static final String TYPE_LETTERS = "TMAH";	// 定时 timer, 移动 motion, 报警 alarm, 手动 by hand
	static final int[][] COLORS = {{200, 40, 40}, {40, 170, 40}, {40, 70, 210}, {210, 190, 40},
			{190, 50, 190}, {40, 180, 190}, {230, 120, 30}, {130, 90, 60}};

	private final String mUser, mPassword;
	private final int mChannels;
	private final int[] mPtz;
	private final int[][] mColor;
	private final List<Record> mRecords = new ArrayList<>();
	private final List<Integer> mSwitches = new CopyOnWriteArrayList<>();
	private final AtomicInteger mStreams = new AtomicInteger();
	private final AtomicInteger mLogins = new AtomicInteger();
	private final Set<Conn> mConns = ConcurrentHashMap.newKeySet();
	private final voiceshare mG726 = new voiceshare();
	private volatile boolean mRefuseNewLogin;
	private volatile double mTalkLevel, mTalkPitch;
	private ServerSocket mServer;

	static class Record {
		String name;
		int channel, type;
		LocalDateTime start, end;
	}

	public StubDvr(String user, String password, int channels) {
		mUser = user;
		mPassword = password;
		mChannels = channels;
		mPtz = new int[channels];
		Arrays.fill(mPtz, -1);
		mColor = new int[channels][];
		for (int ch = 0; ch < channels; ch++) {
			mColor[ch] = new int[] {128, 128, 128, 128, 128};
			for (int k = 0; k < 3; k++) {
				Record r = new Record();
				r.channel = ch;
				r.type = TYPES[(ch + k) % TYPES.length];
				r.start = LocalDate.now().atTime(1 + 7 * k + ch % 3, ch * 13 % 60);
				r.end = r.start.plusMinutes(10 + 5 * k);
				r.name = String.format("CH%02d_%s_%c.264", ch + 1,
						r.start.format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")), TYPE_LETTERS.charAt((ch + k) % TYPES.length));
				mRecords.add(r);
			}
		}
	}

	public int start(int port) throws IOException {
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(mServer.accept());
					mConns.add(c);
					daemon(c::run, "dvr-conn");
				}
			} catch (IOException e) {
				// server closed
			}
		}, "dvr-accept");
		t.setDaemon(true);
		t.start();
		return mServer.getLocalPort();
	}

	public void stop() {
		try {
			if (mServer != null)
				mServer.close();
		} catch (IOException e) {
		}
		for (Conn c : mConns)
			c.close();
	}

	public void setRefuseNewLogin(boolean refuse) { mRefuseNewLogin = refuse; }
	public int getLastPtz(int channel) { return mPtz[channel]; }
	public List<Integer> getSwitches() { return mSwitches; }
	public int[] getColor(int channel) { return mColor[channel].clone(); }
	public int getStreamCount() { return mStreams.get(); }
	public int getLoginCount() { return mLogins.get(); }
	public double getTalkLevel() { return mTalkLevel; }
	public double getTalkPitch() { return mTalkPitch; }
	public String getCompany() { return "StubDvr"; }
	public String getDeviceId() { return String.format("SD%08X", (mUser + ":" + mChannels).hashCode()); }

	public static int tonePitch(int channel) { return 400 + 200 * channel; }

	public static int[] channelColor(int channel) {
		int[] c = COLORS[channel % COLORS.length];
		return channel / COLORS.length % 2 == 0 ? c.clone() : new int[] {c[0] * 3 / 5, c[1] * 3 / 5, c[2] * 3 / 5};
	}

	public static void main(String[] args) throws Exception {
		StubDvr dvr = new StubDvr(args[1], args[2], Integer.parseInt(args[3]));
		System.out.println("dvr: listening on 127.0.0.1:" + dvr.start(Integer.parseInt(args[0])));
		Thread.currentThread().join();
	}

	static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static void log(String s) { System.out.println("dvr: " + s); }

	static ByteBuffer le(int size) { return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN); }

	static byte[] tlv(int type, ByteBuffer value) {
		byte[] v = value.array();
		return le(4 + v.length).putShort((short) type).putShort((short) v.length).put(v).array();
	}

	static ByteBuffer result(int result) { return le(4).putShort((short) result).putShort((short) 0); }

	static String str(ByteBuffer v, int offset, int size) {
		byte[] b = new byte[size];
		v.get(offset, b);
		int n = 0;
		while (n < size && b[n] != 0)
			n++;
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	static ByteBuffer putStr(ByteBuffer b, String s, int size) {
		byte[] v = s.getBytes(StandardCharsets.UTF_8);
		b.put(v, 0, Math.min(v.length, size));
		for (int i = v.length; i < size; i++)
			b.put((byte) 0);
		return b;
	}

	static LocalDateTime getTime(ByteBuffer v, int offset) {
		return LocalDateTime.of(v.getShort(offset) & 0xffff, v.get(offset + 2), v.get(offset + 3),
				v.get(offset + 4), v.get(offset + 5), v.get(offset + 6));
	}

	static ByteBuffer putTime(ByteBuffer b, LocalDateTime t) {
		return b.putShort((short) t.getYear()).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth())
				.put((byte) t.getHour()).put((byte) t.getMinute()).put((byte) t.getSecond()).put((byte) 0);
	}

	/** The channel's colour (VOD: half as bright), then channel+1 bars at the top and the frame number as 16 bits. */
	static void draw(Picture pic, int[] rgb, int channel, int frame) {
		fill(pic, 0, 0, WIDTH, HEIGHT, rgb);
		int[] white = {255, 255, 255}, black = {0, 0, 0};
		for (int i = 0; i <= channel && i < 16; i++)
			fill(pic, 16 + 16 * i, 16, 8, 48, white);
		for (int bit = 0; bit < 16; bit++)
			fill(pic, 32 + 16 * bit, HEIGHT - 48, 16, 16, (frame >> (15 - bit) & 1) != 0 ? white : black);
	}

	/** YUV420J (full range) planes hold value - 128. */
	static void fill(Picture pic, int x, int y, int w, int h, int[] rgb) {
		int r = rgb[0], g = rgb[1], b = rgb[2];
		int luma = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
		int cb = (int) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
		int cr = (int) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
		byte[] py = pic.getPlaneData(0), pu = pic.getPlaneData(1), pv = pic.getPlaneData(2);
		for (int j = y; j < y + h; j++)
			Arrays.fill(py, j * WIDTH + x, j * WIDTH + x + w, (byte) (luma - 128));
		for (int j = y / 2; j < (y + h) / 2; j++) {
			Arrays.fill(pu, j * WIDTH / 2 + x / 2, j * WIDTH / 2 + (x + w) / 2, (byte) (Math.min(255, cb) - 128));
			Arrays.fill(pv, j * WIDTH / 2 + x / 2, j * WIDTH / 2 + (x + w) / 2, (byte) (Math.min(255, cr) - 128));
		}
	}

	/** One client connection: reads whole OWSP packets and answers each TLV. */
	class Conn {
		final Socket mSocket;
		OutputStream mOut;
		int mSeq = 1, mDataType = MIXED;
		boolean mLoggedIn, mTalking;
		volatile Stream mStream;

		Conn(Socket s) { mSocket = s; }

		void run() {
			try (DataInputStream in = new DataInputStream(mSocket.getInputStream())) {
				mOut = mSocket.getOutputStream();
				byte[] head = new byte[8];
				while (true) {
					in.readFully(head);
					int length = ByteBuffer.wrap(head).getInt();
					if (length < 4 || length > 1 << 20) {
						log("bad packet length " + length + ", closing");
						break;
					}
					byte[] body = new byte[length - 4];
					in.readFully(body);
					ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
					while (b.remaining() >= 4) {
						int type = b.getShort() & 0xffff, len = b.getShort() & 0xffff;
						if (len > b.remaining()) {
							log("tlv 0x" + Integer.toHexString(type) + " runs past its packet");
							break;
						}
						ByteBuffer v = b.slice(b.position(), len).order(ByteOrder.LITTLE_ENDIAN);
						b.position(b.position() + len);
						onTlv(type, v);
					}
				}
			} catch (IOException e) {
				// closed by the client or by stop()
			} finally {
				close();
			}
		}

		synchronized void send(byte[]... tlvs) throws IOException {
			int n = 0;
			for (byte[] t : tlvs)
				n += t.length;
			ByteBuffer b = ByteBuffer.allocate(8 + n).putInt(n + 4).order(ByteOrder.LITTLE_ENDIAN).putInt(mSeq++);
			for (byte[] t : tlvs)
				b.put(t);
			mOut.write(b.array());
			mOut.flush();
		}

		void close() {
			mConns.remove(this);
			try {
				mSocket.close();
			} catch (IOException e) {
			}
			stopStream();
		}

		void stopStream() {
			Stream s = mStream;
			mStream = null;
			if (s != null) {
				s.mRun = false;
				s.mThread.interrupt();
			}
		}

		void startStream(int channel, int dataType, Record record) {
			stopStream();
			mStream = new Stream(channel, dataType, record);
		}

		boolean sizeIs(int type, ByteBuffer v, int size) {
			if (v.limit() == size)
				return true;
			log(String.format("tlv 0x%x of %d bytes, expected %d: ignored", type, v.limit(), size));
			return false;
		}

		void onTlv(int type, ByteBuffer v) throws IOException {
			if (type == 40)
				return;	// the version goes with the login in the same packet
			if (type == 41) {
				onLogin(v);
				return;
			}
			if (!mLoggedIn) {
				log(String.format("tlv 0x%x before login: ignored", type));
				return;
			}
			switch (type) {
			case 0x40:
				if (sizeIs(type, v, 8))
					onChannelSwitch(v.get(4) & 0xff, v.get(5) & 0xff);
				break;
			case 0x33:
				if (sizeIs(type, v, 24))
					onPtz(v);
				break;
			case 0x14b:
				if (sizeIs(type, v, 28))
					onTalk(v.get(4));
				break;
			case 0x61:
				break;	// the sound that follows in 0x62 is what counts
			case 0x62:
				onTalkSound(v);
				break;
			case 0x2f:
				if (sizeIs(type, v, 4)) {
					log("stop stream");
					stopStream();
					send(tlv(0x30, result(OK)));
				}
				break;
			case 0x14d:
				if (sizeIs(type, v, 36))
					onSearch(v);
				break;
			case 0x150:
				if (sizeIs(type, v, 76))
					onPlay(v);
				break;
			case 0x191:
			case 0x12d:
				if (sizeIs(type, v, 16))
					onColor(type == 0x12d, v);
				break;
			default:
				log(String.format("tlv 0x%x (%d bytes): not handled", type, v.limit()));
			}
		}

		void onLogin(ByteBuffer v) throws IOException {
			mLogins.incrementAndGet();
			boolean ex = v.limit() == 68;
			if (!ex && v.limit() != 56) {
				log("login of " + v.limit() + " bytes, expected 56 or 68");
				send(tlv(42, result(PROTOCOL)));
				return;
			}
			int p = ex ? 1 : 0;
			String user = str(v, p, 32), password = str(v, p + 32, 16);
			int channel = ex ? Integer.numberOfTrailingZeros(v.getInt(60)) : v.get(53) & 0xff;
			int mode = ex ? v.get(64) & 0xff : STREAM_MAIN;
			mDataType = ex ? v.get(65) & 0xff : MIXED;
			int result = ex && mRefuseNewLogin ? VERSION
					: !user.equals(mUser) || !password.equals(mPassword) ? USER_PWD
					: mode == STREAM_MAIN && channel >= mChannels ? INVALID_CHANNEL : OK;
			log(String.format("login %s %s user=%s ch=%d mode=%d data=%d -> %d", ex ? "5.0" : "3.7",
					result == OK ? "ok" : "refused", user, channel, mode, mDataType, result));
			send(tlv(42, result(result)), tlv(40, le(4).putShort((short) (ex ? 5 : 3)).putShort((short) (ex ? 0 : 7))));
			if (result != OK) {
				close();	// a refused client is let go, as a device does
				return;
			}
			mLoggedIn = true;
			LocalDate today = LocalDate.now();
			ByteBuffer info = le(72);
			putStr(info, getCompany(), 16);
			putStr(info, getDeviceId(), 16);
			putStr(info, "DVR-" + mChannels + "CH", 16);
			putStr(info, "V1.0", 16);
			info.putShort((short) today.getYear()).put((byte) today.getMonthValue()).put((byte) today.getDayOfMonth())
					.put((byte) mChannels);
			send(tlv(70, info));
			if (mode == STREAM_MAIN)
				startStream(channel, mDataType, null);
		}

		void onChannelSwitch(int from, int to) throws IOException {
			boolean ok = to < mChannels;
			mSwitches.add(to);
			log(String.format("channel switch %d -> %d%s", from, to, ok ? "" : ": no such channel"));
			int current = ok ? to : mStream != null ? mStream.mChannel : from;
			send(tlv(0x41, le(4).putShort((short) (ok ? OK : INVALID_CHANNEL)).put((byte) current).put((byte) 0)));
			if (!ok)
				return;
			if (mStream != null && mStream.mRecord == null)
				mStream.mChannel = to;
			else
				startStream(to, mDataType, null);
		}

		void onPtz(ByteBuffer v) throws IOException {
			int channel = v.get(4) & 0xff, cmd = v.get(5) & 0xff;
			boolean ok = channel < mChannels;
			log(String.format("ptz ch=%d cmd=%d args=%d,%d,%d,%d%s", channel, cmd, v.getInt(8), v.getInt(12),
					v.getInt(16), v.getInt(20), ok ? "" : ": no such channel"));
			if (ok)
				mPtz[channel] = cmd;
			send(tlv(0x34, result(ok ? OK : INVALID_CHANNEL)));
		}

		void onTalk(int action) throws IOException {
			mTalking = action == 1;
			log("talk " + (mTalking ? "start" : "stop"));
			send(tlv(0x14c, le(26).putInt(OK).putInt(8000).putInt(16000).putShort((short) G726)
					.putShort((short) 1).putShort((short) 1).putShort((short) 2).putShort((short) AUDIO_MS)));
		}

		void onTalkSound(ByteBuffer v) {
			if (!mTalking) {
				log("sound of " + v.limit() + " bytes without talk: ignored");
				return;
			}
			byte[] g726 = new byte[v.limit()];
			v.get(0, g726);
			byte[] pcm = new byte[g726.length * 8];
			int n = mG726.G726Decode(g726, pcm) / 2;
			ByteBuffer s = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
			double sum = 0;
			int crossings = 0;
			for (int i = 0, prev = 0; i < n; i++) {
				int x = s.getShort(2 * i);
				sum += (double) x * x;
				if (i > 0 && (prev < 0) != (x < 0))
					crossings++;
				prev = x;
			}
			if (n > 0) {
				mTalkLevel = Math.sqrt(sum / n);
				mTalkPitch = crossings / 2.0 * 8000 / n;
			}
			log(String.format("talk sound %d bytes level=%.0f pitch=%.0fHz", g726.length, mTalkLevel, mTalkPitch));
		}

		void onSearch(ByteBuffer v) throws IOException {
			int channelMask = v.getInt(4), typeMask = v.getInt(8), index = v.getInt(12), count = v.getInt(16);
			LocalDateTime from, to;
			try {
				from = getTime(v, 20);
				to = getTime(v, 28);
			} catch (DateTimeException e) {
				log("search with a bad time: " + e.getMessage());
				send(tlv(0x14e, le(4).put((byte) TIME)));
				return;
			}
			List<Record> found = new ArrayList<>();
			for (Record r : mRecords)
				if ((channelMask >>> r.channel & 1) != 0 && (typeMask & r.type) != 0
						&& r.start.isBefore(to) && r.end.isAfter(from))
					found.add(r);
			found = found.subList(Math.min(index, found.size()), Math.min(index + count, found.size()));
			log(String.format("search channels=0x%x types=0x%x %s..%s index=%d count=%d -> %d files",
					channelMask, typeMask, from, to, index, count, found.size()));
			send(tlv(0x14e, le(4).put((byte) OK).put((byte) found.size())));
			for (Record r : found) {
				ByteBuffer f = putStr(le(96), r.name, 64).putInt(0).putInt((int) java.time.Duration.between(r.start, r.end).getSeconds())
						.putInt(VOD_FRAMES);
				putTime(putTime(f, r.start), r.end).put((byte) r.channel);
				send(tlv(0x14f, f));
			}
		}

		void onPlay(ByteBuffer v) throws IOException {
			String name = str(v, 0, 64);
			Record record = null;
			for (Record r : mRecords)
				if (r.name.equals(name))
					record = r;
			log("play " + name + " ch=" + (v.get(72) & 0xff) + (record == null ? ": no such file" : ""));
			send(tlv(0x151, result(record == null ? QUERY : OK)));
			if (record != null)
				startStream(record.channel, mDataType, record);
		}

		void onColor(boolean set, ByteBuffer v) throws IOException {
			int channel = (v.get(4) & 0xff) - 1;
			if (channel < 0 || channel >= mChannels) {
				log("colour " + (set ? "set" : "get") + " ch=" + channel + ": no such channel");
				if (set)
					send(tlv(0x138, result(INVALID_CHANNEL)));
				return;
			}
			if (set)
				for (int i = 0; i < 5; i++)
					mColor[channel][i] = v.get(8 + i) & 0xff;
			int[] c = mColor[channel];
			log(String.format("colour %s ch=%d contrast=%d brightness=%d hue=%d saturation=%d sharpness=%d",
					set ? "set" : "get", channel, c[0], c[1], c[2], c[3], c[4]));
			if (set) {
				send(tlv(0x138, result(OK)));
				return;
			}
			ByteBuffer answer = le(16).putInt(v.getInt(0)).put((byte) (channel + 1)).position(8);
			for (int x : c)
				answer.put((byte) x);
			send(tlv(0x192, answer));
		}

		/** Sends one channel live (until stopped) or one recording (then 0x162), paced by the clock. */
		class Stream {
			final Thread mThread;
			final int mDataType;
			final Record mRecord;
			volatile int mChannel;
			volatile boolean mRun = true;

			Stream(int channel, int dataType, Record record) {
				mChannel = channel;
				mDataType = dataType;
				mRecord = record;
				mStreams.incrementAndGet();
				mThread = daemon(this::run, "dvr-stream");
			}

			void run() {
				try {
					H264Encoder encoder = null;
					Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
					ByteBuffer out = ByteBuffer.allocate(WIDTH * HEIGHT * 3);
					boolean mixed = mDataType == MIXED && mRecord == null;
					long t0 = System.nanoTime(), nextVideo = 0, nextAudio = 0, sample = 0;
					int frame = 0, shown = -1;
					while (mRun && (mRecord == null || frame < VOD_FRAMES)) {
						long now = (System.nanoTime() - t0) / 1000000;
						int ch = mChannel;
						if (now >= nextVideo) {
							if (ch != shown) {
								send(tlv(0xcb, format(ch)));
								shown = ch;
								// a new encoder starts with an I frame (its encodePFrame marks P slices as IDR)
								encoder = H264Encoder.createH264Encoder();
								encoder.setKeyInterval(GOP);
							}
							int[] rgb = channelColor(ch);
							if (mRecord != null)
								rgb = new int[] {rgb[0] / 2, rgb[1] / 2, rgb[2] / 2};
							draw(pic, rgb, ch, frame);
							out.clear();
							VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(pic, out);
							boolean idr = encoded.isKeyFrame();
							ByteBuffer data = encoded.getData();
							byte[] bytes = new byte[data.remaining()];
							data.get(bytes);
							send(tlv(0x63, le(12).put((byte) ch).put((byte) 0).putShort((short) 0).putInt(frame).putInt((int) now)),
									tlv(idr ? 0x64 : 0x65, ByteBuffer.wrap(bytes)));
							frame++;
							nextVideo += 1000 / FPS;
						}
						if (mixed && now >= nextAudio) {
							byte[] pcm = new byte[8000 * AUDIO_MS / 1000 * 2];
							ByteBuffer s = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
							for (int i = 0; i < pcm.length / 2; i++, sample++)
								s.putShort((short) (8000 * Math.sin(2 * Math.PI * tonePitch(ch) * sample / 8000)));
							byte[] g726 = new byte[pcm.length / 8];
							int n = mG726.G726Encode(pcm, g726);
							send(tlv(0x61, le(8).put((byte) ch).put((byte) 0).putShort((short) 0).putInt((int) now)),
									tlv(0x62, ByteBuffer.wrap(Arrays.copyOf(g726, n))));
							nextAudio += AUDIO_MS;
						}
						long wait = Math.min(nextVideo, mixed ? nextAudio : Long.MAX_VALUE) - now;
						if (wait > 0)
							Thread.sleep(wait);
					}
					if (mRun) {
						log("play of " + mRecord.name + " ended");
						send(tlv(0x162, result(OK)));
					}
				} catch (IOException | InterruptedException e) {
					// stopped, or the client went away
				} finally {
					mStreams.decrementAndGet();
				}
			}

			ByteBuffer format(int ch) {
				return le(40).put((byte) ch).put((byte) ch).put((byte) mDataType).put((byte) 0)
						.putInt(H264).putInt(WIDTH * HEIGHT * FPS / 10).putShort((short) WIDTH).putShort((short) HEIGHT)
						.put((byte) FPS).put((byte) 24).putShort((short) 0)
						.putInt(8000).putInt(16000).putShort((short) G726).putShort((short) 1).putShort((short) 1)
						.putShort((short) 2).putShort((short) AUDIO_MS).putShort((short) 0);
			}
		}
	}
}
