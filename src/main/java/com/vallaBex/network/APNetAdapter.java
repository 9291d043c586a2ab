/*
 * Base for request adapters: it keeps the Handler and targetCode given to its constructor, plus an
 * APHttpService. startService and both APHttpOperation callbacks have empty bodies for subclasses
 * to override.
 */
package com.vallaBex.network;

import android.os.Handler;

import java.util.Map;

/**
 * 网络适配器
 * 
 */
public abstract class APNetAdapter implements APHttpOperation {

	protected int targetCode;
	protected Handler handler;
	protected APHttpService httpService;
	
	public APNetAdapter(Handler ha, int code){
		handler = ha;
		targetCode = code;
	}
	
	public void startService(String url, Map<String, String> data){
		
	}
	
	@Override
	public void receiveSuccess(String resultData) {
		
	}
	
	@Override
	public void receiveFailure(int errorCode) {
		
	}
	
}
