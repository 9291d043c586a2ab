/*
 * Base listener for connection and network-state changes. Every hook except onInvalidSign has a
 * default that only logs through QLog, so subclasses override just the events they handle and must
 * supply onInvalidSign.
 */
package com.tencent.qphone.base.util;

public abstract class HelperCallbacker {
	static final String tag = "HelperCallbacker";
	
	public void onConnOpened(String serverAdd,String localAddr)
	{
		QLog.d(tag,"onConnOpened:"+serverAdd+" at "+localAddr);
	}
	
	public void onNetNone2Mobile() {
		QLog.d(tag,"onNetNone2Mobile");
	}

	public void onNetWifi2Mobile() {
		QLog.d(tag,"onNetWifi2Mobile");
	}

	public void onNetNone2Wifi() {
		QLog.d(tag,"onNetNone2Wifi");
	}

	public void onNetMobile2Wifi() {
		QLog.d(tag,"onNetMobile2Wifi");
	}

	public void onNetMobile2None() {
		QLog.d(tag,"onNetMobile2None");
	}

	public void onNetWifi2None() {
		QLog.d(tag,"onNetWifi2None");
	}

	public void onConnClose() {
		QLog.d(tag,"onConnClose");
	}
	
	public abstract void onInvalidSign();
}
