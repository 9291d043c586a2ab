/*
 * Single callback that receives account-view results of either outcome as a string map.
 */
package com.vallaBex.api;

import java.util.HashMap;

public interface IAPUserCenterServiceCallBack {
	public void UserCenterCallBack(HashMap<String,String> responseData);
}
