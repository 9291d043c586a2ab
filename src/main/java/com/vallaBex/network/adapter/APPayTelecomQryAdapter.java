/*
 * Sends a telecom query and passes up to three operation fields from the reply to a handler.
 * setReqParams adds the uin, the length of skey, and skey encrypted under a key derived from the
 * uin. receiveSuccess parses resultcode and message, and for code 0 also opcode, opnum and opmsg
 * from resultinfo. All of these reach the handler in one Message whose what is the target code.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.tool.APToolAES;
import com.vallaBex.ui.common.APCommonMethods;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayTelecomQryAdapter extends APPayNetAdapter{
	private APPayUserData userData = APPayUserData.getInstance();

	public APPayTelecomQryAdapter(Handler ha,int targetCode) {
		super(ha, targetCode);
		setReqUrl("http://203.0.113.10/cgi-bin/app/telecom_query.cgi", 
				 "http://203.0.113.20/cgi-bin/app/telecom_query.cgi",
				 "http://billing.example/cgi-bin/app/telecom_query.cgi");
	}
	
    //请求参数生成
	public void setReqParams(HashMap<String,String> param,String skey){
		this.params = param;
		
		String encryptKey = APCommonMethods.reKey(userData.getUserUin());
		String sec = Integer.toString(skey.length());
		String aeskey = APToolAES.doEncode(skey, encryptKey);
		params.put("sec", sec);
		params.put("uin", userData.getUserUin());
		params.put("aeskey", aeskey);
		setCommonParams(params);
	}
	
	@Override
	public void receiveSuccess(String data){
		// These defaults are sent unchanged when parsing fails early, so the code is -1 and the
		// strings are empty. Unlike the phone card and save adapters, -1 gets no fixed error text
		// here, so the message stays empty.
		int code = -1;
		String message = "";
		String opcode = "";
		String opnum = "";
		String opmsg = "";
		try {
      		JSONObject jsonObject = new JSONObject(data);
      		code = Integer.parseInt(jsonObject.getString("resultcode"));
      		message = jsonObject.getString("message");
      		if (code==0) {
				JSONObject json = jsonObject.getJSONObject("resultinfo"); 
				opcode = json.getString("opcode");
				opnum = json.getString("opnum");
				opmsg = json.getString("opmsg");
			}	
      		
		} catch (JSONException e) {
			// A JSON failure is logged and swallowed, and the Message below is still posted with
			// whatever was read before the failure.
			Log.e("Erroror", e.toString());
			e.printStackTrace();
		}
		
        Message re = new Message();
    	Bundle b = new Bundle();
        re.what = this.targetCode;
        b.putInt("resultcode", code);
        b.putString("message", message);
        if (code == 0) {
        	b.putString("opcode", opcode);
        	b.putString("opnum", opnum);
        	b.putString("opmsg", opmsg);
		}
        re.setData(b);
        handler.sendMessage(re);
	}

}
