/*
 * Keeps one account registered for server push, polls the server for pending pushes, and hands
 * each incoming push to the listener registered for its push id. registerUinPush builds a bitmask
 * of push ids and sends a register request; a successful register reply forces an immediate query.
 * After that, the QueryPushRunner thread re-registers or queries each time runTime passes. Server
 * pushes and query replies are decoded and split per push id through onReceivePushInfo, and server
 * pushes are acknowledged. Schedule changes go through setQueryPushIntervTime, which wakes the
 * runner. A broadcast receiver cycles a partial wake lock while the screen is off.
 */
package com.tencent.qphone.base.kernel;

import QQService.SvcMsgPush;
import QQService.SvcReqGet;
import QQService.SvcReqPush;
import QQService.SvcReqRegister;
import QQService.SvcRespGet;
import QQService.SvcRespPush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushCenterImpl {
	/**
	 * Wraps one push's payload and its push id in a reply under the application's app id, so each
	 * listener receives only its own entry.
	 */
	private static FromServiceMsg createCallbackerMsg(int appId, int resultCode, String uin, byte[] pushData, long pushid)
			throws RemoteException {
		FromServiceMsg from = new FromServiceMsg(appId, 0, uin, "baseSdk.Msf.PushResp");
		from.resultCode = resultCode;
		from.extraData.putByteArray("pushMsgs", pushData);
		from.extraData.putLong("pushId", pushid);
		return from;
	}

	public static void onFromServiceMsg(FromServiceMsg from) {
		// Query replies under StatSvc.get and server pushes under PushService.push take the push
		// path; other commands go to per-command listeners.
		if (from.serviceCmd.equals(COMMAND_PUSH_GET) || from.serviceCmd.equals(COMMAND_PUSH_PUSH)) {
			onRecvPushMsg(from);
		} else {
			// Any other command goes to the listeners registered for it, one per app id, through
			// registerCmdPush; a failing listener is logged and the loop continues.
			Map<Integer, IBaseActionListener> map = getCmdPushCallbackers(from.serviceCmd);
			if (map == null) {
				QLog.w(tag, "not handled fromServiceMsg:" + from);
				return;
			}
			for (Map.Entry<Integer, IBaseActionListener> entry : map.entrySet()) {
				try {
					entry.getValue().onRecvFromMsg(from);
				} catch (RemoteException e) {
					QLog.w(tag, String.valueOf(entry.getKey()) + " handle pushMsg " + from + " error " + e);
				}
			}
		}
	}

	/**
	 * Called when the server reports the account as unregistered. Re-registers at most once every
	 * 600000 ms (10 minutes); reRegisterSendTime starts at -1, so the first call always sends.
	 */
	public static void onReceiveNoRegisterPush(String uin) throws Exception {
		if (pushUin.equals(uin)) {
			long now = System.currentTimeMillis();
			if (now - reRegisterSendTime > 600000L) {
				reRegisterSendTime = now;
				sendPushRegister();
			}
		}
	}

	/**
	 * Dispatches one push only if it belongs to the registered account. A listener gets it only
	 * when its registered key equals the server's key exactly, so the server's map keys must match
	 * the ids passed to registerUinPush.
	 */
	public static void onReceivePushInfo(int resultCode, String uin, byte[] pushData, long pushId) {
		if ((pushUin == null) || (!pushUin.equals(uin)))
			return;

		Iterator<Map.Entry<Long, IBaseActionListener>> it = pushCallBackers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, IBaseActionListener> pushCallBacker = it.next();
			long bid = pushCallBacker.getKey();
			if (bid != pushId)
				continue;
			IBaseActionListener listener = pushCallBacker.getValue();
			if (listener == null)
				continue;
			try {
				FromServiceMsg from = createCallbackerMsg(BaseApplication.getApplicationAppid(), resultCode, uin, pushData, pushId);

				listener.onRecvFromMsg(from);
			} catch (RemoteException e) {
				QLog.e(tag, e.toString(), e);
			}
		}
	}

	/**
	 * Handles a StatSvc.get query reply that reached onRecvPushMsg but held no SvcReqPush; the
	 * logic matches queryPushCallbacker's.
	 */
	public static void onRecvGetPushMsg(FromServiceMsg fromServiceMsg) {
		if ((fromServiceMsg.isSuccess()) && (fromServiceMsg.getWupBuffer() != null)
				&& (fromServiceMsg.getWupBuffer().length > 5)) {
			UniPacket client = new UniPacket();
			try {
				client.decode(fromServiceMsg.getWupBuffer());
				SvcRespGet resp = client.getByClass("SvcRespGet", new SvcRespGet());
				// Reply code 1 leads to a re-register through onReceiveNoRegisterPush; any other
				// code is read as a normal reply carrying a next interval and messages.
				if (resp.getCReplyCode() == 1) {// 1收到不正确的帐号， 0收到但下次Query

					onReceiveNoRegisterPush(fromServiceMsg.getUin());
				} else {
					QLog.d(tag, "num..............recv query push resp, next query time is "
							+ new Date(System.currentTimeMillis() + 1000 * resp.getIInterval()));
					// The interval is in seconds: 180 is stored for later fallbacks and becomes
					// 180000 ms for the runner. An interval of zero or less leaves the schedule
					// alone.
					if (resp.getIInterval() > 0) {
						lastQueryPushIntervTime = resp.getIInterval();
						setQueryPushIntervTime(1000 * resp.getIInterval());
					}
					Map<Long, SvcMsgPush> msgs = resp.getMpMsgPush();

					Iterator<Map.Entry<Long, SvcMsgPush>> iter = msgs.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Long, SvcMsgPush> entry = iter.next();
						long pushId = entry.getKey();
						SvcMsgPush push = entry.getValue();
						onReceivePushInfo(fromServiceMsg.getResultCode(), fromServiceMsg.getUin(), push.toByteArray(),
								pushId);
					}
				}
			} catch (Throwable e) {
				// A decode failure or an unsuccessful reply still re-arms the runner with the last
				// known interval, so polling continues.
				setQueryPushIntervTime(lastQueryPushIntervTime * 1000);
				QLog.e(tag, "decodeRegisterPushResp error", e);
			}
		} else {
			setQueryPushIntervTime(lastQueryPushIntervTime * 1000);
			QLog.d(tag, "recv error FromServiceMsg " + fromServiceMsg);
		}
	}

	/**
	 * Entry point for server-pushed messages and for the query replies routed here by
	 * onFromServiceMsg.
	 */
	public static void onRecvPushMsg(FromServiceMsg fromServiceMsg) {
		if ((fromServiceMsg.isSuccess()) && (fromServiceMsg.getWupBuffer() != null)
				&& (fromServiceMsg.getWupBuffer().length > 5)) {
			UniPacket client = new UniPacket();
			try {
				client.decode(fromServiceMsg.getWupBuffer());
				SvcReqPush reqPush = client.getByClass("SvcReqPush", new SvcReqPush());
				// A null SvcReqPush shows the packet is a query reply, so it is decoded again as
				// SvcRespGet.
				if (reqPush == null) {
					onRecvGetPushMsg(fromServiceMsg);
					return;
				}

				Map<Long, SvcMsgPush> msgs = reqPush.getMpMsgPush();

				// The acknowledgement goes out before the listeners run. It echoes the server's
				// SSO sequence so the server can pair it with its push. If building it throws, the
				// catch below also skips the dispatch.
				sendPushResp(fromServiceMsg.uin, fromServiceMsg.getRequestSsoSeq());

				Iterator<Map.Entry<Long, SvcMsgPush>> iter = msgs.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, SvcMsgPush> entry = iter.next();
					long pushId = entry.getKey();
					SvcMsgPush push = entry.getValue();
					onReceivePushInfo(fromServiceMsg.getResultCode(), fromServiceMsg.getUin(), push.toByteArray(), pushId);
				}
			} catch (Throwable e) {
				QLog.e(tag, "decodeRegisterPushResp error", e);
			}
		} else {
			QLog.d(tag, "recv error onRecvPushMsg FromServiceMsg  " + fromServiceMsg);
		}
	}

	/**
	 * Sends a fire-and-forget acknowledgement with reply code 0: it has no listener and asks for
	 * no callback.
	 */
	private static void sendPushResp(String uin, int seq) {
		UniPacket client = new UniPacket();
		client.setServantName(SERVANTNAME_PUSH);
		client.setFuncName(FUNCNAME_PUSH_RESP);
		SvcRespPush respPush = new SvcRespPush();
		respPush.setCReplyCode((byte) 0);
		respPush.setLUin(Long.parseLong(uin));
		client.put(FUNCNAME_PUSH_RESP, respPush);

		ToServiceMsg request = new ToServiceMsg("", uin, COMMAND_PUSH_PUSH);
		request.actionListener = null;
		request.setNeedCallback(false);
		request.setTimeout(30000L);
		request.putWupBuffer(client.encode());
		request.setRequestSsoSeq(seq);
		try {
			GlobalManagerImpl.sendSsoMsg(request);
		} catch (Throwable e) {
			QLog.e(tag, "queryPush error", e);
		}
	}

	/**
	 * Sends a StatSvc.get query for the current push-id mask. The runner passes false, so runs
	 * within 30000 ms of the last run are skipped; a successful register passes true to query
	 * right away.
	 */
	public static void sendPushQuery(boolean mustSend) {
		long now = System.currentTimeMillis();
		if ((!mustSend) && (now - lastQueryPushTime <= 30000L)) {
			QLog.d(tag, "last query push time less than 30000 , skiped.");
			return;
		}
		try {
			// An empty mask means nothing is registered, so no query is sent.
			if (queryPushId > 0L) {
				UniPacket client = new UniPacket();
				client.setServantName(SERVANTNAME_PUSH);
				client.setFuncName(FUNCNAME_PUSH_GET);
				SvcReqGet reqGet = new SvcReqGet();
				reqGet.setLBid(queryPushId);
				reqGet.setLUin(Long.parseLong(pushUin));
				reqGet.setIStatus(pushStatus);
				client.put(FUNCNAME_PUSH_GET, reqGet);
				ToServiceMsg request = new ToServiceMsg("", pushUin, COMMAND_PUSH_GET);
				request.setAppId(BaseApplication.getApplicationAppid());
				request.setTimeout(30000L);
				request.setRequestSsoSeq(GlobalManagerImpl.seqFactory.incrementAndGet());
				// queryPushCallbacker decodes the reply, reschedules the runner and dispatches any
				// pending pushes.
				request.actionListener = queryPushCallbacker;
				request.putWupBuffer(client.encode());

				GlobalManagerImpl.sendSsoMsg(request);
				QLog.d(tag, "num..............send " + pushUin + " query push id " + queryPushId);
			}
		} catch (Throwable e) {
			QLog.e(tag, "query push error " + e, e);
		}
	}

	/**
	 * Takes milliseconds. It moves the next run to now plus the interval and notifies the runner,
	 * which is waiting on queryObjectLock, so it recomputes its sleep right away instead of
	 * waiting out the old deadline.
	 */
	public static void setQueryPushIntervTime(int queryPushIntervTime) {
		PushCenterImpl.queryPushIntervTime = queryPushIntervTime;
		runTime = System.currentTimeMillis() + queryPushIntervTime;
		synchronized (queryObjectLock) {
			queryObjectLock.notify();
		}
	}

	/**
	 * One listener per command per app id; registering again from the same app replaces the
	 * earlier listener.
	 */
	public static void registerCmdPush(String command, IBaseActionListener callBacker) {
		if (!commandCallbackers.containsKey(command)) {
			// putIfAbsent keeps a map that another thread created between the containsKey check
			// and this line, so no listener is lost.
			commandCallbackers.putIfAbsent(command, new ConcurrentHashMap<Integer, IBaseActionListener>(1));
		}
		commandCallbackers.get(command)
				.put(Integer.valueOf(BaseApplication.getApplicationAppid()), callBacker);
	}

	static Map<Integer, IBaseActionListener> getCmdPushCallbackers(String command) {
		return (Map<Integer, IBaseActionListener>) commandCallbackers.get(command);
	}

	public static void unRegisterCmdPush(String command) {
		Map<Integer, IBaseActionListener> map = (Map<Integer, IBaseActionListener>) commandCallbackers.get(command);
		if (map != null)
			map.remove(Integer.valueOf(BaseApplication.getApplicationAppid()));
	}

	/**
	 * Fails unless uin matches the registered account. Otherwise it drops the listener, removes
	 * the id's bits from the mask and re-registers the smaller mask.
	 */
	public static boolean unRegisterUinPush(String uin, long pushId) throws Exception {
		if ((pushUin == null) || (uin == null) || (!pushUin.equals(uin))) {
			QLog.d(tag, "unRegisterUinPush error ,pushUin is " + pushUin + ",uin is " + uin);
			return false;
		}

		pushCallBackers.remove(Long.valueOf(pushId));
		// Bits of pushId are cleared from the mask that registerUinPush built with OR, and the
		// reduced mask is then re-registered.
		queryPushId &= ~pushId;

		// When the mask becomes 0, sendPushRegister returns without sending anything.
		sendPushRegister();

		// The account is cleared only when no listener remains, so later pushes for it are
		// ignored.
		if (pushCallBackers.size() == 0) {
			pushUin = null;
		}
		return true;
	}

	/**
	 * Only one account is tracked: a new uin replaces pushUin, while earlier listeners and mask
	 * bits stay. Ids are ORed into the mask, e.g. 0x1 then 0x4 give 0x5, and unRegisterUinPush
	 * with 0x4 leaves 0x1.
	 */
	public static synchronized void registerUinPush(String uin, long pushId, int pushStatus, IBaseActionListener callBacker)
			throws Exception {
		pushUin = uin;

		pushCallBackers.put(Long.valueOf(pushId), callBacker);
		queryPushId |= pushId;
		PushCenterImpl.pushStatus = pushStatus;
		// The runner thread is started once, on the first registration.
		if (!isInited) {
			queryPushRunner.start();
			isInited = true;
		}
		sendPushRegister();
	}

	/**
	 * Sends StatSvc.register over the long connection type for the whole mask; the reply is
	 * handled by registerCallbacker.
	 */
	public static void sendPushRegister() throws Exception {
		if ((queryPushId == 0L) || (pushUin == null) || (pushUin.length() == 0)) {
			return;
		}
		UniPacket client = new UniPacket();
		client.setServantName(SERVANTNAME_PUSH);
		client.setFuncName(FUNCNAME_PUSH_REGISTER);
		SvcReqRegister register = new SvcReqRegister();
		register.setCConnType(PUSH_CONNTYPE_LONG);
		register.setLBid(queryPushId);
		register.setLUin(Long.parseLong(pushUin));
		register.setIStatus(pushStatus);
		client.put(FUNCNAME_PUSH_REGISTER, register);
		byte[] buffer = client.encode();
		ToServiceMsg request = new ToServiceMsg("", pushUin, COMMAND_PUSH_REGISTER);
		request.setAppId(BaseApplication.getApplicationAppid());
		request.setRequestSsoSeq(GlobalManagerImpl.seqFactory.incrementAndGet());
		request.extraData.putLong(COMMAND_PUSH_REGISTER, queryPushId);
		request.actionListener = registerCallbacker;
		request.putWupBuffer(buffer);
		request.setTimeout(30000L);
		GlobalManagerImpl.sendSsoMsg(request);
		// Records the local socket address this register used; the runner registers again when the
		// address changes, as on a new connection.
		lastRegisterPushLocalAddress = NetConnWrapper.nowSocketConnAdd;
		QLog.d(tag, "num..............send " + pushUin + " register push id " + queryPushId);
	}

	private static AlarmManager mAlarmManager = null;
	private static final String ACTION_WAKE_ON = "com.tencent.qphone.minisdk.action.DEVICE_TO_WAKEUP";
	private static final String ACTION_WAKE_OFF = "com.tencent.qphone.minisdk.action.DEVICE_TO_SUSPAND";
	private static PendingIntent mWakeIntent;
	private static PendingIntent mWakeIntent2;
	private static int dura1;
	private static int dura2;
	private static PowerManager.WakeLock wlQQCore = null;

	/**
	 * While the screen is off, this runs a cycle: ACTION_WAKE_ON fires after dura1 (120 s), holds
	 * a partial wake lock for dura2 (60 s), then ACTION_WAKE_OFF releases it and arms the next
	 * wake-on. The cycle repeats until the screen turns on.
	 */
	private static final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				if (PushCenterImpl.wlQQCore != null) {
					// With reference counting off, a single release frees the lock however many
					// times it was acquired.
					PushCenterImpl.wlQQCore.setReferenceCounted(false);
					PushCenterImpl.wlQQCore.release();
					PushCenterImpl.wlQQCore = null;
				}
				// Screen on ends the cycle: the lock is dropped and the next wake and suspend alarms are
				// cancelled.
				if (PushCenterImpl.mWakeIntent != null) {
					PushCenterImpl.mAlarmManager.cancel(PushCenterImpl.mWakeIntent);
				}
				if (PushCenterImpl.mWakeIntent2 != null) {
					PushCenterImpl.mAlarmManager.cancel(PushCenterImpl.mWakeIntent2);
				}

			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				long triggerTime = System.currentTimeMillis() + PushCenterImpl.dura1;
				// RTC_WAKEUP fires on wall-clock time even while the device
				// sleeps.
				PushCenterImpl.mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, PushCenterImpl.mWakeIntent);

			} else if (action.equals(ACTION_WAKE_ON)) {
				if (PushCenterImpl.wlQQCore != null) {
					PushCenterImpl.wlQQCore.setReferenceCounted(false);
					PushCenterImpl.wlQQCore.release();
					PushCenterImpl.wlQQCore = null;
				}
				// A partial wake lock keeps the CPU running with the screen off
				// during the dura2 (60 s) window.
				PushCenterImpl.wlQQCore = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MYTag");

				PushCenterImpl.wlQQCore.acquire();
				// After dura2 the suspend alarm fires and ends this awake window.
				long triggerTime = System.currentTimeMillis() + PushCenterImpl.dura2;
				PushCenterImpl.mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, PushCenterImpl.mWakeIntent2);
			} else if (action.equals(ACTION_WAKE_OFF)) {
				if (PushCenterImpl.wlQQCore != null) {
					PushCenterImpl.wlQQCore.setReferenceCounted(false);
					PushCenterImpl.wlQQCore.release();
					PushCenterImpl.wlQQCore = null;
				}
				// Re-arms the next wake-on alarm, closing the loop until a screen-on broadcast
				// cancels both alarms.
				long triggerTime = System.currentTimeMillis() + PushCenterImpl.dura1;
				PushCenterImpl.mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, PushCenterImpl.mWakeIntent);
			}
		}
	};

	/**
	 * Sets the cycle lengths on every call, but the alarm manager and the two pending intents are
	 * created only once.
	 */
	static void registerForBroadcasts(Context context) {
		dura1 = 120000;
		dura2 = 60000;
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent idleIntent = new Intent(ACTION_WAKE_ON, null);

			// Both pending intents use request code 0 but carry different actions, so they are
			// separate intents and each can be cancelled alone.
			mWakeIntent = PendingIntent.getBroadcast(context, 0, idleIntent, 0);
			Intent idleIntent2 = new Intent(ACTION_WAKE_OFF, null);
			mWakeIntent2 = PendingIntent.getBroadcast(context, 0, idleIntent2, 0);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(ACTION_WAKE_ON);
		intentFilter.addAction(ACTION_WAKE_OFF);

		context.getApplicationContext().registerReceiver(mReceiver, intentFilter);
	}

	private static final String tag = "PushCenterImpl";
	private static String FUNCNAME_PUSH_GET = "SvcReqGet";
	private static String SERVANTNAME_PUSH = "PushSvc";
	private static String FUNCNAME_PUSH_RESP = "SvcRespPush";
	private static String COMMAND_PUSH_PUSH = "PushService.push";
	public static String FUNCNAME_PUSH_REGISTER = "SvcReqRegister";

	public static String COMMAND_PUSH_REGISTER = "StatSvc.register";
	public static String COMMAND_PUSH_GET = "StatSvc.get";
	static byte PUSH_CONNTYPE_LONG = 0;
	static byte PUSH_CONNTYPE_SHORTG = 1;

	/**
	 * Time of the last re-register sent for an unregistered account; -1 lets the first one
	 * through.
	 */
	static long reRegisterSendTime = -1L;

	/**
	 * Listeners keyed by push id. Each key's bits are also ORed into queryPushId.
	 */
	static ConcurrentHashMap<Long, IBaseActionListener> pushCallBackers = new ConcurrentHashMap();
	static QueryPushRunner queryPushRunner = new QueryPushRunner();

	static boolean isInited = false;
	static String pushUin;
	/**
	 * Bitmask of every registered push id; 0 means no register or query is sent.
	 */
	static long queryPushId;
	static int pushStatus;
	/**
	 * Consecutive register failures, used by registerCallbacker to choose a short or a long retry.
	 */
	static int retryRegisterPushCount = 0;
	static long lastQueryPushTime = 0L;
	/**
	 * Last server-given query interval, in seconds; multiplied by 1000 wherever it feeds
	 * setQueryPushIntervTime.
	 */
	static int lastQueryPushIntervTime = 180;

	/**
	 * Current runner interval in milliseconds; the default 1800000 is 30 minutes.
	 */
	static long queryPushIntervTime = 1800000L;
	/**
	 * Absolute time in milliseconds of the runner's next register or query.
	 */
	static long runTime = System.currentTimeMillis() + queryPushIntervTime;
	static Object queryObjectLock = new Object();
	/**
	 * Counts a register as successful when the reply succeeded and its buffer decodes; the reply's
	 * contents are not read.
	 */
	static BaseActionListener registerCallbacker = new BaseActionListener() {
		public void onActionResult(FromServiceMsg fromServiceMsg) throws RemoteException {
			boolean succ = true;
			if (!fromServiceMsg.isSuccess()) {
				succ = false;
			} else if ((fromServiceMsg.getWupBuffer() == null) || (fromServiceMsg.getWupBuffer().length < 5)) {
				succ = false;
			} else {
				UniPacket client = new UniPacket();
				try {
					client.decode(fromServiceMsg.getWupBuffer());
				} catch (RuntimeException e) {
					QLog.e(tag, "decodeRegisterPushResp error", e);
					succ = false;
				} catch (Exception e) {
					QLog.d(tag, "decodeRegisterPushResp error", e);
					succ = false;
				}
			}
			// Success resets the retry count and queries at once, skipping the 30-second throttle.
			if (succ) {
				QLog.d(tag, "register push register succ " + fromServiceMsg);
				retryRegisterPushCount = 0;
				sendPushQuery(true);
			} else if (retryRegisterPushCount > 2) {
				QLog.d(
						"PushCenterImpl",
						"register push register error, retry count "
								+ retryRegisterPushCount
								+ ", set retry at "
								+ new Date(System.currentTimeMillis() + 1000 * PushCenterImpl.lastQueryPushIntervTime));
				setQueryPushIntervTime(1000 * PushCenterImpl.lastQueryPushIntervTime);
				retryRegisterPushCount = 0;
			} else {
				QLog.d(tag, "register push register error, retry count " + retryRegisterPushCount
						+ ",set retry at " + new Date(System.currentTimeMillis() + 1000 * 60L));
				setQueryPushIntervTime(60000);
				retryRegisterPushCount += 1;
			}
		}
	};

	static String lastRegisterPushLocalAddress = null;
	/**
	 * Handles replies to sendPushQuery. Reply code 1 leads to a re-register; otherwise it adopts
	 * the server interval and dispatches each pending push. A failure falls back to the last
	 * interval.
	 */
	private static BaseActionListener queryPushCallbacker = new BaseActionListener() {
		public void onActionResult(FromServiceMsg fromServiceMsg) throws RemoteException {
			if ((fromServiceMsg.isSuccess()) && (fromServiceMsg.getWupBuffer() != null)
					&& (fromServiceMsg.getWupBuffer().length > 5)) {
				UniPacket client = new UniPacket();
				try {
					client.decode(fromServiceMsg.getWupBuffer());
					SvcRespGet resp = client.getByClass("SvcRespGet", new SvcRespGet());
					if (resp.getCReplyCode() == 1) {// 1收到不正确的帐号， 0收到但下次Query
						PushCenterImpl.onReceiveNoRegisterPush(fromServiceMsg.getUin());
					} else {
						QLog.d(tag, "num..............recv query push resp, next query time is "
								+ new Date(System.currentTimeMillis() + 1000 * resp.getIInterval()));
						if (resp.getIInterval() > 0) {
							PushCenterImpl.lastQueryPushIntervTime = resp.getIInterval();
							PushCenterImpl.setQueryPushIntervTime(1000 * resp.getIInterval());
						}
						Map<Long, SvcMsgPush> msgs = resp.getMpMsgPush();

						Iterator<Map.Entry<Long, SvcMsgPush>> iter = msgs.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Long, SvcMsgPush> entry = iter.next();
							long pushId = entry.getKey();
							SvcMsgPush push = entry.getValue();
							PushCenterImpl.onReceivePushInfo(fromServiceMsg.getResultCode(), fromServiceMsg.getUin(),
									push.toByteArray(), pushId);
						}
					}
				} catch (Throwable e) {
					PushCenterImpl.setQueryPushIntervTime(PushCenterImpl.lastQueryPushIntervTime * 1000);
					QLog.e(tag, "decodeRegisterPushResp error", e);
				}
			} else {
				PushCenterImpl.setQueryPushIntervTime(PushCenterImpl.lastQueryPushIntervTime * 1000);
				QLog.d(tag, "recv error FromServiceMsg " + fromServiceMsg);
			}
		}
	};
	/**
	 * Command name to a map of app id to listener, filled by registerCmdPush and read by
	 * onFromServiceMsg.
	 */
	static ConcurrentHashMap<String, ConcurrentHashMap<Integer, IBaseActionListener>> commandCallbackers = new ConcurrentHashMap(
			1);

	/**
	 * Scheduler loop: it runs the due action, sets the next deadline, then waits on
	 * queryObjectLock until then or until setQueryPushIntervTime notifies it.
	 */
	static class QueryPushRunner extends Thread {
		public void run() {
			while (true) {
				long now = System.currentTimeMillis();
				if (now >= PushCenterImpl.runTime) {
					try {
						// Registers again when no register has recorded an address, when there is
						// no current socket address, or when the address differs. Otherwise it
						// only queries.
						if ((PushCenterImpl.lastRegisterPushLocalAddress == null)
								|| (NetConnWrapper.nowSocketConnAdd == null)
								|| (!PushCenterImpl.lastRegisterPushLocalAddress
										.equals(NetConnWrapper.nowSocketConnAdd))) {
							PushCenterImpl.sendPushRegister();
						} else
							PushCenterImpl.sendPushQuery(false);
					} catch (Exception e) {
						QLog.e(tag, e.toString(), e);
					}
					PushCenterImpl.lastQueryPushTime = System.currentTimeMillis();
					// The next deadline counts from when this run finished. A callback that
					// already called setQueryPushIntervTime during the run has its runTime
					// overwritten here, but its interval is kept.
					PushCenterImpl.runTime = PushCenterImpl.lastQueryPushTime + PushCenterImpl.queryPushIntervTime;
				}
				// Uses the pre-run now. A deadline already in the past loops straight back and
				// runs again without waiting.
				long sleepTime = PushCenterImpl.runTime - now;
				if (sleepTime < 1L)
					continue;
				synchronized (PushCenterImpl.queryObjectLock) {
					try {
						PushCenterImpl.queryObjectLock.wait(sleepTime);
					} catch (InterruptedException e) {
						QLog.e(tag, e.toString(), e);
					}
				}
			}
		}
	}
}
