/*
 * Application base class whose onCreate stores itself as the static context, records the
 * subclass's appid, and initialises logging, the proxy factory and the global manager. It also
 * keeps the helper callbacker for static lookup. Sub-services are found by asking the package
 * manager for services that answer the ACTION_SUB_SERVICE intent. They are cached in loadMap,
 * keyed by flattened component name. The static getters return null or 0 until onCreate has run.
 */
package com.tencent.qphone.base.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.qphone.base.BaseSubService;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;

/**
 * SDK的Application基类: onCreate里启动SDK
 */
public abstract class BaseApplication extends Application {
	// 子服务在manifest中用这个action声明
	public static final String ACTION_SUB_SERVICE = BaseSubService.class.getName();
	public static int appid;
	public static boolean validateMode = false;
	public static ConcurrentHashMap<String, RemoteSubServiceInfo> loadMap = new ConcurrentHashMap<String, RemoteSubServiceInfo>();
	private static BaseApplication context;
	private static HelperCallbacker helperCallbacker;
	private final ExecutorService callbackerThreadPool = Executors.newCachedThreadPool();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because getContext, getSyncServiceName and requestSynServices all read this
		// static field.
		context = this;
		appid = getAppid();
		QLog.init(this);
		BaseServiceProxyFactory.init(this);
		helperCallbacker = getHelpCallbacker();
		GlobalManagerImpl.init(this, getAppid(), helperCallbacker);
	}

	public static Context getContext() {
		return context;
	}

	public static int getApplicationAppid() {
		return appid;
	}

	public static HelperCallbacker getApplicationHelperCallbacker() {
		return helperCallbacker;
	}

	// 本应用的帐号同步服务名, 没有时为null
	public static String getSyncServiceName() {
		// Refreshes loadMap first, so the answer reflects installed services. It returns the first
		// entry whose package is this app's, and the map's iteration order decides among several.
		requestSynServices();
		for (String name : loadMap.keySet()) {
			if (loadMap.get(name).componentName.getPackageName().equals(context.getPackageName())) {
				return name;
			}
		}
		return null;
	}

	// 重新读取已安装的子服务列表
	public static void requestSynServices() {
		List<ResolveInfo> list = context.getPackageManager().queryIntentServices(new Intent(ACTION_SUB_SERVICE), 0);
		for (ResolveInfo r : list) {
			RemoteSubServiceInfo info = new RemoteSubServiceInfo();
			info.componentName = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
			info.serviceId = info.componentName.flattenToString();
			info.serviceName = r.serviceInfo.name;
			// Entries are only added or overwritten here, never removed, so an entry from an
			// earlier scan stays in loadMap.
			loadMap.put(info.serviceId, info);
		}
	}

	public abstract int getAppid();

	public abstract HelperCallbacker getHelpCallbacker();

	/**
	 * Default limit of 1024*1024 = 1048576 bytes; subclasses may override it.
	 */
	public int getMaxPackageSize() {
		return 1024 * 1024;
	}

	public boolean isGrayMode() {
		return false;
	}

	public ExecutorService getCallbackerThreadPool() {
		return callbackerThreadPool;
	}
}
