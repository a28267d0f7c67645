/*
 * Builds and parses the 8-byte header in front of a packet's TLVs. The two fields use opposite
 * byte orders, so each field takes its own conversion path, and deserialize starts reading at
 * offset iReadBefore.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * OWSP包头：packet_length大端，packet_seq小端
 */
public class OwspPacketHeader {

	public int packet_length;	//packet_seq的4字节加上后面所有TLV
	public int packet_seq;

	public static int GetStructSize() {
		return 8;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.int2bytes(packet_length), 0, 4);
		// Reversing all 4 bytes puts the sequence low byte first, e.g. seq 1 goes out as 01 00 00
		// 00.
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(packet_seq)), 4), 0, 4);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}

	public static OwspPacketHeader deserialize(byte[] data, int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, iReadBefore, (data.length - iReadBefore));
		DataInputStream dis = new DataInputStream(bais);
		OwspPacketHeader daHead = new OwspPacketHeader();
		MyUtil m_util = new MyUtil();
		byte[] testbyte = new byte[4];
		// readInt matches the big-endian length that serialize writes, and throws EOFException if
		// fewer than 4 bytes remain from iReadBefore.
		daHead.packet_length = dis.readInt();
		dis.read(testbyte, 0, 4);
		daHead.packet_seq = m_util.bytes2int(testbyte);
		bais.close();
		dis.close();
		return daHead;
	}
}
