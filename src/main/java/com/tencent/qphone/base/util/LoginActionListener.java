/*
 * Turns the generic send-error, timeout and response callbacks of ActionListener into
 * login-specific abstract callbacks keyed by the request's uin. Send failures and timeouts are
 * forwarded directly. Every response is handed to AccountCenter.HandlerLoginResp together with
 * this listener. LoginHelper sets the instance as each request's action listener, so subclasses
 * only implement the login callbacks.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.ActionListener;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

/**
 * 封装的登陆协议。继承此类并实现回调方法后，配合LoginHelper即可完成登陆功能。
 */
public abstract class LoginActionListener extends ActionListener {
	// 发送登陆消息出错
	public abstract void onSendLoginMsgError(String uin, int errorCode);

	// 登陆超时
	public abstract void onLoginTimeout(String uin);

	// 登陆错误
	public abstract void onLoginFailed(String uin, int errCode, String errMsg);

	// 密码错误
	public abstract void onLoginPassError(String uin, String errMsg);

	// 登陆成功
	public abstract void onLoginSucc(SimpleAccount tempAccount);

	// 登陆需要验证码
	public abstract void onLoginRecvVerifyCode(String uin, byte[] image, String imageId);

	// 更新token成功
	public abstract void onChangeTokenSucc(FromServiceMsg fromMsg);

	@Override
	public void onSendMsgError(ToServiceMsg toMsg, int networkCode) {
		// The network code is passed through unchanged as the error code.
		onSendLoginMsgError(toMsg.uin, networkCode);
	}

	@Override
	public void onWaiteRespTimeout(ToServiceMsg waiteMsg) {
		onLoginTimeout(waiteMsg.uin);
	}

	@Override
	public void onRecvResp(ToServiceMsg toMsg, FromServiceMsg fromMsg) {
		AccountCenter.HandlerLoginResp(fromMsg, this);
	}
}
