/*
 * Decodes the 12-byte frame-information body that follows a header of iReadBefore bytes: channel
 * id, a reserve byte, a 2-byte checksum, then a 4-byte frame index and a 4-byte time.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务器端视频帧信息包体
 *
 */
class TLV_V_VideoFrameInfo {
	byte channelId;
	byte reserve;
	short checksum;
	int frameIndex;
	int time;

	public static int GetStructSize() {
		return 12;
	}
	
	/**
	 * 将byte[]格式的包体反序列化为对应的结构对象
	 * @param data	接收到的数据
	 * @param iReadBefore 偏移量步长
	 * @return 该结构对象
	 * @throws IOException
	 */
	public static TLV_V_VideoFrameInfo deserialize(byte[] data, int iReadBefore)throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_VideoFrameInfo daHead = new TLV_V_VideoFrameInfo();
		MyUtil m_util = new MyUtil();
		dis.read(data, 0, iReadBefore);// 用于跳过包头

		byte[] testbyte = new byte[4];
		// The two single bytes come first and are read with readByte; from here on, testbyte
		// carries the 2- and 4-byte fields.
		daHead.channelId = dis.readByte();
		daHead.reserve = dis.readByte();
		dis.read(testbyte, 0, 2);
		daHead.checksum = m_util.bytes2short(testbyte);
		dis.read(testbyte, 0, 4);
		daHead.frameIndex = m_util.bytes2int(testbyte);	
		dis.read(testbyte, 0, 4);
		daHead.time = m_util.bytes2int(testbyte);
		bais.close();
		dis.close();
		return daHead;
	}
}
