/*
 * Parses the 4-byte search answer starting at iReadBefore as four single bytes, so no byte-order
 * conversion is needed.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务器端给手机发送的录像搜索应答包体，后面跟count个TLV_V_FileInfo
 */
public class TLV_V_SearchFileResponse {

	public byte result;	//1成功
	/**
	 * Signed byte: counts above 127 read back negative, e.g. 200 gives -56.
	 */
	public byte count;
	public byte reserve;
	public byte reserve2;

	public static int GetStructSize() {
		return 4;
	}

	public static TLV_V_SearchFileResponse deserialize(byte[] data, int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, iReadBefore, (data.length - iReadBefore));
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_SearchFileResponse daHead = new TLV_V_SearchFileResponse();
		// readByte throws EOFException if fewer than 4 bytes remain after iReadBefore.
		daHead.result = dis.readByte();
		daHead.count = dis.readByte();
		daHead.reserve = dis.readByte();
		daHead.reserve2 = dis.readByte();
		bais.close();
		dis.close();
		return daHead;
	}
}
