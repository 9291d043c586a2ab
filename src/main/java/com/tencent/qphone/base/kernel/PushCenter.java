package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

/**
 * MQ push 中转器
 * 
 */
public class PushCenter {

	/**
	 * 针对cmd注册push消息
	 * @param serviceCmd push消息指令
	 * @param callbacker 该push注册的callbacker
	 */
	public static void registerCmdPush(String serviceCmd,
			IBaseActionListener callbacker) {
		// Every method here forwards unchanged to PushCenterImpl, where the registrations are
		// kept.
		PushCenterImpl.registerCmdPush(serviceCmd, callbacker);
	}
	
	/**
	 * 针对cmd删除push注册
	 * @param serviceCmd push消息指令
	 */
	public static void unRegisterCmdPush(String serviceCmd) {
		PushCenterImpl.unRegisterCmdPush(serviceCmd);
	}

	/**
	 * 针对uin注册一条push
	 * @param uin push 用户
	 * @param pushId push ID
	 * @param iStatus push状态
	 * @param callbacker 该用户的push 回调函数
	 */
	public static void registerUinPush(String uin, long pushId, int iStatus,
			IBaseActionListener callbacker) throws Exception {
		PushCenterImpl
				.registerUinPush(uin, pushId, iStatus, callbacker);
	}

	/**
	 * 针对uin删除一条push注册
	 * 
	 */
	public static boolean unRegisterUinPush(String uin, long pushId)
			throws Exception {
		
		return 	PushCenterImpl
				.unRegisterUinPush(uin, pushId);
	}

	/**
	 * Receives server messages that match no pending request; NetConnWrapper.onResponse routes
	 * such pushes here.
	 */
	public static void onFromServiceMsg(FromServiceMsg fromServiceMsg) {
		PushCenterImpl.onFromServiceMsg(fromServiceMsg);
	}
}
