/*
 * Sends a game payment for the current user through the unified pay endpoint and reports the
 * outcome to a Handler. setReqParams encrypts the session key with a key derived from the stored
 * uin, then sets the channel, source and scene. It sends the uin as both uin and pn, then adds the
 * shared fields. receiveSuccess passes back optional for ordinary codes and a url for code 20059,
 * the same way the account-open adapter does.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.tool.APToolAES;
import com.vallaBex.ui.common.APCommonMethods;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayGamePayAdapter extends APPayNetAdapter {

	public static final String DEAL_TRANS_BC = "DEAL_TRANS_BC";
	public static int TRANS_ERROR = 2;
	public static int RECEIVE_NULL = 3;
	
	private APPayUserData userData = APPayUserData.getInstance();
	
	/**
	 * 创建交易指令构造方法
	 */
	public APPayGamePayAdapter(Handler handler, int target) {
		super(handler, target);
		
		// 统一支付接口
		setReqUrl("http://203.0.113.11/cgi-bin/uniform_pay3g.fcg",
							"http://203.0.113.114/cgi-bin/uniform_pay3g.fcg",
							"http://gateway.example/cgi-bin/uniform_pay3g.fcg"
				);
	}

	/**
	 * 设置请求时需要的相应参数
	 * @param param 除公共参数外的其他参数
	 * @param skey　用户在当前服务器的sessionkey
	 */	
	public void setReqParams(HashMap<String, String> param, String skey) {
		
		params = param;
		
		String encryptKey = APCommonMethods.reKey(userData.getUserUin());
		String sec = Integer.toString(skey.length());
		// sec is the plaintext length, e.g. a 16-character skey gives "16"; the key itself is sent
		// only encrypted.
		String aeskey = APToolAES.doEncode(skey, encryptKey);
		
		params.put("sec", sec);
		params.put("aeskey", aeskey);
		
		// 游戏支付参数：渠道号、支付源、场景
		params.put("ch", "2");
		// setCommonParams later overwrites src with the shared value.
		params.put("src", "5");
		params.put("omd", "1");
        params.put("sch", "4");
        params.put("uin", userData.getUserUin());
        params.put("pn", userData.getUserUin());
		
		setCommonParams(params);
	}

	@Override
	public void receiveSuccess(String resultData) {

		int code = -1;									// 错误码
		String message = "";   							// 错误描述，请求发起时，对返回结果的描述
		// optional starts as null here, so no optional key is sent after a parse failure or for
		// code 20059, whereas the account-open adapter starts with "0".
		String optional = null;	
		
		String url_safe_center = null;
		
		try {
			
			JSONObject jsonObject = new JSONObject(resultData);
			code = Integer.parseInt(jsonObject.getString("resultcode"));
			message = jsonObject.getString("message");
			
			// resultinfo is required for every code, so a reply without it is reported as code -1
			// with the local error text.
			JSONObject info = jsonObject.getJSONObject("resultinfo");
			if(code == 0){
				optional =  info.getString("optional");
			}else if(code == 20059){
				// 20059时返回安全中心地址
				url_safe_center = info.getString("url");
			}else{
				optional =  info.getString("optional");
			}
			
		} catch (JSONException e) {
			code = -1;
			message = "网络参数传输错误";
			e.printStackTrace();
		}
		
		Message msg = new Message();
		
		Bundle b = new Bundle();
		msg.what = targetCode;
		b.putInt("resultcode", code);
		if((optional != null) && (optional.length() > 0))
			b.putString("optional", optional);
		
		// Reaching here with 20059 means url was read, because a missing url leads to the catch,
		// which resets code to -1.
		if(code == 20059){
			b.putString("url", url_safe_center);
		}
		
		b.putString("message", message);
		
		msg.setData(b);
		
		handler.sendMessage(msg);
	}

}
