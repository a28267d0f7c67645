/*
 * Encodes and decodes one 16-byte color body: a little-endian deviceId, the channel, 3 padding
 * bytes, five one-byte color values and 3 more padding bytes. deserialize reads the same layout
 * back starting at offset iReadBefore.
 */
package cyderen.com;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 图像颜色配置包体，设置和读取共用
 */
public class TLV_V_CameraColor {

	public int deviceId;
	public byte channel;	//从1开始
	/**
	 * Puts contrast at byte 8; exactly 3 bytes are written from it.
	 */
	public byte[] reserve = new byte[3];
	/**
	 * The color values are signed bytes, so a stored 200 reads back as -56.
	 */
	public byte contrast;
	public byte brightness;
	public byte hue;
	public byte saturation;
	public byte sharpness;
	public byte[] reserve2 = new byte[3];

	public static int GetStructSize() {
		return 16;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		dos.writeByte(channel);
		dos.write(reserve, 0, 3);
		dos.writeByte(contrast);
		dos.writeByte(brightness);
		dos.writeByte(hue);
		dos.writeByte(saturation);
		dos.writeByte(sharpness);
		dos.write(reserve2, 0, 3);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}

	public static TLV_V_CameraColor deserialize(byte[] data, int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, iReadBefore, (data.length - iReadBefore));
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_CameraColor daHead = new TLV_V_CameraColor();
		MyUtil m_util = new MyUtil();
		byte[] testbyte = new byte[4];
		dis.read(testbyte, 0, 4);
		// bytes2int reads low byte first, undoing the reversal in serialize: 04 03 02 01 gives
		// 0x01020304.
		daHead.deviceId = m_util.bytes2int(testbyte);
		// readByte throws EOFException if the data ends before this field.
		daHead.channel = dis.readByte();
		dis.read(daHead.reserve, 0, 3);
		daHead.contrast = dis.readByte();
		daHead.brightness = dis.readByte();
		daHead.hue = dis.readByte();
		daHead.saturation = dis.readByte();
		daHead.sharpness = dis.readByte();
		dis.read(daHead.reserve2, 0, 3);
		bais.close();
		dis.close();
		return daHead;
	}
}
