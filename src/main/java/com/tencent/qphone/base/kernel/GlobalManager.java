/*
 * Gives callers a static entry point to GlobalManagerImpl's app id, notification helper, SSO
 * sending, sequence counter and device IMEI. Each method only returns or delegates to the matching
 * GlobalManagerImpl member, so all state lives there.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.HelperCallbacker;

import java.util.concurrent.atomic.AtomicInteger;

/***
 * 系统管理器
 * 
 * 
 */
public class GlobalManager {

	public static int getAppid() {
		return GlobalManagerImpl.appid;
	}

	/**
	 *获得helper处理器，用来接收所有通知
	 * 
	 * @return
	 */
	public static HelperCallbacker getHelperCallbacker() {
		return GlobalManagerImpl.helperCallbacker;
	}

	public static int sendSsoMsg(ToServiceMsg tsm) throws Exception {
		return GlobalManagerImpl.sendSsoMsg(tsm);
	}

	/**
	 * 获取序列号
	 * 
	 * @return
	 */
	public static AtomicInteger getSeqFactory() {
		// Returns the shared counter object itself, so every caller draws numbers from one
		// sequence through its atomic increment methods.
		return GlobalManagerImpl.seqFactory;
	}

	/**
	 * 获取手机串号
	 * 
	 * @return
	 */
	public static String getImei() {
		return GlobalManagerImpl.getImei();
	}
}
