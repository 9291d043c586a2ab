/*
 * Launches the pay-center root view with the caller's transaction map and relays results to one
 * static callback, which SetDelegate must set before success or failure runs.
 */
package com.vallaBex.api;

import com.vallaBex.ApplePay;

import java.util.HashMap;

public class APPayCenterService {
	private static IAPPayCenterServiceCallBack serviceDelegate = null;
	public static void LaunchSaveCurrencyView(HashMap<String,String> transInfo){
		ApplePay.GetInstance().LaunchMainViewWithOption(ApplePay.APLaunchRootViewOption.APPaySaveQbView, transInfo);
	}
	
	public static void SetDelegate(IAPPayCenterServiceCallBack d){
		serviceDelegate = d;
	}
	
	public static IAPPayCenterServiceCallBack GetDelegate(){
		return serviceDelegate;
	}
	
	public static void success(HashMap<String,String> responseData){
		serviceDelegate.PayCenterCallBack(responseData);
	}
	
	/**
	 * Reports through the same callback as success, so only the map's contents tell the outcome
	 * apart.
	 */
	public static void failure(HashMap<String,String> responseData){
		serviceDelegate.PayCenterCallBack(responseData);
	}
}
