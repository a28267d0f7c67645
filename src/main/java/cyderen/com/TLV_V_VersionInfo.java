/*
 * Builds the four-byte version body, versionMajor then versionMinor, each turned into two bytes by
 * MyUtil's short2bytes and ChangeByteOrder; GetStructSize's 4 is those 2 + 2 bytes, so it must
 * change along with serialize.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的版本信息包体
 */
public class TLV_V_VersionInfo {

	public short versionMajor;	//主版本号
	public short versionMinor;	//次版本号

	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(versionMajor)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(versionMinor)), 2), 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
