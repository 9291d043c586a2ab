/*
 * Runs a screen where the user enters a 9-digit card number and a 12-digit card password, typed or
 * filled from a scanned barcode, to top up the current user's account in one of two coin types.
 * The buy button checks both lengths and opens the verify-code screen with request code 0. That
 * screen's result sets vs and vc and calls doPay, which packs qkSaveParams and hands them to
 * APPayQkSaveQbAdapter. The adapter replies through dealHandler, which closes the progress dialog
 * and then shows success, reopens the verify-code screen on APGlobalInfo.VERYCODE, or shows the
 * returned message; scanning uses request code 1 and feeds the barcode into refreshNumAndPwd.
 */
package com.vallaBex.ui.saveqbqd;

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
import com.vallaBex.ApplePay;
import com.vallaBex.R;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayQkSaveQbAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.APPayVerifyCodeActivity;
import com.vallaBex.ui.common.APActivity;
import com.google.zxing.demo.CaptureActivity;
import com.tencent.stat.StatService;

import java.util.HashMap;

/**
 * qkNum, qkPwd, vc and vs are written by input handlers and activity results and read later by
 * packetParam, so they must all be set before doPay runs.
 */
public class APPayQkChannelSaveQbqdActivity extends APActivity {

	private LinearLayout apBox;
	private ImageButton apBarCodeBtn;
	private RadioGroup apOperRg;
	private RadioButton apRadioBtn;
	private Button apBuyBtn;

	private APPayUserData userData;
	/**
	 * Index 1 labels the apMobile button and index 0 labels apTelecom, which lines up with
	 * onCheckedChanged setting coinTypeFlag false for apMobile and true for apTelecom.
	 */
	private static final String[] QdQbSpin = { "Q币", "Q点" };

	private EditText apQkNumEdit;
	private EditText apQkPwdEdit;
	private TextView apQkUinText;
	private String qkNum = null;
	private String qkPwd = null;
	private String vc = null;
	private String vs = null;
	private String coinType = null;
	private String qrcodeRet = null;

	private ProgressDialog dialog;
	private AlertDialog payAlertDialog;
	private View lyView;
	/**
	 * Created once in onCreate and reused for every payment attempt; packetParam only overwrites
	 * keys, so any key not put on a given call keeps its earlier value.
	 */
	private HashMap<String, String> qkSaveParams = null;
	// true=Q币充值
	private boolean coinTypeFlag = true;
	/**
	 * Holds the last packetParam result; doPay shows the dialog and starts the adapter only when
	 * it is true.
	 */
	private boolean isPackParamSucc = false;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		userData = APPayUserData.getInstance();
		// The progress dialog is built once and shared by doPay, getVeriyCode, onKeyDown and
		// dealHandler.
		dialog = (ProgressDialog) onCreateDialog(0);
		// 获得R文件的布局文件id
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className,
				"layout", "ap_by_qdqb"));
		qkSaveParams = new HashMap<String, String>();
		// Init must run after setContentView, since every view lookup inside it uses findViewById.
		Init();
	}

	/**
	 * Hides the rows and tips this card flow does not use, relabels the two operator radio buttons
	 * as coin types, and wires the input limits and listeners.
	 */
	private void Init() {
		// 隐藏话费相关view
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCftAmtLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCftNumLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCardValueLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apCardTypeLy"));
		lyView.setVisibility(View.GONE);

		// 隐藏话费充值说明
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apPhoneCardTips"));
		lyView.setVisibility(View.GONE);

		// 隐藏标题
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apUincom"));
		lyView.setVisibility(View.GONE);

		// 修改运营商类型按钮的名字为Q点/Q币
		apRadioBtn = (RadioButton) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apMobile"));
		apRadioBtn.setText(QdQbSpin[1]);
		apRadioBtn = (RadioButton) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apTelecom"));
		apRadioBtn.setText(QdQbSpin[0]);

		// 设置输入框 过滤输入位数和类型
		apQkNumEdit = (EditText) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apQkNum"));
		apQkPwdEdit = (EditText) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apQkPwd"));
		apQkUinText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apUinText"));

		// Nine and twelve digits match the exact lengths that the buy button and refreshNumAndPwd
		// require.
		apQkNumEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				9) });
		apQkNumEdit.setKeyListener(new DigitsKeyListener());

		apQkPwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				12) });
		apQkPwdEdit.setKeyListener(new DigitsKeyListener());
		apQkUinText.setText(userData.getUserUin());

		// 设置点击一维码按钮监听器 回调开启capture
		apBarCodeBtn = (ImageButton) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBarcodeIBtn"));
		apBarCodeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayQkChannelSaveQbqdActivity.this, APStatisticsInfo.PayClick, "qrcode");
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(apQkNumEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				getRequestedOrientation();
				// Request code 1 routes the scanner's result to the barcode branch of
				// onActivityResult.
				APGlobalInfo.ToQrcodeScan = 0;
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(),
						CaptureActivity.class);
				APPayQkChannelSaveQbqdActivity.this.startActivityForResult(
						intent, 1);
			}
		});

		// 设置Q币Q点互斥按钮组
		apOperRg = (RadioGroup) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apOperRg"));
		// The check is made before the listener is attached, so it does not fire; coinTypeFlag
		// already starts as true to match apTelecom.
		apOperRg.check(R.id.apTelecom);
		apOperRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.apMobile:
					coinTypeFlag = false;
					break;
				case R.id.apTelecom:
					coinTypeFlag = true;
					break;

				default:
					break;
				}
			}
		});
		apBuyBtn = (Button) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBuyBtn"));

		// 设置购买按钮点击监听器
		apBuyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayQkChannelSaveQbqdActivity.this, APStatisticsInfo.PayAcctBtnClick, "qcard");
				// Both values are trimmed before the length tests. For example, a 9-digit number
				// with an 11-digit password passes the first test, stops at the second toast, and
				// no verify-code screen opens.
				qkNum = apQkNumEdit.getText().toString().trim();
				qkPwd = apQkPwdEdit.getText().toString().trim();
				// 判断输入卡号和密码位数是否正确
				if (9 != qkNum.length()) {
					APTools.makeText(APPayQkChannelSaveQbqdActivity.this,
							"输入的卡号位数不正确", Toast.LENGTH_LONG).show();
					return;
				} else if (12 != qkPwd.length()) {
					APTools.makeText(APPayQkChannelSaveQbqdActivity.this,
							"输入的密码位数不正确", Toast.LENGTH_LONG).show();
					return;
				}
				// Payment does not start here; it starts only when the verify-code screen returns
				// under request code 0.
				getVeriyCode();
			}
		});

		hideInputDialog();
		// A barcode left in APGlobalInfo.isQrcode is applied once, then cleared so that a later
		// Init does not refill the fields.
		if (APGlobalInfo.isQrcode != null && APGlobalInfo.isQrcode.length() > 0) {
			refreshNumAndPwd(APGlobalInfo.isQrcode);
			APGlobalInfo.isQrcode = null;
		}
	}

	/**
	 * 点击其他地方隐藏软键盘
	 */
	public void hideInputDialog() {
		apBox = (LinearLayout) findViewById(R.id.apBox);
		apBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 得到InputMethodManager的实例
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(apQkPwdEdit.getWindowToken(), 0);
			}
		});
	}

	/**
	 * requestCode = 0: 验证码返回 =1：二维码识别返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent leaves every field unchanged and starts nothing.
		if (data != null) {
			Bundle bundle = data.getExtras();

			if (requestCode == 0) {
				// 验证码返回
				vs = bundle.getString("vs");
				vc = bundle.getString("vc");
				// doPay runs straight from the verify-code result, using the qkNum and qkPwd
				// captured when the buy button was pressed.
				doPay();

			} else if (requestCode == 1) {
				// 二维码识别返回
				StatService.trackCustomEvent(APPayQkChannelSaveQbqdActivity.this, APStatisticsInfo.PayClick, "qrcodesuccess");
				qrcodeRet = bundle.getString("barcode");
				refreshNumAndPwd(qrcodeRet);
			}
		}
	}

	/**
	 * Splits the scanned string by position: characters 0–8 become the card number and 9–20 the
	 * password, and each is kept only if fully present. For example, 21 characters fill both
	 * boxes, 15 fill the number and clear the password, and 5 clear both; anything after 21 is
	 * ignored.
	 */
	public void refreshNumAndPwd(String qrcodeRet) {

		// 前9位为卡号，其后12位为密码；位数不足时清空
		String sQkNum = qrcodeRet.length() >= 9 ? qrcodeRet.substring(0, 9) : "";
		qkNum = sQkNum;
		String sQkPwd = qrcodeRet.length() >= 21 ? qrcodeRet.substring(9, 21) : "";
		qkPwd = sQkPwd;
		if (qkNum.length() == 9) {
			apQkNumEdit.setText(qkNum);
			// Moves the cursor to the end of the filled text.
			apQkNumEdit.setSelection(qkNum.length());
		} else {
			qkNum = "";
			apQkNumEdit.setText("");
		}
		if (qkPwd.length() == 12) {
			apQkPwdEdit.setText(qkPwd);
			apQkPwdEdit.setSelection(qkPwd.length());
		} else {
			qkPwd = "";
			apQkPwdEdit.setText(qkPwd);
		}

	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Ends the page-stay event begun in onStart.
	 */
	public void onPause() {
		super.onPause();
		StatService.trackCustomEndEvent(APPayQkChannelSaveQbqdActivity.this, APStatisticsInfo.PayAcctPageStay, "qcard");
		APLog.d(APStatisticsInfo.PayAcctPageStay, "qcard");
	}

	private void doPay() {

		// packetParam returns false only when the user's uin is null or empty, and then no dialog
		// is shown and no request is made.
		isPackParamSucc = packetParam(qkSaveParams);
		APPayQkSaveQbAdapter paygameAdapter = new APPayQkSaveQbAdapter(
				dealHandler, 0);
		if (isPackParamSucc) {
			dialog.show();
			StatService.trackCustomBeginEvent(APPayQkChannelSaveQbqdActivity.this, APStatisticsInfo.PayTime, "acctqcard");
			paygameAdapter.setReqParams(qkSaveParams);
			// The adapter answers through dealHandler, which dismisses the dialog shown here and
			// ends the PayTime event begun here.
			paygameAdapter.startService();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		//Statistic
		StatService.trackCustomEvent(APPayQkChannelSaveQbqdActivity.this, APStatisticsInfo.PayTabChange, "qcard");
		StatService.trackCustomBeginEvent(APPayQkChannelSaveQbqdActivity.this, APStatisticsInfo.PayAcctPageStay, "qcard");
		APLog.d(APStatisticsInfo.PayTabChange, "qcard");
		APLog.d(APStatisticsInfo.PayAcctPageStay, "qcard");
	}

	private void getVeriyCode() {
		// Dismissed so that no progress dialog stays over the verify-code screen.
		dialog.dismiss();
		Bundle b = new Bundle();
		Intent intent = new Intent(APPayQkChannelSaveQbqdActivity.this,
				APPayVerifyCodeActivity.class);
		// Only the uin is passed in; the codes come back as vs and vc under request code 0.
		b.putString("uin", userData.getUserUin());
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	/**
	 * @param params
	 *            参数列表
	 * @return 返回是否封装成功
	 * 
	 */
	private boolean packetParam(HashMap<String, String> params) {
		// 构造参数列表
		if ((userData.getUserUin() == null)
				|| (userData.getUserUin().length() == 0)) {
			// UIN为空 封装参数失败
			return false;
		}
		// uin and reuin both get the current user's uin.
		params.put("uin", userData.getUserUin());
		params.put("reuin", userData.getUserUin());
		if (checkInputAviable()) {
			params.put("pn", qkNum);
			params.put("qkpwd", qkPwd);
			params.put("vc", vc);
			params.put("vs", vs);
		}

		// coinTypeFlag false, set when apMobile is checked, gives sch "2" with the point-type sc
		// value; true gives sch "1" with the account-save sc value.
		if (!coinTypeFlag) {
			coinType = "2";
			params.put("sc", "-QQPOINT");

		} else {
			params.put("sc", "QQACCT_SAVE");
			coinType = "1";
		}
		params.put("sch", coinType);
		params.put("pf", userData.getPf());
		return true;
	}

	/**
	 * 检查输入字段合法性
	 */
	private boolean checkInputAviable() {
		// Both codes must be non-empty for the card number, password and codes to be added to
		// params.
		return ((vs.length() > 0) && (vc.length() > 0));
	}

	private void showMessageAlertView(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Closes the Dialog.
				dialog.cancel();
			}
		});
		builder.setTitle(title);
		builder.setMessage(message);
		payAlertDialog = builder.create();

		payAlertDialog.show();

	}

	/**
	 * Called directly from onCreate, so the id is ignored and each call returns a new
	 * ProgressDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在交易中");
		return dlg;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, not auto-repeats, dismisses the dialog and finishes the activity;
		// returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog.dismiss();
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 响应数据处理
	 */
	private Handler dealHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int resultCode = b.getInt("resultcode");
			String retMessage = b.getString("message");
			String message = b.getString("message");

			String tmp = "充值";

			dialog.dismiss();
			StatService.trackCustomEndEvent(APPayQkChannelSaveQbqdActivity.this, APStatisticsInfo.PayTime, "acctqcard");
			// Example: with savenum 10 and coinTypeFlag true, the alert shows the recharge prefix,
			// then 10, then the coin-type success text, as both title and message.
			if (0 == resultCode) {
				if (coinTypeFlag) {
					message = "Q币成功";
				} else {
					message = "Q点成功";
				}
				String saveNum = b.getString("savenum");
				if (saveNum != null) {
					message = tmp + saveNum + message;
				} else {
					message = tmp + message;
				}
				showMessageAlertView(message, message);
			} else if (APGlobalInfo.VERYCODE == resultCode) {
				getVeriyCode();
			} else {
				showMessageAlertView("提示", retMessage);
			}

		}
	};

}
