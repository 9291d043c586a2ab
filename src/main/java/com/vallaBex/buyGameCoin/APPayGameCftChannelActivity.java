/*
 * Lets the user top up game coins through a payment channel. It reads the game's zone, service
 * code and exchange rate from the launching intent's extras, checks the entered amount, packs
 * request fields into cftSaveParams and sends them through APPayCFTAdapter. The adapter reports
 * back on dealHandler. On success, dealHandler opens APWebActivity on a payment URL built from the
 * returned token_id and an encrypted uin/session string; on failure, it shows the returned
 * message. The three preset radio buttons and the amount field share iAmt: choosing a preset fills
 * the field, and typing a different value unchecks the preset.
 */
package com.vallaBex.buyGameCoin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.vallaBex.ApplePay;
import com.vallaBex.R;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayCFTAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;
import com.vallaBex.ui.common.APWebActivity;
import com.vallaBex.wheel.activity.APPayAreaServerActivity;
import com.tencent.stat.StatService;
import com.tenpay.android.des3.DES3;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class APPayGameCftChannelActivity extends APActivity {
	private Button apBuyBtn;
	private EditText apCftUinEdit;
	/**
	 * Upper bound enforced in checkInput; larger amounts are refused with a toast and no request
	 * is sent.
	 */
	private int GAME_COIN_MAX = 1000000;
	/**
	 * Current amount, set by a preset choice or re-parsed from the field in checkInput; zero means
	 * "no amount", which packetParam rejects.
	 */
	private int iAmt = 1000;
	/**
	 * Replaced by the "servicemoney" extra. Presets are 10, 30 and 50 times this value, and any
	 * entered amount must be a multiple of it; with a rate of 100 the presets are 1000, 3000 and
	 * 5000.
	 */
	private int exchangeRate = 100; // 默认为100;
	private EditText amtEdit;

	private String sAmt;
	private String serviceCode = "";
	private APPayUserData userData;// 存放用户数据
	/**
	 * Kept at this default when reading the stored zone code throws, and sent as "gamezone" only
	 * when non-empty.
	 */
	private String gamezone = "14"; // 默认游戏区码
	private String cftNum = null; //财付通uin
	/**
	 * Created once in onCreate and reused by every pay attempt, so keys from an earlier attempt
	 * stay until they are overwritten.
	 */
	private HashMap<String, String> cftSaveParams = null;
	private String area;
	private String server;
	private APDataStorage dataStorage;
	private Button apAreaBtn;
	private ProgressDialog dialog;
	private Bundle bundle;
	private String zone;

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);

		bundle = getIntent().getExtras();
		userData = APPayUserData.getInstance();

		if (bundle != null) {
			zone = bundle.getString("zone");
			serviceCode = bundle.getString("servicecode");
			// parseInt throws if the extra is missing or not numeric, so the launching screen must
			// supply a numeric rate.
			exchangeRate = Integer.parseInt(bundle.getString("servicemoney"));
		}

		// The progress dialog is built directly rather than through showDialog. doPay shows it,
		// and dealHandler or the back key dismisses it.
		dialog = (ProgressDialog) onCreateDialog(0);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className,
				"layout", "ap_by_game"));
		cftSaveParams = new HashMap<String, String>();
		dataStorage = APDataStorage.shareInstance(this);

		InitView();
	}

	@Override
	public void onResume() {
		super.onResume();

		String tmp;

		tmp = dataStorage.getServiceCode();
		area = dataStorage.getArea();
		server = dataStorage.getServer();
		apAreaBtn = (Button) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apAreaBtn"));

		// The saved area and server are shown only when they were stored for this same service
		// code; otherwise the button asks for a server. This runs again after returning from the
		// picker, which refreshes the label.
		if (!tmp.equals(serviceCode)) {
			apAreaBtn.setText(" 请选择服务器");
		} else {
			apAreaBtn.setText(area + " " + server);
		}
	}

	private void InitView() {

		apBuyBtn = (Button) findViewById(R.id.apBuyBtn);
		apCftUinEdit = (EditText) findViewById(R.id.apCftNumEdit);

		// 不需要显示的UI控件
		findViewById(R.id.apQkNumLy).setVisibility(View.GONE);
		findViewById(R.id.apQkPwdLy).setVisibility(View.GONE);
		findViewById(R.id.apMoneyLy).setVisibility(View.GONE);
		findViewById(R.id.apQbTipsLy).setVisibility(View.GONE);
		findViewById(R.id.apCoinTypeLy).setVisibility(View.GONE);
		
		// 只有区码为110或100时才显示选择服务器条目
		View apAreaWheelLy = findViewById(R.id.apAreaWheelLy);
		// The server picker row is shown only for zones "110" and "100"; for other zones the row
		// is hidden and no click handler is bound.
		if(zone.equals("110") || zone.equals("100")){
			apAreaBtn = (Button) findViewById(R.id.apAreaBtn);
			apAreaBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ApplePay.GetInstance()
							.GetContext(), APPayAreaServerActivity.class);
					// The picker receives the same extras this screen got, including the service
					// code.
					intent.putExtras(bundle);
					startActivity(intent);
	
				}
	
			});
		}else{
			apAreaWheelLy.setVisibility(View.GONE);
		}

		amtEdit = (EditText) findViewById(R.id.apAmtEdit);

		final RadioButton amtLev1Btn = (RadioButton) findViewById(R.id.apGameLev1);
		amtLev1Btn.setText(String.valueOf(exchangeRate * 10));

		final RadioButton amtLev2Btn = (RadioButton) findViewById(R.id.apGameLev2);
		amtLev2Btn.setText(String.valueOf(exchangeRate * 30));

		final RadioButton amtLev3Btn = (RadioButton) findViewById(R.id.apGameLev3);
		amtLev3Btn.setText(String.valueOf(exchangeRate * 50));

		// 金额选择
		final RadioGroup apAmtRg = (RadioGroup) findViewById(R.id.apAmtRg);
		apAmtRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The amount is parsed back from the button label, so it always equals the number
				// the user saw.
				switch (checkedId) {
				case R.id.apGameLev1:
					iAmt = Integer.parseInt(amtLev1Btn.getText().toString()
							.trim());
					break;
				case R.id.apGameLev2:
					iAmt = Integer.parseInt(amtLev2Btn.getText().toString()
							.trim());
					break;
				case R.id.apGameLev3:
					iAmt = Integer.parseInt(amtLev3Btn.getText().toString()
							.trim());
					break;
				default:
					break;
				}

				// Writes the chosen amount into the field and moves the cursor to its end; a zero
				// amount leaves the field untouched.
				if (iAmt != 0) {
					amtEdit.setText(String.valueOf(iAmt));
					amtEdit.setSelection(String.valueOf(
							amtEdit.getText().toString().trim()).length());
					
				}
			}

		});// 金额选择

		// The field starts with the middle preset (3000 for a rate of 100) while no radio button
		// is checked.
		amtEdit.setText(String.valueOf(Integer.parseInt(amtLev2Btn.getText()
				.toString().trim())));
		amtEdit.setSelection(String.valueOf(
				amtEdit.getText().toString().trim()).length());
		// Seven digits allow values up to 9999999, which is more than GAME_COIN_MAX, so checkInput
		// still has to check the upper bound.
		amtEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
		amtEdit.setKeyListener(new DigitsKeyListener());
		amtEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field clears it and unchecks the preset. Returning false lets
				// normal touch handling, such as focus and keyboard, continue.
				amtEdit.setText("");
				RadioButton amtRadioBtn = (RadioButton) findViewById(apAmtRg
						.getCheckedRadioButtonId());
				amtRadioBtn.setChecked(false);
				return false;
			}

		});

		amtEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The setText done by a preset choice also reaches this callback, but then the
				// text equals iAmt, so the preset stays checked; only a differing typed value
				// unchecks it.
				if (!amtEdit.getText().toString().trim()
						.equals(String.valueOf(iAmt).trim())) {
					RadioButton amtRadioBtn = (RadioButton) findViewById(apAmtRg
							.getCheckedRadioButtonId());
					amtRadioBtn.setChecked(false);
				}

				sAmt = amtEdit.getText().toString().trim();
			}

		});

		// 显示用户账号
		TextView apUinText = (TextView) findViewById(R.id.apUinText);
		apUinText.setText(userData.getUserUin());

		// Pre-filled with the login uin; the user may enter another account, which packetParam
		// then marks with omd "2".
		apCftUinEdit.setText(userData.getUserUin());
		apCftUinEdit.setKeyListener(new DigitsKeyListener());
		apCftUinEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });

		apBuyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StatService.trackCustomEvent(APPayGameCftChannelActivity.this,
						APStatisticsInfo.GamePayBtnClick, "cft");
				// The request is sent only after the amount passes checkInput.
				if (checkInput()) {
					doPay();
				}
			}
		});

		hideInputDialog();
		unShowAuthrized();
	}

	/**
	 * 点击空白区域时隐藏输入键盘
	 */
	public void hideInputDialog() {
		LinearLayout apBox = (LinearLayout) findViewById(R.id.apBox);
		apBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(amtEdit.getWindowToken(), 0);
			}
		});
	}

	public void unShowAuthrized() {
		LinearLayout authedHintLayout = (LinearLayout) findViewById(APTools
				.reflectResouce(APGlobalInfo.game_R_className, "id",
						"ap_gameauthedhint"));
		authedHintLayout.setVisibility(View.GONE);
	}

	/**
	 * 财付通渠道的游戏币充值
	 */
	private void doPay() {
		// H5充值页面所需的参数
		boolean isPackParamSucc = packetParam(cftSaveParams);

		// 游戏区码
		try {
			// The stored zone code overrides the default; when reading it fails, the previous
			// value is kept and the error is logged.
			gamezone = dataStorage.getGameZoneCode();
		} catch (Exception e) {
			APLog.e("gamcftgamezone", e.toString());
		}

		if (gamezone != null && !gamezone.equals("")) {
			cftSaveParams.put("gamezone", gamezone);
		}

		// When packetParam failed because of a missing uin, a missing service code or a zero
		// amount, nothing is sent and the dialog is not shown.
		if (isPackParamSucc) {
			dialog.show();

			// 开始统计支付时长
			StatService
					.trackCustomBeginEvent(
							APPayGameCftChannelActivity.this,
							APStatisticsInfo.PayTime,
							"gamecft");

			// The adapter delivers its result to dealHandler, which dismisses the dialog and ends
			// the pay-time event started just above.
			APPayCFTAdapter payCftAdapter = new APPayCFTAdapter(dealHandler, 0);
			payCftAdapter.setReqParams(cftSaveParams);
			payCftAdapter.startService();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.trackCustomEndEvent(APPayGameCftChannelActivity.this,
				APStatisticsInfo.PayGamePageStay, "cft");
		APLog.d(APStatisticsInfo.PayGamePageStay, "cft");
	}

	/**
	 * 输入检查
	 */
	private boolean checkInput() {
		boolean result = false;
		// 财付通账号可能与登录账号不同
		cftNum = apCftUinEdit.getText().toString().trim();

		sAmt = amtEdit.getText().toString().trim();

		// An empty field gives iAmt 0. Zero passes both checks below (0 % rate is 0), but
		// packetParam then rejects it.
		if (sAmt.length() > 0 && !sAmt.equals("")) {
			iAmt = Integer.parseInt(sAmt);
		} else {
			iAmt = 0;
		}

		// With a rate of 100, an amount of 2550 leaves a remainder of 50 and shows the multiple-of
		// toast, while 3000 passes.
		if (iAmt > GAME_COIN_MAX) {
			Toast.makeText(this, R.string.ap_gamecoin_max, Toast.LENGTH_SHORT)
					.show();
		} else if (iAmt % exchangeRate != 0) {
			Toast.makeText(
					this,
					"充值数额必须为" + String.valueOf(exchangeRate) + "的整数倍",
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		StatService.trackCustomEvent(APPayGameCftChannelActivity.this,
				APStatisticsInfo.GameTabChange, "cft");
		StatService.trackCustomBeginEvent(APPayGameCftChannelActivity.this,
				APStatisticsInfo.PayGamePageStay, "cft");
		APLog.d(APStatisticsInfo.GameTabChange, "cft");
		APLog.d(APStatisticsInfo.PayGamePageStay, "cft");
	}

	/**
	 * 数据打包
	 * 
	 * @param params
	 *            用于保存提交参数
	 */
	private boolean packetParam(HashMap<String, String> params) {
		boolean result = true;

		if (userData.getUserUin() == null || userData.getUserUin().length() == 0
				|| serviceCode == null || serviceCode.length() == 0
				|| iAmt == 0) {
			result = false;
		} else {
			// 充值参数
			params.put("sc", serviceCode);
			params.put("uin", userData.getUserUin());
			params.put("reuin", userData.getUserUin());
			params.put("login_uin", userData.getUserUin());
			params.put("pf", userData.getPf());
			// omd is "1" when the entered payment account equals the login uin and "2" otherwise.
			if (userData.getUserUin().equals(cftNum)) {
				params.put("omd", "1");
			} else {
				params.put("omd", "2");
			}
			params.put("vendortype", "");
			params.put("pn", cftNum); // 输入的财付通账号
			params.put("om", String.valueOf(iAmt));
		}

		return result;
	}

	/**
	 * 交易请求结果回调
	 */
	private Handler dealHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter's result bundle carries resultcode, message and token_id.
			Bundle b = msg.getData();
			// 返回码
			int resultCode = b.getInt("resultcode");
			String message = b.getString("message");
			String token_id = b.getString("token_id");

			String tmpuin = "uin=" + userData.getUserUin();
			String tmp = "session_id=" + userData.getSkey();

			// Produces "uin=<uin>&session_id=<skey>" from the current user data; this string is
			// encrypted only on success.
			String cftparam = tmpuin + "&" + tmp;

			dialog.dismiss();
			StatService
					.trackCustomEndEvent(
							APPayGameCftChannelActivity.this,
							APStatisticsInfo.PayTime,
							"gamecft");

			Intent intent;

			// A result code of 0 means the order was accepted; every other code shows the returned
			// message.
			if (resultCode == 0) {

				// The uin/session string is encrypted with DES3 using APGlobalInfo.TenPay_key and
				// passed in the URL as login_params.
				String login_params = encrypt(cftparam,
						APGlobalInfo.TenPay_key);

				String url = packetUrl(
						"https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi",
						token_id, login_params);

				intent = new Intent();
				intent.setClass(APPayGameCftChannelActivity.this,
						APWebActivity.class);

				// The result bundle itself is reused as extras, so the web screen also receives
				// resultcode, message and token_id along with url and webTitle.
				b.putString("url", url);
				b.putString("webTitle", "充值游戏币");

				intent.putExtras(b);
				startActivity(intent);
			} else {
				APPayGameCftChannelActivity.this.dialog(message);
			}
		}
	};

	protected void dialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				APPayGameCftChannelActivity.this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
		builder.show();
	}

	/**
	 * 生成url
	 */
	private String packetUrl(String strUrl, String token_id,
			String login_params) {
		String myUrl = strUrl + "?" + "token_id=" + token_id + "&"
				+ "login_params=" + login_params;
		return myUrl;
	}

	// 用于加密
	public String encrypt(String src, String key) {
		DES3 des3 = new DES3();
		String miwen = des3.enc(src, key);
		return miwen;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; every call returns a new progress dialog with the same title and
		// message.
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在交易中");
		return dlg;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled: it dismisses the progress dialog, finishes the
		// screen and consumes the event. Key repeats and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dialog.dismiss();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
