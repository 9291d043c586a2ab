/*
 * Gives one app id and one default listener a single entry point to the account and messaging
 * services. Network calls build a ToServiceMsg and hand it to GlobalManagerImpl, AccountCenter or
 * LoginHelper, with beforeSend as the shared step before dispatch. Account queries are answered
 * locally with Utils.constructResponse, using code 1000, or 2001 for a user that is not logged in.
 * Instances come only from getBaseServiceHelper; the timeout field is the one setting that can
 * change afterwards.
 */
package com.tencent.qphone.base.util;

import KQQConfig.SDKUpgradeReq;
import KQQConfig.SignatureReq;

import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:简单对外接口类</p>
 */

public class BaseServiceHelper {

    /**
     * Also used as the log tag by AppCheckUpdateCallbacker.
     */
    public static String tag = "BaseServiceHelper";

    /**
     * Stamped on each message by beforeSend and used as the app id of locally built responses.
     */
    int appid;
    /**
     * Default listener, applied only to messages that have none of their own.
     */
    BaseActionListener callbacker;

    /**
     * Applied to any message whose timeout is still -1 when beforeSend runs.
     */
    protected long timeout = 30000l;

    private BaseServiceHelper(int appid, BaseActionListener callback) {
        this.appid = appid;
        callbacker = callback;
    }

    /**
     * Returns a new instance on every call; nothing is cached or shared between helpers.
     */
    public static BaseServiceHelper getBaseServiceHelper(int appid, BaseActionListener callback) {
        return new BaseServiceHelper(appid, callback);
    }

    /**
     * The password is checked here; beforeSend then rejects an empty uin before AccountCenter
     * sends.
     */
    public void loginTencentMicBlog(String uin, byte[] pwdMD5) throws Exception {
        if (pwdMD5 == null || pwdMD5.length == 0) {
            throw new RuntimeException("login password is empty");
        }
        ToServiceMsg toMsg = new ToServiceMsg("", uin, "baseSdk.auth.tencent.micblog");
        beforeSend(toMsg);
        AccountCenter.sendMicblogLogin(uin, pwdMD5, toMsg);
    }
    
    public void checkUpgrade() throws Exception {
    	// Uin "0" lets this account-independent request pass the non-empty uin check in
    	// beforeSend.
    	ToServiceMsg to = new ToServiceMsg("", "0", AccountCenter.CMD_CONFIG);
    	
		// 包头
		UniPacket client = new UniPacket();
		// The request id comes from GlobalManagerImpl.seqFactory; sendMsg assigns the SSO sequence
		// separately.
		client.setRequestId(GlobalManagerImpl.seqFactory.incrementAndGet());
		client.setServantName("KQQ.ConfigService.ConfigServantObj");
		client.setFuncName("ClientReq");
		
		// CONFIG_CMD_SDK_UPGRADE is the only type AppCheckUpdateCallbacker decodes into AppUpdateInfo
		// entries.
		client.put("iCmdType", GlobalManagerImpl.CONFIG_CMD_SDK_UPGRADE);
		
		// 包体
		SDKUpgradeReq req = new SDKUpgradeReq();
		req.cProtocolVer = 1;
		// A null account list leaves vUin as an empty list rather than null.
		final List<SimpleAccount> accounts = AccountCenter.getUserList();
		ArrayList<String> uins = new ArrayList<String>();
		if (accounts != null) {
			for (SimpleAccount a : accounts) {
				uins.add(a.getUin());
			}
		}
		req.vUin = uins;
		req.bSdkUpdateFlag = false;
		
		ArrayList<Integer> alist = new ArrayList<Integer>();
		// Uses BaseApplication.appid, not this helper's appid field.
		alist.add(BaseApplication.appid);
		
		req.vAppid = alist;
		client.put("SDKUpgradeReq", req);
		
		byte[] buffer = client.encode();
		
		to.putWupBuffer(buffer);
		
		// beforeSend must run before the wrap so that a missing listener is first replaced by the
		// default one, which then becomes the wrapped target; the second beforeSend inside sendMsg
		// sees a non-null listener and keeps the wrapper.
		beforeSend(to);
		AppCheckUpdateCallbacker updateCallbacker = new AppCheckUpdateCallbacker(to.actionListener);
        to.actionListener = updateCallbacker;
		sendMsg(to);
	}

    /**
     * The helper's default listener is always used here, set before beforeSend runs. When no
     * accounts are stored, req.uins is left unset.
     */
    public void sendSignatureReq(int checkAppId, String[] signatureMD5) throws Exception {
        ToServiceMsg toMsg = new ToServiceMsg("", "0", BaseConstants.CMD_REQ_CHECKSIGNATURE);
        // callback
        toMsg.actionListener = callbacker;
        // 包体
        SignatureReq req = new SignatureReq();
        req.signatures = new ArrayList<String>();
        for (int i = 0; i < signatureMD5.length; i ++) {
            req.signatures.add(signatureMD5[i]);
        }
        ArrayList<SimpleAccount> allAccount = AccountCenter.getUserList();
        if(allAccount != null){
            req.uins = new ArrayList<String>();
            for(SimpleAccount s : allAccount){
                req.uins.add(s.getUin());
            }
        }
        req.base = 1;
        req.lcid = checkAppId;
        // 包头
        UniPacket client = new UniPacket();
        client.setServantName("t");
        client.setFuncName("t");
        client.put(GlobalManagerImpl.WUP_REQUEST_SIGNATURE_PACKETNAME, req);
        byte[] buffer = client.encode();
        toMsg.putWupBuffer(buffer);
        // The beforeSend call repeated inside sendMsg only re-stamps values already set.
        beforeSend(toMsg);
        sendMsg(toMsg);
    }

    /**
     * The message is never sent; beforeSend only resolves the listener and timeout, which are
     * passed on explicitly. Returns whatever sendSubmitVerifyCodeBuf returns.
     */
    public int sendBusinessVerifyCode(String servantName, String uin, String verifyCode, String verifySid, int svrSeqNo, int wupRequestId, int ssoSeq) throws Exception {
        ToServiceMsg toMsg = new ToServiceMsg("", uin, servantName);
        beforeSend(toMsg);
        return GlobalManagerImpl.sendSubmitVerifyCodeBuf(servantName, uin, appid, ssoSeq, wupRequestId, verifyCode, verifySid, svrSeqNo, toMsg.getTimeout(), toMsg.actionListener);
    }

    /**
     * Cancellation is keyed by ssoSeq alone.
     */
    public void cancelBusinessVerifyCode(String uin, int ssoSeq) throws Exception {
        GlobalManagerImpl.cancelVerifyCode(ssoSeq);
    }

    /**
     * Like sendBusinessVerifyCode, the message only supplies the listener and timeout.
     */
    public int refreshBusinessVerifyPicBuffer(String servantName, String uin, String sid, int svrSeqNo, int wupRequestId, int ssoSeq) throws Exception {
        ToServiceMsg toMsg = new ToServiceMsg("", uin, servantName);
        beforeSend(toMsg);
        return GlobalManagerImpl.sendReferVerifyCodeBuf(servantName, uin, appid, ssoSeq, wupRequestId, svrSeqNo, toMsg.getTimeout(), toMsg.actionListener);
    }

    /**
     * isMainUser and isSync both default to false.
     */
    public void login(String uin, byte[] pwdMD5) throws Exception {
        login(uin, pwdMD5, false);
    }

    public int login(String uin, byte[] pwdMD5, boolean isMainUser) throws Exception {
        return login(uin, pwdMD5, isMainUser, false);
    }

    /**
     * This path calls sendSsoMsg directly, so it assigns its own SSO sequence instead of going
     * through sendMsg. The main-user candidate is recorded before sending: the uin when isMainUser
     * is true, otherwise an empty string.
     */
    public int login(String uin, byte[] pwdMD5, boolean isMainUser, boolean isSync) throws Exception {
        if (pwdMD5 == null || pwdMD5.length == 0) {
            throw new RuntimeException("login password is empty");
        }
        ToServiceMsg toMsg = new ToServiceMsg("", uin, AccountCenter.CMD_LOGIN_AUTH);
        byte[] buffer = AccountCenter.getLoginBytes(toMsg.getUin(), pwdMD5, isSync);
        toMsg.putWupBuffer(buffer);
        int seq = GlobalManager.getSeqFactory().incrementAndGet();
        toMsg.setRequestSsoSeq(seq);
        beforeSend(toMsg);
        AccountCenter.setTrySetMainUser(isMainUser ? uin : "");
        return GlobalManagerImpl.sendSsoMsg(toMsg);
    }

    public int syncAccount(String uin){
        return AccountCenter.syncAccount(uin);
    }

    public void setSimpleUser(SimpleAccount account) throws Exception {
        AccountCenter.setSimpleAccount(account);
    }

    public SimpleAccount getMainUser() throws Exception {
        return AccountCenter.getMainUser();
    }

    public void setMainUser(String uin) throws Exception {
        AccountCenter.setMainUser(uin);
    }

    public void clearMainUser() throws Exception {
        AccountCenter.clearMainUser();
    }

    /**
     * Code 1000 only for a stored account that reports logged in; an unknown uin also yields 2001.
     * The same code is passed as the Integer payload.
     */
    public FromServiceMsg isUserLogined(String uin) {
        boolean logined = false;
        SimpleAccount simple = AccountCenter.getUser(uin);
        if (simple != null && simple.isLogined()) {
            logined = true;
        }
        return logined ? Utils.constructResponse(uin, "login.getStatus", appid, 1000, 0, "", Integer.valueOf(1000))
                       : Utils.constructResponse(uin, "login.getStatus", appid, 2001, 0, "", Integer.valueOf(2001));
    }

    /**
     * The list is passed through as returned, so the payload can be null.
     */
    public FromServiceMsg getUserList() throws RemoteException {
        ArrayList<SimpleAccount> list = AccountCenter.getUserList();
        return Utils.constructResponse("0", "baseSdk.auth.getAllSimpleUser", appid, 1000, 0, "", list);
    }

    public FromServiceMsg getSimpleUser(String uin) throws RemoteException {
        SimpleAccount simple = AccountCenter.getUser(uin);
        return Utils.constructResponse(uin, "baseSdk.auth.getSimpleUser", appid, 1000, 0, "", simple);
    }

    /**
     * An unknown uin still produces code 1000, with a null payload.
     */
    public FromServiceMsg getSID(String uin) {
        SimpleAccount simple = AccountCenter.getUser(uin);
        return simple != null ? Utils.constructResponse(uin, "login.getSid", appid, 1000, 0, "", simple.getSid())
                : Utils.constructResponse(uin, "login.getSid", appid, 1000, 0, "", null);
    }

    public FromServiceMsg removeUser(String uin) throws Exception {
        AccountCenter.removeUser(uin);
        return Utils.constructResponse(uin, "baseSdk.auth.remove", appid, 1000, 0, "", null);
    }

    public void sendLoginVerifyCode(String uin, String verifyCode) throws Exception {
        ToServiceMsg toMsg = new ToServiceMsg("", uin, AccountCenter.CMD_LOGIN_AUTH);
        toMsg.getExtraData().putString("verifyCode", verifyCode);
        beforeSend(toMsg);
        LoginHelper.sendLoginVerifyCode(toMsg);
    }

    /**
     * Makes no service call; it only builds a 1000 response for the login command.
     */
    public FromServiceMsg cancelLoginVerifyCode(String uin) throws Exception {
        return Utils.constructResponse(uin, AccountCenter.CMD_LOGIN_AUTH, appid, 1000, 0, "", null);
    }

    public void refreshLoginVerifyCode(String uin) throws Exception {
        ToServiceMsg toMsg = new ToServiceMsg("", uin, AccountCenter.CMD_LOGIN_AUTH);
        beforeSend(toMsg);
        LoginHelper.referLoginVerifyCode(toMsg);
    }

    public byte[] getHA3(String uin) {
        return AccountCenter.getHA3(uin);
    }

    /**
     * "MAIN_SERVICE" is sent as an empty service name. Each call draws a new SSO sequence, so
     * resending the same message overwrites its previous sequence. Returns the value from
     * sendSsoMsg.
     */
    public int sendMsg(ToServiceMsg toMsg) throws Exception {
        beforeSend(toMsg);
        if (toMsg.serviceName.equals("MAIN_SERVICE")) {
            toMsg.serviceName = "";
        }
        int seq = GlobalManager.getSeqFactory().incrementAndGet();
        toMsg.setRequestSsoSeq(seq);
        return GlobalManagerImpl.sendSsoMsg(toMsg);
    }

    /**
     * Prepares the message exactly like sendMsg but returns the reply from sendSyncMsgToSubService
     * instead of a sequence number.
     */
    public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg toMsg) throws Exception {
        beforeSend(toMsg);
        if (toMsg.serviceName.equals("MAIN_SERVICE")) {
            toMsg.serviceName = "";
        }
        int seq = GlobalManager.getSeqFactory().incrementAndGet();
        toMsg.setRequestSsoSeq(seq);
        return GlobalManagerImpl.sendSyncMsgToSubService(toMsg);
    }

    /**
     * Throws RuntimeException for a null or empty uin. The app id is always overwritten, while the
     * listener and timeout are filled only when unset (null, -1), so explicit values survive and
     * repeated calls change nothing further.
     */
    protected void beforeSend(ToServiceMsg msg) {
        if (msg.getUin() == null || msg.getUin().length() == 0) {
            throw new RuntimeException("uin is empty");
        }
        msg.setAppId(appid);
        if (msg.actionListener == null) {
            msg.actionListener = callbacker;
        }
        if (msg.getTimeout() == -1) {
            msg.setTimeout(timeout);
        }
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Only messages prepared after the change pick up the new value.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
