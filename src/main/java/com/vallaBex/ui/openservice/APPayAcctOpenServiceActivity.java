/*
 * Lets the user choose how many months of a paid account service to open, shows the live price,
 * and sends an open-service request over the network. The intent extras supply the service code,
 * name and monthly rate. The month count flows from the radio group or the edit box into iAmt, is
 * checked by checkInput, packed into params by packetParam, and sent by an
 * APPayAcctOpenServiceAdapter whose reply arrives on payResultHandler. At creation it also works
 * out authorization, either from static flags in APDataStorage or through an
 * APPayAuthSigQryAdapter query answered on authSigQryHandler. A security-check reply opens a web
 * screen, and when that screen returns, onActivityResult sends the request again.
 */
package com.vallaBex.ui.openservice;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.R;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayAcctOpenServiceAdapter;
import com.vallaBex.network.adapter.APPayAuthSigQryAdapter;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;
import com.vallaBex.ui.qdsafe.APPayAcctAuthorizeWebActivity;
import com.vallaBex.ui.qdsafe.APPayPasswordProtectionWebActivity;
import com.vallaBex.ui.saveqbqd.APPayBarSaveQbqdActivity;
import com.tencent.stat.StatService;

import java.util.HashMap;

public class APPayAcctOpenServiceActivity extends APActivity{
	

	/**
	 * 开通月数
	 */
	private int iAmt = 3;
	

	/**
	 * 返回码
	 */
	private int resultCode = 0;
	
	/**
	 * 是否自动连续包月
	 */
	private String autoPay = "1";
	
	/**
	 * 打包字符串数据结果
	 */
	private boolean isPackParamSucc = false;
	/**
	 * Set from packetParamForAuthSig, which returns true in every case, so the authorization query
	 * starts whenever isAuthrized takes the search branch.
	 */
	private boolean isPackParamForAuthSucc = false;
	/**
	 * 需要发送的数据包
	 */
	private HashMap<String, String> params = null;
	/**
	 * Request fields for the authorization query: devid and authsig, filled by
	 * packetParamForAuthSig.
	 */
	private HashMap<String, String> paramsForAuthsig = null;
	/**
	 * A new adapter is built for each doPay call, and its reply is posted to payResultHandler.
	 */
	private APPayAcctOpenServiceAdapter acctOpenServiceAdapter;
	private APPayAuthSigQryAdapter authsigQryAdapter;
	private EditText amtEdit;
	/**
	 * Last trimmed text of the month box, read by both afterTextChanged and checkInput.
	 */
	private String sAmt;
	
	//Bundle
	private Bundle bundle;
	private APPayUserData userData;
	
	/**
	 * Shown by doPay and dismissed by payResultHandler when the reply arrives, or by onKeyDown on
	 * back.
	 */
	private ProgressDialog dialog;	
	
	//开通账户服务
	private String serviceMoney;
	private String serviceCode;
	private String serviceName;
	private RadioButton amtRadioBtn;
	private LinearLayout apBox;
	private LinearLayout ap_authedhint;
	/**
	 * 最大开通月数
	 */
	private int MONTH_MAX = 24;
	/**
	 * 最小开通月数
	 */
	private int MONTH_MIN = 1;
	
	/**
	 * Monthly rate used in the price iAmt * 10 * iRate; the default 10 is replaced by the parsed
	 * servicemoney extra.
	 */
	private int iRate = 10;
	
	/**
	 * Month text last written by a radio button; afterTextChanged compares against it to tell a
	 * radio choice from typing.
	 */
	private String amtTmp = "0";
	
	private APDataStorage apAccountData = null;
	
	@Override
    public void onCreate(Bundle saveInstance){
        super.onCreate(saveInstance);
        
        setContentView(R.layout.ap_by_cont);
        
        bundle = getIntent().getExtras();
        userData = APPayUserData.getInstance();
        // onCreateDialog is called directly to build the progress dialog; the id argument is not
        // used.
        dialog = (ProgressDialog)onCreateDialog(0);
        apAccountData = APDataStorage.shareInstance(APPayAcctOpenServiceActivity.this);
        params = new HashMap<String, String>();
        paramsForAuthsig = new HashMap<String, String>();
        if(bundle != null){
        	serviceMoney = bundle.getString("servicemoney");
        	serviceCode = bundle.getString("servicecode");
        	serviceName = bundle.getString("servicename");
        	
        	// servicemoney must hold a whole number, because Integer.parseInt throws on any other
        	// text.
        	iRate = Integer.parseInt(serviceMoney);
        }
        // Runs after userData and apAccountData are assigned, since the authorization packing
        // reads both.
        isAuthrized();
        //屏蔽支付方式页面Q卡号和密码框
        findViewById(R.id.apCftLy).setVisibility(View.GONE);
        findViewById(R.id.apQkNumLy).setVisibility(View.GONE);
        findViewById(R.id.apQkPwdLy).setVisibility(View.GONE);
		//找到自动续费复选框
		final CheckBox autPayCheckBox = (CheckBox )findViewById(R.id.apAutoPayChk);
		// Keeps autoPay at "1" when checked and "0" when unchecked; packetParam sends it as "ap".
		autPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
				if(autPayCheckBox.isChecked()){
					autoPay = "1";
				}else{
					autoPay = "0";
				}
			}
		});
        hideInputDialog();
        TextView apUinText = (TextView)findViewById(R.id.apUinText);
        apUinText.setText(userData.getUserUin());
        //显示价格
        final TextView apMoneyText = (TextView)findViewById(R.id.apMoneyText);
        // Price for the default 3 months; with the default rate of 10 this shows 3 * 10 * 10 =
        // 300.
        apMoneyText.setText(String.valueOf(iAmt * 10 * iRate));
        
        amtEdit = (EditText)findViewById(R.id.apAmtEdit);
        //根据选择月数计算总价格
        final RadioGroup apAmtRg = (RadioGroup)findViewById(R.id.apAmtRg);
        apAmtRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only these three ids change iAmt; any other id leaves the previous month count.
				switch(checkedId){
					case R.id.apGameLev1:
						iAmt = 3;
						break;
					case R.id.apGameLev2:
						iAmt = 6;
						break;
					case R.id.apGameLev3:
						iAmt = 9;
						break;
				}
				
				if(iAmt != 0){
					// amtTmp is updated before setText so afterTextChanged sees matching text and
					// does not uncheck the button just chosen.
					amtTmp=String.valueOf(iAmt);
					amtEdit.setText(String.valueOf(iAmt));
					amtEdit.setSelection(amtEdit.getText().toString().trim().length());
				}
			}
		});
        // Set before the TextWatcher is attached, so this first value does not trigger
        // afterTextChanged.
        amtEdit.setText(String.valueOf(iAmt));
        amtEdit.setSelection(amtEdit.getText().toString().trim().length());

        // The length filter caps input at two characters and the digit key listener allows only
        // digits, so typed values range from 0 to 99.
        amtEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        amtEdit.setKeyListener(new DigitsKeyListener());
        
        amtEdit.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// A touch clears the box and unchecks the current radio button so typing starts
				// from empty; returning false lets the EditText still handle the touch.
				amtEdit.setText("");
				amtRadioBtn = (RadioButton)findViewById(apAmtRg.getCheckedRadioButtonId());
				amtRadioBtn.setChecked(false);
				return false;
			}
		});
        amtEdit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				sAmt = amtEdit.getText().toString().trim();
				// Text that differs from the last radio value means the user typed, so the radio
				// selection is cleared.
				if(!sAmt.equals(amtTmp)){
					amtRadioBtn = (RadioButton)findViewById(apAmtRg.getCheckedRadioButtonId());
					amtRadioBtn.setChecked(false);
				}
				if(sAmt.length() > 0 && !sAmt.equals("")){
				// An empty box skips this block, so iAmt and the shown price keep their previous
				// values until checkInput sets iAmt to 0.
				iAmt = Integer.parseInt(sAmt);
				int tmp = Integer.parseInt(sAmt) * 10 * iRate;
				apMoneyText.setText(String.valueOf(tmp));
				}
				String tmp = amtEdit.getText().toString().trim();
				
				int i = 0;
				if(tmp != null && !tmp.equals("")){
					 i = Integer.parseInt(tmp);
				}
				
				// For example, typing 30 resets the text to "24"; that setText re-enters
				// afterTextChanged, which prices 24 months before the toast shows, and the cursor
				// is moved to the end.
				if(i > MONTH_MAX){
					amtEdit.setText("24");
					Toast.makeText(getApplicationContext(), "开通月份必须小于24个月", Toast.LENGTH_SHORT).show();
					amtEdit.setSelection(amtEdit.getText().toString().trim().length());
				}
			}
		});
        Button buyBtn = (Button)findViewById(R.id.apBuyBtn);
        buyBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				StatService.trackCustomEvent(APPayAcctOpenServiceActivity.this, APStatisticsInfo.OpenServicePayBtnClick, "acct");
				if(checkInput()){
	        		// rq is "1" for a press of this button; after the security-check screen
	        		// returns with code 2, onActivityResult changes it to "7".
	        		params.put("rq", "1");
	        		doPay();
				}
			}
		});
    }
 
    /**
     * Tapping the outer container hides the soft keyboard tied to amtEdit's window.
     */
    public void hideInputDialog(){
    	apBox = (LinearLayout)findViewById(R.id.apBox);
    	apBox.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(amtEdit.getWindowToken(), 0);
			}
		});
    }
    
	@Override
    public void onStart(){
        super.onStart();    
        // Starts the ServicePageStay timer, which onPause ends.
        StatService.trackCustomEvent(this, APStatisticsInfo.OpenServiceTabChange, "acct");
        StatService.trackCustomBeginEvent(this, APStatisticsInfo.ServicePageStay, "acct");
        APLog.d(APStatisticsInfo.OpenServiceTabChange, "acct");
        APLog.d(APStatisticsInfo.ServicePageStay, "acct");
    }
    @Override
    public void onResume(){
        super.onResume();
    }
	@Override
    public void onPause(){
        super.onPause();
        StatService.trackCustomEndEvent(this, APStatisticsInfo.ServicePageStay, "acct"); 
        APLog.d(APStatisticsInfo.ServicePageStay, "acct");
    }
	
	/**
	 * Uses the static flags in APDataStorage, shared across screens: a pending search hides the
	 * hint and queries the server, otherwise the cached isAuthorized decides whether the hint
	 * shows.
	 */
	public void isAuthrized(){
		ap_authedhint = (LinearLayout)findViewById(R.id.ap_authedhint);
		if(APDataStorage.isNeedSearchAuthorize){
			ap_authedhint.setVisibility(View.GONE);
			isPackParamForAuthSucc = packetParamForAuthSig();
			if (isPackParamForAuthSucc){
				authsigQryAdapter = new APPayAuthSigQryAdapter(authSigQryHandler,0);
				authsigQryAdapter.setReqParams(paramsForAuthsig, userData.getSkey());
				authsigQryAdapter.startService();
			}
		}else{
			if(APDataStorage.isAuthorized){
				ap_authedhint.setVisibility(View.VISIBLE);
			}else{
				ap_authedhint.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * @return 检查输入的合法性
	 */
	private boolean checkInput() {
		// An empty field is no month. Accepted range is MONTH_MIN to MONTH_MAX (1 to 24).
		boolean result = false;
		
		// "25" fails the maximum check and "0" or an empty box fails the minimum check, each with
		// its own toast.
		sAmt = amtEdit.getText().toString().trim();
		if(sAmt.length() > 0 && !sAmt.equals("")){
		iAmt = Integer.parseInt(sAmt);
		} else {
		iAmt = 0;
		}
		if(iAmt > MONTH_MAX){
			Toast.makeText(getApplicationContext(), R.string.ap_openservice_max, Toast.LENGTH_SHORT).show();
		} else if(iAmt < MONTH_MIN){
			Toast.makeText(getApplicationContext(), R.string.ap_openservice_min, Toast.LENGTH_SHORT).show();
		} else{
			result = true;
		}
		return result;
	}
	
	private void doPay(){
		// Expects checkInput to have passed; if packetParam refuses, nothing is sent and no
		// progress dialog appears.
		isPackParamSucc = packetParam();
		if (isPackParamSucc){
			try{
				dialog.show();
				// The PayTime timer started here is ended in payResultHandler when the reply comes
				// back.
				StatService.trackCustomBeginEvent(this, APStatisticsInfo.PayTime, "serviceacct");
				acctOpenServiceAdapter = new APPayAcctOpenServiceAdapter(payResultHandler,0);
				acctOpenServiceAdapter.setReqParams(params, userData.getSkey()); 
				acctOpenServiceAdapter.startService();	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
  
  /**
   * 回调函数
   */
  private Handler authSigQryHandler = new Handler(){
	  public void handleMessage(Message msg) {
          Bundle b = msg.getData();
          	// Writes the shared resultCode field, which payResultHandler also uses.
          	resultCode = b.getInt("resultcode");
          	// Clearing the flag makes later isAuthrized calls use the cached isAuthorized instead
          	// of querying again.
          	APDataStorage.isNeedSearchAuthorize = false;
          	if(resultCode 	== 0){
          		APDataStorage.isAuthorized = true;
          		ap_authedhint.setVisibility(View.VISIBLE);
          	}else{
            	APDataStorage.isAuthorized = false;
            	ap_authedhint.setVisibility(View.GONE);
            }
      }
  };
  
  /**
   * 回调函数
   */
  private Handler payResultHandler = new Handler(){
      public void handleMessage(Message msg) {
          Bundle b = msg.getData();
          // The field must be set before showMessageAlertView runs, because that method reads it
          // to decide on the top-up button.
          resultCode = b.getInt("resultcode");
          String message = b.getString("message");
          dialog.dismiss();
          
          StatService.trackCustomEndEvent(APPayAcctOpenServiceActivity.this,APStatisticsInfo.PayTime,"serviceacct");
          if(resultCode == 0){
        	  // The month count shown comes from the reply's "optional" value, not from iAmt.
        	  String month = b.getString("optional");
        	  String succMsg = "您已经成功开通了" + month + "月" + serviceName;
        	  showSuccessAlertView("提示", succMsg);
          }else if(resultCode == 20059){
        	  //功能安检
        	  String url = b.getString("url");
        	  Intent intent = new Intent();
        	  intent.setClass(APPayAcctOpenServiceActivity.this, APPayPasswordProtectionWebActivity.class);
        	  // The reply bundle itself is reused as the extras, with uin added; request code 2 is
        	  // passed, but onActivityResult checks only the result code.
        	  b.putString("url", url);
        	  b.putString("uin", userData.getUserUin());
        	  intent.putExtras(b);
        	  startActivityForResult(intent, 2);
          }else{
        	  showMessageAlertView("提示", message);
          }
      }
  };
  
  /**
   * 打包参数，输入前请先检查输入
   */
  private boolean packetParam(){
      boolean result = true;
      // A missing uin or service code, or zero months, refuses packing so doPay sends nothing.
      if(userData.getUserUin() == null || userData.getUserUin().length() == 0 || serviceCode == null || serviceCode.length() == 0 ||iAmt == 0){
    	  result = false;
      }else{
          String mac = APTools.getLocalMacAddress();
          String imei = APTools.getLocalIMEI();
          String randid = apAccountData.getRandid(userData.getUserUin());
          // devid joins the three device values as "mac=...&imei=...&randid=...".
          String devid = String.format("mac=%s&imei=%s&randid=%s", mac, imei, randid);
          
          params.put("pn", userData.getUserUin());
          params.put("om", String.valueOf(iAmt));
          // The service code from the extras is sent upper-cased.
          params.put("sc", serviceCode.toUpperCase());
          params.put("uin", userData.getUserUin());
          params.put("ap", autoPay);
          params.put("sch", "4");
          params.put("secid", "115503");
          params.put("devid", devid);
          params.put("mabsig", apAccountData.getMbSig(userData.getUserUin()));
      	  params.put("authsig", apAccountData.getAuthSig(userData.getUserUin()));
          
      }
      return result;
  }

  /*
   * 打包授权签名查询参数
   */
  private boolean packetParamForAuthSig(){
      
      String mac = APTools.getLocalMacAddress();
      String imei = APTools.getLocalIMEI();
      String randid = apAccountData.getRandid(userData.getUserUin());
      String devid = String.format("mac=%s&imei=%s&randid=%s", mac, imei, randid);
      // Uses the same devid layout as packetParam, built from the same three device values.
      paramsForAuthsig.put("devid", devid);
      paramsForAuthsig.put("authsig", apAccountData.getAuthSig(userData.getUserUin()));
     return true; 
  } 
 
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // The resultCode parameter hides the field. Result 0 with data resends params unchanged;
	  // result 2 sets rq to "7" and resends.
	  if(resultCode == 0){
		  if(data != null){
			  doPay();
		  }
	  }else if(resultCode == 2){//功能安检返回
		  params.put("rq", "7");
		  doPay();
	  }
  }
  
  protected Dialog onCreateDialog(int id) {
      // Builds a fresh progress dialog with a title and a waiting message; onCreate keeps this
      // instance as the dialog field.
      ProgressDialog dlg = new ProgressDialog(this);
      dlg.setTitle("提示");
      dlg.setMessage("网络通讯中，请稍后");
      return dlg;
  }
  
  private void showMessageAlertView(String title, String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
          }
      });
      // For code 20020 a second button opens the Q-point and Q-coin top-up screen.
      if(resultCode == 20020){
      	builder.setNegativeButton("充值Q点Q币", new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int which) {
  				Intent intent = new Intent(APPayAcctOpenServiceActivity.this, APPayBarSaveQbqdActivity.class);
  				startActivity(intent);
  			}
  		});
      }
      builder.setTitle(title);
      builder.setMessage(message);
      AlertDialog payAlertDialog = builder.create();
      payAlertDialog.show();
  }
  
  private void showSuccessAlertView(String title, String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
          }
      });
      // When not authorized, an authorize button puts skey and source_id into this screen's extras
      // bundle and passes it to the authorization web screen.
      if(!APDataStorage.isAuthorized){
      	builder.setNegativeButton("授权", new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int which) {
  				Intent intent = new Intent(APPayAcctOpenServiceActivity.this, APPayAcctAuthorizeWebActivity.class);
  		        bundle.putString("skey", userData.getSkey());
  		        bundle.putString("source_id", "2454");
  		        intent.putExtras(bundle);
  				startActivity(intent);
  			}
  		});
      }
      builder.setTitle(title);
      builder.setMessage(message);
      AlertDialog payAlertDialog = builder.create();
      payAlertDialog.show();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event){
      boolean result = false;
      // The first back press dismisses the progress dialog, finishes the screen and consumes the
      // event; every other key goes to the superclass.
      if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
          dialog.dismiss();
          finish();
          
          result = true;
      }else{
    	  result = super.onKeyDown(keyCode, event);
      }
      return result;
  }
}
