/*
 * Encrypts text into lowercase hex and decrypts hex back into text, using AES/ECB without padding
 * and a key derived from the MD5 of the key string.
 */
package com.vallaBex.tool;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密; 明文补零到块长度, 调用者自带明文长度, 输出十六进制文本
 */
public class APToolAES {

	public static String doEncode(String plain, String key) {
		try {
			byte[] src = plain.getBytes("UTF-8");
			// Always adds at least one block, with the added bytes left as zero: 16 UTF-8 bytes
			// become 32, and 5 become 16.
			byte[] data = new byte[(src.length / 16 + 1) * 16];
			System.arraycopy(src, 0, data, 0, src.length);
			return toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String doDecode(String cipherText, String key) {
		try {
			// Each pair of hex digits yields one byte, so an odd trailing digit is dropped.
			byte[] data = new byte[cipherText.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(cipherText.substring(i * 2, i * 2 + 2), 16);
			}
			// Zero fill bytes added by doEncode remain at the end of the returned string.
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// 密钥由字符串的MD5得到16字节
	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always yields 16 bytes, giving an AES-128 key whatever the key string's length.
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(k, "AES"));
		return c;
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
