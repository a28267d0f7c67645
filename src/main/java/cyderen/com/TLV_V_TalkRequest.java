/*
 * Serializes the phone's talk-request body: a 4-byte device id, an action byte and 3 reserve
 * bytes, then the audio parameters as two 4-byte and six 2-byte values, all in declaration order.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的对讲请求包体
 * 
 */
public class TLV_V_TalkRequest {
	public int deviceId;
	public byte action;
	public byte[] reserve = new byte[3];
	public int samplesPerSecond; // 每秒样本数
	public int audiobitrate; // 音频每秒位数
	public short waveFormat;
	public short channelNumber;
	public short blockAlign;
	public short bitsPerSample;
	public short frameInterval;
	public short audioreserve;


	/**
	 * 4 + 1 + 3 + 4 + 4 + 6 × 2 = 28, which matches what serialize writes.
	 */
	public static int GetStructSize() {
		return 28;
	}
	
	/**
	 * 序列化此数据包
	 * @return 序列化后的byte流
	 * @throws IOException
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util=new MyUtil();
		
		// Every multi-byte field goes through int2bytes or short2bytes and then
		// MyUtil.ChangeByteOrder with its own width, so all of them share one byte order; single
		// bytes and reserve are written directly.
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)),4), 0, 4);
		dos.writeByte(action);
		dos.write(reserve, 0, 3);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(samplesPerSecond)),4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(audiobitrate)),4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(waveFormat)),2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(channelNumber)),2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(blockAlign)),2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(bitsPerSample)),2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(frameInterval)),2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(audioreserve)),2), 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
