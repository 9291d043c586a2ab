/*
 * Collects an account number and an amount for a top-up, checks them and sends them to the server
 * through APPayCFTAdapter. A click on the buy button runs doPay, which has packetParam validate
 * the input and fill the shared cftSaveParams map, then shows the progress dialog, starts a timing
 * event and starts the adapter. The adapter's reply goes to dealHandler. It closes the dialog and
 * ends the timing, and on success opens APWebActivity at a gateway URL carrying the returned token
 * and encrypted login data. The spinner sets coinTypeFlag, which decides the amount limits and the
 * codes sent.
 */
package com.vallaBex.ui.saveqbqd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.APStatisticsInfo;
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

/**
 * @description: 财付通充值入口
 */
public class APPayCftChannelSaveQbqdActivity extends APActivity{
	/**
	 * Singleton supplying the signed-in user's uin, session key and pf for the request and the
	 * login data.
	 */
	private APPayUserData userData;

	private EditText apCftUinEdit;
	private EditText apCftBuyAmtEdit;
	private TextView apUinText;
	private Button   apBuyBtn;		
	private ProgressDialog dialog;	
	private LinearLayout apBox;

	private String cftNum = null;
	private HashMap<String, String> cftSaveParams = null;
	private String coinType = null;
	private String amt      = null;
	private String payType  = null;
	private ArrayAdapter<String> coinTypeAdapter;
	/**
	 * Position 0 of this list sets coinTypeFlag true, position 1 sets it false.
	 */
	private static final String[] QdQbSpin={"Q币","Q点"};
	
	/**
	 * Starts true, so a request made before any spinner selection follows the first entry's rules.
	 */
	private boolean coinTypeFlag = true;
	private boolean isPackParamSucc = false;
	
	private View lyView = null;

	
    public void onCreate(Bundle bundle)
    {
    	super.onCreate(bundle);
    	userData = APPayUserData.getInstance();
        // The dialog is built by calling onCreateDialog directly; this one instance is shown in
        // doPay and dismissed in dealHandler and onKeyDown.
        dialog = (ProgressDialog) onCreateDialog(0);
		setContentView (APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_by_qdqb")); 
    	cftSaveParams = new HashMap<String, String>();
		Init();
    }
    
    private void Init()
    {
		// The layout is shared with other channels; rows this channel does not use are hidden one
		// by one, with lyView reused for each lookup.
		lyView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQkNumLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQkPwdLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCoinTypeLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCardValueLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCardTypeLy"));
		lyView.setVisibility(View.GONE);
    	
		apBuyBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBuyBtn"));
		apCftUinEdit = (EditText)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCftUinEdit"));
		apUinText = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apUinText"));
		apCftBuyAmtEdit = (EditText)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCftAmtEdit"));
		// Digit-only key listeners keep the amount parseable by Integer.parseInt in packetParam.
		apCftBuyAmtEdit.setKeyListener(new DigitsKeyListener());
		apUinText.setText(userData.getUserUin());
		// The account field starts as the user's own uin, which makes checkInputAviable choose
		// payType 1 unless it is edited.
		apCftUinEdit.setText(userData.getUserUin());	
		apCftUinEdit.setKeyListener(new DigitsKeyListener());
		apCftUinEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		
		apBuyBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)	{
				 //埋点信息：财付通模块充值Click
				StatService.trackCustomEvent(APPayCftChannelSaveQbqdActivity.this, APStatisticsInfo.PayAcctBtnClick, "cft");
				APLog.d(APStatisticsInfo.PayAcctBtnClick, "cft");
				
				doPay();
			}
		});
		
		Spinner QbQdspinner = (Spinner)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCftCoinType"));
	    coinTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, QdQbSpin);
	    
		coinTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		QbQdspinner.setAdapter(coinTypeAdapter);
		QbQdspinner.setPrompt("充值类型");	
		QbQdspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// Length filters bound the amount: 4 digits allows at most 9999 for the first
				// entry and 5 digits at most 99999 for the second, and packetParam's 1000 and
				// 10000 limits narrow that further.
				if(position == 0)
				{
					 coinTypeFlag = true;
					 apCftBuyAmtEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
				}
				 else if(position == 1)
				{
					 coinTypeFlag = false;
					 apCftBuyAmtEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the first entry's rules but leaves the current length filter in
				// place.
				coinTypeFlag = true;
			}
			
		});
		hideInputDialog();
    }

	public void hideInputDialog()
	{
		// Tapping the container around the fields hides the soft keyboard via the amount field's
		// window token.
		apBox = (LinearLayout)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBox"));
		apBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(apCftBuyAmtEdit.getWindowToken(), 0);
			}
		});
	}
  
    private Handler dealHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // The adapter's reply arrives as a bundle carrying resultcode, message and token_id.
            Bundle data = msg.getData();
        	int resultCode    = data.getInt("resultcode");
        	String message    = data.getString("message") ;
        	String token_id    = data.getString("token_id") ;
    		String tmpuin   = "uin="+userData.getUserUin();
    		String tmp      = "session_id="+userData.getSkey();
    		// Login data has the form uin=U&session_id=S before encryption.
    		String cftparam = tmpuin+"&"+tmp;
         
            // Dismissed before the result check so the dialog closes on failure too.
            dialog.dismiss();
            
            // 统计代码(充值结果-财付通-耗时)
			StatService.trackCustomEndEvent(
					APPayCftChannelSaveQbqdActivity.this, APStatisticsInfo.PayTime,
					"acctcft");

            if(resultCode == 0)
            {   
                // The login string is triple-DES encrypted with the key from APGlobalInfo and sent
                // as login_params alongside token_id.
                String login_params = encrypt(cftparam,APGlobalInfo.TenPay_key);
                String url = packetUrl("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi",token_id,login_params);
        		Intent intent = new Intent();
        		intent.setClass(APPayCftChannelSaveQbqdActivity.this, APWebActivity.class);
        		// The reply bundle is reused as the extras, so APWebActivity receives resultcode,
        		// message and token_id besides url and webTitle.
        		data.putString("url", url);
        		data.putString("webTitle", "充值Q点Q币");
        		intent.putExtras(data);
        		startActivity(intent);                	
            }
            else {   
            	// A non-zero result shows the server's message as a toast and stays on this
            	// screen.
            	showToast(message) ;
            	
        	}
        }
    };
    
    /**
     * 提交充值
     */
    private void doPay(){
    	
		// On false nothing is sent; packetParam shows a toast for each input error except a
		// missing user uin, which returns false without one.
		isPackParamSucc = packetParam(cftSaveParams);
		if (isPackParamSucc) 
		{
			dialog.show();

			// 统计代码(充值事件-财付通-耗时)
			StatService.trackCustomBeginEvent(
					APPayCftChannelSaveQbqdActivity.this, APStatisticsInfo.PayTime,
					"acctcft");
			APLog.d(APStatisticsInfo.PayTime, "acctcft");
				
			// A new adapter is made per request and given dealHandler to deliver its reply.
			APPayCFTAdapter payCftAdapter = new APPayCFTAdapter(dealHandler, 0);
			payCftAdapter.setReqParams(cftSaveParams);
			payCftAdapter.startService();
		}
    }
    
    /**
     * Checks run in order and return false at the first failure: user uin present, amount
     * non-empty and non-zero, per-type limits, then a non-empty account. In second-entry mode 25
     * fails the multiple-of-10 rule, 10010 fails the 10000 limit and 30 passes; in first-entry
     * mode 1001 fails and 1000 passes.
     */
    private boolean packetParam(HashMap<String,String> params)
    {
        boolean result = false ;
        if (userData.getUserUin() == null || userData.getUserUin().length()==0 ) {
            return result ;
        }
        amt = apCftBuyAmtEdit.getText().toString() ;
        if (amt.length()==0 || amt == null) {
            APTools.makeText(APPayCftChannelSaveQbqdActivity.this, "请输入充值数额", Toast.LENGTH_SHORT).show() ;
            return result ;
        }
        int intamt = Integer.parseInt(amt);
        if (intamt == 0) {
            APTools.makeText(APPayCftChannelSaveQbqdActivity.this, "请输入充值数额", Toast.LENGTH_SHORT).show() ;
            return result ;
        }
        
        if(!coinTypeFlag)
        {
                if(intamt>10000){
                	APTools.makeText(APPayCftChannelSaveQbqdActivity.this, "单次充值数额不能大于10000Q点", Toast.LENGTH_SHORT).show() ;
                   return result ;
                }
            	else if(intamt%10 != 0)
            	{
            		APTools.makeText(APPayCftChannelSaveQbqdActivity.this, "Q点数额必须为10的整数倍", Toast.LENGTH_SHORT).show() ;
            		return result ;
            	}
        }
        else
        {
            if(intamt>1000){
            	APTools.makeText(APPayCftChannelSaveQbqdActivity.this, "单次充值数额不能大于1000Q币", Toast.LENGTH_SHORT).show() ;
               return result ;
            }
        }
        // The map is a field reused across clicks, so each call overwrites the same keys.
        params.put("uin", userData.getUserUin());
        params.put("reuin", userData.getUserUin());        
        params.put("login_uin", userData.getUserUin());
        params.put("pf", userData.getPf());
        // checkInputAviable sets cftNum and payType, which must be set before pn and omd are
        // written below.
        if(amt == null || (!checkInputAviable()) || amt.equals("0"))
        {        
            APTools.makeText(APPayCftChannelSaveQbqdActivity.this, "请输入财付通账号", Toast.LENGTH_SHORT).show() ;
            return result ;
        }
        
        params.put("pn", cftNum);
        params.put("omd", payType);
        params.put("om", amt);

        // Second spinner entry sends sc -QQPOINT with sch 2; the first sends QQACCT_SAVE with sch
        // 1.
        if(!coinTypeFlag)
        {
             params.put("sc", "-QQPOINT");
             coinType = "2";
        }
        else
        {
         	params.put("sc", "QQACCT_SAVE");
         	coinType = "1";
        }
        params.put("sch", coinType);
        
        result = true ;
        return result ;
    }
    
    private boolean checkInputAviable() {
        cftNum = apCftUinEdit.getText().toString().trim();                
        // payType is 1 when the entered account equals the user's uin, else 2; this runs before
        // the empty test, so an empty entry still sets 2.
        if (userData.getUserUin().equals(cftNum))
        	payType = "1";
        else
        	payType = "2";

        if(cftNum.length() > 0) {
            return true ;
        }else {
        	return false;
        }
    }
    
    private String packetUrl(String strUrl,String token_id,String login_params){

        // Gives strUrl?token_id=T&login_params=P, with both values appended as given.
        String myUrl = strUrl+"?"+"token_id="+token_id+"&"+"login_params="+login_params;

        return myUrl ;

    }
    
    public String encrypt(String src, String key)
    {        
        DES3 des3 = new DES3();
        String miwen = des3.enc(src, key);
        return miwen;
    }
    
    @Override
	public void onStart() {
    	// Each time the tab becomes visible a tab-change event is counted and page-stay timing
    	// begins; onPause ends it under the same key and label.
    	super.onStart();
    	//埋点信息：财付通模块TabChange
    	StatService.trackCustomEvent(this, APStatisticsInfo.PayTabChange, "cft");
    	//埋点信息：财付通模块页面PageStay
    	StatService.trackCustomBeginEvent(this, APStatisticsInfo.PayAcctPageStay, "cft");
    	APLog.d(APStatisticsInfo.PayTabChange, "cft");
    	APLog.d(APStatisticsInfo.PayAcctPageStay, "cft");
	}
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//埋点信息：财付通模块PageStay
		StatService.trackCustomEndEvent(this, APStatisticsInfo.PayAcctPageStay, "cft");
		APLog.d(APStatisticsInfo.PayAcctPageStay, "cft");
	}

	/**
	 * The id is not examined; each call builds a new dialog with a fixed title and message.
	 */
	protected Dialog onCreateDialog(int id) {
        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setTitle("提示");
        dlg.setMessage("正在交易中");
        return dlg;
    }
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
    	// The progress dialog is closed before finishing so it is not left showing over a
    	// finishing window; only the first back-key event is handled here.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
    		dialog.dismiss();
    		finish();
    		flag = true;
    	}else{
    		flag = super.onKeyDown(keyCode, event);
    	}
    	return flag;
    }	

}
