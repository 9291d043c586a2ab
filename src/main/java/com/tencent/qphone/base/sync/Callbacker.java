/*
 * Receives the result of the signature check that SyncService sends the first time an app uid asks
 * for account sync. On a successful reply it decodes the response and records the uid in one of
 * SyncService's shared sets, passed or invalid. For a passed uid it also forwards the saved
 * original request to AccountCenter. Every other callback does nothing.
 */
package com.tencent.qphone.base.sync;

import KQQConfig.SignatureResp;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.QLog;

class Callbacker extends BusinessActionListener {
    /**
     * The sync request that triggered the check; it is forwarded only if the server approves.
     */
    ToServiceMsg src;

    @Override
    public void onRecvBusinResp(ToServiceMsg to, FromServiceMsg from) {
        if (from.serviceCmd.equals(BaseConstants.CMD_REQ_CHECKSIGNATURE)) {
            // Any other result code records nothing, so the uid stays unclassified and its next
            // sync request starts a fresh check.
            if (from.getResultCode() == 1000) {
                byte[] data = from.getWupBuffer();
                UniPacket client = new UniPacket();
                client.decode(data);

                SignatureResp resp = client.getByClass(GlobalManagerImpl.WUP_RESPONSE_SIGNATURE_PACKETNAME,
                        new SignatureResp());
                // The uid comes from the extra data SyncService put on the outgoing message, not
                // from the response.
                int uid = to.getExtraData().getInt(SyncService.extraUidTag);
                QLog.d("SyncService", uid + "...role# " + resp.status);
                if (resp.status == 1) {
                    SyncService.passedUids.add(uid);
                    AccountCenter.handlerAccountSyncReq(src);
                } else {
                    SyncService.invalidUids.add(uid);
                }
            }
        }
    }

    @Override
    public void onRecvBusinCodeTimeout(FromServiceMsg from) {
    }

    @Override
    public void onRecvBusinCode(int ssoSeq, int wupRequestID, String vpic_sid,
            int svrSeqNo, byte[] image, String noteString) {
    }

    @Override
    public void onSendMsgError(ToServiceMsg to, int errorCode) {
    }

    @Override
    public void onUserNoLogin(String uin, ToServiceMsg to, FromServiceMsg from) {
    }

    @Override
    public void onWaiteRespTimeout(ToServiceMsg to) {
    }
    
}
