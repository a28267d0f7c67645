/*
 * Int and byte array conversions for the wire structs. Writers pair big-endian int2bytes or
 * short2bytes with ChangeByteOrder to get little-endian bytes, and bytes2int and bytes2short read
 * that order back.
 */
package cyderen.com;

/**
 * 字节序转换工具
 */
public class MyUtil {

	/** 大端 */
	public static byte[] int2bytes(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** 大端 */
	public static byte[] short2bytes(short v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	/** 颠倒前n个字节 */
	public static byte[] ChangeByteOrder(byte[] b, int n) {
		// Swaps in place and returns the same array, e.g. 01 02 03 04 with n=4 becomes 04 03 02
		// 01.
		for (int i = 0; i < n / 2; i++) {
			byte t = b[i];
			b[i] = b[n - 1 - i];
			b[n - 1 - i] = t;
		}
		return b;
	}

	/** 小端 */
	public static int bytes2int(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	/** 小端 */
	public static short bytes2short(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}
}
