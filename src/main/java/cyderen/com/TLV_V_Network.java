/*
 * Serializes the 132-byte network settings body: a little-endian deviceId, six fixed-width address
 * and name fields, four little-endian ports, the 6-byte MAC, then the bitrate and IP mode bytes.
 */
package cyderen.com;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 手机端发送的网络配置包体
 */
public class TLV_V_Network {

	public int deviceId;
	public byte[] hostIP = new byte[16];
	public byte[] hostName = new byte[32];
	public byte[] gateway = new byte[16];
	public byte[] dnsServer = new byte[16];
	public byte[] dnsServer2 = new byte[16];
	public byte[] subnetMask = new byte[16];
	public short tcpPort;
	public short udpPort;
	public short httpPort;
	public short mobilePort;
	public byte[] mac = new byte[6];
	public byte bitrate;
	public byte IPMode;

	/**
	 * Must equal the bytes serialize writes: 4 + 112 + 8 + 6 + 2.
	 */
	public static int GetStructSize() {
		return 132;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder((m_util.int2bytes(deviceId)), 4), 0, 4);
		// 数组可能被整个替换，按固定宽度截断或补0
		dos.write(Arrays.copyOf(hostIP, 16), 0, 16);
		dos.write(Arrays.copyOf(hostName, 32), 0, 32);
		dos.write(Arrays.copyOf(gateway, 16), 0, 16);
		dos.write(Arrays.copyOf(dnsServer, 16), 0, 16);
		dos.write(Arrays.copyOf(dnsServer2, 16), 0, 16);
		dos.write(Arrays.copyOf(subnetMask, 16), 0, 16);
		// Ports are signed shorts, so a port above 32767 is held as its wrapped value; e.g. 8080
		// goes out as 90 1F, and 65535 is held as -1.
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(tcpPort)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(udpPort)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(httpPort)), 2), 0, 2);
		dos.write(m_util.ChangeByteOrder((m_util.short2bytes(mobilePort)), 2), 0, 2);
		// copyOf zero-pads a short MAC or cuts a long one to 6 bytes; a null array throws
		// NullPointerException.
		dos.write(Arrays.copyOf(mac, 6), 0, 6);
		dos.writeByte(bitrate);
		dos.writeByte(IPMode);
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
