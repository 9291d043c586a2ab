/*
 * Splash screen that shows a layout looked up by reflection and records the SDK version. After a
 * delay it logs a login event and hands off to the login screen.
 */
package com.vallaBex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;

import com.vallaBex.login.APLoginActivity;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.tencent.stat.EasyActivity;
import com.tencent.stat.StatService;

/**
 * 应用闪屏页的启动
 */
public class APLoginSplashCreenActivity extends EasyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

	    setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_splash"));  
	  //SDK版本号
	    try {
			// If this package is not installed, a NameNotFoundException lands in the catch, which
			// logs it and falls back to a fixed version string.
			PackageInfo pi=getPackageManager().getPackageInfo("com.vallaBex", 0);
			APGlobalInfo.SUB_VERSION = pi.versionName;   
			} catch (Exception e) {
				APLog.i("", e.toString());
				APGlobalInfo.SUB_VERSION = "1.3.2";
			}
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	      @Override
	      public void run() {

	        //启动组件
			  StatService.trackCustomEvent(APLoginSplashCreenActivity.this, APStatisticsInfo.UserLogin, "before-login");

	        Intent i = new Intent(APLoginSplashCreenActivity.this, APLoginActivity.class);
			  Bundle bundle=new Bundle();
			  bundle.putBoolean("CHANGE_UIN", false);
			  i.putExtras(bundle);
	        // Calling finish() after startActivity drops the splash from the back stack, so Back
	        // from the login screen does not return here; this hand-off fires 1400 ms after
	        // onCreate.
	        startActivity(i);
	        //关闭自己
	        finish();
	      }
	    }, 1400);
	    
    }

}
