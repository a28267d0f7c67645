/*
 * Serializes four int control arguments into 16 bytes, in field order arg1 to arg4; each int is
 * turned into bytes by MyUtil and written as 4 bytes.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 云台控制参数
 */
public class ControlArgData {

	public int arg1;
	public int arg2;
	public int arg3;
	public int arg4;

	/**
	 * Matches the four 4-byte writes in serialize.
	 */
	public static int GetStructSize() {
		return 16;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(arg1)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(arg2)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(arg3)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(arg4)), 4), 0, 4);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
