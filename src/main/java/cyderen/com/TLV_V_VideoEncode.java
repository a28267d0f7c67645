/*
 * Serializes the phone's video-encode settings into a 24-byte body: device id, channel and
 * reserve, then codec and bitrate, width and height, and finally four single-byte values.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送视频格式的包体
 */
public class TLV_V_VideoEncode {

	public int deviceId;
	public byte channel;
	public byte[] reserve = new byte[3];
	public int codec;
	public int bitrate;
	public short width;
	public short height;
	public byte framerate;
	public byte colorDepth;
	public byte frameInterval;
	public byte videoreserve;
	
	/**
	 * 4 + 1 + 3 + 4 + 4 + 2 + 2 + 4 × 1 = 24 bytes, the length serialize produces when reserve
	 * holds at least 3 bytes.
	 */
	public static int GetStructSize() {
		return 24;
	}

	/**
	 * 序列化此数据包
	 * @return 序列化后的byte流
	 * @throws IOException
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0,4);
		dos.writeByte(channel);
		dos.write(reserve, 0, 3);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(codec)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(bitrate)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(width)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(height)), 2), 0, 2);
		dos.writeByte(framerate);
		dos.writeByte(colorDepth);
		dos.writeByte(frameInterval);
		dos.writeByte(videoreserve);
		// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns everything
		// written.
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
