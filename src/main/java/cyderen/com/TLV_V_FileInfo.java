/*
 * Parses one 96-byte recording entry starting at iReadBefore. The layout is a raw 64-byte name,
 * then three little-endian ints for device id, length and frame count, then start and end times,
 * each a little-endian year followed by six single bytes, and finally the channel and 3 reserve
 * bytes. The read order must follow this layout exactly, since no field carries its own offset.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务器端给手机发送的录像文件信息包体
 */
public class TLV_V_FileInfo {

	public byte[] fileName = new byte[64];
	public int deviceId;
	public int length;
	public int frames;
	//开始时间
	public short Sm_year;
	public byte Sm_month;
	public byte Sm_day;
	public byte Sm_hour;
	public byte Sm_minute;
	public byte Sm_second;
	public byte Sm_microsecond;
	//结束时间
	public short Em_year;
	public byte Em_month;
	public byte Em_day;
	public byte Em_hour;
	public byte Em_minute;
	public byte Em_second;
	public byte Em_microsecond;
	public byte channel;
	public byte[] reserve = new byte[3];

	public static int GetStructSize() {
		return 96;
	}

	public static TLV_V_FileInfo deserialize(byte[] data, int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, iReadBefore, (data.length - iReadBefore));
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_FileInfo daHead = new TLV_V_FileInfo();
		MyUtil m_util = new MyUtil();
		// Shared scratch buffer: the ints fill all 4 bytes, while the years fill only the first 2,
		// which are all that bytes2short reads.
		byte[] testbyte = new byte[4];
		dis.read(daHead.fileName, 0, 64);
		dis.read(testbyte, 0, 4);
		daHead.deviceId = m_util.bytes2int(testbyte);
		dis.read(testbyte, 0, 4);
		daHead.length = m_util.bytes2int(testbyte);
		dis.read(testbyte, 0, 4);
		daHead.frames = m_util.bytes2int(testbyte);
		dis.read(testbyte, 0, 2);
		// Signed short, low byte first: 01 02 gives 0x0201 = 513.
		daHead.Sm_year = m_util.bytes2short(testbyte);
		daHead.Sm_month = dis.readByte();
		daHead.Sm_day = dis.readByte();
		daHead.Sm_hour = dis.readByte();
		daHead.Sm_minute = dis.readByte();
		daHead.Sm_second = dis.readByte();
		daHead.Sm_microsecond = dis.readByte();
		dis.read(testbyte, 0, 2);
		daHead.Em_year = m_util.bytes2short(testbyte);
		daHead.Em_month = dis.readByte();
		daHead.Em_day = dis.readByte();
		daHead.Em_hour = dis.readByte();
		daHead.Em_minute = dis.readByte();
		daHead.Em_second = dis.readByte();
		daHead.Em_microsecond = dis.readByte();
		// The channel follows the end time directly; single-byte fields need no byte-order
		// handling.
		daHead.channel = dis.readByte();
		dis.read(daHead.reserve, 0, 3);
		bais.close();
		dis.close();
		return daHead;
	}
}
