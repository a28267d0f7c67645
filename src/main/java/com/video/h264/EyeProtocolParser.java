package com.video.h264;

/**
 * OWSP 包解析：包头 packet_length 为大端，其后各字段为小端
 */
public class EyeProtocolParser {
	
	/**
	 * Packet header: 4-byte big-endian packet_length, then 4-byte packet_seq; the TLVs start after
	 * it.
	 */
	private static final int OWSP_HEADER_SIZE = 8;
	/**
	 * TLV header: u16 type and u16 length, both little-endian, so one value holds at most 65535
	 * bytes.
	 */
	private static final int TLV_HEADER_SIZE = 4;
	
	public interface TlvCallBack {
		void onTlv(int type, byte[] data, int offset, int len);
	}
	
	/**
	 * 流参数信息 (0xcb, 0xc7, 0xc8)
	 */
	public static class StreamDataFormat {
		public int videoChannel;
		public int audioChannel;
		public int dataType;
		//video
		public int codecId;
		public int bitrate;
		public int width;
		public int height;
		public int framerate;
		public int colorDepth;
		//audio
		public int samplesPerSecond;
		public int audioBitrate;
		public int waveFormat;
		public int channelNumber;
		public int blockAlign;
		public int bitsPerSample;
		public int frameInterval;
		
		/**
		 * Must match deserialize: the last field sits at offset 36 and takes 2 bytes, padded to
		 * 40.
		 */
		public static int GetStructSize() {
			return 40;
		}
		
		/**
		 * Bytes 3, 18-19 and 38-39 are skipped; the caller must supply 40 bytes from offset.
		 */
		public static StreamDataFormat deserialize(byte[] data, int offset) {
			StreamDataFormat format = new StreamDataFormat();
			format.videoChannel = data[offset] & 0xff;
			format.audioChannel = data[offset + 1] & 0xff;
			format.dataType = data[offset + 2] & 0xff;
			format.codecId = readInt(data, offset + 4);
			format.bitrate = readInt(data, offset + 8);
			format.width = readShort(data, offset + 12);
			format.height = readShort(data, offset + 14);
			format.framerate = data[offset + 16] & 0xff;
			format.colorDepth = data[offset + 17] & 0xff;
			format.samplesPerSecond = readInt(data, offset + 20);
			format.audioBitrate = readInt(data, offset + 24);
			format.waveFormat = readShort(data, offset + 28);
			format.channelNumber = readShort(data, offset + 30);
			format.blockAlign = readShort(data, offset + 32);
			format.bitsPerSample = readShort(data, offset + 34);
			format.frameInterval = readShort(data, offset + 36);
			return format;
		}
	}
	
	/**
	 * Parses the complete OWSP packets in data[offset, offset+len), calling cb for each TLV (type and len
	 * read unsigned; offset = where the value starts). Returns the number of bytes consumed (whole packets
	 * only; an incomplete trailing packet is left). A TLV whose length runs past its packet ends that
	 * packet: the rest of the packet is skipped.
	 */
	public static int parse(byte[] data, int offset, int len, TlvCallBack cb) {
		int pos = offset;
		int end = offset + len;
		// packet_length excludes its own 4 bytes, so a packet spans packet_length + 4; e.g. 12
		// gives 16 bytes, the 8-byte header plus 8 bytes of TLVs. The top byte is widened to long
		// so lengths of 2^31 and above stay positive.
		while (end - pos >= OWSP_HEADER_SIZE) {
			//packet_length 计入 packet_seq 及其后所有TLV
			long packetLen = (((data[pos] & 0xffL) << 24) | ((data[pos + 1] & 0xff) << 16)
					| ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff)) + 4;
			if (end - pos < packetLen) {
				break;
			}
			// The cast is safe because packetLen has just been checked against end - pos.
			int packetEnd = pos + (int) packetLen;
			int tlvPos = pos + OWSP_HEADER_SIZE;
			// Fewer than 4 leftover bytes at the end of a packet are skipped with it.
			while (packetEnd - tlvPos >= TLV_HEADER_SIZE) {
				int type = readShort(data, tlvPos);
				int tlvLen = readShort(data, tlvPos + 2);
				int valuePos = tlvPos + TLV_HEADER_SIZE;
				if (valuePos + tlvLen > packetEnd) {
					break;
				}
				cb.onTlv(type, data, valuePos, tlvLen);
				tlvPos = valuePos + tlvLen;
			}
			pos = packetEnd;
		}
		return pos - offset;
	}
	
	//小端无符号 u16
	public static int readShort(byte[] data, int offset) {
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
	}
	
	//小端 u32
	public static int readInt(byte[] data, int offset) {
		// Values of 0x80000000 and above come back negative as a Java int.
		return readShort(data, offset) | (readShort(data, offset + 2) << 16);
	}
}
