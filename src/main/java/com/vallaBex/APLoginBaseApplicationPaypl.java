/*
 * Application subclass that records itself for static context access and supplies the app id and a
 * connection-event callback object. On startup it creates the download directory when external
 * storage is available.
 */
package com.vallaBex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.network.APUrlConf;
import com.vallaBex.tool.APTools;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.HelperCallbacker;
import com.tencent.qphone.base.util.TestHelper;

import java.io.File;

@SuppressLint("HandlerLeak")
public class APLoginBaseApplicationPaypl extends BaseApplication{

	private static APLoginBaseApplicationPaypl instance;
    String tipMsg="";
	/**
	 * Every callback posts message 0 here; the switch has no cases, so these messages trigger
	 * nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		};
	};
	
	@Override
	public HelperCallbacker getHelpCallbacker() {
		HelperCallbacker callbacker = new HelperCallbacker() {

			public void onInvalidSign() {
				// Only this callback sets tipMsg before posting.
				tipMsg = "app签名错误";
				handler.sendEmptyMessage(0);
			}

			public void onConnClose() {
				handler.sendEmptyMessage(0);
			}

			public void onConnOpened(String servadd, String localAddr) {
				handler.sendEmptyMessage(0);
			}
		};
		return callbacker;
	}

	@Override
	public int getAppid() {
		return APUrlConf.APPID;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other step so getContext works once startup has run.
		instance = this;
		
		if (APTools.IsSDAvailable()) {
			File dl = new File(APConfig.downloadFilePath);
			if (!dl.exists()) {
				dl.mkdirs();
			}
		}
		
 		TestHelper.changeServiceList(new String[]{"socket://203.0.113.10:60000"});
	};
	
	public static Context getContext(){
		
		// Throws NullPointerException if called before onCreate has stored instance.
		return instance.getApplicationContext();
		
	}

}
