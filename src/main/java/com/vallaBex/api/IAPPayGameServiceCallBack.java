/*
 * Receives game-payment results, with separate methods for success and failure responses.
 */
package com.vallaBex.api;

import java.util.HashMap;

public interface IAPPayGameServiceCallBack {
	public void PaygameServiceSuccess(HashMap<String,String> responseData);
	public void PaygameServiceFailure(HashMap<String,String> responseData);
}
