/*
 * Gates account-sync requests from other apps by the signatures of the calling uid's packages. A
 * uid in the invalid set is ignored, and one in the passed set is forwarded straight to
 * AccountCenter. Any other uid triggers a server check, and its Callbacker later adds the uid to
 * one of the two static sets and forwards the request if approved. The sets last for the whole
 * process, so a uid is checked again on each request until a successful reply classifies it.
 */
package com.tencent.qphone.base.sync;

import KQQConfig.SignatureReq;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.BaseSubService;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BusinessHelper;
import com.tencent.qphone.base.util.MD5;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class SyncService extends BaseSubService {

    /**
     * Callbacker adds to both sets; this class reads them.
     */
    static HashSet<Integer> passedUids = new HashSet<Integer>();
    static HashSet<Integer> invalidUids = new HashSet<Integer>();
    /**
     * The key under which the uid travels in the outgoing message's extra data, so Callbacker can
     * read it back.
     */
    static String extraUidTag = "__uid";

    /**
     * Returns the signatures of the first package for the uid that has any. Packages that are not
     * found are skipped, and null means no package had signatures.
     */
    public static Signature[] getSignatureText(PackageManager pm, int uid) {
        String[] packageNames = pm.getPackagesForUid(uid);
        for (String packageName : packageNames) {
            try {
                PackageInfo info = pm.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                Signature[] signatures = info.signatures;
                if (signatures != null && signatures.length > 0) {
                    return signatures;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return null;
    }

    @Override
    protected FromServiceMsg handleAccountSyncRequest(ToServiceMsg request,
            int uid) {
        if (invalidUids.contains(uid))
            return null;

        if (passedUids.contains(uid)) {
            AccountCenter.handlerAccountSyncReq(request);
        } else {
            PackageManager pm = BaseApplication.getContext()
                    .getPackageManager();
            Signature[] signature = getSignatureText(pm, uid);
            if (signature == null) {
                // An app without readable signatures is still checked, with an empty signature
                // list.
                signature = new Signature[0];
            }
            String[] signatureMD5 = new String[signature.length];
            for (int i = 0; i < signature.length; i++) {
                // Each signature's character form is MD5-hashed and lower-cased.
                signatureMD5[i] = MD5.toMD5(signature[i].toCharsString())
                        .toLowerCase();
            }
            ToServiceMsg msg = new ToServiceMsg("", "0",
                    BaseConstants.CMD_REQ_CHECKSIGNATURE);
            Callbacker call = new Callbacker();
            call.src = request;
            msg.actionListener = call; 
            msg.extraData.putInt(extraUidTag, uid);

            SignatureReq req = new SignatureReq();
            req.signatures = new ArrayList<String>();
            for (int i = 0; i < signatureMD5.length; i++) {
                req.signatures.add(signatureMD5[i]);
            }
            // The request also carries the uins of all known accounts. If AccountCenter returns
            // null, uins is left unset.
            ArrayList<SimpleAccount> allAccount = AccountCenter.getUserList();
            if (allAccount != null) {
                req.uins = new ArrayList<String>();
                for (SimpleAccount s : allAccount) {
                    req.uins.add(s.getUin());
                }
            }
            req.base = 1;
            // lcid carries the requesting app's id, while the message itself goes out under this
            // application's own id.
            req.lcid = request.getAppId();

            UniPacket client = new UniPacket();
            client.setServantName("t");
            client.setFuncName("t");
            client.put(GlobalManagerImpl.WUP_REQUEST_SIGNATURE_PACKETNAME, req);
            byte[] buffer = client.encode();

            msg.putWupBuffer(buffer);
            // The sequence number is taken from the shared global counter.
            int seq = GlobalManager.getSeqFactory().incrementAndGet();
            msg.setRequestSsoSeq(seq);

            msg.setAppId(BaseApplication.getApplicationAppid());
            // 60000 ms, which is one minute.
            msg.setTimeout(60000L);
            try {
                BusinessHelper.sendSsoMsg(msg);
            } catch (Exception e) {
                // A send failure is only printed. The uid stays unclassified, so this request is
                // dropped and a later request retries the check.
                e.printStackTrace();
            }
            
        }
        return null;
    }
}
