/*
 * Lets the user open a monthly service by choosing a month count and the account to pay from, then
 * sends the order over the network and opens the returned payment page in APWebActivity. Init
 * wires the views, hides sections this page does not use, and keeps the month field and the 3/6/9
 * radio buttons in step. On a buy click, checkInput bounds the month count, packetParam fills
 * cftSaveParams, and an APPayCFTAdapter posts its result to dealHandler. On success dealHandler
 * encrypts a login string built from the user's uin and skey and joins it with the returned token
 * into a gateway URL; on failure it shows the server message.
 */
package com.vallaBex.ui.openservice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.R;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayCFTAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;
import com.vallaBex.ui.common.APWebActivity;
import com.tencent.stat.StatService;
import com.tenpay.android.des3.DES3;

import java.util.HashMap;

//开通财付通
public class APPayCftChannelActivity extends APActivity {
	/**
	 * Raw month-field text read by checkInput; iAmt holds its parsed value.
	 */
	private String sAmt; // 购买服务费月数
	private String serviceCode;
	/**
	 * Set by checkInputAviable and sent as "omd".
	 */
	private String payType; // 为1自己支付,为2代支付,提供给财付通用
	// 页面
	private RadioButton amtRadioBtn; // 默认开通包月数
	private Button apBuyBtn;
	private EditText amtEdit, apCftUinEdit;
	private APPayUserData userData;
	private TextView apUinText;
	private RadioGroup apAmtRg;
	private ProgressDialog dialog;
	private View apAutoPayLy;
	private LinearLayout apBox;
	/**
	 * Sent as "ap"; nothing on this page changes it, and its layout is hidden.
	 */
	private String autoPay = "1";
	/**
	 * Account typed in apCftUinEdit, sent as "pn".
	 */
	private String cftNum = null;
	private View apQkNumLy;
	private View apQkPwdLy;
	private View apMoneyLy;
	private View apQbTipsLy;

	private String amt = null;
	/**
	 * Filled by packetParam and handed to the adapter; reused on every press, so the same keys are
	 * overwritten.
	 */
	private HashMap<String, String> cftSaveParams = null;
	/**
	 * Starts at 3 to match the field's first text; the radio buttons and checkInput update it.
	 */
	private int iAmt = 3;
	private boolean isPackParamSucc = false;

	/**
	 * Inclusive bounds for checkInput; the text watcher separately resets any entry above
	 * MONTH_MAX to 24.
	 */
	private int MONTH_MAX = 24;
	private int MONTH_MIN = 1;

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);		
		Bundle saveBundle = getIntent().getExtras();
		// 取用户数据
		userData = APPayUserData.getInstance();
		if (saveBundle != null) {
			serviceCode = saveBundle.getString("servicecode");
		}

		cftSaveParams = new HashMap<String, String>();
		// The progress dialog is built once, before the layout, and reused for every request.
		dialog = (ProgressDialog) onCreateDialog(0);
		// Layouts and views here are looked up by name through APTools.reflectResouce with
		// APGlobalInfo.game_R_className.
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className,
				"layout", "ap_by_cont"));
		Init();
	}

	// 预初始化
	private void Init() {
		apBuyBtn = (Button) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBuyBtn"));
		apCftUinEdit = (EditText) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCftNumEdit"));		
		apUinText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apUinText"));
		apQkNumLy = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apQkNumLy"));
		// Five sections of the layout are hidden on this page, this one and the four that follow.
		apQkNumLy.setVisibility(View.GONE);
		apQkPwdLy = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apQkPwdLy"));
		apQkPwdLy.setVisibility(View.GONE);
		apMoneyLy = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apMoneyLy"));
		apMoneyLy.setVisibility(View.GONE);
		apQbTipsLy = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apQbTipsLy"));
		apQbTipsLy.setVisibility(View.GONE);
		apAutoPayLy = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apAutoPayLy"));
		apAutoPayLy.setVisibility(View.GONE);
		apUinText.setText(userData.getUserUin());
		// The account field starts with the user's own uin, so payType is "1" unless the user
		// edits it.
		apCftUinEdit.setText(userData.getUserUin());
		apCftUinEdit.setKeyListener(new DigitsKeyListener());
		// Digits only, at most 16 of them.
		apCftUinEdit
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		apBuyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayCftChannelActivity.this, APStatisticsInfo.OpenServicePayBtnClick, "cft");
				if (checkInput()) {
					doPay();
				}
			
			}
		});		
		hideInputDialog();
		amtEdit = (EditText) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apAmtEdit"));
		apAmtRg = (RadioGroup) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apAmtRg"));
		apAmtRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 选择开通的费用,默认3个月
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button sets iAmt to 3, 6 or 9 and writes it into the field; any other id
				// keeps the previous iAmt.
				switch (checkedId) {
				case R.id.apGameLev1:
					iAmt = 3;
					break;
				case R.id.apGameLev2:
					iAmt = 6;
					break;
				case R.id.apGameLev3:
					iAmt = 9;
					break;
				default:
					break;

				}
				if (iAmt != 0) {
					amtEdit.setText(String.valueOf(iAmt));
					// Puts the cursor after the written number.
					amtEdit.setSelection(String.valueOf(
							amtEdit.getText().toString().trim()).length());
				}

			}
		});
		amtEdit.setText(String.valueOf(iAmt));
		amtEdit.setSelection(String.valueOf(
				amtEdit.getText().toString().trim()).length());
		// Two digits at most, so typed values run 0 to 99 before the watcher clamps them.
		amtEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		amtEdit.setKeyListener(new DigitsKeyListener());
		// Touching the field clears it and unchecks the current button so a typed count does not
		// disagree with a checked one; returning false lets the EditText still take focus.
		amtEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				amtEdit.setText("");
				amtRadioBtn = (RadioButton) findViewById(apAmtRg
						.getCheckedRadioButtonId());
				amtRadioBtn.setChecked(false);
				return false;
			}
		});
		amtEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				amtRadioBtn = (RadioButton) findViewById(apAmtRg
						.getCheckedRadioButtonId());
				amtRadioBtn.setChecked(false);
			}
		});
		amtEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text counts as 0 and passes; typing 30 parses above 24, so the field is
				// reset to 24 with a toast, and that reset re-enters this watcher with 24, which
				// passes.
				int i = 0;
				String tmp = amtEdit.getText().toString().trim();
				if (tmp != null && !tmp.equals("")) {
					i = Integer.parseInt(tmp);
				}
				if (i > MONTH_MAX) {
					amtEdit.setText("24");
					Toast.makeText(getApplicationContext(), "开通月份必须小于24个月",
							Toast.LENGTH_SHORT).show();

				}

			}
		});
		unShowAuthrized();
	}
	
	
	//点击空白区域隐藏输入框
	public void hideInputDialog(){
		apBox = (LinearLayout) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBox"));
		apBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击空白区域隐藏输入框
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Uses amtEdit's window token to close the keyboard.
				imm.hideSoftInputFromWindow(amtEdit.getWindowToken(), 0);
			}
		});
	}

	// 未开通提示
	public void unShowAuthrized() {
		LinearLayout authrized_hint = (LinearLayout) findViewById(APTools
				.reflectResouce(APGlobalInfo.game_R_className, "id",
						"ap_authedhint"));
		authrized_hint.setVisibility(View.GONE);
	}

	private boolean checkInput() {
		boolean bParamOk = false;
		sAmt = amtEdit.getText().toString().trim();
		// An empty field leaves iAmt at its last value, but packetParam reads the text again and
		// refuses it.
		if (sAmt != null && sAmt.length() > 0 && !sAmt.equals("")) {
			iAmt = Integer.parseInt(sAmt);
		}

		// For example, 0 fails MONTH_MIN and shows the minimum toast; 12 passes.
		if (iAmt > MONTH_MAX) {
			Toast.makeText(getApplicationContext(),
					R.string.ap_openservice_max, Toast.LENGTH_SHORT).show();
		} else if (iAmt < MONTH_MIN) {
			Toast.makeText(getApplicationContext(),
					R.string.ap_openservice_min, Toast.LENGTH_SHORT).show();
		} else {
			bParamOk = true;
		}

		return bParamOk;
	}

	private void doPay() {
		// 打包访问请求参数
		isPackParamSucc = packetParam(cftSaveParams);
		StatService.trackCustomEvent(this, "by", "cft");
    
		if (isPackParamSucc) {
			//显示交易进度条
			dialog.show();
			// The PayTime event started here is ended in dealHandler when the reply arrives.
			StatService.trackCustomBeginEvent(this, APStatisticsInfo.PayTime, "servicecft");
			APLog.d(APStatisticsInfo.PayTime, "servicecft");
		    //调用网络接口 
			APPayCFTAdapter payCftAdapter = new APPayCFTAdapter(dealHandler,0);
			payCftAdapter.setReqParams(cftSaveParams);
			payCftAdapter.startService();		
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		StatService.trackCustomEvent(this, APStatisticsInfo.OpenServiceTabChange, "cft");
		// ServicePageStay begins here and ends in onPause, timing each visible period of the tab.
		StatService.trackCustomBeginEvent(this, APStatisticsInfo.ServicePageStay, "cft");
		APLog.d(APStatisticsInfo.OpenServiceTabChange, "cft");
		APLog.d(APStatisticsInfo.ServicePageStay, "cft");
		
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {	
		super.onPause();
		StatService.trackCustomEndEvent(this, APStatisticsInfo.ServicePageStay, "cft");
		
		APLog.d(APStatisticsInfo.ServicePageStay, "cft");
	
	}

	// 打包向服务器发送的请求参数
	private boolean packetParam(HashMap<String, String> params) {
		boolean bpack = false;
		// With a null or empty user uin nothing is packed and no message is shown.
		if (userData.getUserUin() != null && userData.getUserUin().length() != 0) {
			amt = amtEdit.getText().toString();
			if (amt.length() != 0 && amt != null) {
				int intamt = Integer.parseInt(amt);
				if (intamt == 0) {
					APTools.makeText(this, "请输入开通月数", Toast.LENGTH_SHORT)
							.show();
				} else {
					// sc is the upper-cased service code; uin, reuin and login_uin all carry the
					// user's own uin.
					params.put("sc", serviceCode.toUpperCase());
					params.put("uin", userData.getUserUin());
					params.put("reuin", userData.getUserUin());
					params.put("login_uin", userData.getUserUin());
					params.put("pf", userData.getPf());
					// checkInputAviable sets cftNum and payType, so it must run before the puts
					// below that store them.
					if (amt != null && checkInputAviable()
							&& !amt.equals("0")) {
						params.put("ap", autoPay);
						params.put("pn", cftNum);
						params.put("omd", payType);
						params.put("om", amt);
						bpack = true;
					} else {
						APTools.makeText(this, "请输入开通月数",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				APTools.makeText(this, "请输入开通月数", Toast.LENGTH_SHORT).show();
			}
		}

		return bpack;

	}

	private boolean checkInputAviable() {
		cftNum = apCftUinEdit.getText().toString().trim();
		// With user uin 12345, a field of 12345 gives "1" and 67890 gives "2"; an empty field
		// returns false.
		if (userData.getUserUin().equals(cftNum)) {
			payType = "1";
		} else {
			payType = "2";
		}
		return cftNum.length() > 0;
	}

	// 网络请求返回相关结果
	private Handler dealHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int resultCode = b.getInt("resultcode");
			String message = b.getString("message");
			String token_id = b.getString("token_id");
			String tmpuin = "uin=" + userData.getUserUin();
			String tmp = "session_id=" + userData.getSkey();
			// The plain text handed to encrypt reads uin=<uin>&session_id=<skey>.
			String cftparam = tmpuin + "&" + tmp;
			// The dialog is closed for every result, success or failure.
			dialog.dismiss();
			StatService.trackCustomEndEvent(APPayCftChannelActivity.this, APStatisticsInfo.PayTime, "servicecft");
			APLog.d(APStatisticsInfo.PayTime, "servicecft");

			if (resultCode == 0) {
				// Encrypted with APGlobalInfo.TenPay_key through DES3 before going into the URL.
				String login_params = encrypt(cftparam,
						APGlobalInfo.TenPay_key);
				String url = packetUrl("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi", token_id,
						login_params);
				Intent intent = new Intent();
				intent.setClass(APPayCftChannelActivity.this, APWebActivity.class);

				// The reply bundle is reused as extras, so APWebActivity gets the url and title
				// along with the reply's own keys.
				b.putString("url", url);
				b.putString("webTitle", "开通包月");
				intent.putExtras(b);
				startActivity(intent);
			} else {
				showToast(message);
			}
		}
	};

	private String packetUrl(String strUrl, String token_id,
			String login_params) {
		// Values are appended as given: token abc and login xyz give
		// base?token_id=abc&login_params=xyz.
		String myUrl = strUrl + "?" + "token_id=" + token_id + "&"
				+ "login_params=" + login_params;
		return myUrl;
	}

	 public String encrypt(String src, String key){
		 DES3 des3 = new DES3();
		 String miwen = des3.enc(src, key);
		 return miwen;
	 }
	 
	/**
	 * Called directly from onCreate rather than through showDialog, so the id is not used.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在交易中");

		return dlg;

	}

	// 监听回退按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Closing the dialog first keeps it from outliving the finishing activity.
			dialog.dismiss();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
