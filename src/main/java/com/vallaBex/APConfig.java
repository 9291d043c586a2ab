/*
 * Fixed external-storage download directory; the application class creates it at startup.
 */
package com.vallaBex;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public class APConfig {
	public static String downloadFilePath = "/sdcard/APPay/download";
}
