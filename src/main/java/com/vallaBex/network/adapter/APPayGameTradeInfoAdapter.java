/*
 * Fetches a game account's transaction details and turns each entry into a string map with a
 * signed amount, a time and a balance. setReqParams adds only the shared fields, so the caller's
 * map must already hold the query fields. receiveSuccess builds the list on code 0 and posts it to
 * the Handler with the code and message.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*	游戏请求账户交易记录时调用
*/
public class APPayGameTradeInfoAdapter extends APPayNetAdapter {

	/**
	 * This value is copied into the accttype of every record.
	 */
	private String appname = null;
	/**
	 * 游戏请求账户交易记录时调用
	 */
	public APPayGameTradeInfoAdapter(Handler handler, int target) {
		super(handler, target);
		setReqUrl("http://203.0.113.30/cgi-bin/app/game_trade_info.cgi",
				"http://203.0.113.92/cgi-bin/app/game_trade_info.cgi",
				"http://portal.example/cgi-bin/app/game_trade_info.cgi");
	}

	/**
	 * 设置请求时需要的相应参数
	 * @param param 除公共参数外的其他参数
	 */	
	public void setReqParams(HashMap<String, String> param) {
		
		params = param;
		
		setCommonParams(params);
	}

	@Override
	public void receiveSuccess(String resultData) {

		int code = -1;									// 错误码
		String message = "";   							// 错误描述
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		try {
			
			JSONObject jsonObject = new JSONObject(resultData);
			code = Integer.parseInt(jsonObject.getString("resultcode"));
			message = jsonObject.getString("message");
			
			if( code == 0){
				JSONObject resultInfo = jsonObject.getJSONObject("resultinfo");
				JSONArray jsonArray = resultInfo.getJSONArray("detail");
				
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					
					HashMap<String, String> tmpMap = new HashMap<String, String>();
					JSONObject transItem = (JSONObject) jsonArray.get(i);
					
					// pay为支出金额，save为充值金额
					
					String t = transItem.getString("trantime");
					// trantime and balance are required; if one is missing the loop stops, and if
					// code was 0 the records read so far are still sent.
					String balance = transItem.getString("balance");
					
					// pay wins when both keys exist, and an empty value is still signed: pay "2"
					// gives "-2", pay "" gives "-", only save "7" gives "+7", and neither key
					// gives "0".
					if (transItem.has("pay")) {
						String tmp = transItem.getString("pay");
						tmp = "-" + tmp;
						tmpMap.put("pay", tmp);
					}else if (transItem.has("save")) {
						String tmp = transItem.getString("save");
						tmp = "+" + tmp;
						tmpMap.put("pay", tmp);
					
					} else
						tmpMap.put("pay", "0");

					// 账户类型填入appname
					tmpMap.put("accttype", appname);
					// Each map holds pay, accttype, tranday and balance, with no info key.
					tmpMap.put("tranday", t);
					tmpMap.put("balance", balance);
					list.add(tmpMap);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Message msg = new Message();
		
		Bundle b = new Bundle();
		msg.what = targetCode;
		b.putInt("resultcode", code);
		b.putString("message", message);
		if(code == 0)
			b.putSerializable("list", list);
		
		msg.setData(b);
		
		handler.sendMessage(msg);
	}
}
