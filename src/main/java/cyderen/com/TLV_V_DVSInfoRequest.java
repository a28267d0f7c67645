/*
 * Parses the 72-byte device info body starting at iReadBefore. Four 16-byte identity and name
 * fields are copied raw, followed by a little-endian year, then month, day, channel count and
 * three reserve bytes.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务器端登录后发送的设备信息包体
 */
public class TLV_V_DVSInfoRequest {

	public byte[] companyIdentity = new byte[16];
	public byte[] equipmentIdentity = new byte[16];
	public byte[] equipmentName = new byte[16];
	public byte[] equipmentVersion = new byte[16];
	public short year;
	public byte month;
	public byte day;
	public byte channleNumber;	//通道数
	public byte reserve1;
	public byte reserve2;
	public byte reserve3;

	public static int GetStructSize() {
		return 72;
	}

	public static TLV_V_DVSInfoRequest deserialize(byte[] data, int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, iReadBefore, (data.length - iReadBefore));
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_DVSInfoRequest daHead = new TLV_V_DVSInfoRequest();
		MyUtil m_util = new MyUtil();
		// Only the first 2 of these 4 bytes are filled and read, for the year.
		byte[] testbyte = new byte[4];
		dis.read(daHead.companyIdentity, 0, 16);
		dis.read(daHead.equipmentIdentity, 0, 16);
		dis.read(daHead.equipmentName, 0, 16);
		dis.read(daHead.equipmentVersion, 0, 16);
		dis.read(testbyte, 0, 2);
		// The year is read as a signed short, low byte first: E8 03 gives 1000.
		daHead.year = m_util.bytes2short(testbyte);
		daHead.month = dis.readByte();
		daHead.day = dis.readByte();
		// The channel count is a signed byte, so counts above 127 read back negative.
		daHead.channleNumber = dis.readByte();
		daHead.reserve1 = dis.readByte();
		daHead.reserve2 = dis.readByte();
		daHead.reserve3 = dis.readByte();
		bais.close();
		dis.close();
		return daHead;
	}
}
