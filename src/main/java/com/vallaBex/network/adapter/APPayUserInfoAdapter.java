/*
 * Fetches the user's profile picture and stores its decoded bytes in APPayUserData. setReqParams
 * adds the uin, the skey length and skey encrypted under a uin-derived key. It adds them to the
 * inherited params map without replacing it, so that map must already exist. On code 0,
 * receiveSuccess decodes the Base64 "data" field of resultinfo.faceimage, stores it with
 * setUserLogo and calls setIsGetLogo(0). The handler gets only resultcode and message.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.tool.APToolAES;
import com.vallaBex.tool.Base64;
import com.vallaBex.ui.common.APCommonMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayUserInfoAdapter extends APPayNetAdapter {

	public APPayUserInfoAdapter(Handler ha,int targetCode) {
		super(ha, targetCode);
		setReqUrl("http://203.0.113.10/cgi-bin/app/get_user_information.cgi",
				  "http://203.0.113.20/cgi-bin/app/get_user_information.cgi",
				  "http://billing.example/cgi-bin/app/get_user_information.cgi");
	}
	
    //请求参数设定
	public void setReqParams(String skey){
		String encryptKey = APCommonMethods.reKey(APPayUserData.getInstance().getUserUin());
		String sec = Integer.toString(skey.length());
		String aeskey = APToolAES.doEncode(skey, encryptKey);
		params.put("uin", APPayUserData.getInstance().getUserUin());
		params.put("sec", sec);
		params.put("aeskey", aeskey);
		setCommonParams(params);
	}

	@Override
	public void receiveSuccess(String resultData) {
		int resultCode = -1;
		String msg = "";
		
        try {
        	// An empty reply skips parsing entirely, which leaves resultCode at -1 and an empty
        	// message in the posted Bundle.
        	if(resultData.length() > 0)
        	{
        		JSONObject jsonObject = new JSONObject(resultData);
				resultCode = Integer.parseInt(jsonObject.getString("resultcode"));				
				msg = jsonObject.getString("message");
				if (resultCode == 0) {
					JSONObject json = jsonObject.getJSONObject("resultinfo");  
					JSONObject imgdata = json.getJSONObject("faceimage");
					APPayUserData userData = APPayUserData.getInstance();
					// The image bytes go to the singleton, not into the Bundle, so the handler has
					// to read them from APPayUserData.
					userData.setUserLogo(Base64.decode(imgdata.getString("data")));
			    	userData.setIsGetLogo(0);
				}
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
