/*
 * Shows an account and password login screen, checks the input, and starts an asynchronous login
 * through mLoginHelper, whose results arrive in the mListener callbacks. onCreate builds the views
 * and creates the helper in InitLogin. It then fills the fields from the last login and from
 * APDataStorage, and starts loginAction at once when the stored auto-login flag is set and no
 * cancel was requested. On success, the account is reported and a map is built holding the _sKey
 * text, its AES-encoded form, the account number and the nickname. Stored credentials are saved or
 * cleared according to the two check boxes, the map goes to APUserCenterService, and the activity
 * finishes. A callback result of 2 opens APLoginVerifyCodeActivity, whose reply is fed back to the
 * helper; other failures show a toast.
 */
package com.vallaBex.login;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.ApplePay;
import com.vallaBex.R;
import com.vallaBex.api.APUserCenterService;
import com.vallaBex.api.IAPUserCenterServiceCallBack;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APToolAES;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;
import com.tencent.stat.StatService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import oicq.wlogin_sdk.request.TransReqContext;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.util;

@SuppressLint({ "UseValueOf", "HandlerLeak" })
public class APLoginActivity extends APActivity implements IAPUserCenterServiceCallBack {
	private EditText apUinEdit;
	private EditText apPwdEdit;
	private LinearLayout apAutoLoginLy;
	private LinearLayout apSavePwdLy;
	private ImageView apAutoLoginImageView;
	private ImageView apRememberPwdImageView;
	private Button apLoginBtn;
	// True when APDataStorage holds either the auto-login flag or the save flag; only then may
	// InitLastData log in automatically.
	private boolean bHasDb = false;
	// Set from the intent extra, the broadcast receiver or the first back press; while true,
	// InitLastData skips the automatic login.
	private boolean bCancelAutoLogin = false;
	// True for the two seconds after a first back press; a second press in that window exits the
	// process.
	private boolean is_exit = false;
	private APDataStorage apAccountData = null;
	private RelativeLayout ap_Login_ly;
	public LoginHelper mLoginHelper = null;
	private String sUin;
	private String sPwd;
	private ProgressDialog mPDialog;
	// Application id passed as both source and target id to every helper call in loginAction.
	public long mAppid = 11000101;
	// Stays 0 while the fields hold stored or last-login data, and becomes 1 once either field's
	// text changes or onStart fills in mUin; 1 forces a login with the typed password.
	protected int mChg = 0;
	// When nonzero, onStart puts its decimal text in the account field and empties the password.
	protected long mUin = 0;
	public static final int LOGIN_TIMEOUT = 2400;
	// Static, so the account and password survive a recreated activity and can be reused by the
	// verification-code round trip.
	private static String s_lastInputUin = null;
	private static String s_lastInputPwd = null;
	public WloginLastLoginInfo info;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_login"));
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none. A missing "cancelAutoLogin" reads as false.
		bCancelAutoLogin = getIntent().getExtras().getBoolean("cancelAutoLogin");
		apUinEdit = (EditText) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id", "apLoginUserUin"));
		apPwdEdit = (EditText) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id", "apLoginUserPwd"));
		apLoginBtn = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id", "apLoginButton"));
		ap_Login_ly = (RelativeLayout) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id", "ap_Login_ly"));
		apAutoLoginImageView = (ImageView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id", "autoLoginImgView"));
		apRememberPwdImageView = (ImageView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id", "savePwdImgView"));
		apSavePwdLy = (LinearLayout) findViewById(R.id.apSavePwdLy);
		apAutoLoginLy = (LinearLayout) findViewById(R.id.apAutoLoginLy);
		setSavePassWord(true);
		setAutoLogin(false);
		ApplePay.Initialized(getApplicationContext());
		apAccountData = APDataStorage.shareInstance(APLoginActivity.this);
		setListener();
		if (null != mPDialog) {
			mPDialog.dismiss();
		}
		// onCreateDialog is called directly, not through showDialog, so this field owns the dialog
		// that loginAction shows and the callbacks dismiss.
		mPDialog = (ProgressDialog) onCreateDialog(0);
		InitLogin();
		// Local copy that shadows the field InitLogin filled; both come from the same helper call.
		WloginLastLoginInfo info = mLoginHelper.GetLastLoginInfo();
		if (info != null && mChg == 0) {
			apUinEdit.setText(info.mAccount);

			if (info.mAccount.length() > 0) {
				// These setText calls run before AddAccountEditEvent adds its watchers, so mChg
				// stays 0. The password field becomes non-empty only when the helper returns data
				// for this account.
				if (mLoginHelper.GetA1ByAccount(info.mAccount, 1) != null)
					apPwdEdit.setText("123456");
				else
					apPwdEdit.setText("");
			}
		}
		AddAccountEditEvent();
		StatService.trackCustomEvent(this, APStatisticsInfo.UserLogin, "before-login");
		// InitLastData runs after the watchers exist, so its setText calls set mChg to 1;
		// InitAccounts sets it back to 0 afterwards.
		InitLastData();
		//实现点击空白处收起掉键盘
		ap_Login_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(apUinEdit.getWindowToken(), 0);
			}
		});
	}

	public void InitLogin() {
		try {
			// Any exception is only logged, so the fields set here keep their earlier values.
			mLoginHelper = new LoginHelper(getApplicationContext());
			info = mLoginHelper.GetLastLoginInfo();
			oicq.wlogin_sdk.tools.util.D = false;
			mLoginHelper.SetAppClientVersion(APGlobalInfo.INT_VERSION);
			mLoginHelper.SetTkTimeOut(LOGIN_TIMEOUT);
		} catch (Exception e) {
			APLog.e("InitLogin", String.valueOf(e));
		}

	}

	// Paired with unregisterReceiver in onDestroy; a matching broadcast sets bCancelAutoLogin.
	private void BroadcastListener() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(APGlobalInfo.BROADCAST_ACTION_NAME);
			registerReceiver(broadcastReceiver, filter);
		} catch (Exception e) {
			APLog.e("BroadcastListener", String.valueOf(e));
		}

	}

	private void InitLastData() {
		BroadcastListener();

		bHasDb = InitAccounts();
		if (bHasDb) {
			if (bCancelAutoLogin) { // 隐式取消自动登陆

			} else {
				// The automatic login uses whatever text InitAccounts put into the two fields.
				if (isAutoLogin()) {
					ApplePay.GetInstance().m_account = apUinEdit.getText().toString();
					ApplePay.GetInstance().m_password = apPwdEdit.getText()
							.toString();
					if (ApplePay.GetInstance().m_account != null
							&& ApplePay.GetInstance().m_password != null) {
						s_lastInputUin = ApplePay.GetInstance().m_account;
						s_lastInputPwd = ApplePay.GetInstance().m_password;
						StatService.trackCustomEvent(this,
								APStatisticsInfo.UserLogin, "do-login");
						StatService.trackCustomEvent(this,
								APStatisticsInfo.UserLogin, "auto-login");
						loginAction(s_lastInputUin, s_lastInputPwd, true);
					}
				}
			}
		} else {
			// With no stored flags, the fields are refilled from the ApplePay singleton, which
			// loginWithInput sets on each manual attempt.
			if (ApplePay.GetInstance().m_account == null) {
				apUinEdit.setText("");
				apPwdEdit.setText("");
			} else {

				apUinEdit.setText(ApplePay.GetInstance().m_account);
				apPwdEdit.setText(ApplePay.GetInstance().m_password);
			}
			setAutoLogin(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		mLoginHelper.SetListener(mListener);
		// Runs after onCreate, so the listener is registered only after any automatic login has
		// already been started there.
		if (mUin != 0) {
			apUinEdit.setText(new Long(mUin).toString());
			apPwdEdit.setText("");
			mChg = 1;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	// The Integer tag 1 or 0 is the checked state that isAutoLogin reads back; the drawable is
	// looked up by name.
	private void setAutoLogin(boolean isAutoLogin) {
		if (isAutoLogin) {
			apAutoLoginImageView.setBackgroundResource(APTools
					.reflectResouce(APGlobalInfo.game_R_className, "drawable", "bg_check_true"));
			apAutoLoginImageView.setTag(1);
		} else {
			apAutoLoginImageView.setBackgroundResource(APTools
					.reflectResouce(APGlobalInfo.game_R_className, "drawable", "bg_check_false"));
			apAutoLoginImageView.setTag(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Copies both check boxes into the ApplePay singleton whenever the screen leaves the
		// foreground.
		ApplePay.GetInstance().m_autoAuth = isAutoLogin();
		ApplePay.GetInstance().m_savePassword = isRememberPassWord();
	}

	// Returns true when either stored flag is set. Auto-login forces both boxes on, and the save
	// flag alone leaves only remember-password on. With neither flag, remember-password keeps the
	// checked state onCreate gave it.
	private boolean InitAccounts() {
		boolean dbFlag = false;
		if (apAccountData != null) {
			String uin = apAccountData.getUin();
			String pwd = apAccountData.getPwd();
			apUinEdit.setText(uin);
			apPwdEdit.setText(pwd);
			// Cancels the mChg of 1 that the watchers set during the two setText calls above.
			mChg = 0;
		}

		if (apAccountData.getAutoLogin()) {
			setSavePassWord(true);
			setAutoLogin(true);
		} else {
			if (apAccountData.getSaveFlag()&& !apAccountData.getAutoLogin() ) {
				setSavePassWord(true);
				setAutoLogin(false);
			}
			else
				setAutoLogin(false);
		}

		if (apAccountData.getAutoLogin()||apAccountData.getSaveFlag())
			dbFlag = true;

		return dbFlag;
	}

	// Returns false when the view or its tag is missing, so no box reads as checked before
	// setAutoLogin has run.
	private boolean isAutoLogin() {
		if (null != apAutoLoginImageView&& null != apAutoLoginImageView.getTag()) {
			return 1 == ((Integer) apAutoLoginImageView.getTag()).intValue();
		}
		return false;
	}

	private boolean isRememberPassWord() {
		if (null != apRememberPwdImageView&& null != apRememberPwdImageView.getTag()) {
			return 1 == ((Integer) apRememberPwdImageView.getTag()).intValue();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the reply of ShowChkImgDlg. A non-empty "vc" is sent as the picture answer for
		// s_lastInputUin, and an empty one asks for a new picture, which OnRefreshPictureData
		// shows again.
		if (data != null) {
			String vc = data.getExtras().getString("vc");

			if (vc.length() > 0) {
				WUserSigInfo sigInfo = new WUserSigInfo();
				mLoginHelper.CheckPictureAndGetSt(s_lastInputUin,vc.getBytes(), sigInfo, 0);
			} else {
				mLoginHelper.RefreshPictureData(s_lastInputUin, 0);
			}
		}
	}

	// Same tag scheme as setAutoLogin, read by isRememberPassWord.
	private void setSavePassWord(boolean savePassWord) {
		if (savePassWord) {
			apRememberPwdImageView.setBackgroundResource(APTools.reflectResouce(APGlobalInfo.game_R_className,"drawable", "bg_check_true"));
			apRememberPwdImageView.setTag(1);
		} else {
			apRememberPwdImageView.setBackgroundResource(APTools.reflectResouce(APGlobalInfo.game_R_className,"drawable", "bg_check_false"));
			apRememberPwdImageView.setTag(0);
		}
	}

	private void setListener() {
		if (apUinEdit == null || apUinEdit == null || apAutoLoginImageView == null) {
			return;
		}
		// Both fields ignore long clicks, and a tap on either one clears the password through
		// clickListener.
		apUinEdit.setLongClickable(false);
		apPwdEdit.setLongClickable(false);
		apUinEdit.setOnClickListener(clickListener);
		apPwdEdit.setOnClickListener(clickListener);
		apUinEdit.addTextChangedListener(new TextWatcher() {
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

			}
		});
		apPwdEdit.addTextChangedListener(new TextWatcher() {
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
			}
		});

		apUinEdit
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {

					}
				});
		// Checking auto-login also checks remember-password, and unchecking remember-password also
		// unchecks auto-login, so auto-login never stays on alone. Returning false lets the touch
		// event continue to other handlers.
		apAutoLoginLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					if (!isAutoLogin()) {
						setAutoLogin(true);
						setSavePassWord(true);
					} else {// 设置
						if (isAutoLogin())
							setAutoLogin(false);
					}
				}
				return false;
			}
		});
		apSavePwdLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					if (!isRememberPassWord()) {
						setSavePassWord(true);
					} else {// 设置
						if (isRememberPassWord()) {
							setSavePassWord(false);
							setAutoLogin(false);
						}
					}
				}
				return false;
			}
		});

		apLoginBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithInput();
			}
		});

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			apPwdEdit.setText("");
		}
	};

	// Trims both fields and stores them in sUin and sPwd. For example, "1234" is rejected with the
	// account-error toast because its length 4 is below 5; "12345" with an empty password gets the
	// password prompt.
	private boolean checkInput() {
		boolean result = false;
		sUin = apUinEdit.getText().toString().trim();
		sPwd = apPwdEdit.getText().toString().trim();
		if (sUin.length() == 0) {
			APTools.makeText(this, "请输入QQ号码", Toast.LENGTH_SHORT).show();
		} else if (sUin.length() < 5) {
			APTools.makeText(this, "您的账号不正确，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else if (sPwd.length() == 0) {
			APTools.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	// Any text change in either field sets mChg to 1, which makes loginAction send the typed
	// password instead of stored sign-in data.
	private void AddAccountEditEvent() {
		apUinEdit
				.addTextChangedListener(new android.text.TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						mChg = 1;

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
		apPwdEdit
				.addTextChangedListener(new android.text.TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						mChg = 1;

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

	}

	// Takes the trimmed field text into the static fields and the ApplePay singleton before
	// loginAction; LoginSuccess later reads the singleton to decide what to store.
	private void loginWithInput() {
		if (checkInput()) {
			s_lastInputUin = apUinEdit.getText().toString().trim();
			s_lastInputPwd = apPwdEdit.getText().toString().trim();
			ApplePay.GetInstance().m_account = s_lastInputUin;
			ApplePay.GetInstance().m_password = s_lastInputPwd;
			loginAction(s_lastInputUin, s_lastInputPwd, false);
			StatService.trackCustomEvent(this, APStatisticsInfo.UserLogin,
					"do-login");
		}
	}

	// Sends the account, the last typed password and the helper's picture bytes to the
	// verification screen with request code 0.
	public void ShowChkImgDlg(String userAccount) {
		byte[] image_buf = mLoginHelper.GetPictureData(userAccount);
		Intent intent = new Intent(APLoginActivity.this,
				APLoginVerifyCodeActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("uin", userAccount);
		bundle.putString("pwd", s_lastInputPwd);
		bundle.putByteArray("image", image_buf);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	// Receives the asynchronous results of the helper calls made in loginAction and
	// onActivityResult, once onStart has registered it.
	public WtloginListener mListener = new WtloginListener() {
		public void OnException(Exception e) {
			util.LOGD(e.toString());

			// print the stack trace
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			e.printStackTrace(pw);
			pw.flush();
			sw.flush();

			String s = sw.toString();
			util.LOGW("exception", s);

		}

		public void OnInit(int ret) {

		}

		// ret 0: 成功; ret 2: 需要输入验证码; 其它: 失败
		public void OnGetStWithPasswd(String userAccount, long dwAppid,
				int dwMainSigMap, long dwSubDstAppid, String userPasswd,
				WUserSigInfo userSigInfo, int ret) {
			util.LOGD("OnGetStWithPasswd:" + ret);
			if (ret == 0) {
				LoginSuccess(userAccount, userSigInfo);
			} else if (ret == 2) {
				ShowChkImgDlg(userAccount);
			} else {
				LoginFail(userAccount, ret);
			}
		}

		// ret 0: 成功; ret 2: 需要重新输入验证码; 其它: 失败
		public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput,
				WUserSigInfo userSigInfo, int ret) {
			util.LOGD("OnCheckPictureAndGetSt:" + ret);
			if (ret == 0) {
				LoginSuccess(userAccount, userSigInfo);
			} else if (ret == 2) {
				ShowChkImgDlg(userAccount);
			} else {
				LoginFail(userAccount, ret);
			}
		}

		// Ignores ret and always reopens the verification screen with the freshly fetched picture.
		public void OnRefreshPictureData(String userAccount,
				byte[] pictureData, int ret) {
			util.LOGD("OnRefreshPictureData:" + ret);
			ShowChkImgDlg(userAccount);
		}

		// ret 0: 成功; 其它: 失败
		public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid,
				long dwDstAppid, int dwMainSigMap, long dwSubDstAppid,
				WUserSigInfo userSigInfo, int ret) {
			if (ret == 0) {
				LoginSuccess(userAccount, userSigInfo);
			} else {
				LoginFail(userAccount, ret);
			}
		}

		// Only logs the result code.
		public void OnRequestTransport(String userAccount, long appid, long role,
				TransReqContext req_context, int ret) {
			util.LOGD("OnRequestTransport:" + ret);
		}
	};

	// Chooses one of three requests. The no-password request is used when the helper reports that
	// no password is needed and mChg is not 1. Otherwise the stored data for the account is read
	// into sigInfo, and an empty password is sent only if last-login info exists, mChg is 0 and
	// that data is non-null. In every other case the typed password is sent.
	public void loginAction(String uin, String pwd, boolean isVeryfyCode) {
		WUserSigInfo sigInfo = new WUserSigInfo();
		WloginLastLoginInfo info = mLoginHelper.GetLastLoginInfo();
		mPDialog.show();

		if (!mLoginHelper.IsNeedLoginWithPasswd(uin, mAppid) && mChg != 1) {
			mLoginHelper.GetStWithoutPasswd(uin, mAppid, mAppid, sigInfo,
					0);
		} else {
			sigInfo._userPasswdSig = mLoginHelper.GetA1ByAccount(uin, mAppid);
			if (info != null && mChg == 0 && sigInfo._userPasswdSig != null) {
				mLoginHelper.GetStWithPasswd(uin, mAppid, "", sigInfo, 0);
			} else {
				mLoginHelper.GetStWithPasswd(uin, mAppid, pwd, sigInfo, 0);
			}
		}
	}

	/**
	 * 登录成功：保存或清除账号信息，并跳转到充值界面
	 */
	public void LoginSuccess(String userAccount, WUserSigInfo userSigInfo) {
		// Reads the account number and nickname from the helper; the account number is turned into
		// its decimal string.
		mPDialog.dismiss();
		WloginSimpleInfo info = new WloginSimpleInfo();
		mLoginHelper.GetBasicUserInfo(userAccount, info);
		String UIN = new Long(info._uin).toString();
		String NICK = new String(info._nick);
		// 上传qq号
		StatService.reportQQ(this, UIN);
		StatService.commitEvents(this, -1);
		APLog.d("上传qq号", UIN);
		byte[] byteskey = userSigInfo._sKey;
		String strskey = new String(byteskey);
		APLog.d("skey", "length=" + strskey.length());
		// Uses the last decimal digit of the account number as the key index. For example,
		// "123456789" gives index 9 into APGlobalInfo.sAppAesKeys, and digits 0 to 9 select
		// entries 0 to 9.
		int keyIndex = Integer.parseInt(UIN.substring(UIN.length() - 1));
		HashMap<String, String> transInfo = new HashMap<String, String>();
		transInfo.put("sec", String.valueOf(strskey.length()));
		transInfo.put("skey", strskey);
		transInfo.put("aeskey", APToolAES.doEncode(strskey,
				APGlobalInfo.sAppAesKeys[keyIndex]));
		transInfo.put("uin", UIN);
		transInfo.put("nickname", NICK);

		// If either box is checked, the flags are copied to ApplePay and stored with the account,
		// a fixed ten-character string and the length of the typed password.
		if (isAutoLogin() || isRememberPassWord()) {

			ApplePay.GetInstance().m_autoAuth = isAutoLogin();
			ApplePay.GetInstance().m_savePassword = isRememberPassWord();

			apAccountData.storeAccountInfo(ApplePay.GetInstance().m_account,
					"1111111111", ApplePay.GetInstance().m_autoAuth,
					ApplePay.GetInstance().m_savePassword,
					ApplePay.GetInstance().m_password.length());
		}else{
			if(isRememberPassWord())
			{
				apPwdEdit.setText("");
				setAutoLogin(false);
				ApplePay.GetInstance().m_password = null;
				apAccountData.clearAccountInfo();
			}
			else
			{
				apPwdEdit.setText("");
				setSavePassWord(false);
				setAutoLogin(false);
				ApplePay.GetInstance().m_password = null;
				apAccountData.clearAccountInfo();
			}
		}
		// Hands the collected map to the next screen and closes this one.
		APUserCenterService.LaunchSaveCurrencyView(transInfo);
		this.finish();
		mPDialog.dismiss();

	}

	// -1000 and 15 get their own messages; any other code shows the helper's last error text.
	public void LoginFail(String userAccount, int ret) {
		mPDialog.dismiss();
		if (ret == -1000) {
			Toast.makeText(APLoginActivity.this, "网络未连接", Toast.LENGTH_LONG)
					.show();
		} else {
			if (ret == 15) {
				Toast.makeText(APLoginActivity.this,"密码保存超过有效期，请重新输入密码", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(APLoginActivity.this,mLoginHelper.GetLastErrMsg(), Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void UserCenterCallBack(HashMap<String, String> successInfo) {

	}

	/**
	 * 按下返回键
	 * 提示再按一次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!is_exit) {
				is_exit = true;	
				bCancelAutoLogin = true;
				mPDialog.dismiss();
				
				APTools.makeText(APLoginActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitHandler.sendEmptyMessageDelayed(0, 2000);

			} else {
				try {
					ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);					
				    am.restartPackage(this.getPackageName());					
				    System.exit(0);					
				} catch (Exception e) {                                               			
					e.printStackTrace();
				}
				
			}
		}
		return false;
	}

	// Runs 2000 ms after the first back press and re-arms the two-press exit.
	Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			is_exit = false;
		}
	};

	// Sets bCancelAutoLogin for the action name InitLastData registers; any other action is
	// ignored.
	private  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
	         
	  @Override  
	  public void onReceive(Context context, Intent intent) {  
		  
		    String action = intent.getAction();  
		    if(action.equals(APGlobalInfo.BROADCAST_ACTION_NAME)) {  
					bCancelAutoLogin = true;
		    }
		  
	  } 
	};  
	
	// Builds a new dialog on each call and ignores id; onCreate calls it once and keeps the result
	// in mPDialog.
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在登录中请稍候...");
		return dlg;
	}
}
