/*
 * Keeps a process-wide sid and A2 byte block in a lazily created singleton and renders A2 as
 * uppercase hex. Separately, the public String constructor builds a pid on its own instance, not
 * the shared one. It picks a random shift key from 1 to the byte length, swaps bytes at that
 * stride, appends the MD5 of the swapped bytes, hex-encodes both parts and swaps the combined text
 * again.
 */
package com.vallaBex.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class APSecureSyncSid {
	private static APSecureSyncSid instance;
	private String pid;
	private String sid;
	private int key;
	private byte[] rawBytes;// A2数据
	
	private APSecureSyncSid(){
		
	}
	
	/**
	 * The instance is created on the first call, with no locking, and the same instance is
	 * returned afterwards.
	 */
	public static APSecureSyncSid shareInstance() {
		if (instance == null) {
			instance = new APSecureSyncSid();
		}
		return instance;
	}
	
	public void setSid(String sSid) {
		sid = sSid;
	}
	
	public void setA2(byte[] sA2) {
		rawBytes = sA2;
	}
	
	public String getSid() {
		return sid;
	}
	
	/**
	 * setA2 must have been given a non-null array first. Each byte becomes two uppercase hex
	 * characters.
	 */
	public  String getA2() {
		byte mask0 = (byte) 0xf0;
		byte mask1 = (byte) 0x0f;
		byte cFirst,cLast;
		StringBuffer  buf = new StringBuffer();
		for(int i=0; i<rawBytes.length; ++i){
			// Example: 0xB3 & 0xF0 is -80 as an int, and >> 4 gives -5. findHex adds 16 to get 11,
			// which becomes 'B'.
			cFirst = (byte)((rawBytes[i]&mask0)>>4);
			cLast =  (byte)(rawBytes[i]&mask1);
			buf.append(findHex(cFirst));
			buf.append(findHex(cLast));
		}
		return buf.toString();
	}
	
	private char findHex(byte b) {
		int t = b;
		
		
		if (t < 0) {
			t = t + 16;
		}
	
		// 48 is '0' and 65 is 'A', so 0 to 9 map to digits and 10 to 15 map to 'A' to 'F'.
		if ((0 <= t) && (t <= 9)) {
			return (char) (t + 48);
		}

		return (char) (t - 10 + 65);
	}
	
	public String getPid() {
		return pid;
	}
	
	public int getKey() {
		return key;
	}
	
	/**
	 * The pid and key computed here live only on this new object, not on shareInstance().
	 */
	public APSecureSyncSid(String src) {
		EncryptString(src, src.length());
	}
	
	
	/**
	 * Swaps in place and returns the same array. Example with n=2 and "ABCDEF": positions 0 and 2
	 * swap, then nPos becomes 4 and 4+2<6 fails, giving "CBADEF". n <= 0 leaves the input
	 * unchanged.
	 */
	private byte[] Switch(byte[] strInOut, int n) {
		byte ch;
		if (n > 0) {
			byte[] buf = strInOut;

			int nLen = strInOut.length;
			int nPos = 0;

			while (nPos + n < nLen) {
				ch = buf[nPos];
				buf[nPos] = buf[nPos + n];
				buf[nPos + n] = ch;
				nPos = nPos + n + n;
			}

			strInOut = buf;
		}

		return strInOut;
	}
	
	// Char to "0ff" ....
	private byte[] CharToHexString(byte[] from, int fromLen) {
		byte[] ByteBase = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		byte[] tmp = new byte[fromLen * 2];
		int bufLen = tmp.length;
		// & 0xF after the shift maps negative bytes into 0 to 15 for the table lookup.
		for (int j = 0, i = 0; i < fromLen && j < bufLen; i++) {
			tmp[j++] = ByteBase[(from[i] >> 4) & 0xF];
			tmp[j++] = ByteBase[from[i] & 0xF];
		}
		return tmp;
	}

	// MD5
	private byte[] MD5(byte[] src) {
		// On NoSuchAlgorithmException, this preallocated 17-byte array is returned instead of a
		// 16-byte digest.
		byte[] szMD5Data = new byte[17];
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(src);
			szMD5Data = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return szMD5Data;
	}
	
	//随机生成移位密钥
	public void EncryptString(String src, int srcLen) {
		// Longer input returns early and leaves pid and key as they were.
		if (srcLen > 1024) {
			return;
		}

		final byte[] source = src.getBytes();

		int nLen = source.length;
		SecureRandom r = new SecureRandom();
		// key falls in 1 to nLen. For example, nLen=10 and value=-37 give 37%10+1 = 8. An empty
		// string makes nLen 0, and the modulo throws ArithmeticException.
		int value = r.nextInt();
		if (value < 0) {
			key = Math.abs(value) % nLen + 1;
		} else
			key = value % nLen + 1;

		// 明文移位
		byte[] szSwitchSrc = Switch(source, key);
		// 明文取MD5
		byte[] szMD5Data = MD5(szSwitchSrc);

		// 明文转16进制串
		byte[] strHexData1 = CharToHexString(szSwitchSrc, szSwitchSrc.length);

		// md5值转16进制串
		byte[] strHexData2 = CharToHexString(szMD5Data, szMD5Data.length);

		// 明文＋md5值
		byte[] strHexResult = new byte[strHexData1.length + strHexData2.length];
		System.arraycopy(strHexData1, 0, strHexResult, 0, strHexData1.length);
		System.arraycopy(strHexData2, 0, strHexResult, strHexData1.length,
				strHexData2.length);

		// 明文＋md5值——移位
		byte[] buffer = Switch(strHexResult, key);

		// The buffer holds 2*nLen hex characters followed by 32 for the MD5, and it was shifted
		// with the same key.
		int bufLen = buffer.length;
		StringBuffer strBuf = new StringBuffer();
		
		char[] tmp = new char[bufLen];
		for (int i = 0; i < bufLen && i < tmp.length; ++i) {
			// Every byte is an ASCII hex character, so casting to char keeps it unchanged.
			tmp[i] = (char) buffer[i];
		}
		strBuf.append(tmp);
		pid = strBuf.toString();
	}

}
