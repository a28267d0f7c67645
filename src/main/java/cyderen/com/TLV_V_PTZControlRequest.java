/*
 * Serializes the 8-byte control request header: little-endian deviceId, the channel and command
 * bytes, then the little-endian argument length.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的云台控制请求包体，后面紧跟ControlArgData
 */
public class TLV_V_PTZControlRequest {

	public int deviceId;
	public byte channel;
	public byte cmdCode;
	public short size;	//参数长度

	public static int GetStructSize() {
		return 8;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		dos.writeByte(channel);
		dos.writeByte(cmdCode);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(size)), 2), 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
