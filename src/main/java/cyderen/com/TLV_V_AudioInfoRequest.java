/*
 * Serializes the 8-byte audio frame info: channelId and reserve bytes, then checksum and time,
 * both little-endian.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 音频帧信息包体，后面紧跟音频数据TLV
 */
public class TLV_V_AudioInfoRequest {

	public byte channelId;
	public byte reserve;
	public short checksum;
	public int time;

	public static int GetStructSize() {
		return 8;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.writeByte(channelId);
		dos.writeByte(reserve);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(checksum)), 2), 0, 2);
		// Sent as given, low byte first, e.g. time 0x00000100 becomes 00 01 00 00.
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(time)), 4), 0, 4);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
