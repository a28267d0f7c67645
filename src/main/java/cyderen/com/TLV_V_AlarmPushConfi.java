/*
 * Serializes the 88-byte push configuration body: a little-endian deviceId, the URL and IP copied
 * raw into fixed 64- and 16-byte slots, a little-endian port, then the enable and reserve bytes.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的报警推送配置包体
 */
public class TLV_V_AlarmPushConfi {

	public int deviceId;
	public byte[] serverUrl = new byte[64];
	public byte[] serverIP = new byte[16];
	public short serverPort;
	public byte enable;
	public byte reserve;

	public static int GetStructSize() {
		return 88;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		// Exactly 64 and 16 bytes are written, so both arrays must keep at least their allocated
		// sizes.
		dos.write(serverUrl, 0, 64);
		dos.write(serverIP, 0, 16);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(serverPort)), 2), 0, 2);
		dos.writeByte(enable);
		dos.writeByte(reserve);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
