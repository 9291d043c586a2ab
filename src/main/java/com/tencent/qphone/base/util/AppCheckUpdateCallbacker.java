/*
 * Wraps another listener so that a config-service reply reaches it already decoded. On success the
 * reply's buffer is parsed as a UniPacket; for a "ClientRes" packet, iResult and iCmdType are
 * copied into extraData and the raw buffer is emptied. For the SDK upgrade command type, each
 * UpgradeInfo also becomes an AppUpdateInfo, and the list is attached under the config command.
 * Every reply, failed or not, is then forwarded to the wrapped listener.
 */
package com.tencent.qphone.base.util;

import KQQConfig.SDKUpgradeRes;
import KQQConfig.UpgradeInfo;

import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.AppUpdateInfo;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

import java.util.ArrayList;

/**
 * Decodes the upgrade check response and passes it on to the original listener.
 */

class AppCheckUpdateCallbacker extends BaseActionListener {

    /**
     * The listener that receives the processed message; when null the reply is processed but not
     * forwarded.
     */
    IBaseActionListener oldListener;

    public AppCheckUpdateCallbacker(IBaseActionListener oldListener) {
        this.oldListener = oldListener;
    }

    public void onActionResult(FromServiceMsg fromServiceMsg) throws RemoteException {
        // Set first so the attribute key used below is always CMD_CONFIG.
        fromServiceMsg.setServiceCmd(AccountCenter.CMD_CONFIG);
        if(fromServiceMsg.isSuccess()){
            byte[] wupBytes = fromServiceMsg.getWupBuffer();
            UniPacket client = new UniPacket();
            client.setEncodeName("UTF-8");
            client.decode(wupBytes);
            String funcname = client.getFuncName();
            if ("ClientRes".equals(funcname)) {
                // The casts require both fields to be stored as Integer in a ClientRes packet.
                int iResult = ((Integer) client.get("iResult")).intValue();
                fromServiceMsg.extraData.putInt("iResult", iResult);
                int iCmdType = ((Integer) client.get("iCmdType")).intValue();
                fromServiceMsg.extraData.putInt("iCmdType", iCmdType);
                // Once decoded, the listener reads extraData and attributes rather than raw bytes.
                fromServiceMsg.putWupBuffer(new byte[0]);
                if(iCmdType == GlobalManagerImpl.CONFIG_CMD_SDK_UPGRADE) { // 检查业务是否需要升级
					SDKUpgradeRes resp = client.getByClass("SDKUpgradeRes", new SDKUpgradeRes());
					if (resp != null) {
						ArrayList<UpgradeInfo> list = resp.getVUpgradeInfo();
						ArrayList<AppUpdateInfo> r = new ArrayList<AppUpdateInfo>();
						AppUpdateInfo info = null;
						for(UpgradeInfo info0 : list) {
							// Every entry carries the packet-wide iResult; the two -1 arguments
							// fill positions UpgradeInfo has no field for.
							info = new AppUpdateInfo(iResult, info0.iUpgradeType, -1, -1, info0.strUrl, info0.strUpgradeDesc, info0.strTitle);
							r.add(info);
						}
						fromServiceMsg.addAttribute(fromServiceMsg.getServiceCmd(), r);
					}
                }
            }
        }
        
        if (oldListener != null) {
            try {
                // A RemoteException here is logged and swallowed, not rethrown to the caller.
                oldListener.onRecvFromMsg(fromServiceMsg);
            } catch (RemoteException e) {
                QLog.e(BaseServiceHelper.tag, "callback msg error", e);
            }
        }
    }
}
