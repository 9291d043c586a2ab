/*
 * Runs a game-coin purchase paid with a prepaid card, whose 9-digit number and 12-digit password
 * are typed in or read from a scanned barcode. The buy button checks the amount and card fields,
 * then opens a verification-code screen with request code 0. When that screen returns,
 * onActivityResult stores vs and vc and calls doPay, which packs qkSaveParams and hands them to
 * APPayQkSaveQbAdapter. The adapter's reply comes back through dealHandler, which shows the result
 * or asks for a new verification code. The amount, card fields, vs and vc live in fields shared by
 * these steps, so they must be set in that order.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayQkSaveQbAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.APPayVerifyCodeActivity;
import com.vallaBex.ui.common.APActivity;
import com.vallaBex.wheel.activity.APPayAreaServerActivity;
import com.google.zxing.demo.CaptureActivity;
import com.tencent.stat.StatService;

import java.util.HashMap;

public class APPayGameQkChannelActivity extends APActivity {
	
	private Button apBuyBtn;
	private String serviceCode;
	private String serviceName;
	
	/**
	 * Card number and password, filled from the edit texts when buying or from a barcode scan;
	 * packetParam sends them as "pn" and "qkpwd".
	 */
	private String qkNum=null; 
	private String qkPwd=null; 
	
	/**
	 * Verification values returned by APPayVerifyCodeActivity under the keys "vs" and "vc"; doPay
	 * runs only after both are set.
	 */
	private String vs;
	private String vc;

	
	private ImageButton apBarCodeBtn;

	private ProgressDialog dialog;
	
	private String qrcodeRet;
	/**
	 * One map is created in onCreate and reused for every payment, so keys put by an earlier
	 * attempt stay in it unless overwritten.
	 */
	private HashMap<String, String> qkSaveParams=null;
	private boolean isPackParamSucc=false;
	private AlertDialog payAlertDialog;
	private EditText amtEdit;
	private String sAmt;
	/**
	 * Chosen coin amount, written by the radio listener and by checkInput, then sent as "om".
	 */
	private int iAmt=0;
	private RadioButton amtRadioBtn;
	private LinearLayout apBox;
	private int GAME_COIN_MAX=1000000;
	
	private EditText  apQkNumEdit; 
	private EditText apQkPwdEdit;
	private APDataStorage dataStorage;
	
	private RadioGroup apAmtRg;
	private TextView apQkUinText;
	private APPayUserData userData;
	
	private String gamezone;
	private String zone;
	private String serviceMoney;
	/**
	 * Coins per unit of payment; stays 100 unless the intent's "servicemoney" extra replaces it,
	 * and it sets both the preset amounts and the allowed step of the amount.
	 */
	private int exchangeRate=100;
	private View apMoneyLy;
	private View apQbTipsLy;
	private View apCftLy;
	private RadioButton amtLev1Btn;
	private RadioButton amtLev2Btn;
	private RadioButton amtLev3Btn ;
	
	private Bundle bundle;
	private String area;
	private String server;
	private Button apAreaBtn;
	private View apAreaWheelLy;

	/**
	 * Receives the adapter's result on the main thread; the Bundle carries "resultcode", "message"
	 * and, on success, "savenum".
	 */
	private Handler dealHandler=new Handler(){
		
		public void handleMessage(Message msg){
			Bundle b= msg.getData();
    		String retMessage=b.getString("message");
    		int resultCode=b.getInt("resultcode"); 
    		String message=b.getString("message"); 
    		// The progress dialog shown in doPay is closed before any result dialog, whatever the
    		// outcome.
    		dialog.dismiss();
			StatService.trackCustomEndEvent(APPayGameQkChannelActivity.this, APStatisticsInfo.PayTime, "gameqcard");
    		if(resultCode==0){
    			String amt=b.getString("savenum");
				// With a savenum of 3000 the success text names 3000 followed by the service name;
				// an empty savenum keeps the server's message.
				if(amt!=null && amt.length()>0){ 
    				message="您已经成功购买"+amt+serviceName;    				
    			}
				showMessageAlertView("提示", message);
    		}else if(APGlobalInfo.VERYCODE==resultCode){
    			getVeriyCode();
    		}else{
    			showMessageAlertView("提示", retMessage);
    		}
		}
		
	};
    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
    	bundle=this.getIntent().getExtras();
        userData = APPayUserData.getInstance();	
        // The progress dialog is built by calling onCreateDialog directly and kept in a field, so
        // every show and dismiss in this class acts on that one object.
        dialog=(ProgressDialog)onCreateDialog(0);	
        setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className,"layout","ap_by_game"));
	     if (bundle != null) {
	    	 serviceMoney= bundle.getString("servicemoney");
	    	 serviceCode= bundle.getString("servicecode");
	    	 serviceName=bundle.getString("servicename");
	    	 zone=bundle.getString("zone");
	    	 // "servicemoney" must be a decimal integer string whenever extras are present,
	    	 // because Integer.parseInt throws otherwise and onCreate stops there.
	    	 exchangeRate=Integer.parseInt(serviceMoney);
		}
	    dataStorage=APDataStorage.shareInstance(this);
        qkSaveParams=new HashMap<String, String>();
        InitView();
    
    }
    @Override
    public void onStart(){
		super.onStart();
    	StatService.trackCustomEvent(this, APStatisticsInfo.GameTabChange, "qcard");
    	StatService.trackCustomBeginEvent(this, APStatisticsInfo.PayGamePageStay, "qcard");
 	    APLog.d(APStatisticsInfo.GameTabChange, "qcard");
		APLog.d(APStatisticsInfo.PayGamePageStay, "qcard");
    	
    }
	@Override
    public void onResume(){
    	super.onResume();
    	// The area button text depends on whether the stored area and server were chosen for this
    	// same service code; otherwise the user is asked to pick a server.
    	String tmp=dataStorage.getServiceCode();
    	area=dataStorage.getArea();
    	server=dataStorage.getServer();
    	apAreaBtn=(Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAreaBtn"));
    	if(!(tmp.equals(this.serviceCode))){
    		apAreaBtn.setText( " 请选择服务器");
    	}else{
    		apAreaBtn.setText(area+" "+server);
    	}
    	
    }
	@Override
	public void onPause(){ 
		super.onPause();
		StatService.trackCustomEndEvent(this, APStatisticsInfo.PayGamePageStay, "qcard");
		APLog.d(APStatisticsInfo.PayGamePageStay, "qcard");
	}
	private void InitView(){ 
		
    	apBuyBtn=(Button)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBuyBtn"));

    	apQkNumEdit=(EditText)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQkNum"));
    	apQkPwdEdit=(EditText)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQkPwd"));
       	apQkUinText=(TextView)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apUinText"));
 
       	// These lengths match the exact-length checks in the buy listener, so the user cannot type
       	// more than a full number or password.
       	apQkNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
       	apQkNumEdit.setKeyListener(new DigitsKeyListener());
       	apQkPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});//限制密码长度
       	apQkPwdEdit.setKeyListener(new DigitsKeyListener());
     
       	apCftLy=this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCftLy"));
       	apCftLy.setVisibility(View.GONE);
       	apMoneyLy=this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apMoneyLy"));
       	apMoneyLy.setVisibility(View.GONE);
    	apQbTipsLy=this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQbTipsLy"));
       	apQbTipsLy.setVisibility(View.GONE);
    	apAmtRg=(RadioGroup)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAmtRg"));
		apQbTipsLy=this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCoinTypeLy"));
    	apQbTipsLy.setVisibility(View.GONE);

 		 apAreaWheelLy=this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAreaWheelLy"));
  		 // Only zones "110" and "100" get the area/server picker, which is passed this activity's
  		 // extras; for other zones the wheel layout is hidden.
  		 if("110".equals(zone)||"100".equals(zone)){
  			 apAreaBtn=(Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAreaBtn"));
  			 apAreaBtn.setOnClickListener(new View.OnClickListener() {
 	         public void onClick(View view) {
        	 Intent intent = new Intent(ApplePay
        	         .GetInstance().GetContext(), APPayAreaServerActivity.class);
        	 intent.putExtras(bundle);
        	 startActivity(intent);
         }
  			 });
  		 }else{
         	apAreaWheelLy.setVisibility(View.GONE);
         }
       	apQkUinText.setText(userData.getUserUin());
    	apBarCodeBtn=(ImageButton)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "ap_barcode"));
    	apBarCodeBtn.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v){
				
				StatService.trackCustomEvent(APPayGameQkChannelActivity.this, APStatisticsInfo.PayClick, "qrcode");
		
				InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(apQkNumEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			    APPayGameQkChannelActivity.this.getRequestedOrientation();
		  		//调用二维码扫描
		    	APGlobalInfo.ToQrcodeScan=0;
		    	Intent intent = new Intent(ApplePay
                        .GetInstance().GetContext(), CaptureActivity.class);
       		    startActivityForResult (intent, 1); 	
				
			}			
		});  
    	 amtLev1Btn=(RadioButton) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apGameLev1")); 
    	// Preset amounts are 10, 30 and 50 times the rate, for example 1000, 3000 and 5000 at the
    	// default rate of 100.
    	amtLev1Btn.setText(String.valueOf(exchangeRate*10));
  		 amtLev2Btn=(RadioButton) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apGameLev2")); 
     	amtLev2Btn.setText(String.valueOf(exchangeRate*30));
    		 amtLev3Btn=(RadioButton) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apGameLev3")); 
      	amtLev3Btn.setText(String.valueOf(exchangeRate*50));
      	
		apAmtRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group,int checkId){
				switch(checkId){
				case R.id.apGameLev1:
					iAmt=Integer.parseInt(amtLev1Btn
					.getText().toString().trim());
					break;
				case R.id.apGameLev2:
					iAmt=Integer.parseInt(amtLev2Btn
							.getText().toString().trim());
					break;
				case R.id.apGameLev3:
					iAmt=Integer.parseInt(amtLev3Btn
							.getText().toString().trim());
					break;
				  default:
					  break;
				}
			 // When a preset is checked, its value is copied into the amount field with the cursor
			 // at the end; if none is checked iAmt keeps its previous value.
			 if(iAmt!=0){
				 amtEdit.setText(String.valueOf(iAmt));
				 amtEdit.setSelection(String.valueOf(
						 amtEdit.getText().toString().trim()).length());
			   }	
			}
		});
    	apBuyBtn.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v){
				// Amount rules come first, then the exact card lengths; only when both pass is the
				// click counted and verification started.
				if(checkInput()){
					
					   qkNum=apQkNumEdit.getText().toString().trim();
					   qkPwd=apQkPwdEdit.getText().toString().trim();
					   if(9!=qkNum.length()){
						   Toast.makeText(APPayGameQkChannelActivity.this,R.string.ap_qk_number, Toast.LENGTH_LONG).show();
						   return;
					    }else if(12!=qkPwd.length()){
						   Toast.makeText(APPayGameQkChannelActivity.this,R.string.ap_qk_pwd, Toast.LENGTH_LONG).show();
							return;
					    } 
					StatService.trackCustomEvent(APPayGameQkChannelActivity.this, APStatisticsInfo.GamePayBtnClick, "qcard");
					
					getVeriyCode();
			       
					}
				
			}		 			
		}); 
    	
		amtEdit=(EditText)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAmtEdit"));
		// The amount starts at the second preset, for example 3000 at rate 100.
		amtEdit.setText(String.valueOf(Integer.parseInt(
				  amtLev2Btn.getText().toString().trim())));
		// Seven digits allow values up to 9999999, so checkInput's upper bound of GAME_COIN_MAX
		// still applies.
		amtEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});//限制长度
		amtEdit.setKeyListener(new DigitsKeyListener());
		// Touching the amount field clears it and unchecks the current preset, so typed amounts
		// and presets do not both stay selected; returning false lets the touch reach the field
		// normally.
		amtEdit.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				amtEdit.setText("");
				amtRadioBtn=(RadioButton)findViewById(apAmtRg.getCheckedRadioButtonId());
				amtRadioBtn.setChecked(false);
				return false;
			}
		}); 
		amtEdit.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
    	hideInputDialog();
    	unShowAuthrized();
    }
	public void hideInputDialog(){
    	apBox=(LinearLayout)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBox"));
    	apBox.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v){				
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(amtEdit.getWindowToken(), 0);				
			}			
		});
    }
	public void unShowAuthrized(){
		
		LinearLayout gameAuthedhintLy=(LinearLayout)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "ap_gameauthedhint"));
		gameAuthedhintLy.setVisibility(View.GONE);
	}
	/**
	 * Parses the amount field into iAmt and shows a toast for the first rule it breaks; an empty
	 * field counts as 0 and fails the minimum check.
	 */
	private boolean checkInput(){
		boolean result=false;
		// An empty field is no amount.
		sAmt=amtEdit.getText().toString().trim();
		if(sAmt.length()>0&&!sAmt.equals("")){
		   iAmt=Integer.parseInt(sAmt);
		}else{
		   iAmt=0;
		}
		// At rate 100: 1000001 is over the maximum, 50 is below the minimum, 250 is not a
		// multiple, and 3000 passes.
		if(iAmt>GAME_COIN_MAX){
			Toast.makeText(this, R.string.ap_gamecoin_max, Toast.LENGTH_SHORT).show();
		}else if(iAmt<exchangeRate){
			Toast.makeText(APPayGameQkChannelActivity.this,"充值数额不能小于"+String.valueOf(exchangeRate) , Toast.LENGTH_SHORT).show();
		}else if(iAmt%exchangeRate!=0){
			Toast.makeText(APPayGameQkChannelActivity.this, "充值数额必须为"+String.valueOf(exchangeRate)+"的整数倍", Toast.LENGTH_SHORT).show();
		}else{
			result=true;
		}
		return result;
	}
	private void doPay(){
		try
		{
			// A failure while reading the zone code is only logged, and payment continues without
			// a "gamezone" entry.
			gamezone=dataStorage.getGameZoneCode();
		}
		catch (Exception e)
		{
			Log.e("gamcftgamezone",e.toString());
		}
		if(gamezone!=null && (!gamezone.equals(""))){
			qkSaveParams.put("gamezone", gamezone);
		}
		// The amount is checked again because it may have changed while the verification screen
		// was open.
		if(checkInput()){	
		
		isPackParamSucc=packetParam(qkSaveParams);
		// Request type 0 is passed together with dealHandler, which receives the result of
		// startService.
		APPayQkSaveQbAdapter paygameAdapter=new APPayQkSaveQbAdapter(dealHandler,0); 
		if(isPackParamSucc){
			// The progress dialog and the PayTime timing start only when packing succeeded;
			// dealHandler ends both.
			dialog.show();
			StatService.trackCustomBeginEvent(APPayGameQkChannelActivity.this, APStatisticsInfo.PayTime, "gameqcard");
 		   paygameAdapter.setReqParams(qkSaveParams); 		   
			paygameAdapter.startService();
		}
		}
	}
	/**
	 * Results come back with request code 0 from verification and 1 from the barcode scanner; a
	 * null Intent is ignored.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		if(data!=null){

			Bundle bundle = data.getExtras();
		
		if (requestCode == 0) {
			vs = bundle.getString("vs");	
			vc = bundle.getString("vc");		
			doPay();
		}				
		else if(requestCode == 1)
		{
			  qrcodeRet = bundle.getString("barcode");
			 
			  // first 9 characters are the card number, the next 12 the password
			  qkNum=qrcodeRet.length()>=9 ? qrcodeRet.substring(0, 9) : "";
			  qkPwd=qrcodeRet.length()>=21 ? qrcodeRet.substring(9, 21) : "";

			 // Each part is shown only if it has its full length; otherwise the field and the
			 // stored value are cleared.
			 if( qkNum.length()==9)
			 {
					StatService.trackCustomEvent(APPayGameQkChannelActivity.this, APStatisticsInfo.PayClick, "qrcodesuccess");
			
				 apQkNumEdit.setText(qkNum);
				 apQkNumEdit.setSelection(qkNum.length());
			 }
			 else{
				 qkNum="";
				 apQkNumEdit.setText(qkNum);
			 }
				if(qkPwd.length()==12)
				{
					 apQkPwdEdit.setText(qkPwd);
					 apQkPwdEdit.setSelection(qkPwd.length());				
				}
				else{
					 qkPwd="";
					 apQkPwdEdit.setText(qkPwd);
				}
				
			}
			
		}

	}	
	/**
	 * Closes any progress dialog and opens verification for the current user's uin, but only when
	 * the amount still passes checkInput.
	 */
	private void getVeriyCode(){
		dialog.dismiss();
		Bundle verifyBundle = new Bundle();
		Intent intent = new Intent(APPayGameQkChannelActivity.this,APPayVerifyCodeActivity.class);
		verifyBundle.putString("uin", userData.getUserUin());		
		intent.putExtras(verifyBundle);
		if(checkInput()){
	     startActivityForResult(intent, 0);
		}		

	}
	/**
	 * Returns false only when no service code is set. Otherwise it writes "sc" and "om", and it
	 * adds the card and verification entries only when both vs and vc are non-empty.
	 */
	private boolean packetParam(HashMap<String, String> params)
	{
		boolean result = true;
	
		if (serviceCode != null && serviceCode.length() > 0)
		{
			params.put("sc",serviceCode);
			params.put("om",String.valueOf(iAmt));
			
			if (checkInputAviable())
			{
				params.put("pn",this.qkNum);
                params.put("qkpwd", qkPwd);
				params.put("vc",this.vc);
				params.put("vs",this.vs);
			}
			
			
		}
		else
		{
			result = false;
		}

		return result;
	}	
	/**
	 * True only when both verification values are non-empty; they must already be set by the
	 * verification result.
	 */
	private boolean checkInputAviable()
	{
		if (vs.length() > 0 && vc.length() > 0 )
		{
			return true;
		}

		return false;
	}
	/**
	 * Builds a simple dialog whose single button just closes it; the last one shown is kept in
	 * payAlertDialog.
	 */
	private void showMessageAlertView(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		builder.setTitle(title);
		builder.setMessage(message);
		payAlertDialog = builder.create();

		payAlertDialog.show();
	}

   /**
    * The id is ignored; every call makes a new progress dialog with the same title and message.
    */
   @Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog progressDlg = new ProgressDialog(this);
		progressDlg.setTitle("提示");
		progressDlg.setMessage("正在交易中");
		return progressDlg;
	}
   /**
    * A first Back press closes the progress dialog and finishes the activity; repeated key events
    * go to the default handling.
    */
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			dialog.dismiss();
			APPayGameQkChannelActivity.this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	} 
}
