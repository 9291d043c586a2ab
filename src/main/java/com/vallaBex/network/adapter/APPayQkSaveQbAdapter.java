/*
 * Builds a save request to a separate payment gateway and reports its outcome to a handler.
 * setReqParams adds the user's uin twice, as "uin" and "reuin", plus pf from APPayUserData and
 * three fixed fields, then passes the map to setCommonParams. receiveSuccess reads the JSON reply
 * and posts the result code and message. On code 0 it also posts the reply's "optional" value
 * under the Bundle key "savenum".
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.dataManager.APPayUserData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayQkSaveQbAdapter extends APPayNetAdapter {
	
	public static final String DEAL_TRANS_BC = "DEAL_TRANS_BC";
	private APPayUserData userData = APPayUserData.getInstance();

	public APPayQkSaveQbAdapter(Handler h, int targetcode) {
		super(h, targetcode);
		setReqUrl("http://203.0.113.30/cgi-bin/uniform_pay3g.fcg", 
				  "http://203.0.113.40/cgi-bin/uniform_pay3g.fcg",
				  "http://gateway.example/cgi-bin/uniform_pay3g.fcg");
	}
	
    //请求参数设定
	public void setReqParams(HashMap<String,String> param){
		// The caller's map is kept by reference, so the entries added below also appear in the
		// caller's map.
		params = param;
		params.put("uin", userData.getUserUin());
		params.put("reuin", userData.getUserUin());
		params.put("pf", userData.getPf());
		params.put("omd", "2");
		params.put("ch", "6");
		params.put("rq", "1");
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
		
		// -1 here means no result code was read, so the message becomes a fixed transport error
		// text.
		if (resultCode == -1) {
			msg = "网络数据包传输错误";
		}
		
		Message re = new Message();
		Bundle b = new Bundle();
		re.what = this.targetCode;
		b.putInt("resultcode", resultCode);
		if (resultCode == 0) {
			b.putString("savenum", saveNum);
		}
		b.putString("message", msg);
        re.setData(b);
        handler.sendMessage(re);
	}

}
