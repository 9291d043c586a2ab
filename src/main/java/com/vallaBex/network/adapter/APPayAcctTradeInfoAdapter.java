/*
 * Fetches the current user's account transaction records for about the last 93 days and turns them
 * into a list of string maps for the UI. setReqParams encrypts the session key and adds the uin,
 * date range, page size and the stored session token, then appends the shared fields; startService
 * then sends the request. On success, receiveSuccess stores the new session token from the reply
 * in APPayUserData, where the next request will read it. It then posts the result code, the
 * message and, on success, the record list to the Handler.
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.tool.APToolAES;
import com.vallaBex.ui.common.APCommonMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*	请求用户账户交易记录时调用
*/
public class APPayAcctTradeInfoAdapter extends APPayNetAdapter {

	/**
	 * Page size, sent as per; it is a String because every parameter value is a string.
	 */
	private String acountPer = "10";	// 每次拉10条记录
	
	private APPayUserData userData = APPayUserData.getInstance();
	/**
	 * 请求用户账户交易记录时调用
	 */
	public APPayAcctTradeInfoAdapter(Handler handler, int target) {
		super(handler, target);
		
		setReqUrl("http://203.0.113.30/cgi-bin/app/get_account_tradeinfo.cgi",
				"http://203.0.113.92/cgi-bin/app/get_account_tradeinfo.cgi",
				"http://portal.example/cgi-bin/app/get_account_tradeinfo.cgi");
	}

	/**
	 * 设置请求时需要的相应参数
	 * @param param 除公共参数外的其他参数
	 * @param skey　用户在当前服务器的sessionkey
	 */	
	public void setReqParams(HashMap<String, String> param, String skey) {
		
		params = param;
		
		String encryptKey = APCommonMethods.reKey(userData.getUserUin());
		String sec = Integer.toString(skey.length());
		String aeskey = APToolAES.doEncode(skey, encryptKey);
		
		params.put("sec", sec);
		params.put("aeskey", aeskey);
		
		// 拉取记录的起始日期
		Date date = new Date();
		// Both dates are formatted in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		String end = formatter.format(date);
		// Steps back 93 days of 86400 seconds each, which is 8,035,200 seconds, then converts back
		// to milliseconds; the long is boxed, and DateFormat.format(Object) treats a Number as
		// epoch milliseconds.
		long startTime = ((date.getTime()/1000) - (93 * 24 * 60 * 60)) * 1000;
		String start = formatter.format(startTime);
		
		params.put("uin", userData.getUserUin());
		params.put("startdate", start);
		params.put("enddate", end);
		params.put("per", acountPer);
		// This token is replaced by the one in a successful reply, so the two calls must alternate
		// to keep the token current.
		params.put("sessiontoken", userData.getAccessToken());
		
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
			
			// The list is filled only on code 0; other codes send just the code and message.
			if( code == 0){
				JSONObject resultInfo = jsonObject.getJSONObject("resultinfo");
				JSONArray jsonArray = resultInfo.getJSONArray("tradeinfolist");
				String sessiontoken = resultInfo.getString("sessiontoken");
				// The token is stored before any record is parsed, so it is kept even if a later
				// record fails.
				userData.setAccessToken( sessiontoken );
				
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					
					HashMap<String, String> tmpMap = new HashMap<String, String>();
					JSONObject transItem = (JSONObject) jsonArray.get(i);
					
					// pay为支出金额，save为充值金额
					String tmp;
					// Builds one signed amount under pay, with "-" for spending and "+" for a
					// top-up: pay "5" and save "" gives "-5"; pay "" and save "3" gives "+3";
					// neither key gives "0". When one value is empty the other is read without a
					// has check, so a missing key throws and ends parsing.
					if (transItem.has("pay")) {
						tmp = transItem.getString("pay");
						if (tmp.equals("")) {
							tmp = transItem.getString("save");
							tmp = "+" + tmp;
							tmpMap.put("pay", tmp);
						} else {
							tmpMap.put("pay", "-" + tmp);
							if (transItem.has("save")) {
								tmp = transItem.getString("save");
								if(tmp.equals("")){
									tmp = transItem.getString("pay");
									tmp = "-" + tmp;
									tmpMap.put("pay", tmp);
									}
								}
						}
					} else if (transItem.has("save")) {
						tmp = transItem.getString("save");
						if (tmp.equals("")) {
							tmp = transItem.getString("pay");
							tmp = "-" + tmp;
							tmpMap.put("pay", tmp);
						} else {
							tmpMap.put("pay", "+" + tmp);
							if (transItem.has("pay")) {
								tmp = transItem.getString("pay");
								if (tmp.equals("")) {
									tmp = transItem.getString("save");
									tmp = "+" + tmp;
									tmpMap.put("pay", tmp);
								}
							}
						}
					} else
						tmpMap.put("pay", "0");
		
					String balance = transItem.getString("balance");
					String info = transItem.getString("info");
					String t = transItem.getString("tranday");
					
					String tmpAcctType;
					String acctType = transItem.getString("accttype");
					// accttype "3" maps to one label; every other value, including unknown ones,
					// maps to the other.
					if(acctType.equals("3")){
						tmpAcctType = "Q点";
					}else{
						tmpAcctType = "Q币";
					}
					
					tmpMap.put("tranday", t);
					tmpMap.put("accttype", tmpAcctType);
					tmpMap.put("balance", balance);
					tmpMap.put("info", info);
					// Each map holds pay, tranday, accttype, balance and info.
					list.add(tmpMap);
				}
			}
			
		} catch (JSONException e) {
			// A parse error stops the loop, but if resultcode was already 0 the records read so
			// far are still sent.
			e.printStackTrace();
		}
		
		Message msg = new Message();
		
		Bundle b = new Bundle();
		msg.what = targetCode;
		b.putInt("resultcode", code);
		b.putString("message", message);
		// The list can travel through putSerializable because ArrayList and HashMap are
		// Serializable.
		if(code == 0)
			b.putSerializable("list", list);
		
		msg.setData(b);
		
		handler.sendMessage(msg);
	}
}
