/*
 * Decodes the server's talk-response body, which follows a header of iReadBefore bytes. It holds a
 * 4-byte result followed by the audio settings, and each multi-byte field is converted by
 * MyUtil.bytes2int or bytes2short.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务器端给手机发送包体
 *
 */

class TLV_V_TalkResponse {

	int result;
	int samplesPerSecond;
	int audiobitrate;
	short waveFormat;
	short channelNumber;
	short blockAlign;
	short bitsPerSample;
	short frameInterval;
	short audioreserve;   
	short reserve;  //保留项
	
	/**
	 * Ten 2-byte and 4-byte fields add up to 3*4 + 7*2 = 26.
	 */
	public static int GetStructSize()
	{
		return 26;
	}
	
	/**
	 * 将byte[]格式的包体反序列化为对应的结构对象
	 * @param data	接收到的数据
	 * @param iReadBefore 偏移量的步长
	 * @return 该结构对象
	 * @throws IOException
	 */
	public static TLV_V_TalkResponse deserialize(byte[] data,int iReadBefore)throws IOException {
	    ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_TalkResponse daHead = new TLV_V_TalkResponse();	
		MyUtil m_util=new MyUtil();
		// Skips the header. data is both the stream source and the read target, and because the
		// bytes land where they came from, the array is unchanged.
		dis.read(data, 0, iReadBefore);//用于跳过包头
	
		// One 4-byte scratch buffer is reused for every field; the 2-byte reads fill only its
		// first two slots and leave the last two from the previous read.
		byte[] testbyte = new byte[4];
		dis.read(testbyte,0,4);
		daHead.result = m_util.bytes2int(testbyte);	
		dis.read(testbyte,0,4);
		daHead.samplesPerSecond = m_util.bytes2int(testbyte);
		dis.read(testbyte,0,4);
		daHead.audiobitrate = m_util.bytes2int(testbyte);
		dis.read(testbyte,0,2);
		daHead.waveFormat = m_util.bytes2short(testbyte);
		dis.read(testbyte,0,2);
		daHead.channelNumber = m_util.bytes2short(testbyte);
		dis.read(testbyte,0,2);
		daHead.blockAlign = m_util.bytes2short(testbyte);
		dis.read(testbyte,0,2);
		daHead.bitsPerSample = m_util.bytes2short(testbyte);
		dis.read(testbyte,0,2);
		daHead.frameInterval = m_util.bytes2short(testbyte);
		dis.read(testbyte,0,2);
		daHead.audioreserve = m_util.bytes2short(testbyte);
		dis.read(testbyte,0,2);
		daHead.reserve = m_util.bytes2short(testbyte);		
		bais.close();
		dis.close();
		return daHead;
	}
}
