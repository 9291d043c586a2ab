package com.vallaBex.tool;

/**
 * Base64解码
 */
public class Base64 {
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
