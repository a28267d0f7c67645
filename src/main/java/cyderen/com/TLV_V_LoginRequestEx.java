/*
 * Serializes the 68-byte extended login body: encryptType, a raw 32-byte user name and 16-byte
 * password, little-endian deviceId and flag, 3 reserve bytes, the channel mask, then streamMode,
 * dataType and 2 reserve bytes.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的登录请求包体（5.0版）
 */
public class TLV_V_LoginRequestEx {

	public byte encryptType;
	public byte[] userName = new byte[32];
	public byte[] password = new byte[16];
	public int deviceId;
	public int flag;
	public byte[] reserve = new byte[3];
	public long channelMask;	//只发送低32位
	public byte streamMode;
	public byte dataType;
	public byte[] reserve2 = new byte[2];

	public static int GetStructSize() {
		return 68;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.writeByte(encryptType);
		dos.write(userName, 0, 32);
		dos.write(password, 0, 16);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(flag)), 4), 0, 4);
		dos.write(reserve, 0, 3);
		// The int cast drops the high half, e.g. mask 0x100000003L goes out as 03 00 00 00.
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes((int) channelMask)), 4), 0, 4);
		dos.writeByte(streamMode);
		dos.writeByte(dataType);
		dos.write(reserve2, 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
