/*
 * Monthly-service purchase screen paid with a prepaid card. The user types a 9-digit card number
 * and a 12-digit password, or fills them from a barcode scan, and picks a month count from 1 to
 * 24. The buy button validates these and opens the verification-code screen. When that screen
 * returns vc and vs (request code 0), doPay packs the user, service, month and card data into
 * qkSaveParams and starts the network adapter, whose reply arrives on dealHandler. A success
 * result shows a summary dialog, a verification-code result reopens the code screen, and any other
 * result shows the returned message.
 */
package com.vallaBex.ui.openservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
 * 包月Q卡充值
 *
 */
public class APPayQkChannelActivity extends APActivity{

	private Button apBuyBtn;//购买按钮
	
	private TextView apQkUinText;//用户UIN文本框
	private EditText apQkNumEdit,apQkPwdEdit,amtEdit;//Q卡卡号、密码及月份输入控件
	private RadioButton amtRadioBtn;
	private RadioGroup apAmtRg;//充值月份
	private ImageButton apBarCodeBtn;//Q卡二维码
	
	private View viewGone;//某些情况下需要隐藏的控件
	
	/**
	 * Set only from the verification screen's result; checkInputAviable requires both to be
	 * non-empty before the card data and codes are packed.
	 */
	private String vc,vs;//验证码，验证串
	private ProgressDialog dialog;//dialog
	private APPayUserData userData;//数据
	private String apServiceCode;//服务号代码
	private String serviceName;
	private LinearLayout apBox;
	private String qrcodeRet;//二维码识别后的串
	private String qkNum=null,qkPwd=null;//Q卡卡号，密码
	
	/**
	 * Created once in onCreate and refilled by packetParam on each doPay call; keys are put but
	 * never removed.
	 */
	private HashMap<String,String> qkSaveParams = null;//Q卡充值参数集
	private String sAmt;//充值月份
	
	private boolean isPackParamSucc = false;//参数是否组装成功
	
	/**
	 * Month count. It starts at 3, which is what amtEdit shows first, and the preset radio buttons
	 * set it to 3, 6 or 9. checkInput parses it again from amtEdit before each payment.
	 */
	private int iAmt = 3;
	/**
	 * Inclusive bounds used by checkInput; the text watcher also replaces any typed value above
	 * MONTH_MAX with 24.
	 */
	private int MONTH_MAX = 24;
	private int MONTH_MIN = 1;
	
	public void onCreate(Bundle saveInstance)
	{
		super.onCreate(saveInstance);
		
		// Extras supply servicecode, upper-cased later into the sc parameter, and servicename,
		// used in the success message.
		Bundle b = this.getIntent().getExtras();
		userData = APPayUserData.getInstance();
		if (b != null) {
			apServiceCode = b.getString("servicecode");
			serviceName = b.getString("servicename");
			
		}
		//设置dailog样式
		dialog = (ProgressDialog)onCreateDialog(0);
		//加载界面
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_by_cont"));
		// InitView must follow setContentView because each findViewById lookup needs the inflated
		// layout.
		qkSaveParams = new HashMap<String,String>();
		InitView();
		
	}
	
	/**
	 * 初始化控件
	 */
	private void InitView()
	{
		apBuyBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBuyBtn"));
		apQkNumEdit = (EditText)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQkNum"));
		apQkPwdEdit = (EditText)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQkPwd"));
		apQkUinText = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apUinText"));
		//限制卡号，密码输入
		apQkNumEdit.setFilters(new InputFilter[] { new LengthFilter(9)});
		// These length filters match the exact checks in the buy handler: 9 digits for the number
		// and 12 for the password.
		apQkNumEdit.setKeyListener(new DigitsKeyListener());
		apQkPwdEdit.setFilters(new InputFilter[] { new LengthFilter(12)});
		apQkPwdEdit.setKeyListener(new DigitsKeyListener());
		//隐藏掉这些视图
		viewGone = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAutoPayLy"));
		viewGone.setVisibility(View.GONE);
		viewGone = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCftLy"));
		viewGone.setVisibility(View.GONE);
		viewGone = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apMoneyLy"));
		viewGone.setVisibility(View.GONE);
		viewGone = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQbTipsLy"));
		viewGone.setVisibility(View.GONE);
		viewGone = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAmtRg"));
		
		//显示用户UIN号
		apQkUinText.setText(userData.getUserUin());
		
		apBarCodeBtn = (ImageButton)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "ap_barcode"));
		//二维码扫描
		apBarCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayQkChannelActivity.this, APStatisticsInfo.PayClick, "qrcode");

				// Closes the keyboard before the scanner screen takes over.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            im.hideSoftInputFromWindow(apQkNumEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            
	            getRequestedOrientation();
	            APGlobalInfo.ToQrcodeScan = 0;

				Intent intent = new Intent(ApplePay.GetInstance().GetContext(),CaptureActivity.class);
				// Request code 1 routes the scanner's result to the barcode branch of
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		
		//购买按钮
		apBuyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayQkChannelActivity.this, APStatisticsInfo.OpenServicePayBtnClick, "qcard");
				
				//月份判断
				if(!checkInput()){
					return;
				}
				//获取输入的卡号和密码
				qkNum = apQkNumEdit.getText().toString().trim();
				qkPwd = apQkPwdEdit.getText().toString().trim();
				
				// Trimmed lengths must be exact. For example, an 8-digit number shows the error
				// and the handler stops.
				if(9 != qkNum.length()){
					APTools.makeText(APPayQkChannelActivity.this, "输入的卡号位数不正确", Toast.LENGTH_LONG)
					 .show();
					return ;
				}
				if(12 != qkPwd.length()){
					APTools.makeText(APPayQkChannelActivity.this, "输入的密码位数不正确", Toast.LENGTH_LONG)
					 .show();
					return ;
				}
				
				if(!checkInput()){
					return;
				}
				// Payment does not start here; it starts in onActivityResult once the verification
				// screen hands back vc and vs.
				getVeriyCode();
			}
		});
		
		amtEdit=(EditText)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAmtEdit"));
		amtEdit.setFilters(new InputFilter[] { new LengthFilter(2)});
		amtEdit.setKeyListener(new DigitsKeyListener());
		// Touching the month field clears it and unchecks the selected preset, so that a typed
		// value replaces the preset. Returning false leaves the touch unconsumed, so the field
		// still gets focus and the cursor. apAmtRg is assigned below, before any touch can arrive.
		amtEdit.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				amtEdit.setText("");
				amtRadioBtn=(RadioButton)findViewById(apAmtRg.getCheckedRadioButtonId());
				if (amtRadioBtn != null) amtRadioBtn.setChecked(false);
				return false;
			}
		});
		
		apAmtRg = (RadioGroup)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAmtRg"));
		apAmtRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Presets map to 3, 6 or 9 months; any other id leaves iAmt unchanged.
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
				if(iAmt != 0){
					amtEdit.setText(String.valueOf(iAmt));
					amtEdit.setSelection(amtEdit.getText().toString().trim().length());
				}
				
			}
		});	
		
		// Shows the starting value of 3 months with the cursor at its end.
		amtEdit.setText(String.valueOf(iAmt));
		amtEdit.setSelection(amtEdit.getText().toString().trim().length());
		amtEdit.setFilters(new InputFilter[] { new LengthFilter(2)});
		amtEdit.setKeyListener(new DigitsKeyListener());
		// Tapping the field also drops any checked preset, like the touch listener above.
		amtEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			
				amtRadioBtn=(RadioButton)findViewById(apAmtRg.getCheckedRadioButtonId());
				if (amtRadioBtn != null) amtRadioBtn.setChecked(false);
			}
			
		});
		amtEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field counts as 0 here and is allowed while typing; only checkInput
				// enforces the lower bound. The 2-digit filter caps input at 99, so typing 30, for
				// example, is replaced by 24 with a toast. setText runs this watcher again, and 24
				// then passes.
				int j=0;
				String tmp = amtEdit.getText().toString().trim();
				if(tmp!=null&&!tmp.equals(""))
				j=Integer.parseInt(tmp);
				if(j>MONTH_MAX){
					amtEdit.setText("24");
					Toast.makeText(getApplicationContext(), "开通月份必须小于24个月", Toast.LENGTH_SHORT).show();
					amtEdit.setSelection(amtEdit.getText().toString().trim().length());
				}
				
			}
		});
		
		hideInputDialog();
		unShowAuthrized();
		
	}
	
	/** 点击除 输入框以外 的地方使软键盘消失 **/
	public void hideInputDialog() {
		// Tapping the background box hides the keyboard. Any view's token in this window serves,
		// and amtEdit's is used.
		apBox = (LinearLayout) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBox"));
		apBox.setOnClickListener(new OnClickListener() {
		
		
			@Override
			public void onClick(View v) {
			
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(amtEdit.getWindowToken(), 0);
			}
		});
	}
	
	/**
	 * 隐藏超轻度认证
	 */
	public void unShowAuthrized()
	{
		LinearLayout ap_authedhint = (LinearLayout)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "ap_authedhint"));
		ap_authedhint.setVisibility(View.GONE);
	}
	
	/**
	 * 检测当前输入的月份是否合法
	 * @return true为合法，反之则不合法
	 */
	private boolean checkInput()
	{
		// Writes sAmt and iAmt as side effects, so packetParam sends the month count from the last
		// check. For example, "" gives iAmt 0 and the minimum toast, while "12" passes.
		boolean ret = false;
		sAmt = amtEdit.getText().toString().trim();
		if(sAmt.length() > 0&&!sAmt.equals("")){
			 iAmt = Integer.parseInt(sAmt);
		} else {
			 iAmt = 0;
		}
		if (iAmt > MONTH_MAX){
			Toast.makeText(getApplicationContext(), R.string.ap_openservice_max, Toast.LENGTH_SHORT).show();
		}else if(iAmt < MONTH_MIN){
			Toast.makeText(getApplicationContext(), R.string.ap_openservice_min, Toast.LENGTH_SHORT).show();
		}else{
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The begin event here pairs with the end event in onPause to measure time spent on the
		// page.
		StatService.trackCustomEvent(this, APStatisticsInfo.OpenServiceTabChange, "qcard");
		StatService.trackCustomBeginEvent(this, APStatisticsInfo.ServicePageStay, "qcard");
		
		APLog.d(APStatisticsInfo.OpenServiceTabChange, "qcard");
		APLog.d(APStatisticsInfo.ServicePageStay, "qcard");
	}
	
	
	public void onResume()
	{
		super.onResume();
		
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		StatService.trackCustomEndEvent(this, APStatisticsInfo.ServicePageStay, "qcard");
		APLog.d(APStatisticsInfo.ServicePageStay, "qcard");
	}
	
	/**
	 * 拉取支付码
	 */
	private void doPay()
	{
		// Called only from onActivityResult after the verification screen returns. If packetParam
		// fails because the uin is missing, nothing is sent and no dialog appears.
		StatService.trackCustomEvent(this, "by", "qk");
		
		isPackParamSucc = packetParam(qkSaveParams);
		// The adapter reports back through dealHandler, which dismisses the progress dialog shown
		// below.
		APPayQkSaveQbAdapter paygameAdapter = new APPayQkSaveQbAdapter(dealHandler,0);
		
		if(this.isPackParamSucc)
		{
			dialog.show();
			// Timing begins here and ends in dealHandler when the reply arrives.
			StatService.trackCustomBeginEvent(this, APStatisticsInfo.PayTime, "qcard");
			paygameAdapter.setReqParams(qkSaveParams);
			paygameAdapter.startService();
		}
	}
	
	/**
	 * 处理返回参数
	 */
	private Handler dealHandler = new Handler()
	{
		// The handler is created while the activity is constructed, so it runs on the main thread
		// and may touch dialogs. It reads message, resultcode and savenum from the message's
		// Bundle.
		public void handleMessage(Message msg){
			Bundle bd = msg.getData();
			String retMessage = bd.getString("message");
			int resultCode = bd.getInt("resultcode");
			
			String message = bd.getString("message");
			String buy = "开通";
			
			// The dialog is dismissed and the timer ended before branching, so every outcome
			// closes them.
			dialog.dismiss();
			
			StatService.trackCustomEndEvent(APPayQkChannelActivity.this, APStatisticsInfo.PayTime, "qcard");
			//开通xxx包月服务，付费x个月
			if(0 == resultCode){
				String amt = bd.getString("savenum");
				if(amt != null){
					message = buy+serviceName+"包月服务，付费"+amt+"个月";
				}else{
					message = buy+message;
				}
				showMessageAlertView("提示",message);
			}else if(APGlobalInfo.VERYCODE == resultCode){
				getVeriyCode();
			}else{
				showMessageAlertView("提示" ,retMessage);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data){
		// Results that carry no Intent are ignored.
		if(data != null){
			Bundle b = data.getExtras();
			if(requestCode == 0){
				//获取验证码页面回来这里
				vs = b.getString("vs");
				vc = b.getString("vc");
				doPay();
			}else if(requestCode == 1){
				//获取扫描数据
				qrcodeRet = b.getString("barcode");
				//前9位为卡号，其后12位为密码；长度不足时置空，由下面的长度检查处理
				qkNum = qrcodeRet.length() >= 9 ? qrcodeRet.substring(0, 9) : "";
				// A 21-character scan gives characters 0 to 8 as the number and 9 to 20 as the
				// password. A 15-character scan gives a valid number and an empty password.
				qkPwd = qrcodeRet.length() >= 21 ? qrcodeRet.substring(9, 21) : "";
				
				// Only values of the exact length are written into the fields; otherwise the field
				// and the stored value are cleared.
				if(qkNum.length() == 9){
					StatService.trackCustomEvent(APPayQkChannelActivity.this, APStatisticsInfo.PayClick, "qrcodesuccess");

					apQkNumEdit.setText(qkNum);	
					apQkNumEdit.setSelection(qkNum.length());
				}else{
					qkNum = "";
					apQkNumEdit.setText(qkNum);
				}
				if(qkPwd.length() == 12){
					apQkPwdEdit.setText(qkPwd);
					apQkPwdEdit.setSelection(qkPwd.length());
				}else{
					qkPwd = "";
					apQkPwdEdit.setText(qkPwd);
				}
			}
		}
	}
	
	/**
	 * 进入验证码页面 获取验证码
	 */
	private void getVeriyCode()
	{
		// Dismisses the progress dialog when this is the retry path from dealHandler; on the
		// buy-button path the dialog is not showing.
		this.dialog.dismiss();

		Bundle bd = new Bundle();
		Intent it = new Intent(APPayQkChannelActivity.this,APPayVerifyCodeActivity.class); 
		bd.putString("uin", userData.getUserUin());
		it.putExtras(bd);
		// Request code 0 returns vc and vs to onActivityResult, which then calls doPay.
		startActivityForResult(it,0);
	}
	
	/**
	 * 打包数据
	 * @param params 参数集
	 * @return 返回打包结果，正确则返回true,否则将会是false
	 */
	private boolean packetParam(HashMap<String,String> params)
	{
		// Fails only on a null or empty uin; the same uin is sent as both payer and recipient. The
		// card number, password and codes are added only when checkInputAviable passes, while pf
		// is added whenever the uin is present.
		boolean ret = true;

		if(null == userData.getUserUin() || 0 == userData.getUserUin().length())
		{
			ret = false;
		}else{
			//用户信息
			params.put("uin", userData.getUserUin());
			//被充值人id
			params.put("reuin", userData.getUserUin());
			//服务代码
			params.put("sc", apServiceCode.toUpperCase());
			//购买月份
			params.put("om", String.valueOf(iAmt));
			//验证码类
			if(checkInputAviable())
			{
				//卡号
				params.put("pn", qkNum);
				//密码
				params.put("qkpwd", qkPwd);
				//验证码
				params.put("vc", vc);
				//验证串

				params.put("vs", vs);
			}
			
			//来源
			params.put("pf",userData.getPf());
		}

		return ret;
	}
	
	/**
	 * 检测验证码和验证串是否有效
	 * @return 有效的话返回true，否则false
	 */
	private boolean checkInputAviable()
	{
		// Both the verification string and the code must be non-empty.
		boolean ok = true;
		if(vs.length()<=0 || vc.length() <= 0){
			ok = false;
		}

		return ok;
	}
	
	/**
	 * 弹出提示框
	 * @param title 提示标题 
	 * @param message 提示内容
	 */
	private void showMessageAlertView(String title,String message)
	{
		// Each call builds a new dialog and keeps the most recent one in payAlertDialog.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				dialog.cancel();
			}
		});
		ab.setTitle(title);
		ab.setMessage(message);
		payAlertDialog = ab.create();
		payAlertDialog.show();

	}
	
	/**
	 * 弹出框
	 */
	protected Dialog onCreateDialog(int d)
	{
		// Builds the progress dialog stored in dialog; onCreate calls this for id 0, and the id is
		// not read.
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在交易中");

		return dlg;
    }
	
	/**
	 * 弹出框
	 */
	private AlertDialog payAlertDialog;
	
	/**
	 * 按下返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event (repeat count 0) closes the screen, after dismissing the
		// progress dialog; key repeats go to the default handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			dialog.dismiss();
			this.finish();
			return true;
		}
		else
		{
		    return super.onKeyDown(keyCode, event);
		}
    }
}
