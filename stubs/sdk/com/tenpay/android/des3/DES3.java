// Stand-in for the payment gateway's 3DES helper: triple DES (javax.crypto) with the given key,
// hex text out.
package com.tenpay.android.des3;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES3 {
	public String enc(String text, String key) {
		try {
			byte[] k = new byte[24];
			byte[] kb = key.getBytes("UTF-8");
			for (int i = 0; i < 24; i++) {
				k[i] = kb.length == 0 ? 0 : kb[i % kb.length];
			}
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			StringBuilder sb = new StringBuilder();
			for (byte b : c.doFinal(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
