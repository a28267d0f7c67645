/*
 * Plays a channel from a StubDvr through the pad and exercises the media buttons: snapshot, local
 * MP4 recording, listening and two-way talk. Snapshots and recordings are read back from IMAGES
 * and VIDEOS, which setUp empties. Sound from the app is captured into mPcm by a ShadowAudioTrack
 * listener, and microphone input comes from a ShadowAudioRecord source. Frames are identified by a
 * 16-bit pattern on row 200, so shown and recorded frames can be compared by number.
 */
package cyderen.com;

import static cyderen.com.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.video.h264.EyeVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubDvr;

/** Snapshot, local recording, listen and talk through the pad's buttons on a playing channel. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
	/**
	 * The folders the app saves into; the last path part is the device's name, "media".
	 */
	private static final File IMAGES = new File("/sdcard/ImageSave/media"), VIDEOS = new File("/sdcard/VideoSave/media");
	private StubDvr mDvr;
	private padUiActivity mPad;
	private EyeVideoView mView;
	private final ByteArrayOutputStream mPcm = new ByteArrayOutputStream();
	/**
	 * Declared volatile because the audio callbacks set these fields while the test thread reads
	 * them in waitFor.
	 */
	private volatile AudioTrack mTrack;
	private volatile AudioRecord mRecord;
	private final ShadowAudioTrack.OnAudioDataWrittenListener mListener = (track, data, format) -> {
		mTrack = track;
		mPcm.write(data, 0, data.length);
	};

	@Before
	public void setUp() throws Exception {
		reset();
		files(IMAGES).forEach(File::delete);
		files(VIDEOS).forEach(File::delete);
		mDvr = new StubDvr(USER, PASSWORD, 4);
		addDevice("media", mDvr.start(0), 4);
		mPad = startPad();
		mView = window(mPad, 0);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(mListener);
		ShadowAudioRecord.clearSource();
		stopWindows(mPad);
		mDvr.stop();
	}

	private void play(int channel) {
		playFromList(mPad, "media", channel);
		waitFor("a picture", 15000, () -> mView.getBitmap() != null);
	}

	private static List<File> files(File dir) {
		File[] f = dir.listFiles();
		// listFiles gives null when the folder is missing, which becomes an empty list. The copy
		// is mutable, so callers can use removeAll on it.
		return new ArrayList<>(f == null ? List.of() : List.of(f));
	}

	/** The frame number the stand-in draws as 16 black/white squares along y = 200. */
	private static int frameNo(IntPredicate whiteAtX) {
		int n = 0;
		// The square at x = 40 is the most significant bit and each next square is 16 pixels on,
		// up to x = 280; white only at x = 264 and 280 gives 3.
		for (int bit = 0; bit < 16; bit++)
			n = n << 1 | (whiteAtX.test(40 + 16 * bit) ? 1 : 0);
		return n;
	}

	private int shownFrame() {
		// A green component above 128 counts as a white square.
		return frameNo(x -> Color.green(mView.getBitmap().getPixel(x, 200)) > 128);
	}

	private static List<Integer> decode(File mp4) throws Exception {
		List<Integer> frames = new ArrayList<>();
		FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4));
		for (Picture p; (p = grab.getNativeFrame()) != null; ) {
			assertEquals("320x240", p.getCroppedWidth() + "x" + p.getCroppedHeight());
			byte[] luma = p.getPlaneData(0);
			int row = 200 * p.getPlaneWidth(0);
			// jcodec stores 8-bit plane samples offset by -128, so a signed value above 0 means
			// luma above the midpoint.
			frames.add(frameNo(x -> luma[row + x] > 0));
		}
		return frames;
	}

	@Test
	public void captureSavesJpegOfPictureUnlessNoCard() throws Exception {
		play(1);
		touch(mPad, R.id.btn_linear_capture2);
		assertEquals(mPad.getString(R.string.IDS_FILE), statusText(mPad));
		List<File> saved = files(IMAGES);
		assertEquals(1, saved.size());
		// Channel index 1 is named CH2 in the file name.
		assertTrue(saved.get(0).getName().matches("CH2-[-0-9]+\\.bmp"));
		byte[] bytes = Files.readAllBytes(saved.get(0).toPath());
		// The file must begin with the JPEG start-of-image marker FF D8.
		assertTrue((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
		var img = ImageIO.read(saved.get(0));
		assertEquals("320x240", img.getWidth() + "x" + img.getHeight());
		int rgb = img.getRGB(160, 120);
		int[] want = StubDvr.channelColor(1);
		for (int i = 0; i < 3; i++)
			assertEquals(want[i], rgb >> (16 - 8 * i) & 0xff, 24);

		saved.get(0).delete();
		// With storage unmounted, the capture must show a toast and save no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		touch(mPad, R.id.btn_linear_capture2);
		assertEquals(mPad.getString(R.string.nosdcard), ShadowToast.getTextOfLatestToast());
		assertEquals(0, files(IMAGES).size());
	}

	@Test
	public void recordButtonWritesPlayableMp4UntilPressedAgainOrWindowStops() throws Exception {
		play(1);
		View mark = mPad.findViewById(R.id.Luxiangyi);
		int first = shownFrame();
		touch(mPad, R.id.record_button);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertTrue(statusText(mPad), statusText(mPad).endsWith("--Recording"));
		// Lets at least 15 frames go by while recording.
		waitFor("frames recorded", 20000, () -> shownFrame() >= first + 15);
		int last = shownFrame();
		touch(mPad, R.id.record_button);
		assertEquals(View.GONE, mark.getVisibility());

		List<File> saved = files(VIDEOS);
		assertEquals(1, saved.size());
		List<Integer> frames = decode(saved.get(0));
		// every frame from the I frame before the press to the one shown at the second press
		int n0 = frames.get(0), end = frames.get(frames.size() - 1);
		assertTrue(frames.toString(), n0 <= first && n0 >= first - 25 && end >= last - 1 && end <= last + 3);
		for (int i = 0; i < frames.size(); i++)
			assertEquals(frames.toString(), n0 + i, (int) frames.get(i));
		// The info file sits in VideoInfo under the same base name with an .lrtIn extension.
		File info = new File("/sdcard/VideoInfo/" + saved.get(0).getName().replace(".mp4", ".lrtIn"));
		assertTrue(new String(Files.readAllBytes(info.toPath())).startsWith("10|"));

		// files are named by the second; the host's clock moves only when told
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int again = shownFrame();
		touch(mPad, R.id.record_button);
		waitFor("frames recorded", 20000, () -> shownFrame() >= again + 5);
		// Closing the window must also end the recording and hide the mark.
		touch(mPad, R.id.closevideo);
		assertEquals(View.GONE, mark.getVisibility());
		List<File> second = files(VIDEOS);
		second.removeAll(saved);
		assertEquals(1, second.size());
		assertTrue(decode(second.get(0)).size() >= 5);
	}

	@Test
	public void recordButtonRecordsAgainAfterFileCouldNotBeMade() throws Exception {
		play(1);
		// a file where the device's folder goes: the mp4 cannot be made
		VIDEOS.delete();
		VIDEOS.getParentFile().mkdirs();
		assertTrue(VIDEOS.createNewFile());
		try {
			touch(mPad, R.id.record_button);
			assertFalse(mView.isSavingVideo());
		} finally {
			VIDEOS.delete();
		}
		// With the file gone, the next press must start recording normally.
		touch(mPad, R.id.record_button);
		assertTrue(statusText(mPad), statusText(mPad).endsWith("--Recording"));
		touch(mPad, R.id.record_button);
		assertEquals(1, files(VIDEOS).size());
	}

	@Test
	public void audioButtonPlaysChannelToneUntilPressedAgain() throws Exception {
		ShadowAudioTrack.addAudioDataListener(mListener);
		play(2);
		touch(mPad, R.id.btn_linear_audio);
		// 16000 bytes are 8000 16-bit samples.
		waitFor("a second of sound", 20000, () -> mPcm.size() >= 16000);
		short[] s = new short[8000];
		ByteBuffer.wrap(mPcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		int crossings = 0;
		// Each cycle crosses zero twice, so crossings / 2 over the 8000 samples must match
		// tonePitch(2) within 10%.
		for (int i = 1; i < s.length; i++)
			if ((s[i - 1] < 0) != (s[i] < 0))
				crossings++;
		assertEquals(StubDvr.tonePitch(2), crossings / 2.0, StubDvr.tonePitch(2) * 0.1);

		touch(mPad, R.id.btn_linear_audio);
		waitFor("the track released", 10000, () -> mTrack.getState() == AudioTrack.STATE_UNINITIALIZED);
		int size = mPcm.size();
		// After release, no more PCM may arrive for 400 ms.
		Thread.sleep(400);
		assertEquals(size, mPcm.size());
	}

	@Test
	public void talkButtonSendsMicrophoneToDeviceUntilPressedAgain() {
		// a 1 kHz tone of amplitude 8000, given at the pace of 8000 samples a second
		ShadowAudioRecord.setSourceProvider(record -> {
			mRecord = record;
			long[] n = {0};
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
					ByteBuffer b = ByteBuffer.wrap(buf, offset, size).order(ByteOrder.LITTLE_ENDIAN);
					for (int i = 0; i < size / 2; i++)
						b.putShort((short) (8000 * Math.sin(Math.PI * n[0]++ / 4)));
					try {
						// size bytes hold size / 2 samples, and at 8 samples per millisecond that
						// takes size / 16 ms; 640 bytes take 40 ms.
						Thread.sleep(size / 16);
					} catch (InterruptedException e) {
					}
					return size;
				}
			};
		});
		play(0);
		touch(mPad, R.id.two_way_intercom);
		waitFor("the tone at the device", 20000, () -> Math.abs(mDvr.getTalkPitch() - 1000) < 50);
		// The RMS level of a sine of amplitude 8000 is 8000 / sqrt(2), about 5657, allowed to be
		// off by 30%.
		assertEquals(8000 / Math.sqrt(2), mDvr.getTalkLevel(), 8000 * 0.3);

		touch(mPad, R.id.two_way_intercom);
		waitFor("the microphone released", 10000, () -> mRecord.getState() == AudioRecord.STATE_UNINITIALIZED);
	}
}
