package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 手机端发送的录像搜索请求包体
 */
public class TLV_V_SearchFileRequestNew {

	public int deviceId;
	public int channelMask;
	public int recordTypeMask;
	public int index;
	public int count;
	//开始时间
	public int Sm_year;
	public int Sm_month;
	public int Sm_day;
	public int Sm_hour;
	public int Sm_minute;
	public int Sm_second;
	public int Sm_microsecond;
	//结束时间
	public int Em_year;
	public int Em_month;
	public int Em_day;
	public int Em_hour;
	public int Em_minute;
	public int Em_second;
	public int Em_microsecond;

	public static int GetStructSize() {
		// Matches the bytes serialize writes: 20 + 8 + 8.
		return 36;
	}

	/**
	 * Serializes the 36-byte search request: five little-endian ints for the device id, the two
	 * masks, index and count. Start and end times follow, each a little-endian 16-bit year plus
	 * six single bytes. The int time fields are narrowed on the way out.
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(channelMask)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(recordTypeMask)), 4), 0, 4);
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(index)), 4), 0, 4);
		// For example, index 20 and count 10 go out as 14 00 00 00 then 0A 00 00 00.
		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(count)), 4), 0, 4);
		// The year is cut to 16 bits and the other time fields to 8, so out-of-range values wrap,
		// e.g. minute 260 goes out as 4.
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes((short) Sm_year)), 2), 0, 2);
		dos.writeByte(Sm_month);
		dos.writeByte(Sm_day);
		dos.writeByte(Sm_hour);
		dos.writeByte(Sm_minute);
		dos.writeByte(Sm_second);
		dos.writeByte(Sm_microsecond);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes((short) Em_year)), 2), 0, 2);
		dos.writeByte(Em_month);
		dos.writeByte(Em_day);
		dos.writeByte(Em_hour);
		dos.writeByte(Em_minute);
		dos.writeByte(Em_second);
		dos.writeByte(Em_microsecond);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
