/*
 * Holds app-wide state as public static fields that any code can read or replace. These cover
 * platform and version strings, environment names, colors, size and time limits, and device and
 * game identifiers. pushedActivities is a shared stack of open APActivity screens.
 * FinishAllActivities closes them from the top, and lastActivity records which screen, if any,
 * stays reachable afterwards.
 */
package com.vallaBex.tool;

import android.app.Activity;

import com.vallaBex.ui.common.APActivity;

import java.util.Vector;

/**
 * 全局变量保存区
 *
 */
public class APGlobalInfo {
	public static String PLATFORM = "androidapp";
	public static String BROADCAST_ACTION_NAME = "cancelAutoLogin";
	public static Activity currentActivity;// 当前所在的Activity
	public static int VERYCODE = 20021;//验证码类型
	
	public static String platformPackageName;// 平台包名
	public static String MconnServiceNameTag = "AppleJuice.service.Aj_MconnService";// MconnService的类名

	public static long AJGAMEID = 1000;

	public static String T = "4";
	public static String SRC = "5";

	public static String VERSION = "2";

	public static String SUB_VERSION = "";

	public static int INT_VERSION = 10304;
	public static int netTimeOut = 1000;
	
	public static String tempNetResult;

	public static String game_R_className = "com.vallaBex.R";// 记录R文件类名

	public static String TestEnv = "test";
	public static String DevEnv = "dev";
	public static String ReleaseEnv = "release";
	
	public static String sAppAesKeys[] = { "AES_KEY_PLACEHOLDER_0",
			"AES_KEY_PLACEHOLDER_1", "AES_KEY_PLACEHOLDER_2", "AES_KEY_PLACEHOLDER_3",
			"AES_KEY_PLACEHOLDER_4", "AES_KEY_PLACEHOLDER_5", "AES_KEY_PLACEHOLDER_6",
			"AES_KEY_PLACEHOLDER_7", "AES_KEY_PLACEHOLDER_8", "AES_KEY_PLACEHOLDER_9" };

	public static String TenPay_key = "TENPAY_KEY_PLACEHOLDER";
	public static boolean bottomCheck = false;
	public static boolean s_canCancel = true;
	public static boolean hasSDCard = false; // 判断SD卡是否存在
	public static int ToQrcodeScan = 0;
	public static String isQrcode = null;
	public static final String EXIT_APP = "EXIT_APP";


	/**
	 * The values are ARGB colors, and the leading 0xFF makes each one fully opaque.
	 */
	public static int ButtonTextColorUnPressed = 0xFF85671F; // Button按钮没有被按下的颜色
	public static int ButtonTextColorPressed = 0xFF777D6D; // Button按钮被按下的颜色
	
	public static int ItemTextColorUnPressed = 0xFF425128;
	public static int ItemTextColorPressed = 0xFFFFFFFF;

	/**
	 * 3*1024 evaluates to 3072.
	 */
	public static int BLOGIMAGEUPLOADSIZE = 3*1024;

	/**
	 * 5*24*60*60*1000 = 432,000,000, which fits in an int before being widened to long.
	 */
	public static long MaxImageUpdateTime = 5*24*60*60*1000; // 5天

	
	
	public static String macAdress;
	
	public static int gameId;
	
	/**
	 * Vector locks each single call, but the size/get/remove sequence in FinishAllActivities spans
	 * several separate calls.
	 */
	public static Vector<APActivity> pushedActivities = new Vector<APActivity>();
	
	public static APActivity lastActivity = null;
	

	// 从栈顶开始关闭已记录的Activity，isLastAlive为true时保留第一个
	public static void FinishAllActivities(boolean isLastAlive) {
		// Example with three entries and isLastAlive true: index 2 and then index 1 are finished,
		// index 0 is kept, and lastActivity is null. With isLastAlive false, lastActivity is set
		// to index 0 before all three are finished and removed.
		int startIndex = isLastAlive ? 1:0;
		if(isLastAlive){
			lastActivity = null;
		}
		else{
			if(pushedActivities.size()>0) {
				lastActivity = pushedActivities.get(0);
			}
			else{
				lastActivity = null;
			}
		}
		// Removing from the end keeps the indexes of the remaining entries valid. Each activity is
		// finished before its entry is removed.
		while(pushedActivities.size() > startIndex) {
			APActivity at = pushedActivities.get(pushedActivities.size()-1);
			 at.finish();
			 pushedActivities.remove(pushedActivities.size() - 1);
		 }
    }
}
