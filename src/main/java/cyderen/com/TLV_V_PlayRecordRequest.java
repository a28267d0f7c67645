/*
 * Serializes the 76-byte playback request: a raw 64-byte file name, the start time as a
 * little-endian year plus six single bytes, then channelId, mode, command and reserve.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的录像回放请求包体
 */
public class TLV_V_PlayRecordRequest {

	public byte[] fileName = new byte[64];
	//开始时间
	public int Sm_year;
	public int Sm_month;
	public int Sm_day;
	public int Sm_hour;
	public int Sm_minute;
	public int Sm_second;
	public int Sm_microsecond;
	public byte channelId;
	public byte mode;
	public byte command;
	public byte reserve;

	public static int GetStructSize() {
		return 76;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(fileName, 0, 64);
		// The int fields are narrowed: the year keeps its low 16 bits and writeByte keeps the low
		// 8 bits of the others, so month 13 fits but 300 goes out as 44.
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes((short) Sm_year)), 2), 0, 2);
		dos.writeByte(Sm_month);
		dos.writeByte(Sm_day);
		dos.writeByte(Sm_hour);
		dos.writeByte(Sm_minute);
		dos.writeByte(Sm_second);
		dos.writeByte(Sm_microsecond);
		dos.writeByte(channelId);
		dos.writeByte(mode);
		dos.writeByte(command);
		dos.writeByte(reserve);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
