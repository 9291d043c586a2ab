/*
 * Keeps the process's accounts in two concurrent maps: logins in progress in tempAccounts and
 * finished or loaded accounts in _Accounts, which is refilled from the native config store at most
 * once every 60 seconds. Login requests are built as WUP UniPacket buffers, and their replies go
 * through HandlerLoginResp, which dispatches on the reply header's result and cmd to
 * decodeLoginSuccResp or handleAuthenticode. On success the Account moves from tempAccounts to
 * _Accounts, keys derived from the encrypted reply go to CodecWarpper, and the account is
 * persisted and, if shared, broadcast. A request builder must run before its reply is handled,
 * since it creates the temporary Account and stores the S2 that decrypts the reply.
 */
package com.tencent.qphone.base.kernel;

import Security.AuthandGetKeyParas;
import Security.AuthandGetKeyResult;
import Security.RequestAuth;
import Security.RequestHeader;
import Security.RequestRefreshVPic;
import Security.RequestVerifyPic;
import Security.RespondAuth;
import Security.RespondCustomSig;
import Security.RespondHeader;
import Security.RespondRefreshVPic;
import Security.RespondVerifyPic;
import Security.ResponseNameExchangeUin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.HexUtil;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BaseServiceProxyFactory;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.Cryptor;
import com.tencent.qphone.base.util.LoginActionListener;
import com.tencent.qphone.base.util.MD5;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 账户管理中心
 *
 */
public class AccountCenter {

	/**
	 * Extra keys of the account sync broadcast, written by syncAccount and read back by
	 * AccountSyncReceiver.
	 */
	static final String INTENT_ACCOUNT_TAG_UIN = "uin";

	static final String INTENT_ACCOUNT_TAG_SERVICE = "service";

	static final String INTENT_ACCOUNT_TAG_PACKAGE = "package";

	/**
	 * KeyType value for which decodeCkey decrypts a CKEY; getLoginBytes also requests KeyType 0.
	 */
	public static final int Key4 = 0;

	/**
	 * Service command used for the SSO messages that carry login and change-token packets.
	 */
	public static final String CMD_LOGIN_AUTH = "login.auth";
	public static final String CMD_CHANGETOKEN = "login.chgTok";
	/**
	 * Sent as a fixed field of every RequestHeader built in this class.
	 */
	public static final String VERIFY_CODECHANNELID = "123";
	private static final String tag = "AccountCenter";

	/**
	 * Config key under which the main user's uin is persisted; set to "" when the main user is
	 * cleared.
	 */
	public static final String KEY_ACCOUNT_MAIN = "key_account_main";

	/**
	 * Prefix of the per-account config keys (prefix + uin); loadUser reads every value stored
	 * under this prefix.
	 */
	public static final String KEY_ACCOUNT_HEAD = "key_account_head_";

	/**
	 * Main user uin, replaced on every loadUser; null or "" means no main user.
	 */
	private static String mainUserUin;

	/**
	 * Uin that becomes the main user when its login succeeds; it is compared in
	 * decodeLoginSuccResp but never cleared there.
	 */
	static String trySetMainUser;

	/**
	 * Source of the random field written into each A1 token.
	 */
	private static Random random = new Random();

	/**
	 * Accounts whose login is in progress, keyed by uin; addAccount(String) replaces any earlier
	 * entry, discarding its S2 and verify-code state.
	 */
	private static ConcurrentHashMap<String, Account> tempAccounts = new ConcurrentHashMap<String, Account>();

	/**
	 * Accounts that have logged in or were loaded from the config store, keyed by uin.
	 */
	private static ConcurrentHashMap<String, Account> _Accounts = new ConcurrentHashMap<String, Account>();

	/**
	 * Time of the last loadUser in milliseconds; -1 means never loaded, which always allows a
	 * reload.
	 */
	private static long lastloadUserTime = -1;

	/**
	 * Servant and function names set on every UniPacket built here.
	 */
	static final String SERVANTNAME_WUP_AUTH = "test";
	static final String FUNCNAME_WUP_AUTH = "cmdstr";
	/**
	 * Names of the structures put into or read from the UniPacket maps.
	 */
	public static final String WUP_AUTH_REQUEST_CustomSig_PACKETNAME = "RequestCustomSig";
	public static final String WUP_AUTH_RESOPNSE_CustomSig_PACKETNAME = "RespondCustomSig";
	public static final String WUP_AUTH_REQUEST_REFRESHVPIC_PACKETNAME = "RequestRefreshVPic";
	public static final String WUP_AUTH_RESOPNSE_REFRESHVPIC_PACKETNAME = "RespondRefreshVPic";
	public static final String WUP_AUTH_REQUEST_VERIFYPIC_PACKETNAME = "RequestVerifyPic";
	public static final String WUP_AUTH_RESOPNSE_VERIFYPIC_PACKETNAME = "RespondVerifyPic";
	public static final String WUP_AUTH_REQUEST_HEADER_PACKETNAME = "RequestHeader";
	public static final String WUP_AUTH_RESOPNSE_HEADER_PACKETNAME = "RespondHeader";
	private static final String WUP_AUTH_REQUEST_AUTH_PACKETNAME = "RequestAuth";
	static final String WUP_AUTH_RESOPNSE_AUTH_PACKETNAME = "RespondAuth";

	/**
	 * Looks up _Accounts and, on a miss with isNeedLoad, reloads from the store unless the last
	 * load was under 60000 ms ago; a miss 30 s after a load returns null without touching the
	 * store.
	 */
	private static Account getAccount(String uin, boolean isNeedLoad) {
		if (!_Accounts.containsKey(uin)) {
			if (isNeedLoad) {
				if (lastloadUserTime == -1 || (System.currentTimeMillis() - lastloadUserTime) > 60000) {
					loadUser();
				}
			}
		}
		return _Accounts.get(uin);
	}

	/**
	 * Keyed by the account's own uin, so a second account with the same uin replaces the first.
	 */
	private static void addAccount(Account account) {
		_Accounts.put(account.getUin(), account);
	}

	/**
	 * Removes the in-memory entry and its persisted config; keys already given to the codec layers
	 * are not touched here (removeUser also clears NetConnWrapper).
	 */
	private static void removeAccount(String uin) {
		_Accounts.remove(uin);
		GlobalManagerImpl.getNativeConfigStore().removeConfig(KEY_ACCOUNT_HEAD + uin);
	}

	/**
	 * 加载用户信息
	 */
	public static void loadUser() {
		// Overwrites the main uin each time, so a stored change made by another process is picked
		// up on reload.
		mainUserUin = GlobalManagerImpl.getNativeConfigStore().getConfig(KEY_ACCOUNT_MAIN);
		// getConfigList returns null when nothing is stored, in which case only the main uin and
		// timestamp change.
		String[] accountStoreStrs = GlobalManagerImpl.getNativeConfigStore().getConfigList(KEY_ACCOUNT_HEAD);
		if (accountStoreStrs != null) {
			QLog.d(tag, "try load accounts " + accountStoreStrs.length);
			// A string that fails to parse is logged and skipped so the remaining accounts still
			// load; each loaded account replaces the in-memory one with the same uin.
			for (String accountStoreStr : accountStoreStrs) {
				try {
					QLog.d(tag, "load account:" + accountStoreStr);
					Account account = Account.parseAccount(accountStoreStr);
					addAccount(account);
					// Every loaded account, alive or not, has its stored keys pushed to the codec.
					CodecWarpper.setAccountKey(account.getUin(), account.getA1(), account.getA2(), account.getA3(),
							account.getD1(), account.getD2(), account.getS2(), account.getKey(), account.getCookie(),
							account.getSid());
				} catch (Throwable e) {
					QLog.e(tag, e.toString(), e);
				}
			}
		}
		// Stamped even when nothing loaded, so an empty store is not re-read for the next 60 s.
		lastloadUserTime = System.currentTimeMillis();
	}

	/**
	 * 删除用户操作
	 * 
	 * @param uin
	 *            被删除的用户uin
	 */
	public static void removeUser(String uin) {
		// Unlike delUser, also drops the keys held by NetConnWrapper.
		removeAccount(uin);
		NetConnWrapper.removeAccountKey(uin);
	}

	/**
	 * 注册账户同步广播接收器
	 */
	static void registerAccountSyncReceiver() {
		// Registering with the permission limits delivery to senders holding it; syncAccount sends
		// with the same permission.
		IntentFilter accountSyncFilter = new IntentFilter(INTENT_ACCOUNT_SYNC);
		BaseApplication.getContext().registerReceiver(accountSyncReceiver, accountSyncFilter, PERMISSION_ACCOUNT_SYNC, null);
		QLog.d(tag, "registerAccountSyncReceiver finished");
	}

	/**
	 * 如果Account信息有更新，发广播通知其他进程
	 * 
	 * @param uin
	 * @return <br>
	 *         1 success <br>
	 *         -1 account not found <br>
	 *         -2 account not alive <br>
	 *         -3 account not shared <br>
	 *         -4 app.getSyncServiceName() null <br>
	 */
	public static int syncAccount(String uin) {
		// May trigger a store reload, so a persisted but not yet loaded account can still be
		// synced.
		Account account = getAccount(uin, true);
		return syncAccount(account);
	}

	/**
	 * Checks run in order and the first failing one picks the code: a null account gives -1 even
	 * when no sync service is set.
	 */
	public static int syncAccount(Account account) {
		int result = 0;
		if (account == null) {
			result = -1;
		} else if (!account.isAlive()) {
			result = -2;
		} else if (!account.isShare()) {
			result = -3;
		} else if (BaseApplication.getSyncServiceName() == null) {
			result = -4;
		} else {
			Intent broadcast = new Intent(INTENT_ACCOUNT_SYNC);
			broadcast.putExtra(INTENT_ACCOUNT_TAG_UIN, account.getUin());
			broadcast.putExtra(INTENT_ACCOUNT_TAG_SERVICE, BaseApplication.getSyncServiceName());
			broadcast.putExtra(INTENT_ACCOUNT_TAG_PACKAGE, BaseApplication.getContext().getPackageName());
			// Only dynamically registered receivers, such as accountSyncReceiver, get this
			// broadcast; manifest receivers are skipped.
			broadcast.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			BaseApplication.getContext().sendBroadcast(broadcast, PERMISSION_ACCOUNT_SYNC);
			result = 1;
		}
		return result;
	}

	/**
	 * 获取安全校验信息
	 * 
	 * @param uin
	 * @return
	 */
	public static byte[] getHA3(String uin) {
		// Plaintext is [4-byte uin length from KernelUtil][uin bytes][D2], encrypted with the
		// account key; for uin "12345" it is 4 + 5 + D2 length bytes. Returns null when the
		// account is unknown or not alive.
		byte[] uinBytes = uin.getBytes();
		int uinLen = uinBytes.length;
		byte[] uinLenBytes = KernelUtil.convertInt2Bytes(uinLen);
		byte[] ha3 = null;
		Account account = getAccount(uin, true);
		if (account != null && account.isAlive()) {
			byte[] content = new byte[4 + uinBytes.length + account.getD2().length];
			System.arraycopy(uinLenBytes, 0, content, 0, 4);
			System.arraycopy(uinBytes, 0, content, 4, uinBytes.length);
			System.arraycopy(account.getD2(), 0, content, 4 + uinBytes.length, account.getD2().length);
			Cryptor cryptor = new Cryptor();
			ha3 = cryptor.encrypt(content, account.getKey());
		}
		return ha3;
	}

	/**
	 * 获取帐号列表
	 * 
	 * @return 帐号列表
	 */
	public static ArrayList<SimpleAccount> getUserList() {
		// Reloads only when the map is empty and the 60 s throttle has expired; otherwise it
		// returns a new list built from the current entries, with no ordering guarantee.
		if (_Accounts.size() == 0 && (lastloadUserTime == -1 || (System.currentTimeMillis() - lastloadUserTime) > 60000)) {
			loadUser();
		}
		ArrayList<SimpleAccount> accounts = new ArrayList<SimpleAccount>();
		for (Entry<String, Account> entry : _Accounts.entrySet()) {
			accounts.add(entry.getValue().getSimpleAccount());
		}
		return accounts;
	}

	/**
	 * 通过uin在自己的账户列表中删除一个账户
	 * 
	 * @param uin
	 */
	public static void delUser(String uin) {
		removeAccount(uin);
	}

	/***
	 * 检测账户是否在线
	 * 
	 * @param uin
	 * @return
	 */
	public static boolean isUserLogined(String uin) {
		// An account known from the store but marked not alive (for example after
		// setAccountNoLogin) counts as not logged in.
		Account account = getAccount(uin, true);
		if (account != null && account.isAlive()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据uin查找User
	 * 
	 * @param uin
	 * @return
	 */
	public static SimpleAccount getUser(String uin) {
		// Returns the account's SimpleAccount even when the account is not alive.
		Account account = getAccount(uin, true);
		return account == null ? null : account.getSimpleAccount();
	}

	// change token
	public static byte[] getChangeTokenBytes(String uin, int headCmdId, HashMap<String, Object> datas) {
		// Resets the temporary account for uin before building the packet, so any pending
		// verify-code state is lost. The header carries headCmdId and a fresh seqFactory value,
		// and each datas entry is added under its key; datas must not be null.
		addAccount(uin);
		UniPacket client = new UniPacket();
		client.setServantName(SERVANTNAME_WUP_AUTH);
		client.setFuncName(FUNCNAME_WUP_AUTH);

		RequestHeader ReqHeader = new RequestHeader((byte) 1, headCmdId, GlobalManagerImpl.seqFactory.incrementAndGet(), 1, uin,
				(long) (GlobalManager.getAppid()), String.valueOf(GlobalManager.getAppid()), VERIFY_CODECHANNELID, 0);
		client.put(WUP_AUTH_REQUEST_HEADER_PACKETNAME, ReqHeader);
		Iterator<Entry<String, Object>> iter = datas.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String packName = entry.getKey();
			Object value = entry.getValue();
			client.put(packName, value);
		}
		return client.encode();
	}

	public static void sendMicblogLogin(String uin, byte[] pwdMD5, ToServiceMsg msg) throws Exception {
		int cmdid;
		// An '@' after the first character selects header cmd 10, anything else cmd 8; both ask
		// the server to map the name to a uin.
		if (uin.indexOf("@") > 0) {
			cmdid = 10;
		} else {
			cmdid = 8;
		}
		// Empty extras, so the packet holds only the header.
		byte[] changeTokenBytes = getChangeTokenBytes(uin, cmdid, new HashMap<String, Object>());
		// The SSO sequence is drawn separately from the header sequence drawn inside
		// getChangeTokenBytes.
		int seq = GlobalManager.getSeqFactory().incrementAndGet();
		// The reply goes to this callbacker, which sends the real login once the server returns
		// the numeric uin.
		MicroblogLoginCallbacker action = new MicroblogLoginCallbacker();
		action.pwdMD5 = pwdMD5;
		action.msg = msg;
		action.src = msg.actionListener;
		GlobalManagerImpl.sendSsoMsg(seq, msg.getAppId(), (byte) 0, uin, CMD_LOGIN_AUTH, changeTokenBytes, msg.getTimeout(), action);
	}

	/**
	 * Builds a login without the extra key request (header cmd 0).
	 */
	public static byte[] getLoginBytes(String uin, byte[] pwdMD5, boolean isShare) {
		return getLoginBytes(uin, pwdMD5, false, isShare);
	}

	/**
	 * getKey selects header cmd 12 and adds an AuthandGetKeyParas block, which HandlerLoginResp
	 * answers through decodeCkey; otherwise cmd is 0. uin must parse as a long for CreateS2 and
	 * CreateA1, or NumberFormatException is thrown.
	 */
	public static byte[] getLoginBytes(String uin, byte[] pwdMD5, boolean getKey, boolean isShare) {
		UniPacket client = new UniPacket();
		client.setServantName(SERVANTNAME_WUP_AUTH);
		client.setFuncName(FUNCNAME_WUP_AUTH);
		RequestHeader ReqHeader;
		if (getKey) {
			ReqHeader = new RequestHeader((byte) 1, 12, GlobalManagerImpl.seqFactory.incrementAndGet(), 1, uin, (long) (GlobalManager
					.getAppid()), String.valueOf(GlobalManager.getAppid()), VERIFY_CODECHANNELID, 0);
		} else {
			ReqHeader = new RequestHeader((byte) 1, 0, GlobalManagerImpl.seqFactory.incrementAndGet(), 1, uin, (long) (GlobalManager
					.getAppid()), String.valueOf(GlobalManager.getAppid()), VERIFY_CODECHANNELID, 0);
		}
		client.put(WUP_AUTH_REQUEST_HEADER_PACKETNAME, ReqHeader);

		if (getKey) {
			AuthandGetKeyParas Paras = new AuthandGetKeyParas();
			Paras.KeyType = 0;
			Cryptor cryptor = new Cryptor();
			// The password MD5 sent in Paras is encrypted with these constant key bytes.
			byte[] result = cryptor.encrypt(pwdMD5, "d1*9c68xOzvS8$oT".getBytes());
			Paras.Paras = result;
			client.put("AuthandGetKeyParas", Paras);
		}

		// S2 must exist before A1 because A1 is encrypted with it; S2 is kept on the temporary
		// account to decrypt D1 in the reply.
		byte[] s2 = CreateS2(uin, pwdMD5);
		byte[] authToken = CreateA1(s2, uin, pwdMD5);
		// Creates the fresh temporary account only after S2 and A1 are built, replacing any
		// earlier one for this uin.
		addAccount(uin);
		Account tempUserKey = tempAccounts.get(uin);
		// The share flag is set only when true, so a false argument leaves the new Account's own
		// default.
		if (isShare) {
			tempUserKey.setShare(isShare);
		}
		tempUserKey.setS2(s2);
		RequestAuth ReqAuth = new RequestAuth(authToken, (byte) 1, 0);
		client.put(WUP_AUTH_REQUEST_AUTH_PACKETNAME, ReqAuth);
		return client.encode();
	}

	/**
	 * Re-sends the server's state saved by handleAuthenticode: LoginWupSeq becomes both header seq
	 * and request id, SvrSeqNo is echoed, and the picture sid names the image the code answers
	 * (header cmd 1). With no temporary account it reports 1007 to callbacker and returns null.
	 */
	public static byte[] getVerifyCode(String uin, String code, String serviceCmd, int appId, IBaseActionListener callbacker) {
		byte[] returnValue = null;
		UniPacket client = new UniPacket();
		client.setServantName(SERVANTNAME_WUP_AUTH);
		client.setFuncName(FUNCNAME_WUP_AUTH);
		Account account = tempAccounts.get(uin);
		if (account == null) {
			if (callbacker instanceof LoginActionListener) {
				LoginActionListener l = (LoginActionListener) callbacker;
				l.onLoginFailed(uin, 1007, "未发现账户" + uin + "对应的信息");
			} else {
				FromServiceMsg fromServiceMsg = Utils.constructResponse(uin, serviceCmd, appId, 1007, 1005, "登录信息输入有误", null);
				try {
					callbacker.onActionResult(fromServiceMsg);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			}
		} else {
			RequestHeader ReqHeader = new RequestHeader((byte) 1, 1, account.getLoginWupSeq(), account.getSvrSeqNo(), uin,
					(long) (GlobalManager.getAppid()), String.valueOf(GlobalManager.getAppid()), VERIFY_CODECHANNELID, 0);
			client.put(WUP_AUTH_REQUEST_HEADER_PACKETNAME, ReqHeader);

			RequestVerifyPic ReqVerifyPic = new RequestVerifyPic(account.getCur_AuthPic_sid(), code);
			client.put(WUP_AUTH_REQUEST_VERIFYPIC_PACKETNAME, ReqVerifyPic);
			client.setRequestId(account.getLoginWupSeq());
			returnValue = client.encode();
		}
		return returnValue;
	}

	/**
	 * Same as getVerifyCode, but with header cmd 2 and a RequestRefreshVPic, asking for a new
	 * picture; the reply is handled by the cmd 2 branch of handleAuthenticode.
	 */
	public static byte[] getReferVerifyCode(String uin, String serviceCmd, int appid, IBaseActionListener callbacker) {
		byte[] returnValue = null;
		UniPacket client = new UniPacket();
		client.setServantName(SERVANTNAME_WUP_AUTH);
		client.setFuncName(FUNCNAME_WUP_AUTH);
		Account account = tempAccounts.get(uin);
		if (account == null) {
			if (callbacker instanceof LoginActionListener) {
				LoginActionListener l = (LoginActionListener) callbacker;
				l.onLoginFailed(uin, 1007, "未发现账户" + uin + "对应的信息");
			} else {
				FromServiceMsg fromServiceMsg = Utils.constructResponse(uin, serviceCmd, appid, 1007, 1005, "登录信息输入有误", null);
				try {
					callbacker.onActionResult(fromServiceMsg);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			}
		} else {
			RequestHeader ReqHeader = new RequestHeader((byte) 1, 2, account.getLoginWupSeq(), account.getSvrSeqNo(), uin,
					(long) (GlobalManager.getAppid()), String.valueOf(GlobalManager.getAppid()), VERIFY_CODECHANNELID, 0);
			client.put(WUP_AUTH_REQUEST_HEADER_PACKETNAME, ReqHeader);

			RequestRefreshVPic ReqRefreshVPic = new RequestRefreshVPic(1, 0);
			client.put(WUP_AUTH_REQUEST_REFRESHVPIC_PACKETNAME, ReqRefreshVPic);
			client.setRequestId(account.getLoginWupSeq());
			returnValue = client.encode();
		}
		return returnValue;

	}

	/**
	 * Fills a 24-byte buffer: bytes 0..15 hold up to 16 bytes of pwdMD5 (zero-padded if shorter),
	 * 16..19 stay zero and 20..23 hold the uin's low 32 bits big-endian, then returns its MD5. For
	 * uin 10001 (0x2711) bytes 20..23 are 00 00 27 11.
	 */
	private static byte[] CreateS2(String uid, byte[] pwdMD5) {
		byte[] passwordHash = new byte[24];
		byte[] passwordHashTemp = pwdMD5;
		short nLength = (short) passwordHashTemp.length;
		if (nLength > 16)
			nLength = 16;
		long id = Long.parseLong(uid);
		byte[] ids = new byte[8];
		// Writing at offset 4 leaves ids[0..3] zero, so copying all 8 bytes to offset 16 produces
		// the zero gap.
		AccountCenter.DWord2Byte(ids, 4, id);
		copyData(passwordHash, 0, passwordHashTemp, nLength);
		copyData(passwordHash, 16, ids, ids.length);
		return MD5.toMD5Byte(passwordHash);
	}

	/**
	 * Serializes the A1 plaintext big-endian and encrypts it with S2. With a 16-byte MD5 the
	 * plaintext is 2+4+4+4+4+8+4+4+1+16+16+2 = 69 bytes. Errors are logged, not thrown.
	 */
	private static byte[] CreateA1(byte[] s2, String uid, byte[] pwdMD5) {
		byte[] result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(1);
			// The unsigned shift clears the sign bit, keeping the value in 0..Integer.MAX_VALUE.
			int randomInt = random.nextInt() >>> 1;
			dos.writeInt(randomInt);
			dos.writeInt(1);
			dos.writeInt(16);
			dos.writeInt(1);
			dos.writeLong(Long.parseLong(uid));
			dos.writeInt(0);
			dos.writeInt(0);
			dos.writeByte(0);
			dos.write(pwdMD5);
			dos.write(new byte[16]);
			dos.writeShort(0);
			dos.flush();
			result = baos.toByteArray();
			Cryptor cryptor = new Cryptor();
			result = cryptor.encrypt(result, s2);
		} catch (Exception e) {
			QLog.e(tag, "createA1 error", e);
		} finally {
			try {
				baos.close();
				dos.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Writes the low 32 bits of from big-endian into to[toIndex..toIndex+3]; higher bits are
	 * dropped, so 0x1_0000_0005 writes 00 00 00 05.
	 */
	public static void DWord2Byte(byte[] to, int toIndex, long from) {
		to[toIndex] = (byte) (from >> 24);
		to[toIndex + 1] = (byte) (from >> 16);
		to[toIndex + 2] = (byte) (from >> 8);
		to[toIndex + 3] = (byte) from;
	}

	/**
	 * Destination comes first, the reverse of System.arraycopy; copies size bytes from the start
	 * of from.
	 */
	public static void copyData(byte[] to, int toIndex, byte[] from, int size) {
		System.arraycopy(from, 0, to, toIndex, size);
	}

	/**
	 * Like the four-argument form, but reads from fromOffset.
	 */
	public static void copyData(byte[] to, int toIndex, byte[] from, int fromOffset, int size) {
		System.arraycopy(from, fromOffset, to, toIndex, size);
	}

	/**
	 * Starts a fresh pending login for uin, replacing any earlier entry.
	 */
	synchronized static void addAccount(String uin) {
		Account account = new Account(uin);
		tempAccounts.put(uin, account);
	}

	/**
	 * Runs only for a successful transport reply; otherwise callbacker is not called. Result 0 or
	 * 10 counts as success and cmd picks the handling; 101 asks for a verify code, 203 reports a
	 * wrong password as 2005 and other results are reported with their own code. Each report goes
	 * to the LoginActionListener method when callbacker is one, else to onRecvFromMsg.
	 */
	public static void HandlerLoginResp(FromServiceMsg from, IBaseActionListener callbacker) {
		QLog.d(tag, "handler login resp msg " + from);
		LoginActionListener loginListener = null;
		if (callbacker instanceof LoginActionListener) {
			loginListener = (LoginActionListener) callbacker;
		}
		if (from.isSuccess()) {
			UniPacket client = new UniPacket();
			client.setEncodeName("UTF-8");
			client.decode(from.getWupBuffer());
			RespondHeader AuthResp = client.getByClass(WUP_AUTH_RESOPNSE_HEADER_PACKETNAME, new RespondHeader());
			// The account is found by the uin in the reply header and may be null when no request
			// for that uin is pending.
			Account account = tempAccounts.get(AuthResp.uin);
			if (AuthResp.result == 0 || AuthResp.result == 10) {
				switch (AuthResp.cmd) {
				case 0:// 登录成功
					decodeLoginSuccResp(from, AuthResp, callbacker, null);
					break;
				// Reply to a verify-code submission; the CKEY is decoded only when the server
				// included its result block.
				case 1:
				{
					Map<String, String> map = null;
					if (client.getKeySet().contains("AuthandGetKeyResult"))
						map = decodeCkey(client, AuthResp, account);
					decodeLoginSuccResp(from, AuthResp, callbacker, map);
					break;
				}
				// Reply to a getKey login, which always carries the key result.
				case 12:
				{
					Map<String, String> map = decodeCkey(client, AuthResp, account);
					decodeLoginSuccResp(from, AuthResp, callbacker, map);
					break;
				}
				// Custom signature reply: the decoded structure is attached under the message's
				// own service command.
				case 9: {
					RespondCustomSig respondCustomSig = client.getByClass(WUP_AUTH_RESOPNSE_CustomSig_PACKETNAME,
							new RespondCustomSig());
					from.addAttribute(from.serviceCmd, respondCustomSig);
					if (loginListener == null) {
						try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
					} else {
						loginListener.onChangeTokenSucc(from);
					}
					break;
				}
				// Cmds 8 and 10 reply to a name-to-uin exchange; the resolved uin is attached
				// under the service command.
				case 8: {
					from.addAttribute(from.serviceCmd, AuthResp.uin);
					if (loginListener == null) {
						try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
					} else {
						loginListener.onChangeTokenSucc(from);
					}
					break;
				}
				case 10: {
					from.addAttribute(from.serviceCmd, AuthResp.uin);
					if (loginListener == null) {
						try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
					} else {
						loginListener.onChangeTokenSucc(from);
					}
					break;
				}
				}
			} else {
				if (AuthResp.result == 101) {// 需要输入验证码
					handleAuthenticode(from, client, AuthResp, account, callbacker);
				} else if (AuthResp.result == 203) {// 密码错误
					RespondAuth respondAuth = client.getByClass(WUP_AUTH_RESOPNSE_AUTH_PACKETNAME, new RespondAuth());
					String errorMsg = "密码错误";
					// Server tip text replaces the default message when present.
					if (respondAuth != null && respondAuth.vpic_tips != null) {
						errorMsg = respondAuth.vpic_tips;
					}
					from.setBusinessFail(2005, 2005, errorMsg);

					if (loginListener == null) {
						try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
					} else {
						loginListener.onLoginPassError(from.uin, errorMsg);
					}
				} else {// 其他错误
					RespondAuth respondAuth = client.getByClass(WUP_AUTH_RESOPNSE_AUTH_PACKETNAME, new RespondAuth());
					String errorMsg = "登录失败";
					if (respondAuth != null && respondAuth.vpic_tips != null) {
						errorMsg = respondAuth.vpic_tips;
					}
					from.setBusinessFail(AuthResp.result);
					if (loginListener == null) {
						try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
					} else {
						loginListener.onLoginFailed(from.uin, AuthResp.getResult(), errorMsg);
					}
				}
			}
		}
	}

	/**
	 * Decrypts D1 with the temporary account's S2; the first 16 bytes are the session key and the
	 * rest become the new A2. KeyValue is decrypted with that key and stored hex-encoded under
	 * "KEY_TYPE.CKEY". Any other KeyType returns an empty map.
	 */
	private static HashMap<String, String> decodeCkey(UniPacket client, RespondHeader AuthResp, Account account) {
		AuthandGetKeyResult Result = client.getByClass("AuthandGetKeyResult",
				new AuthandGetKeyResult());
		HashMap<String, String> map = new HashMap<String, String>();
		if (Result.KeyType == Key4) {
			Cryptor cryptor = new Cryptor();
			byte[] temp = Result.KeyValue;
			byte[] dekey = account.getS2();
			byte[] A2temp = cryptor.decrypt(AuthResp.D1, dekey);
			byte[] keytemp = new byte[16];
			byte[] newA2 = new byte[A2temp.length - 16];
			copyData(keytemp, 0, A2temp, 16);
			copyData(newA2, 0, A2temp, 16, A2temp.length - 16);
			account.setA2(newA2);
			map.put("KEY_TYPE.CKEY", HexUtil.bytes2HexStr(cryptor.decrypt(temp, keytemp)));
		}
		return map;
	}

	// authenticode
	private static void handleAuthenticode(FromServiceMsg from, UniPacket client, RespondHeader AuthResp, Account account,
			IBaseActionListener callbacker) {
		LoginActionListener loginListener = null;
		if (callbacker instanceof LoginActionListener) {
			loginListener = (LoginActionListener) callbacker;
		}
		byte[] image = new byte[0];
		String notestr = "";
		if (AuthResp.cmd == 0) {
			RespondAuth AuthRespPic = client.getByClass(WUP_AUTH_RESOPNSE_AUTH_PACKETNAME, new RespondAuth());
			account.setCur_AuthPic_sid(AuthRespPic.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			image = AuthRespPic.vpic_bin;
			notestr = AuthRespPic.vpic_tips;
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", AuthRespPic.vpic_bin);
			from.extraData.putString("notestr", AuthRespPic.vpic_tips);
		} else if (AuthResp.cmd == 12) {
			RespondAuth AuthRespPic = client.getByClass(WUP_AUTH_RESOPNSE_AUTH_PACKETNAME, new RespondAuth());
			account.setCur_AuthPic_sid(AuthRespPic.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			image = AuthRespPic.vpic_bin;
			notestr = AuthRespPic.vpic_tips;
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", AuthRespPic.vpic_bin);
			from.extraData.putString("notestr", AuthRespPic.vpic_tips);
		} else if (AuthResp.cmd == 1) {
			RespondVerifyPic RespVerifyPic = client.getByClass(WUP_AUTH_RESOPNSE_VERIFYPIC_PACKETNAME,
					new RespondVerifyPic());
			account.setCur_AuthPic_sid(RespVerifyPic.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			// RespondVerifyPic contributes no tip, so notestr stays "".
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", RespVerifyPic.vpic_bin);
			image = RespVerifyPic.vpic_bin;
		} else if (AuthResp.cmd == 2) {
			RespondRefreshVPic RespReVerifyPic = client.getByClass(WUP_AUTH_RESOPNSE_REFRESHVPIC_PACKETNAME,
					new RespondRefreshVPic());
			account.setCur_AuthPic_sid(RespReVerifyPic.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			image = RespReVerifyPic.vpic_bin;
			notestr = RespReVerifyPic.vpic_tips;
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", RespReVerifyPic.vpic_bin);
			from.extraData.putString("notestr", RespReVerifyPic.vpic_tips);
		} else if (AuthResp.cmd == 8) {
			from.extraData.putString(INTENT_ACCOUNT_TAG_UIN, AuthResp.uin);
		} else if (AuthResp.cmd == 13) {
			ResponseNameExchangeUin respNameChangeUin = client.getByClass("ResponseNameExchangeUin",
					new ResponseNameExchangeUin());
			byte[] ksid = respNameChangeUin.ksid;
			account.setCur_AuthPic_sid(respNameChangeUin.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			image = respNameChangeUin.vpic_bin;
			notestr = respNameChangeUin.vpic_tips;
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", respNameChangeUin.vpic_bin);
			from.extraData.putString("notestr", respNameChangeUin.vpic_tips);
		}
		// Stored for every cmd; getVerifyCode reuses this request id so the server can match the
		// follow-up to this challenge.
		account.setLoginWupSeq(client.getRequestId());
		if (loginListener == null) {
			try {
				callbacker.onRecvFromMsg(from);
			} catch (RemoteException e) {
				QLog.e(tag, e.toString(), e);
			}
		} else {
			loginListener.onLoginRecvVerifyCode(account.getUin(), image, notestr);
		}
	}

	/**
	 * Moves the temporary account into _Accounts, derives its keys, marks it alive, hands its keys
	 * to the codec, persists it and then sets the main user or broadcasts it as configured. Any
	 * extra map entries become SimpleAccount attributes before the listener gets the result, or
	 * code 1000 with the SimpleAccount in the response.
	 */
	private static void decodeLoginSuccResp(FromServiceMsg from, RespondHeader AuthResp, IBaseActionListener callbacker,
			Map<String, String> map) {
		LoginActionListener loginListener = null;
		if (callbacker instanceof LoginActionListener) {
			loginListener = (LoginActionListener) callbacker;
		}
		// Removing it means a repeated reply for the same uin finds nothing; that case is only
		// logged and no callback is made.
		Account account = tempAccounts.remove(from.getUin());
		if (account == null) {
			QLog.e(tag, "can not find account " + from.getUin() + " info.");
		} else {
			// Must come before storeAccount, which reads the account through getAccount from
			// _Accounts.
			addAccount(account);
			if (handleAuthSucc(AuthResp, account)) {
				long now = System.currentTimeMillis();
				account.setAlive(true);
				account.setLoginTime(now);
				// A1 and the cookie are passed empty here, whereas loadUser passes the stored
				// ones.
				CodecWarpper.setAccountKey(account.getUin(), new byte[0], account.getA2(), account.getA3(), account.getD1(),
						account.getD2(), account.getS2(), account.getKey(), new byte[0], account.getSid());
				storeAccount(account.getUin());
				if (trySetMainUser != null && trySetMainUser.equals(account.getUin())) {
					setMainUser(account.getUin());
				}
				if (account.isShare()) {
					syncAccount(account);
				}
			}
			SimpleAccount simple = account.getSimpleAccount();
			if (map != null) {
				for (Entry<String, String> entry : map.entrySet()) {
					simple.setAttribute(entry.getKey(), entry.getValue());
				}
			}
			if (loginListener == null) {
				try {
					FromServiceMsg newFrom = Utils.constructResponse(from.getUin(), from.getServiceCmd(), from.getAppId(), 1000,
							1000, "", simple);
					callbacker.onRecvFromMsg(newFrom);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			} else {
				loginListener.onLoginSucc(simple);
			}
		}
	}

	/**
	 * Keeps the account listed but not alive, drops its codec keys and persists the flag, so
	 * isUserLogined returns false while getUser still finds it.
	 */
	public static void setAccountNoLogin(String uin) {
		Account account = getAccount(uin, true);
		if (account != null) {
			account.setAlive(false);
			CodecWarpper.removeAccountKey(uin);
			storeAccount(uin);
		}
	}

	/**
	 * Replaces the stored SimpleAccount string of a known account and persists it; unknown uins
	 * are ignored.
	 */
	public static void setSimpleAccount(SimpleAccount simpleAccount) {
		Account account = getAccount(simpleAccount.getUin(), true);
		if (account != null) {
			account.setSimpleStore(simpleAccount.toStoreString());
			storeAccount(account.getUin());
		}
	}

	/**
	 * Serializes the account from _Accounts (reloading from the store if missing) under
	 * KEY_ACCOUNT_HEAD + uin; the account must be present there.
	 */
	private static void storeAccount(String uin) {
		Account account = getAccount(uin, true);
		String accountStoreStr = account.toStoreString();
		GlobalManagerImpl.getNativeConfigStore().setConfig(KEY_ACCOUNT_HEAD + account.getUin(), accountStoreStr);
		QLog.d(tag, "save account:" + accountStoreStr);
	}

	/**
	 * D1 decrypted with S2 gives a 16-byte session key followed by A2. A3 decrypted with that key
	 * reads as: int length, D2 of length - 4 bytes, a 4-byte key, then the sid. Returns true
	 * whenever account is non-null.
	 */
	private static boolean handleAuthSucc(RespondHeader AuthResp, Account account) {
		boolean returnValue = false;
		Cryptor cryptor = new Cryptor();
		if (account != null) {
			account.setD1(AuthResp.getD1());
			account.setA3(AuthResp.getA3());
			byte[] dekey = account.getS2();
			byte[] A2temp = cryptor.decrypt(AuthResp.D1, dekey);
			byte[] keytemp = new byte[16];
			byte[] newA2 = new byte[A2temp.length - 16];
			copyData(keytemp, 0, A2temp, 16);
			copyData(newA2, 0, A2temp, 16, A2temp.length - 16);
			account.setA2(newA2);

			byte[] D2_key_sid = cryptor.decrypt(AuthResp.getA3(), keytemp);

			ByteArrayInputStream bais = new ByteArrayInputStream(D2_key_sid);
			DataInputStream dis = new DataInputStream(bais);
			try {
				int d2Length = dis.readInt();
				// The length field counts its own 4 bytes: a value of 36 means a 32-byte D2.
				d2Length -= 4;
				byte[] d2 = new byte[d2Length];
				dis.read(d2);
				account.setD2(d2);
				byte[] key = new byte[4];
				dis.read(key);
				// Result 10 carries no sid, so it is stored as empty.
				if (AuthResp.result == 10) {
					account.setSid("");
				} else {
					int sidLength = D2_key_sid.length - d2Length - 4;
					// Sid length comes from the header's sidLen, or 24 when the header gives 0.
					if (AuthResp.sidLen != 0)
						sidLength = AuthResp.sidLen;
					else
						sidLength = 24;
					byte[] sid = new byte[sidLength];
					dis.read(sid);
					account.setSid(new String(sid));
				}
				// The 4-byte key fills the start of a 16-byte key; the other 12 bytes stay zero.
				byte[] key16 = new byte[16];
				copyData(key16, 0, key, key.length);
				account.setKey(key16);
			} catch (IOException exception) {
			} finally {
				try {
					bais.close();
					dis.close();
				} catch (Exception e) {
				}
			}
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * @return SimpleAccount uin <br>
	 *         if null,main user not exsit
	 */
	public static SimpleAccount getMainUser() {
		// Also null when the uin is set but neither memory nor the store has that account.
		return (mainUserUin != null && mainUserUin.length() > 0) ? getUser(mainUserUin) : null;
	}

	/**
	 * 设置主UIN
	 * 
	 * @param uin
	 */
	public static void setMainUser(String uin) {
		mainUserUin = uin;
		GlobalManagerImpl.getNativeConfigStore().setConfig(KEY_ACCOUNT_MAIN, mainUserUin);
	}

	/**
	 * 清除主用户
	 */
	public static void clearMainUser() {
		// Stores "" rather than null, which getMainUser's length check treats as no main user.
		mainUserUin = "";
		GlobalManagerImpl.getNativeConfigStore().setConfig(KEY_ACCOUNT_MAIN, mainUserUin);
	}

	/**
	 * 在登录成功后设置主用户
	 * 
	 * @param uin
	 */
	public static void setTrySetMainUser(String uin) {
		// Only records the uin; decodeLoginSuccResp applies it when that uin next logs in
		// successfully.
		trySetMainUser = uin;
	}

	private static final String PERMISSION_ACCOUNT_SYNC = "com.tencent.msf.permission.account.sync";

	private static final String INTENT_ACCOUNT_SYNC = "com.tencent.msf.intent.account.sync";

	/**
	 * Single receiver instance, registered by registerAccountSyncReceiver.
	 */
	private static AccountSyncReceiver accountSyncReceiver = new AccountSyncReceiver();

	/**
	 * Handles sync broadcasts from other packages by asking the sender's named service for the
	 * account with "cmd_sync_syncuser"; the reply is handled by SyncUserListener. Broadcasts from
	 * this package and ones without a uin are ignored, and any exception, such as missing extras,
	 * is only logged.
	 */
	static class AccountSyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context c, Intent intent) {
			try {
				String uin = intent.getExtras().getString(INTENT_ACCOUNT_TAG_UIN);
				String service = intent.getExtras().getString(INTENT_ACCOUNT_TAG_SERVICE);
				String packageName = intent.getExtras().getString(INTENT_ACCOUNT_TAG_PACKAGE);
				QLog.d(tag, "my packageName is " + BaseApplication.getContext().getPackageName() + ", packageName:"
						+ packageName);
				if (BaseApplication.getContext().getPackageName().equals(packageName)) {
					QLog.d(tag, "receive async account action self, skip.");
				} else {
					if (uin == null) {
						QLog.d(tag, "receive async uin is null");
					} else {
						ToServiceMsg to = new ToServiceMsg(service, uin, "cmd_sync_syncuser");
						to.setAppId(BaseApplication.getApplicationAppid());
						to.actionListener = syncUserListener;
						BaseServiceProxyFactory.sendToServiceMsg(to);
						QLog.d(tag, "send sync user req to " + to + " succ ");
					}
				}
			} catch (Exception e) {
				QLog.d(tag, "sync account error.", e);
			}
		}
	}

	public static final String CMD_CONFIG = "ConfigService.ClientReq";
	/**
	 * Shared listener for every sync request sent by AccountSyncReceiver.
	 */
	static SyncUserListener syncUserListener = new SyncUserListener();

	/**
	 * Reads the account store string attached under the reply's service command (as
	 * handlerAccountSyncReq attaches it), replaces the in-memory account with the parsed one and
	 * persists it.
	 */
	static class SyncUserListener extends BaseActionListener {

		@Override
		public void onActionResult(FromServiceMsg fromServiceMsg) throws RemoteException {
			if (fromServiceMsg.isSuccess()) {
				String accountStoreString = (String) fromServiceMsg.getAttribute(fromServiceMsg.serviceCmd);
				if (accountStoreString == null) {
					QLog.d(tag, "receive async account is null");
				} else {
					Account account = Account.parseAccount(accountStoreString);
					_Accounts.put(account.getUin(), account);
					AccountCenter.storeAccount(account.getUin());
					QLog.d(tag, "sync account " + account.getUin() + " succ.");
				}
			}
		}
	}

	/**
	 * Second stage of sendMicblogLogin: holds the original message, password MD5 and caller
	 * listener. A reply with a uin other than null or "0" turns msg into a login.auth request for
	 * that uin and resends it. Send errors report 1009, timeouts 1002 and a missing uin 1001 to
	 * the caller.
	 */
	static class MicroblogLoginCallbacker extends ActionListener {

		ToServiceMsg msg;

		byte[] pwdMD5;

		IBaseActionListener src;

		@Override
		public void onSendMsgError(ToServiceMsg to, int errorCode) {
			FromServiceMsg fromServiceMsg = Utils.constructResponse(to, 1009, 1009, "发送失败", null);
			try {
				src.onRecvFromMsg(fromServiceMsg);
			} catch (RemoteException e) {
				QLog.e(tag, e.toString(), e);
			}
		}

		@Override
		public void onWaiteRespTimeout(ToServiceMsg to) {
			FromServiceMsg fromServiceMsg = Utils.constructResponse(to, 1002, 1002, "超时", null);
			try {
				src.onRecvFromMsg(fromServiceMsg);
			} catch (RemoteException e) {
				QLog.e(tag, e.toString(), e);
			}
		}

		@Override
		public void onRecvResp(ToServiceMsg to, FromServiceMsg from) {
			if (from.isSuccess()) {
				UniPacket client = new UniPacket();
				client.setEncodeName("UTF-8");
				client.decode(from.getWupBuffer());
				RespondHeader authResp = client.getByClass(WUP_AUTH_RESOPNSE_HEADER_PACKETNAME, new RespondHeader());
				String uin = authResp.uin;
				if (uin != null && !uin.equals("0")) {
					if (!tempAccounts.containsKey(uin)) {
						AccountCenter.addAccount(uin);
					}
					msg.serviceCmd = CMD_LOGIN_AUTH;
					msg.serviceName = "";
					msg.uin = uin;
					try {
						// Three-argument overload: no key request and isShare false, which
						// replaces the temporary account for this uin.
						byte[] buffer = AccountCenter.getLoginBytes(uin, pwdMD5, false);
						msg.putWupBuffer(buffer);
						int seq = GlobalManager.getSeqFactory().incrementAndGet();
						msg.setRequestSsoSeq(seq);
						// The listener is switched back to the caller so the login reply goes to
						// it directly, not through this callbacker.
						msg.actionListener = src;
						try {
							GlobalManagerImpl.sendSsoMsg(msg);
						} catch (Exception e) {
							QLog.e(tag, e.toString(), e);
						}
					} catch (Exception e1) {
						QLog.e(tag, "create login msg error ", e1);
						onChangeAccountError();
					}
				} else {
					FromServiceMsg fromServiceMsg = Utils
							.constructResponse(to, 1001, 1001, "账户未开通微博", null);
					try {
						src.onRecvFromMsg(fromServiceMsg);
					} catch (RemoteException e) {
						QLog.e(tag, e.toString(), e);
					}
				}
			} else {
				// A failed transport reply is reported like a missing account, code 1007.
				onChangeAccountError();
			}
		}

		/**
		 * Reports 1007 through onLoginFailed when the caller is a LoginActionListener, else
		 * through a 1007/1005 response to onActionResult.
		 */
		private void onChangeAccountError() {
			if (src instanceof LoginActionListener) {
				LoginActionListener l = (LoginActionListener) src;
				l.onLoginFailed(msg.getUin(), 1007, "未发现账户" + msg.getUin() + "对应的信息");
			} else {
				FromServiceMsg fromServiceMsg = Utils.constructResponse(msg.getUin(), msg.serviceCmd, msg.getAppId(),
						1007, 1005, "登录信息输入有误", null);
				try {
					src.onActionResult(fromServiceMsg);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			}
		}
	}

	/**
	 * Answers a sync request with the account's store string attached under the request's service
	 * command; for an unknown uin no reply is sent.
	 */
	public static void handlerAccountSyncReq(ToServiceMsg request) {
		Account account = getAccount(request.uin, true);
		if (account != null) {
			FromServiceMsg from = new FromServiceMsg(request.uin, request.serviceCmd);
			from.addAttribute(from.serviceCmd, account.toStoreString());
			from.setMsgSuccess();
			try {
				request.actionListener.onActionResult(from);
			} catch (Exception e) {
				QLog.e(tag, "send account sync resp error", e);
			}
		}
	}
}
