/*
 * Shared SDK settings. The three numeric values are non-final statics, so any code can change them
 * at runtime.
 */
package com.tencent.qphone.base;

/**
 * SDK常量; 时间单位为毫秒, -1表示不启用
 */
public class BaseConstants {
	public static final String CMD_REQ_CHECKSIGNATURE = "Signature.auth";
	public static int continueTimeoutCount = 3;
	public static long reSendIntrevTime = 1000;
	public static long waitDataIntervTime = -1;
}
