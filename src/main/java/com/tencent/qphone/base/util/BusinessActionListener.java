/*
 * Sends each response to exactly one handler. A failed reply with business code -10000 goes to
 * onRecvBusinCode and a failed one with -10007 goes to onRecvBusinCodeTimeout. A successful reply
 * to a command ending in VERIFY_CMD_SUFFIX goes to onRecvBusinCodeSucc, and anything else goes to
 * onRecvBusinResp.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.kernel.ActionListener;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * 业务消息回调: 业务验证码、验证码超时、未登录和普通业务回包分别回调
 */
public abstract class BusinessActionListener extends ActionListener {
	public abstract void onRecvBusinResp(ToServiceMsg to, FromServiceMsg from);

	public abstract void onRecvBusinCode(int ssoSeq, int wupRequestId, String verifySid, int svrSeqNo, byte[] pic,
			String noteStr);

	public abstract void onRecvBusinCodeTimeout(FromServiceMsg from);

	public abstract void onUserNoLogin(String uin, ToServiceMsg to, FromServiceMsg from);

	@Override
	public void onRecvResp(ToServiceMsg to, FromServiceMsg from) {
		int code = from.getBusinessFailCode();
		if (!from.isSuccess() && code == -10000) {
			GlobalManagerImpl.onRecvBusinCode(to, from, this);
		} else if (!from.isSuccess() && code == -10007) {
			GlobalManagerImpl.onRecvBusinCodeTimeout(from, this);
		} else if (from.isSuccess() && to != null && to.getServiceCmd().endsWith(GlobalManagerImpl.VERIFY_CMD_SUFFIX)) {
			GlobalManagerImpl.onRecvBusinCodeSucc(to, from, this);
		} else {
			onRecvBusinResp(to, from);
		}
	}
}
