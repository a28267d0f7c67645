/*
 * Reads a two-short version, major and then minor, from a received packet body that starts at
 * offset iReadBefore.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务器端给手机发送包体
 *
 */

class TLV_V_VersionInfoReponse {
	
	short versionMajor;	//主版本号
	short versionMinor;	//次版本号

	public static int GetStructSize()
	{
		return 4;
	}
	
	/**
	 * 将byte[]格式的包体反序列化为对应的结构对象
	 * @param data	接收到的数据
	 * @param iReadBefore 偏移量的位数步长
	 * @return 该结构对象
	 * @throws IOException
	 */
	public static TLV_V_VersionInfoReponse deserialize(byte[] data, int iReadBefore)throws IOException {
	    // Unlike the other response parsers, this stream is built over data starting at
	    // iReadBefore, so no header bytes need to be read; with 4 bytes after the offset, both
	    // values are filled.
	    ByteArrayInputStream bais = new ByteArrayInputStream(data,iReadBefore,(data.length-iReadBefore));
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_VersionInfoReponse daHead = new TLV_V_VersionInfoReponse();	
		MyUtil m_util=new MyUtil();
		byte[] testbyte = new byte[2];
		dis.read(testbyte,0,2);
		daHead.versionMajor = m_util.bytes2short(testbyte);	
		dis.read(testbyte,0,2);
		daHead.versionMinor = m_util.bytes2short(testbyte);	
		bais.close();
		dis.close();
		return daHead;
	}
}
