/*
 * Builds each request packet with EyeProtocolPacker and checks its framing and its fields at fixed
 * byte offsets, then assembles a multi-TLV answer by hand and reads it back through the
 * deserializers. Both tests use the layout that tlvs checks: a big-endian length, then a
 * little-endian sequence number, then little-endian type, length and value records. Offsets in the
 * asserts are absolute, so the value of a single TLV starts at byte 12 and the second value of a
 * login starts at byte 20.
 */
package cyderen.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.video.h264.EyeProtocolPacker;
import com.video.h264.GlobalUtil;

/** Request packets and the answers the pages read, field by field. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolPackTest {

	private static ByteBuffer le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Checks the OWSP length and walks the TLVs; returns "type:len" of each. */
	private static List<String> tlvs(byte[] p, int seq) {
		// A 16-byte packet must carry 12 here, because the length leaves out its own four bytes.
		assertEquals(p.length - 4, ByteBuffer.wrap(p).getInt(0));
		assertEquals(seq, le(p).getInt(4));
		List<String> out = new ArrayList<String>();
		int o = 8;
		while (o < p.length) {
			int len = le(p).getShort(o + 2) & 0xffff;
			out.add((le(p).getShort(o) & 0xffff) + ":" + len);
			o += 4 + len;
		}
		assertEquals(p.length, o);
		return out;
	}

	private static String str(byte[] p, int off, int width) {
		String s = new String(p, off, width);
		// Cuts the text at the first zero byte, so the field needs a NUL within width; a field
		// filled to its full width makes indexOf return -1, and then substring throws.
		return s.substring(0, s.indexOf(0));
	}

	@Test
	public void everyBuilderFramesItsFieldsInPlace() throws Exception {
		OWSP_DateTime t = new OWSP_DateTime();
		t.m_year = 2024; t.m_month = 5; t.m_day = 17; t.m_hour = 10; t.m_minute = 30;

		byte[] p = EyeProtocolPacker.createUserPassPacket("admin", "pw", (byte) 2, OWSP_StreamType.OWSP_STREAM_VOD, OWSP_StreamDataType.OWSP_MIXED_DATA, 7);
		// The 68-byte login value starts at byte 20: the user name is at value offset 1 (byte 21),
		// the password at 33 (byte 53), the channel mask at 60 (byte 80), and then single bytes at
		// 64 and 65.
		assertEquals("[40:4, 41:68]", tlvs(p, 7).toString());
		assertEquals(5, le(p).getShort(12));
		assertEquals("admin", str(p, 21, 32));
		assertEquals("pw", str(p, 53, 16));
		assertEquals(4, le(p).getInt(80)); // channel 2 (0-based) -> bit 2
		assertEquals(2, p[84]);
		assertEquals(2, p[85]);

		// In the 56-byte older login value, the last '|' field of the first argument, 9, sits as
		// an int at value offset 48, and the channel byte 3 sits at offset 53.
		p = EyeProtocolPacker.createUserPassPacketOld("c|e|n|9", "h", 1, "admin", "pw", (byte) 3, 8);
		assertEquals("[40:4, 41:56]", tlvs(p, 8).toString());
		assertEquals(9, le(p).getInt(68));
		assertEquals(3, p[73]);
		// The parts returned for a split send, written back to back, must equal the one-piece
		// older packet built from the same arguments.
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (byte[] part : EyeProtocolPacker.createUserPassPacketNewSend(null, "h", 1, "admin", "pw", (byte) 0, 0, 0, 8))
			joined.write(part);
		assertArrayEquals(EyeProtocolPacker.createUserPassPacketOld(null, "h", 1, "admin", "pw", (byte) 0, 8), joined.toByteArray());

		// The PTZ value holds 6 at value offset 0, the byte 1 at 4, the code of DirectLeft (11) at
		// 5, the short 16 at 6 and PTZstep at 8.
		p = EyeProtocolPacker.createPtzPack(EyeRemoteCommand.DirectLeft, 6, (byte) 1, 2, 3);
		assertEquals("[51:24]", tlvs(p, 3).toString());
		assertEquals(6, le(p).getInt(12));
		assertEquals(1, p[16]);
		assertEquals(11, p[17]);
		assertEquals(16, le(p).getShort(18));
		assertEquals(GlobalUtil.PTZstep, le(p).getInt(20));

		// channel bytes that read as one UTF-8 character must still count as two
		p = EyeProtocolPacker.createChanSwitchPack((byte) 0xC3, (byte) 0xA9, 4);
		assertEquals("[64:8]", tlvs(p, 4).toString());
		assertEquals((byte) 0xA9, p[17]);

		// The second argument, 5, lands at value offset 4, the fifth argument, 10, lands at 16,
		// and the year of the start time lands at 20.
		p = EyeProtocolPacker.createSearchRecordReqPack(0, 5, 0xff, 0, 10, t, t, 5);
		assertEquals("[333:36]", tlvs(p, 5).toString());
		assertEquals(5, le(p).getInt(16));
		assertEquals(10, le(p).getInt(28));
		assertEquals(2024, le(p).getShort(32));

		// The file name fills value offsets 0 to 63, the year of the time follows at 64, and the
		// first byte argument, 2, sits at 72.
		p = EyeProtocolPacker.createPlayRecordReqPack(0, "rec.264", t, (byte) 2, (byte) 0, (byte) 1, new byte[1], 6);
		assertEquals("[336:76]", tlvs(p, 6).toString());
		assertEquals("rec.264", str(p, 12, 64));
		assertEquals(2024, le(p).getShort(76));
		assertEquals(2, p[84]);

		// The channel argument 0 is written one higher, as 1 at value offset 4, and the five byte
		// arguments follow at offsets 8 to 12; the config request at the end shows the same +1.
		p = EyeProtocolPacker.createColorConfigPack(0, (byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, new byte[0], 1);
		assertEquals("[301:16]", tlvs(p, 1).toString());
		assertEquals(1, p[16]);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, java.util.Arrays.copyOfRange(p, 20, 25));

		p = EyeProtocolPacker.TalkRequestReqPack(0, (byte) 1, new byte[0], 8000, 16000, (short) 0x64, (short) 1, (short) 0, (short) 16, (short) 40, (short) 0, 1);
		assertEquals("[331:28]", tlvs(p, 1).toString());
		assertEquals(1, p[16]);

		p = EyeProtocolPacker.AudioInfoRequestPack(new byte[200], 1, 1);
		assertEquals("[97:8, 98:200]", tlvs(p, 1).toString());

		// The address fills a 16-byte field at value offset 4, and the short 5000 sits at value
		// offset 116.
		p = EyeProtocolPacker.createNetConfigPack(0, "10.0.0.2".getBytes(), new byte[40], new byte[0], new byte[16], new byte[16], new byte[16],
				(short) 5000, (short) 0, (short) 80, (short) 0, new byte[6], (byte) 0, (byte) 0, 1);
		assertEquals("[309:132]", tlvs(p, 1).toString());
		assertEquals("10.0.0.2", str(p, 16, 16));
		assertEquals(5000, le(p).getShort(128));

		// This builder is private, so the test reaches it through reflection on a new instance;
		// port 80 lands at value offset 84.
		Method push = EyeProtocolPacker.class.getDeclaredMethod("createAlarmPushConfigPack", int.class, byte[].class, byte[].class, short.class, byte.class, byte.class, int.class);
		push.setAccessible(true);
		p = (byte[]) push.invoke(new EyeProtocolPacker(), 0, "u".getBytes(), "1.2.3.4".getBytes(), (short) 80, (byte) 1, (byte) 0, 1);
		assertEquals("[313:88]", tlvs(p, 1).toString());
		assertEquals(80, le(p).getShort(96));

		assertEquals("[44:4]", tlvs(EyeProtocolPacker.createStreamDataReqPack((byte) 0, (byte) 0, (short) 0, 1), 1).toString());
		assertEquals("[47:4]", tlvs(EyeProtocolPacker.createStopStreamDataReqPack((byte) 0, (byte) 0, (short) 0, 1), 1).toString());
		assertEquals("[307:24]", tlvs(new EyeProtocolPacker().createVideoConfigPack(0, (byte) 0, new byte[0], 0, 0, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 1), 1).toString());
		assertEquals("[308:28]", tlvs(EyeProtocolPacker.createAudioConfigPack(0, (byte) 0, new byte[0], 8000, 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, 1), 1).toString());
		assertEquals("[306:180]", tlvs(EyeProtocolPacker.createRecordRequestPack(0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, new byte[7][24], (byte) 0, (byte) 0, (byte) 0, (byte) 0, 1), 1).toString());
		assertEquals("[311:44]", tlvs(EyeProtocolPacker.createSystemConfig(0, new byte[32], (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, new byte[3], 1), 1).toString());
		assertEquals("[341:8]", tlvs(new EyeProtocolPacker().createAlarmControlPack(0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 1), 1).toString());
		// Each pair is a config request type and the value length its request packet must have;
		// each length equals that of one of the set packets checked above.
		int[][] configs = { { 401, 16 }, { 413, 24 }, { 415, 28 }, { 417, 132 }, { 411, 180 }, { 421, 44 } };
		for (int[] c : configs) {
			p = EyeProtocolPacker.createConfigReqPack((byte) 0, c[0], 1);
			assertEquals("[" + c[0] + ":" + c[1] + "]", tlvs(p, 1).toString());
		}
		assertEquals(1, EyeProtocolPacker.createConfigReqPack((byte) 0, 401, 1)[16]);
	}

	@Test
	public void answersComeBackFieldByField() throws Exception {
		// login answer, device info, search answer, one file info, colour answer in one packet, 3 bytes into the buffer
		ByteBuffer b = ByteBuffer.allocate(3 + 8 + 4 * 5 + 4 + 72 + 4 + 96 + 16).order(ByteOrder.LITTLE_ENDIAN);
		b.position(3);
		b.order(ByteOrder.BIG_ENDIAN).putInt(b.capacity() - 3 - 4).order(ByteOrder.LITTLE_ENDIAN).putInt(9);
		b.putShort((short) 42).putShort((short) 4).putShort((short) 1).putShort((short) 0);
		// Device info: 16-byte company and id fields, a 32-byte name, then year, month, day and
		// the channel count 4 at value offset 68, padded to 72 bytes.
		b.putShort((short) 70).putShort((short) 72).put("ACME".getBytes()).position(b.position() + 12)
				.put("DVR-1".getBytes()).position(b.position() + 11).put("front".getBytes()).position(b.position() + 27)
				.putShort((short) 2024).put((byte) 5).put((byte) 17).put((byte) 4).position(b.position() + 3);
		b.putShort((short) 0x14e).putShort((short) 4).put((byte) 1).put((byte) 1).putShort((short) 0);
		// File info: a 64-byte name, the ints 0, 4096 and 250, start and end times each written as
		// a year plus six bytes, then channel 2 and padding to 96 bytes.
		b.putShort((short) 0x14f).putShort((short) 96).put("a.264".getBytes()).position(b.position() + 59)
				.putInt(0).putInt(4096).putInt(250)
				.putShort((short) 2024).put(new byte[] { 5, 17, 9, 1, 2, 0 })
				.putShort((short) 2024).put(new byte[] { 5, 17, 9, 6, 0, 0 }).put((byte) 2).position(b.position() + 3);
		// Colour answer: an int, channel 1, padding to offset 8, the five values 10 to 50, then
		// padding to 16 bytes.
		b.putShort((short) 0x192).putShort((short) 16).putInt(0).put((byte) 1).position(b.position() + 3)
				.put(new byte[] { 10, 20, 30, 40, 50 }).position(b.position() + 3);
		byte[] buf = b.array();

		OwspPacketHeader head = OwspPacketHeader.deserialize(buf, 3);
		assertEquals(buf.length - 7, head.packet_length);
		assertEquals(9, head.packet_seq);
		List<Integer> types = new ArrayList<Integer>();
		// The walk starts past the 3 leading bytes and the header and skips each value by its own
		// length; the type list checked at the end limits the colour branch to type 402 (0x192).
		for (int o = 11; o < buf.length; o += 4 + TLV_HEADER.deserialize(buf, o).tlv_len) {
			TLV_HEADER h = TLV_HEADER.deserialize(buf, o);
			types.add(h.tlv_type);
			int v = o + 4;
			if (h.tlv_type == 42) {
				assertEquals(1, TLV_V_LoginResponse.deserialize(buf, v).result);
			} else if (h.tlv_type == 70) {
				TLV_V_DVSInfoRequest d = TLV_V_DVSInfoRequest.deserialize(buf, v);
				assertEquals("ACME", str(d.companyIdentity, 0, 16));
				assertEquals("DVR-1", str(d.equipmentIdentity, 0, 16));
				assertEquals("front", str(d.equipmentName, 0, 16));
				assertEquals(4, d.channleNumber);
			} else if (h.tlv_type == 0x14e) {
				TLV_V_SearchFileResponse r = TLV_V_SearchFileResponse.deserialize(buf, v);
				assertEquals(1, r.result);
				assertEquals(1, r.count);
			} else if (h.tlv_type == 0x14f) {
				TLV_V_FileInfo f = TLV_V_FileInfo.deserialize(buf, v);
				assertEquals("a.264", str(f.fileName, 0, 64));
				assertEquals(4096, f.length);
				assertEquals(250, f.frames);
				assertEquals(2024, f.Sm_year);
				assertEquals(9, f.Sm_hour);
				assertEquals(6, f.Em_minute);
				assertEquals(2, f.channel);
			} else {
				TLV_V_CameraColor c = TLV_V_CameraColor.deserialize(buf, v);
				assertEquals(1, c.channel);
				assertEquals(10, c.contrast);
				assertEquals(50, c.sharpness);
				assertArrayEquals(java.util.Arrays.copyOfRange(buf, v, v + 16), c.serialize());
			}
		}
		assertEquals("[42, 70, 334, 335, 402]", types.toString());
	}
}
