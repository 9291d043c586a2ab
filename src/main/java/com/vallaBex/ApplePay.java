/*
 * Process-wide singleton that holds the host context, login fields and launch settings, and routes
 * a launch option plus a string map to a payment screen. Initialized must run first: it stores the
 * context, derives the R class name and loads APUserConfig. LaunchMainViewWithOption records the
 * map and option, then the private builder fills the shared APPayUserData and the intent extras
 * and starts the chosen activity. CheckApplicationActive compares the foreground task's package
 * with the host's.
 */
package com.vallaBex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.vallaBex.buyGameCoin.APPayGameListActivity;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.ui.acctmanger.APPayAcctManagerActivity;
import com.vallaBex.ui.saveqbqd.APPayCftChannelSaveQbqdActivity;

import java.util.HashMap;
import java.util.List;

public class ApplePay {
	/**
	 * The error codes step by ten from 10011 to 10041.
	 */
	public static int APErrorTransInfo = 10011;
	public static int APErrorUserCancel = 10021;
	public static int APErrorSystem = 10031;
	public static int APErrorNet = 10041;
	
	// 设置首页显示选项
	public enum APLaunchRootViewOption
	{
		APMainView,									// 默认，用于选择游戏录页面显示 
		APMainViewAndPaygame,						// 进入游戏的支付页面
		APPaygameView,								// 游戏帐号支付
		APPayAcctView,								// QQ帐号支付 
		APPayCFTView,								// 财付通支付
		APPayPhonePwdView,
		APPaySaveQbView								// Q币卡支付
	}
	
	
	private static ApplePay sInstance = null;
	/**
	 * Set to true by LaunchMainViewWithOption even when no screen ends up being started.
	 */
	public boolean launchUI = false;	        	// SDK的启动状态，YES表示已启动，NO表示没启动或者已退出
	public Context context = null;
	
    public boolean firstLaunchView = true;						// 是否第一次启动界面
	
    private HashMap<String, String> param = null;
    
    ///登陆后的账号信息
	public boolean m_autoAuth = false;		// 自动登录标志
	public boolean m_savePassword = false;	// 记住密码标志
	public String m_account = null;			// qq号
	public int m_pwdlen = 0;				// 密码长度
	public long m_uin = 0;
	public String m_password = null;		// 密码
    
	public APLaunchRootViewOption launchOption = APLaunchRootViewOption.APMainView;	// 界面启动参数
	
	public static ApplePay GetInstance() {
		if (sInstance == null) {
			sInstance = new ApplePay();
		}
		return sInstance;
	}
	
	public boolean canAutoLogin(){
		// Only null-checks both fields, so empty strings still count as able to log in.
		return m_account != null && m_password != null;
	}
	
	public static void Initialized(Context context) {
		ApplePay pay = GetInstance();
		pay.context = context;
		
		// Resource lookups by reflection and APUserConfig loading depend on this name, so it must
		// be set before the config load below.
		APGlobalInfo.game_R_className = context.getPackageName() + ".R";
		
		// 启动加载配置文件
		APUserConfig.getInstance();
	}
	
	public Context GetContext(){
		return this.context;
	}
	
	public void ShowToastTips(String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	// 进程激活判断机制
	public void ActivityWillAppear() {
		
	}
	
	public void ActivityWillDisappear() {
		
	}
	
	public void LaunchMainViewWithOption(APLaunchRootViewOption launchOption, HashMap<String, String> sParam) {
		this.param = sParam;
		// This is the same object as this when callers obtain it through GetInstance.
		GetInstance().launchUI = true;
		this.launchOption = launchOption;
		LanuchMainViewWithOption();
   
	}
	
	/**
	 * With a null map no branch sets a target class, so this overload never starts an activity.
	 */
	public void LaunchMainViewWithOption(APLaunchRootViewOption launchOption) {
		LaunchMainViewWithOption(launchOption, null);
	}
	
	private void LanuchMainViewWithOption() {
		firstLaunchView = true;
		
		Intent intent = new Intent();
	    // For APMainView, for the options not listed here, and whenever param is null, no target
	    // class is set on the intent, and nothing is started.
	    if (launchOption == APLaunchRootViewOption.APMainView) {
	    	
	    }else if (launchOption == APLaunchRootViewOption.APPayAcctView || launchOption == APLaunchRootViewOption.APPaygameView) {
	    	if (param != null) {
				intent.setClass(context, launchOption == APLaunchRootViewOption.APPaygameView
						? APPayGameListActivity.class : APPayAcctManagerActivity.class);
				
				// Example: APPaygameView with uin, nickname and skey in the map opens
				// APPayGameListActivity after storing those three values; missing keys store null
				// because HashMap.get returns null.
				APPayUserData userData = APPayUserData.getInstance();
				userData.setUserUin(this.param.get("uin"));
				userData.setUserNick(this.param.get("nickname"));
				userData.setSkey(this.param.get("skey"));
				userData.setIsGetLogo(1);
			}
	    } else if (launchOption == APLaunchRootViewOption.APPaySaveQbView) {
	    	if (param != null) {
				intent.setClass(context, APPayCftChannelSaveQbqdActivity.class);
				// the target reads uin, skey and pf from the shared user data
				APPayUserData.getInstance().setUserUin(this.param.get("uin"));
				APPayUserData.getInstance().setSkey(this.param.get("skey"));
				// pf is fixed and written to both the shared user data and the intent extras.
				APPayUserData.getInstance().setPf("huyu_m");
				intent.putExtra("skey", this.param.get("skey"));
				intent.putExtra("offerid", this.param.get("offerid"));
				intent.putExtra("uin", this.param.get("uin"));
				intent.putExtra("appunit", this.param.get("appunit"));
				intent.putExtra("channelid", this.param.get("channelid"));	// 表示用哪个应用支付Q币
				intent.putExtra("nickname", this.param.get("nickname"));
				intent.putExtra("pf", "huyu_m");
				intent.putExtra("a2", this.param.get("a2"));
				intent.putExtra("sec", this.param.get("sec"));
				intent.putExtra("aeskey", this.param.get("aeskey"));
			}
	    }
		
		// Needed because context may be the application context, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.getComponent() != null) {
			context.startActivity(intent);
		}
	}
	
	public void CheckApplicationActive() {
		
		try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for only the single most recent task, whose top activity is the foreground one.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
           
            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                // Any foreground package other than the host's triggers the inactive hook, which
                // has an empty body.
                if(!(topActivity.getPackageName().equals(context.getPackageName()))) {
                	ApplicationBecameInactive();
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private void ApplicationBecameInactive() {
		
	}
}
