/*
 * Queries the account balance and stores the two returned amounts in the shared APPayUserData
 * singleton. setReqParams must run before the request. It adds the length of skey, skey encrypted
 * with APToolAES under a key derived from the user's uin, and the current access token. On result
 * code 0, receiveSuccess saves qb and qd and replaces the stored access token with the returned
 * one. The handler then gets only the result code and message, so callers read the amounts from
 * APPayUserData.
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

/* *额度查询
 * 
 */
public class APPayQbQdBalanceAdapter extends APPayNetAdapter {

	/**
	 * Amounts from the last successful reply; both stay null until one arrives.
	 */
	String qb = null,qd = null;
	private APPayUserData userData = APPayUserData.getInstance();

	public APPayQbQdBalanceAdapter(Handler ha,int targetCode) {
		super(ha, targetCode);
		setReqUrl("http://203.0.113.10/cgi-bin/app/balance_query.cgi",
				"http://203.0.113.20/cgi-bin/app/balance_query.cgi",
				"http://billing.example/cgi-bin/app/balance_query.cgi");
	}
	
    //请求参数设定
	public void setReqParams(HashMap<String,String> param,String skey){
		this.params = param;
		String encryptKey = APCommonMethods.reKey(userData.getUserUin());
		// "sec" is the key length in characters, so a ten-character skey gives "10".
		String sec = Integer.toString(skey.length());
		String aeskey = APToolAES.doEncode(skey, encryptKey);
		params.put("sec", sec);
		params.put("aeskey", aeskey);
		params.put("sessiontoken", userData.getAccessToken());
		setCommonParams(params);
	}
	
	@Override
	public void receiveSuccess(String resultData) {
		int resultCode = -1;
		String msg = "";
        try {
        	JSONObject jsonObject = new JSONObject(resultData);
			resultCode = Integer.parseInt(jsonObject.getString("resultcode"));
			msg = jsonObject.getString("message");
			if (resultCode == 0) {
				JSONObject json = jsonObject.getJSONObject("resultinfo");
				qb = json.getString("qb");
				qd = json.getString("qd");
				userData.setUserAccountQb(qb);
				userData.setUserAccountQd(qd);
				// The returned token replaces the stored one, so the next request that reads
				// getAccessToken sends the new value.
				String sessiontoken = json.getString("sessiontoken");
				userData.setAccessToken(sessiontoken);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Message re = new Message();
		Bundle b = new Bundle();
		re.what = this.targetCode;
		b.putInt("resultcode", resultCode);
		b.putString("message", msg);
        re.setData(b);
        handler.sendMessage(re);
	}
}
