/*
 * Picks an entry of APGlobalInfo.sAppAesKeys, using the uin's last character as the index.
 */
package com.vallaBex.ui.common;

import com.vallaBex.tool.APGlobalInfo;

public class APCommonMethods {
	/**
	 * 根据uin的最后一位数字选取对应的密钥
	 * */
	public static String reKey(String uin) {

		// For uin "12347" the index is 7. A non-digit last character throws NumberFormatException,
		// and an empty uin throws from substring.
		String uinLastLetterStr = uin.substring(uin.length() - 1);
		int uinLastLetterInt = Integer.parseInt(uinLastLetterStr);
		return APGlobalInfo.sAppAesKeys[uinLastLetterInt];
	}

}
