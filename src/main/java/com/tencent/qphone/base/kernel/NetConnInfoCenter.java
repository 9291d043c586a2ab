/*
 * Tracks the device's active network type and turns changes into transition callbacks. The
 * connectivity broadcast receiver, or a direct checkConnInfo call, maps the current NetworkInfo to
 * wifi, mobile or -1 (none). The synchronized setConnInfo then drops repeats, updates the
 * netSupport flag and queues a "new,old" event string. init must be called to start
 * NotifyNetThread, which takes events off that queue, closes the shared connection on transitions
 * that need it and notifies the application's helper callback.
 */
package com.tencent.qphone.base.kernel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.QLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetConnInfoCenter {
	private static String tag = "NetConnInfoCenter";

	/**
	 * -2 means no event seen yet, -1 means no connection, and otherwise a ConnectivityManager
	 * type; checkConnInfo only ever produces wifi, mobile or -1.
	 */
	private static int _activeNetInfoType = -2;

	/**
	 * Starts true, so isNetSupport reports a usable network until a change says otherwise.
	 */
	private static AtomicBoolean _netSupport = new AtomicBoolean(true);

	/**
	 * Holds at most 1000 pending events. When full, offer fails and the event is logged and lost,
	 * yet _activeNetInfoType is still updated.
	 */
	private static LinkedBlockingQueue<String> netChangeEventQueue = new LinkedBlockingQueue<String>(
			1000);

	private static NotifyNetThread notifyNetThread;

	/***
	 * 注册网络事件接收器
	 */
	static void registerConnectionChangeReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Every connectivity-change broadcast is then routed through checkConnInfo.
		BaseApplication.getContext().registerReceiver(netStatusReceive, filter);

	}

	static BroadcastReceiver netStatusReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Uses the NetworkInfo carried in the broadcast, not a fresh query; a null extra
				// is treated as a closed connection.
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				NetConnInfoCenter.checkConnInfo(networkInfo);
			} catch (Exception e) {
				QLog.e(tag, e.toString(),e);
			}
		}
	};

	/**
	 * 设置网络情况，活动连接网络类型
	 * 
	 * @param activeNetInfoType
	 */
	synchronized public static void setConnInfo(int activeNetInfoType) {
		int lastActiveNetInfoType = _activeNetInfoType;
		// Repeats are dropped before any flag change or queuing, so two wifi broadcasts in a row
		// produce one callback.
		if (lastActiveNetInfoType == activeNetInfoType) {
			QLog.d(tag, "found repeat net event , now is " + isNetSupport()+" now:"+activeNetInfoType+" last:"+_activeNetInfoType);
			return;
		}

		if (activeNetInfoType == ConnectivityManager.TYPE_MOBILE) {
			setNetSupport(true);
		} else if (activeNetInfoType == ConnectivityManager.TYPE_WIFI) {
			setNetSupport(true);
		} else if (activeNetInfoType == -2 || activeNetInfoType == -1) {
			setNetSupport(false);
		}
		QLog.d(tag, "netstatus changed, now is " + isNetSupport()+" now:"+activeNetInfoType+" last:"+_activeNetInfoType);

		// 唤醒处理队列
		if (!netChangeEventQueue.offer(activeNetInfoType + ","
				+ _activeNetInfoType)) {
			QLog.e(tag, "add netChangedEvent error");
		}
		// Updated only after queuing, so the event above carries the previous type.
		_activeNetInfoType = activeNetInfoType;
	}

	public static void init() {
		notifyNetThread = new NotifyNetThread();
		notifyNetThread.start();
		
	}

	public static boolean hasWifiNetConn() {
		return _activeNetInfoType == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 是否有可用的网络连接
	 * 
	 * @return
	 */
	public static boolean hasNetConn() {
		// Also true for the initial -2, since only -1 counts as no connection.
		return _activeNetInfoType != -1;
	}

	/***
	 * 是否支持网络
	 * 
	 * @return
	 */
	public static boolean isNetSupport() {
		return _netSupport.get();
	}

	/***
	 * 返回当前网络联通状态
	 * 
	 * @return
	 */
	public static int getConnInfo() {
		return _activeNetInfoType;
	}

	private static void setNetSupport(boolean netSupport) {
		_netSupport.set(netSupport);
	}

	public static void checkConnInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		checkConnInfo(activeNetInfo);
	}

	public static void checkConnInfo(NetworkInfo activeNetInfo) {
		if (activeNetInfo != null) {
			String _typeName = activeNetInfo.getTypeName();
			// MMS-type networks are skipped entirely, leaving the current state unchanged.
			if (_typeName.toLowerCase().contains("mobile_mms")) {
				// 忽略mms网关不可用的情况
			} else {

				// A connected network other than wifi or mobile changes nothing; any state other
				// than CONNECTED counts as closed.
				if (activeNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
						wifiConnected();

					} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						mobileConnected();
					}
				} else {
					connClosed();
				}
			}
		} else {
			connClosed();
		}
	}

	private static void wifiConnected() {
		setConnInfo(ConnectivityManager.TYPE_WIFI);
	}

	private static void mobileConnected() {
		setConnInfo(ConnectivityManager.TYPE_MOBILE);
	}

	private static void connClosed() {
		setConnInfo(-1);
	}

	static class NotifyNetThread extends Thread {

		@Override
		public void run() {
			// Loops forever: take blocks until an event arrives, and any Throwable is logged so
			// one bad event does not end the thread.
			while (true) {
				try {
					String netEvent = netChangeEventQueue.take();
					if (netEvent != null) {

						// Splits the "new,old" pair built in setConnInfo back into its two types.
						int index = netEvent.indexOf(",");
						int activeNetInfoType = Integer.parseInt(netEvent
								.substring(0, index));
						int lastActiveNetInfoType = Integer.parseInt(netEvent
								.substring(index + 1));
						QLog.d(tag,"NotifyNetThread "+ activeNetInfoType+" last:"+lastActiveNetInfoType);
						

						if (activeNetInfoType == ConnectivityManager.TYPE_MOBILE) {
							// Moving from no network (-1 or the initial -2) to mobile only
							// notifies; moving from wifi first closes the existing connection,
							// then notifies.
							if (lastActiveNetInfoType == -1
									|| lastActiveNetInfoType == -2) {
								// 由没有网络变为移动网络
								BaseApplication.getApplicationHelperCallbacker()
												.onNetNone2Mobile();
							} else if (lastActiveNetInfoType == ConnectivityManager.TYPE_WIFI) {
								// 由wifi变为移动网络
								if (GlobalManagerImpl.getNetConnWrapper()!=null)
									GlobalManagerImpl.getNetConnWrapper().closeConn();
								BaseApplication.getApplicationHelperCallbacker()
												.onNetWifi2Mobile();
							}
						} else if (activeNetInfoType == ConnectivityManager.TYPE_WIFI) {
							// Mirrors the mobile case: no network to wifi only notifies, while
							// mobile to wifi closes the connection first.
							if (lastActiveNetInfoType == -1
									|| lastActiveNetInfoType == -2) {
								BaseApplication.getApplicationHelperCallbacker()
												.onNetNone2Wifi();
							} else if (lastActiveNetInfoType == ConnectivityManager.TYPE_MOBILE) {
								// 由移动网络变为wifi
								if (GlobalManagerImpl.getNetConnWrapper()!=null)
									GlobalManagerImpl.getNetConnWrapper().closeConn();
								BaseApplication.getApplicationHelperCallbacker()
												.onNetMobile2Wifi();
							}
						} else if (activeNetInfoType == -1
								|| activeNetInfoType == -2) {
							// 由网络变为无网络
							if (GlobalManagerImpl.getNetConnWrapper()!=null)
								GlobalManagerImpl.getNetConnWrapper().closeConn();
							// Losing the network always closes the connection first; moving from
							// the initial -2 to -1 closes it but sends no callback.
							if (lastActiveNetInfoType == ConnectivityManager.TYPE_MOBILE) {
								BaseApplication.getApplicationHelperCallbacker()
												.onNetMobile2None();
							} else if (lastActiveNetInfoType == ConnectivityManager.TYPE_WIFI) {
								BaseApplication.getApplicationHelperCallbacker()
												.onNetWifi2None();
							}
						}
					}
				} catch (Throwable e) {
					QLog.e(tag, e.toString(),e);
				}
			}
		}
	};
}
