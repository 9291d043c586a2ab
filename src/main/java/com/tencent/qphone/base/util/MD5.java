/*
 * Computes MD5 digests of bytes, or of a string's bytes in the platform default charset, and
 * renders them as 32 lowercase hex characters. A missing algorithm surfaces as
 * IllegalStateException.
 */
package com.tencent.qphone.base.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {
	public static byte[] toMD5Byte(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] toMD5Byte(String text) {
		return toMD5Byte(text.getBytes());
	}

	public static String toMD5(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : toMD5Byte(text)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
