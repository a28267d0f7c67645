/*
 * Parses the 4-byte login answer starting at iReadBefore as two little-endian signed shorts,
 * result first, then reserve.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务器端给手机发送的登录应答包体
 */
public class TLV_V_LoginResponse {

	public short result;	//Command._RESPONSECODE_*
	public short reserve;

	public static int GetStructSize() {
		return 4;
	}

	public static TLV_V_LoginResponse deserialize(byte[] data, int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, iReadBefore, (data.length - iReadBefore));
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_LoginResponse daHead = new TLV_V_LoginResponse();
		MyUtil m_util = new MyUtil();
		byte[] testbyte = new byte[4];
		dis.read(testbyte, 0, 2);
		// Low byte first with no mask applied: 01 00 gives 1, and FF FF gives -1.
		daHead.result = m_util.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		daHead.reserve = m_util.bytes2short(testbyte);
		bais.close();
		dis.close();
		return daHead;
	}
}
