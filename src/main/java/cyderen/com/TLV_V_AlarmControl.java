/*
 * Serializes the 8-byte alarm control body: deviceId low byte first, then channel, command, mode
 * and reserve as single bytes.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的报警控制包体
 */
public class TLV_V_AlarmControl {

	public int deviceId;
	public byte channel;
	public byte command;
	public byte mode;
	public byte reserve;

	public static int GetStructSize() {
		return 8;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		// The reversed int2bytes output gives little-endian order, e.g. id 5 goes out as 05 00 00
		// 00.
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		dos.writeByte(channel);
		dos.writeByte(command);
		dos.writeByte(mode);
		dos.writeByte(reserve);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
