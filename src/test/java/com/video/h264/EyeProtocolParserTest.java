package com.video.h264;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** OWSP framing as the live stream's parse thread meets it: split, joined and broken packets. */
public class EyeProtocolParserTest {
	private final List<String> mTlvs = new ArrayList<String>();

	/** Records "type:len:first value byte" of each TLV handed out. */
	private int parse(byte[] data, int offset, int len) {
		// The parser returns how many bytes it used, which is 0 while the first packet is still
		// incomplete.
		return EyeProtocolParser.parse(data, offset, len, (type, d, off, n) -> mTlvs.add(type + ":" + n + ":" + d[off]));
	}

	/** A TLV whose value is len bytes of fill, with tlv_len as given (it may lie). */
	private static byte[] tlv(int type, int tlvLen, int len, int fill) {
		// The TLV header is a little-endian type and length of two bytes each; tlvLen need not
		// match the value bytes written.
		ByteBuffer b = ByteBuffer.allocate(4 + len).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type).putShort((short) tlvLen);
		while (b.hasRemaining())
			b.put((byte) fill);
		return b.array();
	}

	private static byte[] packet(byte[]... tlvs) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] t : tlvs)
			body.writeBytes(t);
		// The packet is a big-endian length counting the four bytes after it plus the body, then 7
		// written little-endian, then the TLVs.
		return ByteBuffer.allocate(8 + body.size()).putInt(4 + body.size()).putInt(Integer.reverseBytes(7))
				.put(body.toByteArray()).array();
	}

	private static byte[] join(int lead, byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[lead], 0, lead);
		for (byte[] p : parts)
			out.writeBytes(p);
		return out.toByteArray();
	}

	@Test
	public void packetSplitAcrossReadsIsParsedWhenComplete() {
		// The TLVs are 16 and 9 bytes, so the packet is 8 + 25 = 33 bytes. The first 20 bytes
		// after the 3 lead bytes are not yet a whole packet.
		byte[] data = join(3, packet(tlv(0x63, 12, 12, 1), tlv(0x64, 5, 5, 2)));
		assertEquals(0, parse(data, 3, 20));
		assertEquals(0, mTlvs.size());
		assertEquals(data.length - 3, parse(data, 3, data.length - 3));
		assertEquals("[99:12:1, 100:5:2]", mTlvs.toString());
	}

	@Test
	public void twoPacketsInOneReadAreBothParsed() {
		// type and length read unsigned: 0xff01 and a 40000-byte frame
		byte[] data = join(0, packet(tlv(0xff01, 4, 4, 3)), packet(tlv(0x65, 40000, 40000, 4)));
		assertEquals(data.length, parse(data, 0, data.length));
		assertEquals("[65281:4:3, 101:40000:4]", mTlvs.toString());
	}

	@Test
	public void tlvLongerThanItsPacketEndsThatPacketOnly() {
		// The 0x62 TLV claims 100 bytes but its packet holds only 3. It and the 0x46 TLV after it
		// are dropped, and parsing resumes at the next packet.
		byte[] data = join(0, packet(tlv(0x2a, 4, 4, 5), tlv(0x62, 100, 3, 6), tlv(0x46, 2, 2, 7)),
				packet(tlv(0xcb, 40, 40, 8)));
		assertEquals(data.length, parse(data, 0, data.length));
		assertEquals("[42:4:5, 203:40:8]", mTlvs.toString());
	}
}
