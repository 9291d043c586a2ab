/*
 * Parses the reply to a phone card query and passes its outcome to a UI handler. The constructor
 * sets three request addresses, and setReqParams uses the caller's map as the request parameters.
 * receiveSuccess turns the JSON reply into a Bundle on a Message whose what is the target code
 * given at construction. On result code 0 the Bundle also carries the "optional" value from
 * resultinfo.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayPhoneCardQueryAdapter extends APPayNetAdapter {
	
	public static final String DEAL_TRANS_BC = "DEAL_TRANS_BC";

	public APPayPhoneCardQueryAdapter(Handler h, int targetcode) {
		super(h, targetcode);
		setReqUrl("http://203.0.113.10/cgi-bin/app/phonecard_result.cgi",
				"http://203.0.113.20/cgi-bin/app/phonecard_result.cgi",
				"http://billing.example/cgi-bin/app/phonecard_result.cgi");
	}
	
    //请求参数设定
	public void setReqParams(HashMap<String,String> param){
		params = param;
		setCommonParams(params);
	}

	@Override
	public void receiveSuccess(String resultData) {
		int resultCode = -1;
		String msg = "";
		String saveNum = null; 
        try {
      		JSONObject jsonObject = new JSONObject(resultData);
      		resultCode = Integer.parseInt(jsonObject.getString("resultcode"));
      		if (resultCode==0) {
      			JSONObject json = jsonObject.getJSONObject("resultinfo");  
      			saveNum = json.getString("optional");
			}
      		msg = jsonObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// resultCode is still -1 when parsing fails before the code is read, so the caller gets a
		// fixed transport error text instead of an empty message.
		if (resultCode == -1) {
			msg = "网络数据包传输错误";
		}
		
		Message re = new Message();
		Bundle b = new Bundle();
		re.what = this.targetCode;
		b.putInt("resultcode", resultCode);
		if (resultCode == 0) {
			b.putString("optional", saveNum);
		}
		b.putString("message", msg);
        re.setData(b);
        handler.sendMessage(re);
	}

}
