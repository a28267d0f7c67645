/*
 * Reads and writes the 4-byte header in front of each TLV value: a type and a length, each 16 bits
 * and little-endian on the wire.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * TLV头：类型和值的长度（不含头）
 */
public class TLV_HEADER {

	public int tlv_type;
	public int tlv_len;

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		// The short cast keeps the low 16 bits, so both fields must be in 0-65535; e.g. 300
		// (0x012C) goes out as 2C 01.
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes((short) tlv_type)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes((short) tlv_len)), 2), 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}

	public static TLV_HEADER deserialize(byte[] data, int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, iReadBefore, (data.length - iReadBefore));
		DataInputStream dis = new DataInputStream(bais);
		TLV_HEADER daHead = new TLV_HEADER();
		MyUtil m_util = new MyUtil();
		byte[] testbyte = new byte[2];
		dis.read(testbyte, 0, 2);
		// Masking with 0xffff keeps the value unsigned: bytes FF FF give 65535, not -1.
		daHead.tlv_type = m_util.bytes2short(testbyte) & 0xffff;
		dis.read(testbyte, 0, 2);
		daHead.tlv_len = m_util.bytes2short(testbyte) & 0xffff;
		bais.close();
		dis.close();
		return daHead;
	}
}
