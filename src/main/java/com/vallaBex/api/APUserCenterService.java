/*
 * Launches the account root view with the caller's transaction map and hands every result to one
 * static delegate that SetDelegate stores.
 */
package com.vallaBex.api;

import com.vallaBex.ApplePay;

import java.util.HashMap;

public class APUserCenterService {
	private static IAPUserCenterServiceCallBack serviceDelegate = null;
	public static void LaunchSaveCurrencyView(HashMap<String,String> transInfo){
		ApplePay.GetInstance().LaunchMainViewWithOption(ApplePay.APLaunchRootViewOption.APPayAcctView, transInfo);
	}
	
	public static void SetDelegate(IAPUserCenterServiceCallBack d){
		serviceDelegate = d;
	}
	
	public static IAPUserCenterServiceCallBack GetDelegate(){
		return serviceDelegate;
	}
	
	public static void success(HashMap<String,String> responseData){
		serviceDelegate.UserCenterCallBack(responseData);
	}
	
	/**
	 * Shares UserCenterCallBack with success, so the delegate reads the outcome from the map
	 * itself.
	 */
	public static void failure(HashMap<String,String> responseData){
		serviceDelegate.UserCenterCallBack(responseData);
	}
}
