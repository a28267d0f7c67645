/*
 * Builds the four-byte stream request body: the video and audio channel bytes as they are, then
 * reserve passed through MyUtil's short2bytes and ChangeByteOrder, with its two bytes written
 * last.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的请求码流请求包体
 */
public class TLV_V_StreamDataRequest {

	public byte videoChannel;
	public byte audioChannel;
	public short reserve;

	/**
	 * Must match what serialize writes: 1 + 1 + 2 = 4 bytes.
	 */
	public static int GetStructSize() {
		return 4;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.writeByte(videoChannel);
		dos.writeByte(audioChannel);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(reserve)), 2), 0, 2);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
