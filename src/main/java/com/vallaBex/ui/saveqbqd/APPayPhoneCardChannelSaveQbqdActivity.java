/*
 * Lets a user top up an account with a phone recharge card by entering its serial number and
 * password, picking a face value and a carrier, then sending a pay request. The buy button checks
 * the fields and calls doPay, which packs the request map and starts the channel adapter; the
 * adapter's reply reaches dealHandler. For status 1 or 3, dealHandler sends one follow-up query
 * with the returned serial number, and that reply comes back through the same handler. The fields
 * iAmt, iOperator, serialno, bQueryTimes and the progress dialog are shared across these steps.
 */
package com.vallaBex.ui.saveqbqd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.R;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayPhoneCardChannelAdapter;
import com.vallaBex.network.adapter.APPayPhoneCardQueryAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;
import com.tencent.stat.StatService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话费充值卡充值的页面实现
 */
public class APPayPhoneCardChannelSaveQbqdActivity extends APActivity {
	private EditText apQkNumEdit;
	private EditText apQkPwdEdit;
	private TextView apQkUinText;
	private TextView textText;
	private View lyView;
	private Button apBuyBtn;
	private AlertDialog payAlertDialog;
	private RadioGroup apAmtRg;
	private RadioGroup apOperRg;
	private ImageButton apBarCodeBtn;
	private RadioButton apRadioBtn;
	private ProgressDialog dialog;
	private String qkNum = null;
	private String qkPwd = null;
	private HashMap<String, String> qkSaveParams = null;
	private boolean isPackParamSucc = false;
	private int iAmt = 0;
	private int iOperator = 1;
	private String serialno;
	private APPayUserData userData;
	private LinearLayout apBox;

	/**
	 * Set to true after the first pending status. It is never reset, so while the activity lives,
	 * later pending replies are shown directly instead of starting another query.
	 */
	private boolean bQueryTimes = false;
	private Handler dealHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String retMessage = bundle.getString("message");
			int resultCode = bundle.getInt("resultcode");
			int status = 0;

			// Fallback text. It is also shown when resultCode is 0 but the JSON cannot be parsed:
			// status then stays 0 and the else branch shows this text.
			String message = "系统繁忙,请稍后";
			// Closes the pay-time event begun in doPay for every reply, including query replies.
			StatService.trackCustomEndEvent(
					APPayPhoneCardChannelSaveQbqdActivity.this,
					APStatisticsInfo.PayTime, "acctpcard");
			if (resultCode == 0) {

				try {
					JSONObject jsonObject = new JSONObject(bundle
							.getString("optional"));
					status = Integer.parseInt(jsonObject.get("status")
							.toString());
					// If "serialno" or "msg" is missing, the status already parsed is kept, but
					// the message stays the fallback text.
					serialno = jsonObject.getString("serialno");
					message = jsonObject.getString("msg");

				} catch (JSONException e) {
					e.printStackTrace();

				}

				// Example: the first reply has status 3, so doQuery runs with its serialno and the
				// dialog stays up. The query reply has status 1, so the dialog is dismissed and
				// its msg is shown.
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
				APTools.makeText(APPayPhoneCardChannelSaveQbqdActivity.this,
						retMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 页面建立 初始化相关控件
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The progress dialog is built by calling onCreateDialog directly and kept in a field. It
		// must exist before doPay, dealHandler or the back key use it.
		dialog = (ProgressDialog) onCreateDialog(0);
		// The layout must be set before Init, because Init looks up every view in it.
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className,
				"layout", "ap_by_qdqb"));
		userData = APPayUserData.getInstance();
		qkSaveParams = new HashMap<String, String>();

		Init();
	}

	/**
	 * 初始化相关控件
	 */
	private void Init() {
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCftAmtLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCftNumLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCardValueLy"));
		lyView.setVisibility(View.GONE);

		apBarCodeBtn = (ImageButton) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBarcodeIBtn"));
		apBarCodeBtn.setVisibility(View.GONE);

		textText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCardNumNameText"));
		textText.setVisibility(View.GONE);
		textText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCardPwdNameText"));
		textText.setVisibility(View.GONE);
		apQkNumEdit = (EditText) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apQkNum"));
		apQkPwdEdit = (EditText) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apQkPwd"));
		apQkUinText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apUinText"));
		apQkUinText.setText(userData.getUserUin());
		apQkNumEdit.setHint("请输入充值卡序列号");
		apQkPwdEdit.setHint("请输入充值卡密码");
		
		//动态修改面值控件
		apRadioBtn = (RadioButton) findViewById(R.id.apGameLev1);
		apRadioBtn.setText("30");
		apRadioBtn = (RadioButton) findViewById(R.id.apGameLev2);
		apRadioBtn.setText("50");
		apRadioBtn = (RadioButton) findViewById(R.id.apGameLev3);
		apRadioBtn.setText("100");

		apAmtRg = (RadioGroup) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCardTypeRg"));
		apAmtRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the chosen button to a face value in yuan. An unmatched id leaves iAmt
				// unchanged, and it stays 0 until a matching button is checked.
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
				default:
					break;
				}
				// The face-value warning appears on every selection change, whichever id was
				// checked.
				showMessageAlertView("提示", "充值卡实际面值必须和你所选的面值一致，以免造成充值卡内资金损失");
			}
		});

		TextView apCoinTypeTxt = (TextView) findViewById(APTools
				.reflectResouce(APGlobalInfo.game_R_className, "id",
						"apCoinTypeTxt"));
		apCoinTypeTxt.setText(R.string.ap_oper_name);
		apOperRg = (RadioGroup) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apOperRg"));
		apOperRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Carrier code sent as "sch": 1, 2 or 3. It defaults to 1 if the user
						// never changes the selection.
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
						default:
							break;
						}
					}
				});

		apBuyBtn = (Button) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBuyBtn"));
		apBuyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(
						APPayPhoneCardChannelSaveQbqdActivity.this,
						APStatisticsInfo.PayAcctBtnClick, "pcard");
				qkNum = apQkNumEdit.getText().toString().trim();
				qkPwd = apQkPwdEdit.getText().toString().trim();
				// Only emptiness is checked here; checkInput applies the UIN length and face-value
				// rules.
				if (qkNum.length() == 0) {
					APTools.makeText(APPayPhoneCardChannelSaveQbqdActivity.this,
							"输入的卡号位数不正确", Toast.LENGTH_LONG).show();
				} else if (qkPwd.length() == 0) {
					APTools.makeText(APPayPhoneCardChannelSaveQbqdActivity.this,
							"输入的密码位数不正确", Toast.LENGTH_LONG).show();
				} else {
					doPay();
				}
			}
		});

		hideInputDialog();
	}

	/**
	 * Tapping the apBox container hides the soft keyboard. The password field's window token works
	 * for both fields because they share one window.
	 */
	public void hideInputDialog() {
		apBox = (LinearLayout) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBox"));
		apBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(apQkPwdEdit
						.getWindowToken(), 0);
			}
		});

	}

	/**
	 * The adapter is created even when packing fails, but it is only started, and the dialog only
	 * shown, when packetParam returns true.
	 */
	private void doPay() {
		isPackParamSucc = packetParam(qkSaveParams);
		APPayPhoneCardChannelAdapter paygameAdapter = new APPayPhoneCardChannelAdapter(
				dealHandler, 0);
		if (isPackParamSucc) {
			dialog.show();
			// Starts the pay-time event that dealHandler ends when a reply arrives.
			StatService.trackCustomBeginEvent(
					APPayPhoneCardChannelSaveQbqdActivity.this,
					APStatisticsInfo.PayTime, "acctpcard");
			paygameAdapter.setReqParams(qkSaveParams);
			paygameAdapter.startService();
		}

	}

	/**
	 * Sends the user's UIN and the serialno kept from the last pay reply. Its result comes back to
	 * dealHandler.
	 */
	private void doQuery() {
		HashMap<String, String> tmp = new HashMap<String, String>();
		tmp.put("uin", userData.getUserUin());
		tmp.put("serial", serialno);
		APPayPhoneCardQueryAdapter paygameAdapter = new APPayPhoneCardQueryAdapter(
				dealHandler, 0);
		paygameAdapter.setReqParams(tmp);
		paygameAdapter.startService();

	}

	/**
	 * Returns false with no message if the UIN is null or empty. Otherwise it fills the map even
	 * when checkInput fails, and returns checkInput's result. The same map is reused on each
	 * attempt, so its keys are overwritten.
	 */
	private boolean packetParam(HashMap<String, String> params) {
		boolean result = false;
		if ((userData.getUserUin() != null)
				&& (userData.getUserUin().length() != 0)) {
			result = checkInput();
			// Example: with iAmt 50, cardamt is "5000" (the face value times 100) and om is "500"
			// (times 10).
			params.put("cardamt", String.valueOf(iAmt * 100));
			params.put("om", String.valueOf(iAmt * 10));
			params.put("uin", userData.getUserUin());
			params.put("pn", this.qkNum);
			params.put("pwd", this.qkPwd);
			params.put("sc", "-QQPOINT");
			params.put("sch", String.valueOf(iOperator));
			params.put("rq", "1");
			params.put("ch", "12");
		}
		return result;
	}

	/**
	 * 检验输入合法性
	 */
	private boolean checkInput() {
		boolean result = true;
		// The UIN must be longer than 4 characters. This branch fails without any toast.
		if (userData.getUserUin().length() <= 4 || qkNum.length() <= 0
				|| qkPwd.length() <= 0) // 判断UIN长度
		{
			result = false;
		} else {
			// 判断选择充值卡是否选择
			if (iAmt <= 0) {
				Toast.makeText(this, "请选择充值卡面值", Toast.LENGTH_LONG).show();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Builds a fresh dialog on each call; the field holds only the latest one.
	 */
	private void showMessageAlertView(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setTitle(title);
		builder.setMessage(message);
		payAlertDialog = builder.create();
		payAlertDialog.show();
	}

	public void onStart() {
		super.onStart();
		// Page-stay tracking starts here and ends in onPause, so each visible period is timed.
		StatService.trackCustomEvent(this, APStatisticsInfo.PayTabChange,
				"pcard");
		StatService.trackCustomBeginEvent(this,
				APStatisticsInfo.PayAcctPageStay, "pcard");
		APLog.d(APStatisticsInfo.PayTabChange, "pcard");
		APLog.d(APStatisticsInfo.PayAcctPageStay, "pcard");
	}

	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		super.onPause();
		StatService.trackCustomEndEvent(this, APStatisticsInfo.PayAcctPageStay,
				"pcard");
		APLog.d(APStatisticsInfo.PayAcctPageStay, "pcard");
	}

	/**
	 * Each call returns a new, unshown progress dialog; onCreate keeps the one it gets.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在交易中");
		return dlg;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled. It dismisses the progress dialog, in case a
		// request is pending, then finishes the activity and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			dialog.dismiss();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}// end class
