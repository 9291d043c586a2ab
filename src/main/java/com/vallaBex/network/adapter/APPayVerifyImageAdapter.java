/*
 * Fetches a verification image together with the session value tied to it. On code 0,
 * receiveSuccess decodes the Base64 "image" field to bytes and keeps "session" in a field. Both
 * are sent to the handler under "image" and "vs", along with the code and message.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.tool.Base64;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayVerifyImageAdapter extends APPayNetAdapter {

	/**
	 * Kept across replies, so a failed reply sends the session from the last successful one, or
	 * null if none has arrived yet.
	 */
	private String session = null;
	
	public APPayVerifyImageAdapter(Handler ha,int targetCode) {
		super(ha, targetCode);
		setReqUrl("http://203.0.113.10/cgi-bin/app/get_verify_image.cgi",
				  "http://203.0.113.20/cgi-bin/app/get_verify_image.cgi",
				  "http://billing.example/cgi-bin/app/get_verify_image.cgi");
	}
	
    //请求参数设定
	public void setReqParams(HashMap<String,String> param){
		this.params = param;
		setCommonParams(params);
		
	}
	
	@Override
	public void receiveSuccess(String resultData){
		int code = -1;	
		byte []verifyImage = null;
		String message = null;
        try {
      		JSONObject jsonObject = new JSONObject(resultData);
      		code = Integer.parseInt(jsonObject.getString("resultcode"));
      		message = jsonObject.getString("message");
      		if (code==0) {
				JSONObject json = jsonObject.getJSONObject("resultinfo"); 
				session = json.getString("session");
				String temp = json.getString("image");
				verifyImage = Base64.decode(temp);
			}
		} catch (JSONException e) {
			// Only a JSON failure sets this fixed text; a nonzero result code keeps the server's
			// own message.
			message = "网络数据传输错误";
			e.printStackTrace();
		}
		
        Message re = new Message();
    	Bundle b = new Bundle();
        re.what = this.targetCode;
        b.putInt("resultcode", code);
        b.putByteArray("image", verifyImage);  
        b.putString("vs", session);
        b.putString("message", message);
        re.setData(b);
        handler.sendMessage(re);
	}

}
