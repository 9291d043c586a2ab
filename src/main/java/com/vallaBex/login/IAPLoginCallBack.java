/*
 * Receives a login's outcome: success with strA2 and user signature info, or failure.
 */
package com.vallaBex.login;

import oicq.wlogin_sdk.request.WUserSigInfo;

public interface IAPLoginCallBack {
	public abstract void LoginSuccess(String strA2, WUserSigInfo userInfo);
	public abstract void LoginFailure(String strErrMsg, int nRet);
}
