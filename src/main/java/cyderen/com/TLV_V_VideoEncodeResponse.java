/*
 * Decodes a video-encode body from the server, using the same field order and sizes that
 * TLV_V_VideoEncode writes and starting after iReadBefore header bytes.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务器端给手机发送包体
 * 
 */

class TLV_V_VideoEncodeResponse {
	int deviceId;
	byte channel;
	byte[] reserve = new byte[3];
	int codec;
	int bitrate;
	short width;
	short height;
	byte framerate;
	byte colorDepth;
	byte frameInterval;
	byte videoreserve;

	public static int GetStructSize() {
		return 24;
	}
	
	/**
	 * 将byte[]格式的包体反序列化为对应的结构对象
	 * @param data	接收到的数据
	 * @param iReadBefore 偏移量步长
	 * @return 该结构对象
	 * @throws IOException
	 */
	public static TLV_V_VideoEncodeResponse deserialize(byte[] data, int iReadBefore)throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_VideoEncodeResponse daHead = new TLV_V_VideoEncodeResponse();
		MyUtil m_util = new MyUtil();

		// Consumes the header so the next read starts at deviceId; the bytes are copied onto their
		// own positions in data.
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];
		dis.read(testbyte, 0, 4);
		daHead.deviceId = m_util.bytes2int(testbyte);
		// Single-byte fields use readByte, and multi-byte ones go through testbyte and MyUtil, so
		// the reads must stay in this order to keep the offsets aligned with the 24-byte layout.
		daHead.channel = dis.readByte();
		dis.read(daHead.reserve, 0, 3);
		dis.read(testbyte, 0, 4);
		daHead.codec = m_util.bytes2int(testbyte);	
		dis.read(testbyte, 0, 4);
		daHead.bitrate = m_util.bytes2int(testbyte);
		dis.read(testbyte, 0, 2);
		daHead.width = m_util.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		daHead.height = m_util.bytes2short(testbyte);
		daHead.framerate = dis.readByte();
		daHead.colorDepth = dis.readByte();
		daHead.frameInterval = dis.readByte();
		daHead.videoreserve = dis.readByte();

		bais.close();
		dis.close();
		return daHead;
	}
}
