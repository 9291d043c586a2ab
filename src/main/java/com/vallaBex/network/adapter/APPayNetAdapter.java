/*
 * Base class for the payment adapters: it holds the request parameters and URL, starts and stops
 * the HTTP call, and turns network failures into Handler messages. Subclasses pick a URL with
 * setReqUrl in their constructor, fill params through setCommonParams and override receiveSuccess.
 * startService then hands requestUrl and params to a new APHttpService, which calls back into this
 * adapter. Results reach the Handler as a Message whose what is the target code and whose Bundle
 * holds resultcode and message.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.APUserConfig;
import com.vallaBex.ApplePay;
import com.vallaBex.network.APHttpService;
import com.vallaBex.network.APNetAdapter;
import com.vallaBex.tool.APGlobalInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 各接口网络请求通用类
 */
public class APPayNetAdapter extends APNetAdapter {

	public static final String DEAL_TRANS_BC = "DEAL_TRANS_BC";

	protected HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * This is null until setReqUrl matches the configured environment.
	 */
	protected String requestUrl;
	
	/**
	 * 创建网络请求类
	 */				
	public APPayNetAdapter(Handler handler, int target) {
		super(handler, target);
	}
	
	/**
	 * 按当前环境设置请求地址
	 * @param devUrl 开发环境的地址
	 * @param testUrl 测试环境地址
	 * @param releaseUrl 发布环境地址
	 */
	public void setReqUrl(String devUrl, String testUrl, String releaseUrl) {
		// The configured environment is compared against three constants; if it matches none,
		// requestUrl keeps its previous value.
		if (APUserConfig.getInstance().getConfigFile().equals(APGlobalInfo.DevEnv)) {
			requestUrl = devUrl;
		} else if(APUserConfig.getInstance().getConfigFile().equals(APGlobalInfo.TestEnv)) {
			requestUrl = testUrl;
		} else if(APUserConfig.getInstance().getConfigFile().equals(APGlobalInfo.ReleaseEnv)) {
			requestUrl = releaseUrl;
		}
	}
	
	/**
	 * 进行请求时需要调用的接口
	 */
	public void startService() {
    	try {
			// A new APHttpService is made on each call, so params and requestUrl must be set
			// before calling this.
			httpService = new APHttpService(this, requestUrl, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
   	 	httpService.start();
	}
	
	/**
	 * 停止HTTP请求
	 */
	public void stopService() {
		try {
			// Any exception, including the case where no service was started, is printed and
			// swallowed.
			httpService.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置公共的网络请求参数
	 */	
	public void setCommonParams(HashMap<String, String> params) {
		
		// Replaces the stored map with the one given, then adds the shared keys, overwriting any
		// same-named key a subclass set earlier, such as src.
		this.params = params;
		
		// 平台
		params.put("platform", APGlobalInfo.PLATFORM);
		// 客户端的子版本号
		params.put("sub_version", APGlobalInfo.SUB_VERSION);
		params.put("t", APGlobalInfo.T);
		// 支付源
		params.put("src", APGlobalInfo.SRC);
		// 版本号
		params.put("version", APGlobalInfo.VERSION);
	}
	
	/**
	 * 网络请求失败的接口
	 */
	@Override
	public void receiveFailure(int errorCode) {
		
		// Every network failure is reported with this one code and only the message differs; an
		// errorCode other than the three listed leaves message null.
		int resultCode = ApplePay.APErrorNet;
		// 错误描述
		String message = null;											

		// 应用层处理
		if (errorCode == APHttpService.URL_ERROR) {
			message = "网络连接错误";
		} else if(errorCode == APHttpService.TRANS_ERROR) {
			message = "网络数据传输错误";
		} else if(errorCode == APHttpService.RECEIVE_NULL) {
			message = "网络数据传输错误";
		}
		
		// 传递网络层错误回调给应用层
		Message msg = new Message();
		
		Bundle b = new Bundle();
		msg.what = targetCode;
		b.putInt("resultcode", resultCode);
		b.putString("message", message);
		
		msg.setData(b);
		
		handler.sendMessage(msg);
	}
}
