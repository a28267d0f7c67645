/*
 * Serializes the 8-byte channel switch body: little-endian deviceId, the source and destination
 * channel bytes, and 2 reserve bytes.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的通道切换请求包体
 */
public class TLV_V_ChannelRequest {

	public int deviceId;
	public byte sourceChannel;
	public byte destChannel;
	/**
	 * Must stay 2 bytes long, since serialize writes exactly 2 from it.
	 */
	public byte[] reserve = new byte[2];

	public static int GetStructSize() {
		return 8;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		dos.writeByte(sourceChannel);
		dos.writeByte(destChannel);
		dos.write(reserve, 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
