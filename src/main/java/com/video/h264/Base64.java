/*
 * Thin static wrappers over java.util.Base64's basic encoder and decoder, working on byte arrays
 * in both directions.
 */
package com.video.h264;

/**
 * 标准 Base64（推送服务器请求和应答用）
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
