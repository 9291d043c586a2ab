/*
 * Sends the request that opens a service for the current user on the unified pay endpoint, then
 * turns the JSON reply into a Handler message. A caller builds it with a Handler and a target
 * code, calls setReqParams with the extra fields and the session key, then calls startService from
 * the base class. The HTTP layer later calls receiveSuccess, which packs the reply into a Bundle
 * and sends it to the Handler under the target code.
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

/**
*	用户开通服务时调用
*/
public class APPayAcctOpenServiceAdapter extends APPayNetAdapter {
	
	private APPayUserData userData = APPayUserData.getInstance();
	/**
	 * 用户开通服务时调用
	 */
	public APPayAcctOpenServiceAdapter(Handler handler, int target) {
		super(handler, target);
		
		setReqUrl("http://203.0.113.11/cgi-bin/uniform_pay3g.fcg", "http://203.0.113.114/cgi-bin/uniform_pay3g.fcg",
				"http://gateway.example/cgi-bin/uniform_pay3g.fcg");
	}

	/**
	 * 设置请求时需要的相应参数
	 * @param param 除公共参数外的其他参数
	 * @param skey　用户在当前服务器的sessionkey
	 */	
	public void setReqParams(HashMap<String, String> param, String skey) {
		
		// The caller's map is used in place, so every key added below also appears in the caller's
		// own map.
		params = param;
		
		// The session key is encrypted with a key derived from the stored uin, so the uin must be
		// set in APPayUserData first; sec carries the plaintext length, e.g. a 10-character skey
		// gives "10".
		String encryptKey = APCommonMethods.reKey(userData.getUserUin());
		String sec = Integer.toString(skey.length());
		String aeskey = APToolAES.doEncode(skey, encryptKey);
		
		params.put("sec", sec);
		params.put("aeskey", aeskey);
		params.put("omd", "1");
		params.put("ch", "2");
		
		// The shared fields go in last, and setCommonParams also writes src.
		setCommonParams(params);
	}

	@Override
	public void receiveSuccess(String resultData) {

		// These defaults are what the Handler receives when parsing fails before they are
		// overwritten.
		int code = -1;									// 错误码
		String message = "";   							// 错误描述
		String optional = "0";	
		
		String url_safe_center = null;
		
		try {
			
			JSONObject jsonObject = new JSONObject(resultData);
			code = Integer.parseInt(jsonObject.getString("resultcode"));
			message = jsonObject.getString("message");
			
			// resultinfo is read for every code, so a reply without it drops into the catch and is
			// reported as code -1 even when resultcode was nonzero.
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
		// optional starts as "0", so it is also sent for code 20059 and after a parse failure; it
		// is left out only when the reply gave an empty string.
		if((optional != null) && (optional.length() > 0))
			b.putString("optional", optional);
		
		if(code == 20059){
			b.putString("url", url_safe_center);
		}
		
		b.putString("message", message);
		
		msg.setData(b);
		
		handler.sendMessage(msg);
	}
}
