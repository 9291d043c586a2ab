/*
 * Creates a transaction through the unified pay endpoint and returns the token id from a
 * successful reply. setReqParams tags the caller's map with a channel and a request type before
 * adding the shared fields. receiveSuccess reads a nested status and sends either the token or the
 * status code to the Handler.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayCFTAdapter extends APPayNetAdapter {
	
	public static final String DEAL_TRANS_BC = "DEAL_TRANS_BC";
	/**
	 * 创建交易指令
	 */
	public APPayCFTAdapter(Handler handler, int target) {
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
		// 渠道号与请求类型
		params.put("ch", "3");
		// These two keys are written into the caller's map, which is used in place.
		params.put("rq", "1");
		
		setCommonParams(params);
	}

	@Override
	public void receiveSuccess(String resultData) {

		int code = -1;									// 错误码
		String message = "";   							// 错误描述，请求发起时，对返回结果的描述
		String tokenid = null;
		
		// The Bundle is created before parsing so the token can be added inside the try.
		Bundle b = new Bundle();
		
		try {
			JSONObject jsonObject = new JSONObject(resultData);
			message = jsonObject.getString("message");
			code = Integer.parseInt(jsonObject.getString("resultcode"));
			
			if(code == 0){
				JSONObject resultInfo = jsonObject.getJSONObject("resultinfo");
				JSONObject optional = resultInfo.getJSONObject("optional");
				// A top-level success can still fail here: a nonzero status replaces code, e.g.
				// status 5 is reported as resultcode 5 with no token_id.
				int status = Integer.parseInt(optional.getString("status"));
				if (status == 0){
					tokenid = optional.getString("msg");
					b.putString("token_id", tokenid);
				} else {
					code = status;
				}
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// -1 covers both a parse failure before resultcode was read and a reply that sent -1, and
		// both get the generic transport message.
		if(code == -1)
			message = "网络数据包传输错误";
		
		Message msg = new Message();
		
		msg.what = targetCode;
		b.putInt("resultcode", code);	
	
		b.putString("message", message);

		msg.setData(b);
		handler.sendMessage(msg);
	}
}
