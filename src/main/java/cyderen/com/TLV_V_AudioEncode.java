/*
 * Serializes the 28-byte audio format body: deviceId, channel and 3 reserve bytes, two 32-bit rate
 * fields, then six 16-bit format fields. Every multi-byte value goes out little-endian through
 * int2bytes or short2bytes followed by ChangeByteOrder.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送音频格式的包体
 */
public class TLV_V_AudioEncode {

	public int deviceId;
	public byte channel;
	/**
	 * Padding that puts samplesPerSecond at byte 8; it must stay 3 bytes long because exactly 3
	 * are written.
	 */
	public byte[] reserve = new byte[3];
	public int samplesPerSecond;
	public int audiobitrate;
	public short waveFormat;
	public short channelNumber;
	public short blockAlign;
	public short bitsPerSample;
	public short frameInterval;
	public short audioreserve;

	public static int GetStructSize() {
		return 28;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		dos.writeByte(channel);
		dos.write(reserve, 0, 3);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(samplesPerSecond)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(audiobitrate)), 4), 0, 4);
		// Each short is sent low byte first, e.g. 16 becomes 10 00.
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(waveFormat)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(channelNumber)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(blockAlign)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(bitsPerSample)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(frameInterval)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(audioreserve)), 2), 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
