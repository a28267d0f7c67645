/*
 * Decodes a 44-byte system-settings body from a received packet into package-visible fields.
 * deserialize skips the first iReadBefore bytes of the array, then reads the fields in the same
 * order and sizes that TLV_V_System writes them.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务器端给手机发送包体
 *
 */

class TLV_V_SystemResponse {

	int deviceId;
	byte[] deviceName = new byte[32];
	byte hdOverwrite;
	byte videoFormat;
	byte language;
	byte dateFormat;
	byte timeFormat;
	byte[] reserve = new byte[3];
	
	public static int GetStructSize()
	{
		return 44;
	}
	
	/**
	 * 将byte[]格式的包体反序列化为对应的结构对象
	 * @param data	接收到的数据
	 * @param iReadBefore 偏移量步长
	 * @return 该结构对象
	 * @throws IOException
	 */
	public static TLV_V_SystemResponse deserialize(byte[] data,int iReadBefore)throws IOException {
	    ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_SystemResponse daHead = new TLV_V_SystemResponse();	
		MyUtil m_util=new MyUtil();
		// Consumes the header so the stream sits at the body; those bytes are read back into their
		// own positions in data, so the array is left unchanged.
		dis.read(data, 0, iReadBefore);//用于跳过包头
	
		byte[] testbyte = new byte[4];
		dis.read(testbyte,0,4);
		daHead.deviceId = m_util.bytes2int(testbyte);
		
		dis.read(daHead.deviceName, 0, 32);
		
		daHead.hdOverwrite = dis.readByte();
		daHead.videoFormat = dis.readByte();
		daHead.language = dis.readByte();
		daHead.dateFormat = dis.readByte();
		daHead.timeFormat = dis.readByte();
		dis.read(daHead.reserve, 0, 3);
		bais.close();
		dis.close();
		return daHead;
	}
}
