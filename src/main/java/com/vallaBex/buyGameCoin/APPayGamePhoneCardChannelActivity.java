/*
 * Collects a phone recharge card's number, password, operator and face value, and submits them
 * with the user's uin and the service code to a payment adapter whose reply comes back through
 * dealHandler. onCreate reads the "servicecode" and "zone" extras and InitView wires the widgets.
 * onResume refreshes the area/server button from APDataStorage. doPay fills qkSaveParams through
 * packetParam, shows the progress dialog and starts the request; dealHandler parses the reply's
 * JSON and shows its message. StatService events bracket both the page stay and the payment time.
 */
package com.vallaBex.buyGameCoin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.ApplePay;
import com.vallaBex.R;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayPhoneCardChannelAdapter;
import com.vallaBex.network.adapter.APPayPhoneCardQueryAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;
import com.vallaBex.wheel.activity.APPayAreaServerActivity;
import com.tencent.stat.StatService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayGamePhoneCardChannelActivity extends APActivity {
	private EditText apPcardNumEdit;
	private EditText apPcardPwdEdit;
	private TextView apPcardUinText;
	private ImageButton apBarCodeBtn;
	private RadioGroup apOperaRg;
	private RadioGroup apAmtRg;
	private Button apBuyBtn;
	private Button apAreaBtn;
	private String pcardNum = null;
	private String pcardPwd = null;
	private String gamezone;
	/**
	 * Operator code sent as "sch": 1, 2 or 3 from the operator radio group, and 0 until one is
	 * checked.
	 */
	private int iOperator;
	private ProgressDialog dialog;
	/**
	 * One map is reused across purchase taps, so each put overwrites the previous attempt's value
	 * for that key.
	 */
	private HashMap<String, String> qkSaveParams = null;
	private boolean bQueryTimes = true;
	private APDataStorage dataStorage;
	private APPayUserData userData;
	/**
	 * Taken from the last successful reply and sent by doQuery as "serial".
	 */
	private String serialno;
	private String server;
	private String area;
	private Bundle bundle;
	private AlertDialog payAlertDialog;
	private String serviceCode;
	private String zone;
	private View apAreaWheelLy;

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		bundle = this.getIntent().getExtras();
		// Built by calling onCreateDialog directly rather than showDialog, so the activity itself
		// shows and dismisses it: shown in doPay, dismissed in dealHandler and on back.
		dialog = (ProgressDialog) onCreateDialog(0);
		userData = APPayUserData.getInstance();
		setContentView(R.layout.ap_pcard_game);
		// Without extras, serviceCode and zone stay null.
		if (bundle != null) {
			serviceCode = bundle.getString("servicecode");
			zone = bundle.getString("zone");
		}
		dataStorage = APDataStorage.shareInstance(this);
		qkSaveParams = new HashMap<String, String>();
		InitView();
	}

	public void onStart() {
		super.onStart();
		StatService.trackCustomEvent(this, APStatisticsInfo.GameTabChange,
				"pcard");
		StatService.trackCustomBeginEvent(this,
				APStatisticsInfo.PayGamePageStay, "pcard");
		APLog.d(APStatisticsInfo.GameTabChange, "pcard");
		APLog.d(APStatisticsInfo.PayGamePageStay, "pcard");
	}

	public void onResume() {
		super.onResume();
		// A stored selection that belongs to another service code is not shown; the button asks
		// the user to choose a server instead of showing "area-server".
		String tmp = dataStorage.getServiceCode();
		area = dataStorage.getArea();
		server = dataStorage.getServer();
		// 填充文本框
		apAreaBtn = (Button) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apAreaBtn"));

		if (!tmp.equals(serviceCode)) {
			apAreaBtn.setText(" 请选择服务器");
		} else {
			apAreaBtn.setText(area + "-" + server);
		}

	}

	public void onPause() {
		super.onPause();
		StatService.trackCustomEndEvent(this,
				APStatisticsInfo.PayGamePageStay, "pcard");
		APLog.d(APStatisticsInfo.PayGamePageStay, "pcard");
	}

	private void InitView() {
		apBuyBtn = (Button) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBuyBtn"));
		apPcardNumEdit = (EditText) findViewById(R.id.apPcardNum);
		apPcardPwdEdit = (EditText) findViewById(R.id.apPcardPwd);
		apPcardUinText = (TextView) findViewById(R.id.apUinText);
		// Card number accepts at most 9 digits and password at most 12, both digits only.
		apPcardNumEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		apPcardNumEdit.setKeyListener(new DigitsKeyListener());
		apPcardPwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		apPcardPwdEdit.setKeyListener(new DigitsKeyListener());
		apAreaWheelLy = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apAreaWheelLy"));
		// Only zone "110" shows the area/server picker, which is opened with this activity's own
		// extras.
		if (!zone.equals("110")) {
			apAreaWheelLy.setVisibility(View.GONE);
		} else {
			apAreaBtn = (Button) findViewById(APTools.reflectResouce(
					APGlobalInfo.game_R_className, "id", "apAreaBtn"));
			apAreaBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					Intent intent = new Intent(ApplePay.GetInstance()
							.GetContext(), APPayAreaServerActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});
		}
		apOperaRg = (RadioGroup) findViewById(R.id.apOperRg);
		apOperaRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// Unmatched ids leave iOperator unchanged.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.apMobile:
							iOperator = 1;
							break;
						case R.id.apUincom:
							iOperator = 2;
							break;
						case R.id.apTelecom:
							iOperator = 3;
							break;
						}
					}
				});

		apAmtRg = (RadioGroup) findViewById(R.id.apCardTypeRg);
		apAmtRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// iAmt holds the face value sent as "cardamt", for example apNum4 gives 50.
					// The warning alert that the chosen value must match the card's real value
					// appears on every change.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.apNum1:
							iAmt = 10;
							break;
						case R.id.apNum2:
							iAmt = 20;
							break;
						case R.id.apNum3:
							iAmt = 30;
							break;
						case R.id.apNum4:
							iAmt = 50;
							break;
						case R.id.apNum5:
							iAmt = 100;
							break;
						}
						showMessageAlertView("提示", "所选面值必须和充值卡实际面值一致,以免造成卡内资金损失");
					}
				});

		apPcardUinText.setText(userData.getUserUin());
		apBarCodeBtn = (ImageButton) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "ap_barcode"));
		apBarCodeBtn.setVisibility(View.GONE);
		apBuyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				StatService.trackCustomEvent(
						APPayGamePhoneCardChannelActivity.this,
						APStatisticsInfo.GamePayBtnClick, "pcard");
				// Number is checked before password; only when both are non-empty after trimming
				// does doPay run.
				pcardNum = apPcardNumEdit.getText().toString().trim();
				pcardPwd = apPcardPwdEdit.getText().toString().trim();
				if (pcardNum.length() == 0) {
					Toast.makeText(APPayGamePhoneCardChannelActivity.this,
							R.string.ap_qk_number, Toast.LENGTH_LONG).show();
				} else if (pcardPwd.length() == 0) {
					Toast.makeText(APPayGamePhoneCardChannelActivity.this,
							R.string.ap_qk_pwd, Toast.LENGTH_LONG).show();
				} else
					doPay();
			}
		});
		unShowAuthrized();
	}

	/**
	 * Hides the game-authorization hint layout; InitView calls it last.
	 */
	public void unShowAuthrized() {
		LinearLayout linearLayout = (LinearLayout) findViewById(APTools
				.reflectResouce(APGlobalInfo.game_R_className, "id",
						"ap_gameauthedhint"));
		linearLayout.setVisibility(View.GONE);
	}

	private boolean isPackParamSucc = false;
	private int iAmt = 0;

	/**
	 * If reading the zone code throws, the error is logged and gamezone keeps its earlier value,
	 * which is null on the first attempt.
	 */
	private void doPay() {
		try {
			gamezone = dataStorage.getGameZoneCode();
		} catch (Exception e) {
			Log.e("gamcftgamezone", e.toString());
		}
		if (gamezone != null && !gamezone.equals("")) {
			// 服务器不能为空
			qkSaveParams.put("gamezone", gamezone);
		}
		// Without a chosen face value (iAmt still 0) a toast asks for one and nothing is sent.
		if (iAmt > 0) {
			isPackParamSucc = packetParam(qkSaveParams);
			APPayPhoneCardChannelAdapter paygameAdapter = new APPayPhoneCardChannelAdapter(
					dealHandler, 0);
			// When packetParam returns false no request starts and the progress dialog stays
			// hidden.
			if (isPackParamSucc) {
				dialog.show();
				StatService.trackCustomBeginEvent(
						APPayGamePhoneCardChannelActivity.this,
						APStatisticsInfo.PayTime, "gamepcard");
				paygameAdapter.setReqParams(qkSaveParams);
				paygameAdapter.startService();
			}
		} else {
			Toast.makeText(APPayGamePhoneCardChannelActivity.this, "请选择充值卡面值",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a status query from the uin and the serial number from the last reply, answered
	 * through the same dealHandler.
	 */
	private void doQuery() {
		HashMap<String, String> tmp = new HashMap<String, String>();
		// 填充重查sp信息
		tmp.put("uin", userData.getUserUin());
		tmp.put("serial", serialno);
		APPayPhoneCardQueryAdapter paygameAdapter = new APPayPhoneCardQueryAdapter(
				dealHandler, 0);
		paygameAdapter.setReqParams(tmp);
		paygameAdapter.startService();
	}

	/**
	 * Returns false when the uin is null or empty. Otherwise it writes every request key, for
	 * example face value 20, operator 2 and service code "abc" give cardamt "20", sch "2", sc
	 * "ABC".
	 */
	private boolean packetParam(HashMap<String, String> params) {
		boolean ret = false;
		if (userData.getUserUin() == null
				|| userData.getUserUin().length() == 0) {
			ret = false;
		} else {
			params.put("cardamt", String.valueOf(iAmt));
			params.put("pn", pcardNum);
			params.put("pwd", pcardPwd);
			params.put("sc", serviceCode.toUpperCase());
			params.put("sch", String.valueOf(iOperator));
			// Put even when gamezone is null, since HashMap accepts null values, so an earlier
			// zone entry in the map is replaced.
			params.put("gamezone", gamezone);
			ret = true;
		}
		return ret;
	}

	/**
	 * Adapter replies arrive as messages whose data bundle carries "resultcode", "message" and an
	 * "optional" JSON string.
	 */
	private Handler dealHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String retMessage = b.getString("message");
			int resultCode = b.getInt("resultcode");
			// Fallback text, shown when the JSON cannot be parsed or lacks "msg".
			String message = "系统繁忙,请稍后";
			int status = 0;
			StatService.trackCustomEndEvent(
					APPayGamePhoneCardChannelActivity.this,
					APStatisticsInfo.PayTime, "gamepcard");
			// resultcode 0 means a reply was received; the outcome is then read from the JSON
			// "status".
			if (resultCode == 0) {
				try {
					JSONObject jsonObject = new JSONObject(b
							.getString("optional"));
					status = Integer.parseInt(jsonObject.get("status")
							.toString());
					serialno = jsonObject.getString("serialno");
					message = jsonObject.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// For statuses 1 and 3, the alert is shown while bQueryTimes is true, and doQuery
				// runs otherwise; the flag is set back to true after either.
				if (status == 1 || status == 3) {
					if (bQueryTimes) {
						dialog.dismiss();
						showMessageAlertView("提示", message);
					} else {
						doQuery();
					}
					bQueryTimes = true;
				} else {
					dialog.dismiss();
					showMessageAlertView("提示", message);
				}
			} else {
				dialog.dismiss();
				APTools.makeText(APPayGamePhoneCardChannelActivity.this,
						retMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Creates a new alert on each call; its single OK button only cancels it. payAlertDialog holds
	 * the latest one.
	 */
	private void showMessageAlertView(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setTitle(title);
		builder.setMessage(message);
		payAlertDialog = builder.create();
		payAlertDialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; every call returns a new progress dialog.
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在交易中");
		return dlg;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first back press dismisses the progress dialog and closes the activity; repeated
			// presses and other keys go to the default handling.
			if (event.getRepeatCount() == 0) {
				dialog.dismiss();
				finish();
			} else {
				bRet = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
}
