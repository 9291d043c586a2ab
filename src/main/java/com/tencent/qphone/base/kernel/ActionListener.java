/*
 * Adapts the single-result callback of BaseActionListener into three hooks, one each for a
 * delivered response, a send failure with an error code and a response timeout, which subclasses
 * must all implement.
 */
package com.tencent.qphone.base.kernel;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

public abstract class ActionListener extends BaseActionListener {
	@Override
	public void onActionResult(FromServiceMsg fromServiceMsg)
			throws RemoteException {
		// No request object is available on this path, so onRecvResp receives null for
		// toServiceMsg and implementations must not rely on it.
		this.onRecvResp(null, fromServiceMsg);

	}

	public abstract void onSendMsgError(ToServiceMsg toServiceMsg, int errcode);

	public abstract void onWaiteRespTimeout(ToServiceMsg toServiceMsg);

	public abstract void onRecvResp(ToServiceMsg toServiceMsg,
			FromServiceMsg fromServiceMsg);
}
