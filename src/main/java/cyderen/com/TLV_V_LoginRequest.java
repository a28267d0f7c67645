/*
 * Serializes the 56-byte login body: a raw 32-byte user name and 16-byte password, a little-endian
 * deviceId, then flag, channel and 2 reserve bytes.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的登录请求包体（3.7版）
 */
public class TLV_V_LoginRequest {

	public byte[] userName = new byte[32];
	public byte[] password = new byte[16];
	public int deviceId;
	public byte flag;
	public byte channel;
	public byte[] reserve = new byte[2];

	public static int GetStructSize() {
		return 56;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		// userName and password must be at least 32 and 16 bytes long, and only that many bytes
		// are sent from each.
		dos.write(userName, 0, 32);
		dos.write(password, 0, 16);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		dos.writeByte(flag);
		dos.writeByte(channel);
		dos.write(reserve, 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
