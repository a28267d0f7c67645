/*
 * Serializes the 180-byte record settings body: a little-endian deviceId, then channel, fps,
 * quality and audio bytes, then 168 schedule bytes written day by day, then mode, resolution,
 * bitrate and reserve.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 手机端发送的录像配置包体
 */
public class TLV_V_Record {

	public int deviceId;
	public byte channel;
	public byte fps;
	public byte quality;
	public byte audio;
	public byte[][] schedule = new byte[7][24];	//每周7天，每天24小时
	public byte mode;
	public byte resolution;
	public byte bitrate;
	public byte reserve;

	public static int GetStructSize() {
		return 180;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		dos.writeByte(channel);
		dos.writeByte(fps);
		dos.writeByte(quality);
		dos.writeByte(audio);
		// schedule可能被整个替换，按7x24截断或补0
		for (int i = 0; i < 7; i++) {
			// For example, a schedule with only 5 rows sends days 5 and 6 as 24 zero bytes each; a
			// null row throws NullPointerException.
			dos.write(Arrays.copyOf(i < schedule.length ? schedule[i] : new byte[0], 24), 0, 24);
		}
		dos.writeByte(mode);
		dos.writeByte(resolution);
		dos.writeByte(bitrate);
		dos.writeByte(reserve);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
