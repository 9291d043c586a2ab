// Stand-in for the serialization runtime's HexUtil: bytes to hex text and back.
package com.qq.taf.jce;

public class HexUtil {
	public static String bytes2HexStr(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString().toUpperCase();
	}

	public static byte[] hexStr2Bytes(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
