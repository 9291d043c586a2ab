/*
 * Queries a game's coin balance and stores it in the shared APPayUserData singleton instead of
 * putting it in the message. setReqParams only adds the shared fields to the caller's map.
 * receiveSuccess updates the singleton on code 0, then posts only the code and message, so the
 * Handler must read the balance from APPayUserData.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.dataManager.APPayUserData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
*	游戏查询余额时调用
*/
public class APPayGameBalanceAdapter extends APPayNetAdapter {

	private APPayUserData userData = APPayUserData.getInstance();
	/**
	 * 游戏查询余额时调用
	 */
	public APPayGameBalanceAdapter(Handler handler, int target) {
		super(handler, target);
		
		setReqUrl("http://203.0.113.30/cgi-bin/app/game_balance_query.cgi",
				"http://203.0.113.92/cgi-bin/app/game_balance_query.cgi",
				"http://portal.example/cgi-bin/app/game_balance_query.cgi");
	}

	/**
	 * 设置请求时需要的相应参数
	 * @param param 除公共参数外的其他参数
	 */	
	public void setReqParams(HashMap<String, String> param) {
		
		params = param;
		
		// The caller's map must already hold the query fields, because nothing else is added here.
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
			
			if( code == 0){
				JSONObject info =  jsonObject.getJSONObject("resultinfo");
				// getString throws on a missing key, so a reply lacking either gamecoin or gift
				// stores nothing but is still reported with its code.
				String balance = info.getString("gamecoin");
				String gift = info.getString("gift");
				if(balance != null)
					userData.setGameCoin(balance);
				else if(gift != null)
					userData.setGameName(gift);
			}
			
		} catch (JSONException e) {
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
