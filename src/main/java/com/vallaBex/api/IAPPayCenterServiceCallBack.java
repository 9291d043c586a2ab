/*
 * Single callback that receives pay-center results of either outcome as a string map.
 */
package com.vallaBex.api;

import java.util.HashMap;

public interface IAPPayCenterServiceCallBack {
	public void PayCenterCallBack(HashMap<String, String> responseData);
}
