/*
 * Handles the reply to the server-list configuration request. When the response's command equals
 * AccountCenter.CMD_CONFIG, it decodes the UTF-8 UniPacket body into a GetServerListRes, turns
 * each listed IP and port into an EndpointKey and records the response's iTime in
 * GlobalManagerImpl's native config store. Send errors, timeouts and the raw action result are
 * ignored.
 */
package com.tencent.qphone.base.kernel;

import KQQConfig.GetServerListRes;
import KQQConfig.MeasureInfo;

import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.EndpointKey;
import com.tencent.qphone.base.util.QLog;

import java.util.ArrayList;

class ConfigCallbacker extends ActionListener {

	/**
	 * Replaces ActionListener's forwarding with a no-op, so a response reaches onRecvResp here
	 * only when that method is called directly.
	 */
	@Override
	public void onActionResult(FromServiceMsg fromServiceMsg)
			throws RemoteException {

	}

	@Override
	public void onRecvResp(ToServiceMsg toServiceMsg,
			FromServiceMsg fromServiceMsg) {
		// Responses for any other command are ignored.
		if (fromServiceMsg.serviceCmd.equals(AccountCenter.CMD_CONFIG)) {

			UniPacket decodeRes = new UniPacket();
			// Set before decode so the packet's strings are read as UTF-8.
			decodeRes.setEncodeName("UTF-8");
			decodeRes.decode(fromServiceMsg.getWupBuffer());
			GetServerListRes res = decodeRes.getByClass(
					"GetServerListRes", new GetServerListRes());
			ArrayList<EndpointKey> keyList = new ArrayList<EndpointKey>();
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < res.vServerListInfo.size(); i++) {
				MeasureInfo info = res.vServerListInfo.get(i);
				EndpointKey key = new EndpointKey();
				key.setHost(info.sIP);
				key.setPort(info.iPort);
				keyList.add(key);
				// Each key is followed by a ';', so two servers give "k1;k2;" with a trailing
				// separator; the text only feeds the log line below.
				sb.append(key.toString() + ";");
			}
			// The server time is stored as its decimal string under getSsoTimeKey.
			GlobalManagerImpl.nativeConfigStore.setConfig(GlobalManagerImpl.getSsoTimeKey,
					String.valueOf(res.iTime));

			if (!BaseApplication.validateMode){

			}
			QLog.e(GlobalManagerImpl.tag,"debug mode, skip store sso for "+sb.toString());
		}
	}

	@Override
	public void onSendMsgError(ToServiceMsg toServiceMsg, int errcode) {

	}

	@Override
	public void onWaiteRespTimeout(ToServiceMsg toServiceMsg) {

	}
}
