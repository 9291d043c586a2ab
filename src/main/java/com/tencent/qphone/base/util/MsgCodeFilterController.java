/*
 * Sorts incoming service messages by result code and dispatches them to abstract handlers. For the
 * login-auth and "baseSdk.auth.tencent.micblog" commands, result 1000 passes through, 1001 with
 * business fail code 2002 goes to onLoginRecvVerifyCode, and any other code goes to onLoginFailed.
 * For other commands, 2001 goes to onNoLogin and business code 2002 goes to onRecvVerifyCode.
 * doFilter returns true whenever a handler was called and false when the message is left alone.
 */
package com.tencent.qphone.base.util;

import com.tencent.qphone.base.FromServiceMsgFilter;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

public abstract class MsgCodeFilterController implements FromServiceMsgFilter {

	public abstract void onLoginPassError(FromServiceMsg msg, IBaseActionListener actionListener);

	public abstract void onRecvVerifyCode(FromServiceMsg msg, IBaseActionListener actionListener);

	public abstract void onLoginRecvVerifyCode(FromServiceMsg msg, IBaseActionListener actionListener);

	public abstract void onNoLogin(FromServiceMsg msg, IBaseActionListener actionListener);

	public abstract void onLoginFailed(FromServiceMsg msg, IBaseActionListener actionListener);

	@Override
	public boolean doFilter(FromServiceMsg msg, IBaseActionListener actionListener) {
		final int code = msg.resultCode;
		boolean isOverWrite = true;
		if (msg.getServiceCmd().equals(AccountCenter.CMD_LOGIN_AUTH) || msg.getServiceCmd().equals("baseSdk.auth.tencent.micblog")) {
			switch (code) {
			case 1000:
				isOverWrite = false;
				break;
			case 1001:
				if (msg.getBusinessFailCode() == 2002) {
					onLoginRecvVerifyCode(msg, actionListener);
				} else {
					onLoginFailed(msg, actionListener);
				}
				break;
			default:
				onLoginFailed(msg, actionListener);
				break;
			}

		} else if (code == 2001) {
			onNoLogin(msg, actionListener);
		} else if (msg.getBusinessFailCode() == 2002) {
			onRecvVerifyCode(msg, actionListener);
		} else {
			isOverWrite = false;
		}
		return isOverWrite;
	}

}
