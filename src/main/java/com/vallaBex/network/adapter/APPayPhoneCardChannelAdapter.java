/*
 * Starts a phone-card payment on the unified pay endpoint for the current user and returns the
 * reply's optional field on success. setReqParams adds the uin, the request type and the channel
 * to the caller's map before the shared fields. receiveSuccess posts the code and message to the
 * Handler, plus that value on code 0.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.dataManager.APPayUserData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayPhoneCardChannelAdapter extends APPayNetAdapter {

	public static final String DEAL_TRANS_BC = "DEAL_TRANS_BC";

	private APPayUserData userData = APPayUserData.getInstance();
	
	/**
	 * 创建交易指令构造方法
	 */
	public APPayPhoneCardChannelAdapter(Handler handler, int target) {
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
	 */	
	public void setReqParams(HashMap<String, String> param) {
		
		params = param;
		
		// The uin must already be set in APPayUserData, because it is read when this method runs.
		params.put("uin", userData.getUserUin());
		
		params.put("rq", "1");
		
		params.put("ch", "12");
		
		setCommonParams(params);
	}

	@Override
	public void receiveSuccess(String resultData) {
		
		int resultCode = -1;
		String message = "";
		String saveNum = null;
		
		try {
			JSONObject jsonObject = new JSONObject(resultData);
			resultCode = Integer.parseInt(jsonObject.getString(
					"resultcode"));
			
			// resultinfo is read only on success, so error replies without it still keep their
			// code and message.
			if (resultCode == 0) {
				JSONObject resultInfo = jsonObject
						.getJSONObject("resultinfo");
				saveNum = resultInfo.getString("optional");
			}
			// message is read after resultinfo, so a success reply that lacks optional keeps code
			// 0, an empty message and a null optional.
			message = jsonObject.getString("message");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// -1 means resultcode was never parsed, or the server itself sent -1.
		if(resultCode == -1)
			message = "网络数据包传输错误";
		
		Message msg = new Message();
		Bundle b = new Bundle();
		msg.what = targetCode;
		b.putInt("resultcode", resultCode);
		// optional is sent only on code 0, and it can be null if parsing stopped partway.
		if(resultCode == 0)
			b.putString("optional", saveNum);	

		b.putString("message", message);

		msg.setData(b);
		
		handler.sendMessage(msg);
	}

}
