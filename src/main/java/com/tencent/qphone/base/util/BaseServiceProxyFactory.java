/*
 * Hands out one proxy per destination service name, forwarding messages to remote services bound
 * through the Android service framework. Each name gets a single BaseServiceProxy kept in
 * waitConnProxyPool. Its connection starts on a background thread, and it enters
 * BaseServiceProxyPool only when the binding callback delivers a binder. It leaves that pool on
 * disconnect, which starts a reconnect. The static send methods look up the proxy by the message's
 * destination id; asynchronous sends retry once after a delay before answering the listener with a
 * no-service reply. init must supply the Application before any connection starts.
 */
package com.tencent.qphone.base.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.concurrent.ConcurrentHashMap;

public class BaseServiceProxyFactory {

	/**
	 * Context used to start, bind and unbind services; it must be set through init before any
	 * connection is attempted.
	 */
	private static Application baseApplication;
	private final static String tag = "BaseServiceProxyFactory";
	public static void init(Application baseApplication) {
		BaseServiceProxyFactory.baseApplication = baseApplication;
	}

	/**
	 * Proxies whose binder is live, filled by onSubServiceConnected and emptied for a name by
	 * onSubServiceDisConnected.
	 */
	public static ConcurrentHashMap<String, BaseServiceProxy> BaseServiceProxyPool = 
		new ConcurrentHashMap<String, BaseServiceProxy>();

	/**
	 * Holds every proxy created, one per service name, so the same instance is reused across
	 * reconnects; nothing in this class removes entries.
	 */
	public static ConcurrentHashMap<String, BaseServiceProxy> waitConnProxyPool = 
		new ConcurrentHashMap<String, BaseServiceProxy>();
	/**
	 * Forwards each IBaseService call to the binder received in onServiceConnected.
	 */
	static class BaseServiceProxy implements IBaseService {
		
		private static final String tag = "BaseServiceProxy";
		private String distServiceName;
		
		private IBaseService _baseService;
		private IBaseService getIBase() {
			return _baseService;
		}
		private void setIBase(IBaseService baseService) {
			this._baseService = baseService;
		}
		
		public boolean isConnected()
		{
			return _baseService != null;
		}
		
		/**
		 * Binding callbacks keep the pool in step with the binder: connect stores it and publishes
		 * the proxy, disconnect clears it and schedules a new connection.
		 */
		private ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				setIBase(null);
				onSubServiceDisConnected();
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				setIBase(IBaseService.Stub.asInterface(service));
				onSubServiceConnected();
			}
		};
		
		private BaseServiceProxy(String distServiceName){
			this.distServiceName = distServiceName;
		}
		@Override
		public void sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
			// Resets the counter that the factory's retry logic reads; this path itself sends
			// once, with no retry.
			msg.extraData.putInt("__reSendCount", 0);
			sendAsyncMsg(msg);
		}
		
		
		@Override
		public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg)
				throws RemoteException {
			return getIBase().sendSyncToServiceMsg(msg);
		}
		
		public void sendAsyncMsg(ToServiceMsg msg) throws RemoteException {
			getIBase().sendToServiceMsg(msg);
		}
		
		@Override
		public IBinder asBinder() {
			return getIBase().asBinder();
		}

		private void onSubServiceConnected()
		{
			BaseServiceProxyPool.putIfAbsent(distServiceName, this);
		}
		
		private void onSubServiceDisConnected()
		{
			// Removing the entry makes getBaseServiceProxy report the service as missing, and the
			// removed instance is reconnected on a new thread.
			BaseServiceProxy proxy = 
				BaseServiceProxyPool.remove(distServiceName);
			
			doInitSubServiceConn(proxy);
		}
		
		public void startConn()
		{
			RemoteSubServiceInfo info = null;


			// The component comes from BaseApplication.loadMap; a missing name makes
			// BaseApplication resynchronize its service list, and if the name is still absent the
			// attempt is logged and abandoned.
			info = BaseApplication.loadMap.get(distServiceName);
			if(info == null)
			{
				BaseApplication.requestSynServices();
				info = BaseApplication.loadMap.get(distServiceName);
				
				if(info == null)
				{
					QLog.e(tag, "can not find "+distServiceName+" info");
					return;
				}
				else
				{
					BaseApplication.requestSynServices();
				}
			}

			Intent intent = new Intent();
			intent.setComponent(info.componentName);
			// startService keeps the service running apart from the binding, while bindService
			// with BIND_AUTO_CREATE delivers the binder to conn asynchronously.
			BaseServiceProxyFactory.baseApplication.startService(intent);
			BaseServiceProxyFactory.baseApplication.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}


		public void stop()
		{
			BaseServiceProxyFactory.baseApplication.unbindService(conn);
		}

		public String getDistServiceName() {
			return distServiceName;
		}
	}

	
	
	/**
	 * Returns the connected proxy or null. For a name not yet pooled it starts a connection on
	 * another thread and reads the pool at once, so the first call normally returns null and later
	 * calls succeed once binding completes.
	 */
	public static BaseServiceProxy getBaseServiceProxy(String distServiceName)
	{
		BaseServiceProxy proxy = null;
		if (!BaseServiceProxyPool.containsKey(distServiceName))
			doInitSubServiceConn(distServiceName);
		proxy = BaseServiceProxyPool.get(distServiceName);
		return proxy;
	}
			
	
	public static void doInitSubServiceConn(String distServiceName)
	{
		// The containsKey and putIfAbsent pair leaves concurrent callers sharing whichever proxy
		// was stored first.
		if(!waitConnProxyPool.containsKey(distServiceName))
			waitConnProxyPool.putIfAbsent(distServiceName, new BaseServiceProxy(distServiceName));
		
		BaseServiceProxy proxy = waitConnProxyPool.get(distServiceName);
		doInitSubServiceConn(proxy);
	}
	
	
	/**
	 * Keeps lookup and binding off the caller's thread; exceptions are only printed.
	 */
	static void doInitSubServiceConn(final BaseServiceProxy proxy) {
		Thread t = new Thread()
		{
			@Override
			public void run() {
				try
				{
					proxy.startConn();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		t.start();
	}


	

	public static FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException
	{
		BaseServiceProxy proxy = getBaseServiceProxy(msg.getDestServiceId());
		// A missing proxy yields a local no-service reply instead of an exception.
		return proxy == null ? createNoServiceResp(msg) : proxy.sendSyncToServiceMsg(msg);
	}
	
	public static void sendToServiceMsg(ToServiceMsg msg) throws RemoteException
	{
		msg.extraData.putInt("__reSendCount", 0);
		sendAsyncMsg(msg);
	}

	/**
	 * Delay in milliseconds before the single retry in sendAsyncMsg.
	 */
	static int sleepTime = 1000;
	private static void sendAsyncMsg(final ToServiceMsg toServiceMsg) throws RemoteException
	{
		BaseServiceProxy proxy = getBaseServiceProxy(toServiceMsg.getDestServiceId());
		if(proxy == null)
		{
			// Trace: sendToServiceMsg sets the counter to 0. The first miss raises it to 1 and
			// resends after sleepTime. A second miss makes it 2, and the listener gets a
			// no-service reply. The counter travels in the message's extraData.
			int count = toServiceMsg.extraData.getInt("__reSendCount");
			toServiceMsg.extraData.putInt("__reSendCount", ++count);
			if(count < 2)
			{
				Thread t = new Thread()
				{
					@Override
					public void run() {
						Log.d(tag, "sendMsg "+toServiceMsg.serviceName+" failed, will reTry after sleep "+sleepTime);
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
						try {
							sendAsyncMsg(toServiceMsg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				};
				t.start();
			}
			else
			{
				FromServiceMsg msg = createNoServiceResp(toServiceMsg);
				try {
					toServiceMsg.actionListener.onActionResult(msg);
				} catch (RemoteException e) {
					
				}
			}
		}
		else
		{
			// Reset on success so a later resend of the same message starts with a fresh retry
			// budget.
			toServiceMsg.extraData.putInt("__reSendCount", 0);
			proxy.sendAsyncMsg(toServiceMsg);
		}
	}
	
	private static FromServiceMsg createNoServiceResp(ToServiceMsg toServiceMsg) {
		FromServiceMsg msg = new FromServiceMsg(toServiceMsg.getAppId(),toServiceMsg.getRequestSsoSeq(),toServiceMsg.getUin(),toServiceMsg.getServiceCmd());
		// Code 1003 marks the reply built when no proxy was available; the request's app id,
		// sequence, uin and command are copied so the caller can match it.
		msg.setMsgResult(1003);
		return msg;
	}
}
