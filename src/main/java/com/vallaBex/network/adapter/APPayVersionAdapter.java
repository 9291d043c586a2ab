/*
 * Checks for a newer app version and exposes the parsed answer through getters instead of a
 * Bundle. setReqParams uses the caller's map, or a new empty one, and adds the uin and the stored
 * skey from APPayUserData. The skey is added both as its length and encrypted under a uin-derived
 * key. receiveSuccess fills an AppUpdateInfo from resultinfo. In its finally block it posts a
 * Message whose obj is the adapter itself, so the handler reads getResultCode, getErrorMessage and
 * getUpdateInfo from that object.
 */
package com.vallaBex.network.adapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.entity.AppUpdateInfo;
import com.vallaBex.tool.APToolAES;
import com.vallaBex.ui.common.APCommonMethods;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayVersionAdapter extends APPayNetAdapter {

	private AppUpdateInfo updateInfo;
	private int resultCode;
	private String errorMessage;
	private APPayUserData userData = APPayUserData.getInstance();

	public APPayVersionAdapter(Handler ha,int target) {
		super(ha, target);
		setReqUrl("http://203.0.113.30/cgi-bin/app/get_version_info.cgi",
				"http://203.0.113.20/cgi-bin/app/get_version_info.cgi",
				"http://billing.example/cgi-bin/app/get_version_info.cgi");
	}
	
    //请求参数设定
	public void setReqParams(HashMap<String,String> param){
		// A null map is replaced by a fresh one so that the puts below have a map to write into.
		if(param != null)
			this.params = param;
		else
			this.params = new HashMap<String,String>();
		String encryptKey = APCommonMethods.reKey(userData.getUserUin());
		String sec = Integer.toString(userData.getSkey().length());
		String aeskey = APToolAES.doEncode(userData.getSkey(), encryptKey);
		
		params.put("uin", userData.getUserUin());
		params.put("aeskey", aeskey);
		params.put("sec", sec);
		setCommonParams(params);
	}

	@Override
	public void receiveSuccess(String resultData){
		try {
			JSONObject jsonObject = new JSONObject(resultData);
			this.resultCode = Integer.parseInt(jsonObject.getString("resultcode"));
			
			this.errorMessage = jsonObject.getString("message");
			JSONObject json = jsonObject.getJSONObject("resultinfo");
			// The new object is created only after resultcode, message and resultinfo have been
			// read. A reply without resultinfo therefore keeps the previous updateInfo, or null. A
			// failure on a later field leaves a partly filled object in place.
			updateInfo = new AppUpdateInfo();
			updateInfo.setIsUpdate(json.getInt("update"));
			updateInfo.setVersionCode(json.getString("ver"));
			updateInfo.setVersionSize(json.getString("size"));
			updateInfo.setNewVersionUrl(json.getString("url"));
			updateInfo.setVersionUnit(json.getString("unit"));
			updateInfo.setNotiPer(json.getString("per"));
			updateInfo.setNotiFreq(json.getString("freq"));
			updateInfo.setVersionInfo(json.getString("verinfo"));
		} catch (JSONException e) {
			Log.e("JSONPARSE", e.toString());
		    // Reads resultcode and message again from the raw reply; any failure in this second
		    // attempt is silently ignored.
		    try {
		    	JSONObject json = new JSONObject(resultData);
				resultCode = Integer.parseInt(json.getString("resultcode"));
				errorMessage = json.getString("message");		
			} catch (Exception e2) {
			}
			e.printStackTrace();
		}finally{
			// Runs after success and after a JSON failure alike, so the handler is notified in
			// both cases.
			Message msg = handler.obtainMessage();
			msg.what = targetCode;
			msg.obj = this;
			handler.sendMessage(msg);
		}
	}
	
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public AppUpdateInfo getUpdateInfo() {
		return updateInfo;
	}
	public void setUpdateInfo(AppUpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


}
