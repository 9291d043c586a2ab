/*
 * Shows the result of looking up a phone number for topping up by phone call, for the province and
 * operator chosen on the previous screen. onCreate reads the "prov", "operator" and "opername"
 * extras, fills the labels, saves the province and operator name through APDataStorage, and wires
 * the buttons. onStart builds the request parameters and starts an APPayTelecomQryAdapter that
 * reports back to mHandler. mHandler stores the returned number in opennum and sets the result
 * text, and doCall later dials that number. The "mobile" operator opens a web page instead of
 * dialing.
 */
package com.vallaBex.ui.saveqbqd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallaBex.ApplePay;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayTelecomQryAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;

import java.util.HashMap;

public class APPayPhoneCallResultActivity extends APActivity
{
	private TextView operText;
	private TextView provinceText;
	private TextView uinText;		
	private TextView resultText;
	private Button sendButton;
	private Button backBtn;
	private Button otherProvBtn;
	private RadioGroup radioGrpBtn;
	private RadioButton payCenterRadioBtn;
	private RadioButton qkRadioBtn;
	
	private String operator;
	private String operatorName;
	private String province;
	private String displayStr = null;
	/**
	 * Stays null until a reply with resultcode 0 and a non-empty "opnum" arrives; doCall only
	 * dials once it is set.
	 */
	private String opennum = null;
	
	private APDataStorage dataStorage;
	private APPayUserData userData;
	private HashMap<String, String> telecomParams;
	
	/**
	 * Index 1 is a format pattern whose %s takes the returned number. Index 0 is shown only when
	 * the query fails for "mobile", and index 2 when it fails for any other operator.
	 */
	private String[] resultDisplay={ "访问pay.example按照提示进行充值。",
									"请拨打%s,按照提示音充值Q币",
									"查询失败请选择其他地区或是运营商"};
	
	// 查询拨打号码结果处理	
	private Handler mHandler = new Handler()
	{
		// Handles the reply from the query adapter started in getTelecomNum. For example,
		// resultcode 0 with opnum "12345" sets opennum and shows resultDisplay[1] with "12345" in
		// place of %s.
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			if (bundle.getInt("resultcode") == 0)
			{ 
				opennum = bundle.getString("opnum");
				
				// A successful reply with an empty or missing number leaves opennum and the text
				// unchanged.
				if( opennum != null &&  opennum.length() > 0)
				{
					displayStr = String.format(resultDisplay[1],opennum);
					resultText.setText(displayStr);	
				}
			}	
			else
			{				
				if(operator.equals("mobile"))
				{			
					displayStr = resultDisplay[0];
					resultText.setText(displayStr);
				} else {					
					displayStr = resultDisplay[2];
					resultText.setText(displayStr);
				}	
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_payqd_phone_step2"));
		
		Intent intent = getIntent();
		// The extras bundle is kept as-is and handed on to whichever screen the radio group or the
		// other-province button opens.
		final Bundle data = intent.getExtras();
		province = data.getString("prov");
		operator = data.getString("operator");
		operatorName = data.getString("opername");
		
		userData = APPayUserData.getInstance();		
		telecomParams = new HashMap<String, String>();
		
		operText = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneCallResultOper"));
		uinText = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneCallResultUin"));
		provinceText = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneCallResultProv"));
		resultText = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneCallShow"));
		sendButton = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneCallNumBtn"));
		radioGrpBtn = (RadioGroup) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apTabForm"));
		payCenterRadioBtn = (RadioButton) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCftBuyRbtn"));
		qkRadioBtn = (RadioButton) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQkBuyRbtn"));

		operText.setText(operatorName);
		uinText.setText(userData.getUserUin());
		provinceText.setText(province);
		
		dataStorage = APDataStorage.shareInstance(this);
		// Saves the display name rather than the operator code; the selection screen compares the
		// saved operator against those display names.
		dataStorage.storeProvinceOper(province, operatorName);
		
		// Picking either tab opens the matching channel screen with the same extras and closes
		// this one, so back does not return here.
		radioGrpBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == payCenterRadioBtn.getId())
				{
					Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayCftChannelSaveQbqdActivity.class);
					intent.putExtras(data);
					startActivity(intent);
					finish();
				}
				else if (checkedId == qkRadioBtn.getId())
				{
					Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayQkChannelSaveQbqdActivity.class);
					intent.putExtras(data);
					startActivity(intent);
					finish();
				}
			}
		});

		// "mobile" gets a web-page button. Every other operator gets a dial button whose action
		// depends on the query having returned a number.
		if(operator.equals("mobile"))
		{	
			sendButton.setText("访问pay");
			sendButton.setOnClickListener(new View.OnClickListener(){
	       		public void onClick(View v){					   				
					Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayPhoneCallPayWebAcitvity.class);
					startActivity(intent);
	       		}				
			});
		}else{	
			sendButton.setText("拨打电话充值");
			sendButton.setOnClickListener(new View.OnClickListener(){
	       		public void onClick(View v){
	       			doCall();
	       		}				
			});
		}	

		// Reopens the province and operator selection screen with the current extras and closes
		// this result screen.
		otherProvBtn = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneResultOtherBtn"));
		otherProvBtn.setOnClickListener(new View.OnClickListener(){
       		public void onClick(View v){
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayPhoneCallSaveQbActivity.class);
				intent.putExtras(data);
				startActivity(intent);
	    	    finish();
       		}				
		});
		
		backBtn = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneResultBtn"));
		backBtn.setOnClickListener(new View.OnClickListener(){
       		public void onClick(View v){
       			finish();
       		}				
		});
	}
	
	/**
	 * Opens the dialer with the number filled in but does not place the call. Without a number,
	 * for example before the query returns or after a failed query, it shows a toast instead.
	 */
	private void doCall() {

		if( opennum != null && opennum.length() > 0)
		{			
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + opennum));
			startActivity(dialIntent);
		} else {
			showToast("请选择其他");
		}		
	}	
	
	/**
	 * Runs on every start, including a return from the dialer or the web page, so the query is
	 * sent again each time. If the user has no uin, no query is made and the result text keeps its
	 * layout default.
	 */
	public void onStart()
	{
		super.onStart();
		
		if (packetParam(telecomParams))
			getTelecomNum();
	}
	
	// 获取拨打充话费信息
	private boolean getTelecomNum()
	{	
		// telecomParams is reused across starts, so each put overwrites the value from the
		// previous query.
		telecomParams.put("uin", userData.getUserUin());
		
		APPayTelecomQryAdapter telecomQryAdapter = new APPayTelecomQryAdapter(mHandler, 0);
		telecomQryAdapter.setReqParams(telecomParams, userData.getSkey());
		telecomQryAdapter.startService();
		
		return true;
	}
	
	// 封装参数
	private boolean packetParam(HashMap<String, String> params)
	{
		// Fills the request parameters only when a non-empty uin exists. The return value decides
		// whether onStart sends the query at all.
		if (userData.getUserUin() != null && userData.getUserUin().length() != 0)
		{
			params.put("prov", province);
			params.put("sc", "qqacct");
			params.put("teleop", operator);// 运营商
			params.put("pf", userData.getPf());

			return true;
		}
		else
			return false;
	}
	
	/**
	 * Only the first back-key event closes the screen. Repeated events from a held key and all
	 * other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			bRet = true;
		}
		else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

}
