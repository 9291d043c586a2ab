/*
 * Processes the reply to a gray-list check for the account and app id captured at construction. It
 * stamps the stored uin and appid onto the response. When the result code is 1000 it decodes a
 * GrayUinCheckResp, and a status of 1 adds the response's uin to GlobalManagerImpl.grayBlackList.
 * Other result codes and decode failures are only logged.
 */
package com.tencent.qphone.base.kernel;

import KQQConfig.GrayUinCheckResp;

import android.os.RemoteException;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.QLog;

class GrayRoleCallbacker extends BaseActionListener {

	String uin;
	int appid;

	GrayRoleCallbacker(String uin, int appid) {
		this.uin = uin;
		this.appid = appid;
	}

	@Override
	public void onActionResult(FromServiceMsg fromServiceMsg)
			throws RemoteException {
		fromServiceMsg.uin = this.uin;
		fromServiceMsg.appId = this.appid;
		// Only result code 1000 is treated as a reply worth decoding.
		if (fromServiceMsg.getResultCode() == 1000) {
			// 接收灰度检测消息的回包
			try {
				byte[] wupRes = fromServiceMsg.getWupBuffer();
				// 反序列化
				UniPacket decodeRes = new UniPacket();
				decodeRes.decode(wupRes);
				GrayUinCheckResp res = new GrayUinCheckResp();
				// Looked up under WUP_RESPONSE_SIGNATURE_PACKETNAME; an ObjectCreateException here
				// is caught below and leaves the blacklist unchanged.
				res = decodeRes.getByClass(GlobalManagerImpl.WUP_RESPONSE_SIGNATURE_PACKETNAME, res);
				QLog.d(GlobalManagerImpl.tag, "...role received gray resp uin:"
						+ this.uin + " appid:" + this.appid + " status:"
						+ res.status);
				// Any status other than 1 leaves the account off the blacklist.
				if (res.status == 1) {
					GlobalManagerImpl.grayBlackList.add(
							fromServiceMsg.getUin()); // 进入黑名单
				}

			} catch (ObjectCreateException e) {
				QLog.e(GlobalManagerImpl.tag, "...role# gray check error", e);
			}
		} else {
			QLog.d(GlobalManagerImpl.tag, "...role gray check fail "
					+ fromServiceMsg);
		}
	}

}
