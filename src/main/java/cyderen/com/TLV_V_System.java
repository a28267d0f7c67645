/*
 * Builds the fixed 44-byte body of a system-settings packet sent from the phone: the caller fills
 * the public fields, then serialize writes them in declaration order into one byte array.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的系统设置包体
 *
 */
public class TLV_V_System {

	public int deviceId;
	public byte[] deviceName = new byte[32];
	public byte hdOverwrite;
	public byte videoFormat;
	public byte language;
	public byte dateFormat;
	public byte timeFormat;
	public byte[] reserve = new byte[3];
	
	/**
	 * 4-byte id + 32-byte name + five single bytes + 3 reserve bytes = 44, the length serialize
	 * produces.
	 */
	public static int GetStructSize()
	{
		return 44;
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
		
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)),4), 0, 4);
		// deviceName and reserve are written as they are, so they must hold at least 32 and 3
		// bytes or the write throws IndexOutOfBoundsException.
		dos.write(deviceName, 0, 32);
		dos.writeByte(hdOverwrite);
		dos.writeByte(videoFormat);
		dos.writeByte(language);
		dos.writeByte(dateFormat);
		dos.writeByte(timeFormat);
		dos.write(reserve, 0, 3);

		baos.close();
		dos.close();
		return baos.toByteArray();
	} 
	
}
