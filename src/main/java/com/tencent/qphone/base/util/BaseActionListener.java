/*
 * Adapts the remote listener stub so every message arriving through onRecvFromMsg is passed
 * unchanged to the subclass's onActionResult.
 */
package com.tencent.qphone.base.util;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

/**
 * 回调基类: 收到的消息交给onActionResult处理
 */
public abstract class BaseActionListener extends IBaseActionListener.Stub {
	public void onRecvFromMsg(FromServiceMsg msg) throws RemoteException {
		onActionResult(msg);
	}

	public abstract void onActionResult(FromServiceMsg msg) throws RemoteException;
}
