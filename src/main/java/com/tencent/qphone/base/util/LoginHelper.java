/*
 * Builds login, token-change and verify-code request packets through AccountCenter and sends them
 * as SSO messages. Each instance method sends the packet with the instance's appid, a caller
 * timeout and the shared LoginActionListener, so responses, timeouts and send errors come back
 * through that listener. Every request takes a fresh sequence number from GlobalManager's sequence
 * factory. The static overloads resend an existing message, reusing its uin, command, appid and
 * listener. The account list, delete and sync calls pass straight to AccountCenter.
 */
package com.tencent.qphone.base.util;

import Security.RequestNameExchangeUin;

import android.content.Context;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginHelper {
	/**
	 * Set as the actionListener on each outgoing message, and also called directly when a packet
	 * cannot be built.
	 */
	LoginActionListener callbacker;
	AccountCenter accountCenter;
	int appid;
	Context context;

	public LoginHelper(Context context, int appid, LoginActionListener callbacker) {
		this.context = context;
		this.appid = appid;
		this.callbacker = callbacker;
	}

	public int login(String uin, byte[] pswMD5, int timeOut) throws Exception {
		return login(uin, pswMD5, timeOut, false);
	}

	public int login(String uin, byte[] pswMD5, int timeOut, boolean isPwdLogin) throws Exception {
		return login(uin, pswMD5, timeOut, isPwdLogin, false);
	}

	public int loginSync(String uin, byte[] pswMD5, int timeOut) throws Exception {
		return login(uin, pswMD5, timeOut, false, true);
	}

	/**
	 * Returns -1 when AccountCenter builds no packet, after reporting failure code 1007 to the
	 * listener. Otherwise it returns what sendSsoMsg returns, which replaces the sequence number
	 * held briefly in reqKey. The password and sync flags are only passed to the packet builder.
	 */
	private int login(String uin, byte[] pswMD5, int timeOut, boolean isPwdLogin, boolean isSync) throws Exception {
		byte[] bytes = AccountCenter.getLoginBytes(uin, pswMD5, isPwdLogin, isSync);
		int reqKey = -1;
		if (bytes != null) {
			ToServiceMsg msg = new ToServiceMsg("", uin, (byte) 0, AccountCenter.CMD_LOGIN_AUTH);
			msg.setAppId(appid);
			msg.putWupBuffer(bytes);
			msg.setTimeout(timeOut);
			msg.actionListener = callbacker;
			// The sequence is stored on the message before sending, so the request carries it.
			reqKey = GlobalManager.getSeqFactory().incrementAndGet();
			msg.setRequestSsoSeq(reqKey);
			reqKey = GlobalManager.sendSsoMsg(msg);
		} else {
			callbacker.onLoginFailed(uin, 1007, "组装登录包错误");
		}
		return reqKey;
	}
	
	/**
	 * Sends on CMD_LOGIN_AUTH and returns no key. changeTokenAfterLogin is the same except that it
	 * sends on CMD_CHANGETOKEN.
	 */
	public void changeToken(String uin, int cmd, HashMap<String, Object> change, int timeOut) throws Exception {
		byte[] bytes = AccountCenter.getChangeTokenBytes(uin, cmd, change);
		if (bytes != null) {
			int seq = GlobalManager.getSeqFactory().incrementAndGet();
			GlobalManagerImpl.sendSsoMsg(seq, appid, (byte) 0, uin, AccountCenter.CMD_LOGIN_AUTH, bytes, timeOut, callbacker);
		} else {
			callbacker.onLoginFailed(uin, 1007, "组装凭据包错误");
		}
	}
	
	/**
	 * Works like changeToken, but with the fixed command value 0xd and a single
	 * RequestNameExchangeUin entry whose vpic_format is 1 and whose ksid is empty.
	 */
	public void changeUin(String uin, int timeOut) throws Exception{
		HashMap<String, Object> change = new HashMap<String, Object>();
		RequestNameExchangeUin requestChgUin = new RequestNameExchangeUin();
		requestChgUin.vpic_format = 0x1;
		requestChgUin.ksid = new byte[0];
		change.put("RequestNameExchangeUin", requestChgUin);
		byte[] bytes = AccountCenter.getChangeTokenBytes(uin, 0xd, change);
		if (bytes != null) {
			int seq = GlobalManager.getSeqFactory().incrementAndGet();
			GlobalManagerImpl.sendSsoMsg(seq, appid, (byte) 0, uin, AccountCenter.CMD_LOGIN_AUTH, bytes, timeOut, callbacker);
		} else {
			callbacker.onLoginFailed(uin, 1007, "组装凭据包错误");
		}
	}

	public void changeTokenAfterLogin(String uin, int cmd, HashMap<String, Object> change, int timeOut) throws Exception {
		byte[] bytes = AccountCenter.getChangeTokenBytes(uin, cmd, change);
		if (bytes != null) {
			int seq = GlobalManager.getSeqFactory().incrementAndGet();
			GlobalManagerImpl.sendSsoMsg(seq, appid, (byte) 0, uin, AccountCenter.CMD_CHANGETOKEN, bytes, timeOut, callbacker);
		} else {
			callbacker.onLoginFailed(uin, 1007, "组装凭据包错误");
		}
	}

	/**
	 * Unlike login, a failed build here returns -1 without calling the listener. The packet
	 * builder receives the application-wide appid from BaseApplication, while the message carries
	 * this helper's appid.
	 */
	public int sendLoginVerifyCode(String uin, String sig, int timeOut) throws Exception {
		byte[] bytes = AccountCenter.getVerifyCode(uin, sig, AccountCenter.CMD_LOGIN_AUTH, BaseApplication.getApplicationAppid(), callbacker);
		int reqKey = -1;
		if (bytes != null) {
			ToServiceMsg msg = new ToServiceMsg("", uin, (byte) 0, AccountCenter.CMD_LOGIN_AUTH);
			msg.setAppId(appid);
			msg.putWupBuffer(bytes);
			msg.setTimeout(timeOut);
			msg.actionListener = callbacker;
			reqKey = GlobalManager.getSeqFactory().incrementAndGet();
			msg.setRequestSsoSeq(reqKey);
			reqKey = GlobalManager.sendSsoMsg(msg);
		}
		return reqKey;

	}

	/**
	 * Reads the code from the message's extra data under "verifyCode". It then overwrites the
	 * message's buffer and sequence before resending the message, and returns -1 if no packet is
	 * built.
	 */
	public static int sendLoginVerifyCode(ToServiceMsg msg) throws Exception {
		byte[] bytes = AccountCenter.getVerifyCode(msg.getUin(), msg.getExtraData().getString("verifyCode"), msg.serviceCmd, msg.getAppId(),
				msg.actionListener);
		int reqKey = -1;
		if (bytes != null) {
			msg.putWupBuffer(bytes);
			reqKey = GlobalManager.getSeqFactory().incrementAndGet();
			msg.setRequestSsoSeq(reqKey);
			reqKey = GlobalManager.sendSsoMsg(msg);
		}
		return reqKey;
	}

	/**
	 * Follows the same pattern as sendLoginVerifyCode, but builds the packet with
	 * getReferVerifyCode and passes this helper's appid to it.
	 */
	public int referLoginVerifyCode(String uin, int timeOut) throws Exception {
		byte[] bytes = AccountCenter.getReferVerifyCode(uin, AccountCenter.CMD_LOGIN_AUTH, appid, callbacker);
		int reqKey = -1;
		if (bytes != null) {
			ToServiceMsg msg = new ToServiceMsg("", uin, (byte) 0, AccountCenter.CMD_LOGIN_AUTH);
			msg.setAppId(appid);
			msg.putWupBuffer(bytes);
			msg.setTimeout(timeOut);
			msg.actionListener = callbacker;
			reqKey = GlobalManager.getSeqFactory().incrementAndGet();
			msg.setRequestSsoSeq(reqKey);
			reqKey = GlobalManager.sendSsoMsg(msg);
		}
		return reqKey;

	}

	/**
	 * Static counterpart that takes the uin, command, appid and listener from the given message
	 * and resends it with a new buffer and sequence.
	 */
	public static int referLoginVerifyCode(ToServiceMsg msg) throws Exception {
		byte[] bytes = AccountCenter.getReferVerifyCode(msg.getUin(), msg.serviceCmd, msg.getAppId(), msg.actionListener);
		int reqKey = -1;
		if (bytes != null) {
			msg.putWupBuffer(bytes);
			reqKey = GlobalManager.getSeqFactory().incrementAndGet();
			msg.setRequestSsoSeq(reqKey);
			reqKey = GlobalManager.sendSsoMsg(msg);
		}
		return reqKey;
	}

	public ArrayList<SimpleAccount> getUserList() {
		ArrayList<SimpleAccount> users = AccountCenter.getUserList();
		return users;
	}

	public void delUser(String uin) {
		AccountCenter.delUser(uin);
	}
	
	public int syncAccount(String uin){
		return AccountCenter.syncAccount(uin);
	}

}
