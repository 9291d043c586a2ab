/*
 * Runs AES/ECB/PKCS5Padding in the direction that run is given. Null data, a null key or any
 * cipher error gives null instead of an exception.
 */
package com.tencent.qphone.base.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 16字节密钥的对称加解密(AES); 解密失败返回null
 */
public class Cryptor {
	public byte[] encrypt(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public byte[] decrypt(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private byte[] run(int mode, byte[] data, byte[] key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] k = new byte[16];
			// Keys shorter than 16 bytes are filled out with zero bytes, and longer ones are cut
			// to their first 16.
			System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(k, "AES"));
			return c.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
