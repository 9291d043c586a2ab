/*
 * Launches the game-payment root view with the caller's transaction map and passes results to a
 * single static delegate registered through SetDelegate.
 */
package com.vallaBex.api;

import com.vallaBex.ApplePay;

import java.util.HashMap;

public class APPayGameService {
	private static IAPPayGameServiceCallBack serviceDelegate = null;
	
	public static void LaunchSaveCurrencyView(HashMap<String,String> transInfo){
		ApplePay.GetInstance().LaunchMainViewWithOption(ApplePay.APLaunchRootViewOption.APPaygameView, transInfo);
	}
	
	public static void SetDelegate(IAPPayGameServiceCallBack d){
		serviceDelegate = d;
	}
	
	public static IAPPayGameServiceCallBack GetDelegate(){
		return serviceDelegate;
	}
	
	/**
	 * Unlike the other two services, outcomes go to separate success and failure methods, and a
	 * delegate must be set first.
	 */
	public static void success(HashMap<String,String> responseData){
			serviceDelegate.PaygameServiceSuccess(responseData);
		}
		
	public static void failure(HashMap<String,String> responseData){
			serviceDelegate.PaygameServiceFailure(responseData);
		}
	
}
