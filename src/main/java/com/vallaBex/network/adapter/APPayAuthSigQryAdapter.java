/*
 * Asks whether the current user has payment authorization and reports only the result code and
 * message back. setReqParams sends the encrypted session key together with the uin and fixed
 * request fields, and must run before startService. receiveSuccess posts a Bundle to the Handler
 * under the target code.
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
*	查询用户支付授权时调用
*/
public class APPayAuthSigQryAdapter extends APPayNetAdapter {
	
	private APPayUserData userData = APPayUserData.getInstance();
	/**
	 * 查询用户支付授权时调用
	 */
	public APPayAuthSigQryAdapter(Handler handler, int target) {
		super(handler, target);
		
		setReqUrl("http://203.0.113.30/cgi-bin/app/mdev_authority.cgi",
				"http://203.0.113.92/cgi-bin/app/mdev_authority.cgi",
				"http://portal.example/cgi-bin/app/mdev_authority.cgi");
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
		// sec is the plaintext length of the session key; the key itself travels only in encrypted
		// form.
		String aeskey = APToolAES.doEncode(skey, encryptKey);
		
		params.put("sec", sec);
		params.put("aeskey", aeskey);
		
		params.put("uin", userData.getUserUin());
		params.put("secid", "115503");
		// setCommonParams runs afterwards and overwrites src with the shared value, so this "5"
		// does not reach the request.
		params.put("src", "5");
		params.put("omd", "1");
		params.put("ch", "2");
		
		setCommonParams(params);
	}

	@Override
	public void receiveSuccess(String resultData) {

		int code = -1;									// 错误码
		String message = "";   							// 错误描述
		
		try {
			
			JSONObject jsonObject = new JSONObject(resultData);
			code = Integer.parseInt(jsonObject.getString("resultcode"));
			message = jsonObject.getString("message");
			
		} catch (JSONException e) {
			// code stays -1 only if resultcode was never parsed; a reply that has resultcode but
			// no message keeps its code and gets this text.
			message = "数据传输错误";
			e.printStackTrace();
		}
		
		Message msg = new Message();
		
		Bundle b = new Bundle();
		msg.what = targetCode;
		b.putInt("resultcode", code);
		b.putString("message", message);
		
		msg.setData(b);
		
		handler.sendMessage(msg);
	}
}
