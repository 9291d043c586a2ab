/*
 * Demo screen that initializes ApplePay and opens three payment and account screens from three
 * buttons. onCreate first calls ApplePay.Initialized with the application context. It then
 * registers this activity as the delegate of APPayGameService, APUserCenterService and
 * APPayCenterService, which must happen before any button is pressed so that results have a
 * receiver. Each button builds the same parameter map and passes it to a different service's
 * LaunchSaveCurrencyView. All four callback methods have empty bodies, so every result that comes
 * back is discarded.
 */
package com.vallaBex.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vallaBex.ApplePay;
import com.vallaBex.R;
import com.vallaBex.api.APPayCenterService;
import com.vallaBex.api.APPayGameService;
import com.vallaBex.api.APUserCenterService;
import com.vallaBex.api.IAPPayCenterServiceCallBack;
import com.vallaBex.api.IAPPayGameServiceCallBack;
import com.vallaBex.api.IAPUserCenterServiceCallBack;

import java.util.HashMap;

public class TestActivity extends Activity implements IAPPayCenterServiceCallBack, IAPPayGameServiceCallBack, IAPUserCenterServiceCallBack
	{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);

		Button button = (Button)findViewById(R.id.paygameButton);
		Button saveQbBtn = (Button)findViewById(R.id.saveQbBtn);
		Button acctManageBtn = (Button)findViewById(R.id.acctManageBtn);

		// Initialization comes first because the delegate registrations and launches below use the
		// initialized library.
		ApplePay.Initialized(getApplicationContext());
		
		// One activity serves as the delegate for all three services, which is why it implements
		// all three callback interfaces.
		APPayGameService.SetDelegate(this);
		APUserCenterService.SetDelegate(this);
		APPayCenterService.SetDelegate(this);
		
		// 进入游戏币充值界面
		button.setOnClickListener(new Button.OnClickListener(){
			@Override  
			public void onClick(View view)  
			{
				// A new map is built on every click. It carries six keys: skey, offerid, uin
				// ("10000"), appunit, channelid ("2001") and appname.
				HashMap<String, String> transInfo = new HashMap<String, String>();
				transInfo.put("skey", "YOUR_SKEY");
				transInfo.put("offerid", "YOUR_OFFER_ID");
				transInfo.put("uin", "10000");
				transInfo.put("appunit", "魏传元宝");
				transInfo.put("channelid", "2001");
				transInfo.put("appname", "魏传");
				APPayGameService.LaunchSaveCurrencyView(transInfo);
			}  
		    });
		
		// 进入用户中心
		acctManageBtn.setOnClickListener(new Button.OnClickListener(){
			@Override  
			public void onClick(View view)  
			{
				// The same six keys and values as the game-currency button, here passed to the
				// user-center screen.
				HashMap<String, String> transInfo = new HashMap<String, String>();
				transInfo.put("skey", "YOUR_SKEY");
				transInfo.put("offerid", "YOUR_OFFER_ID");
				transInfo.put("uin", "10000");
				transInfo.put("appunit", "魏传元宝");
				transInfo.put("channelid", "2001");
				transInfo.put("appname", "魏传");
				APUserCenterService.LaunchSaveCurrencyView(transInfo);
			}  
		    });
		
		// 进入Q币充值中心
		saveQbBtn.setOnClickListener(new Button.OnClickListener(){
			@Override  
			public void onClick(View view)  
			{
				// The same six keys and values again, passed to the pay-center screen.
				HashMap<String, String> transInfo = new HashMap<String, String>();
				transInfo.put("skey", "YOUR_SKEY");
				transInfo.put("offerid", "YOUR_OFFER_ID");
				transInfo.put("uin", "10000");
				transInfo.put("appunit", "魏传元宝");
				transInfo.put("channelid", "2001");
				transInfo.put("appname", "魏传");
				APPayCenterService.LaunchSaveCurrencyView(transInfo);
			}  
		    });
    }
	
	/**
	 * Success and failure of the game-currency flow both arrive here and are ignored.
	 */
	@Override  
	 public void PaygameServiceSuccess(HashMap<String, String> successInfo)
	 {

	 }

	 @Override  
	 public void PaygameServiceFailure(HashMap<String, String> errorInfo)
	 {

	 }

	 /**
	  * The user-center and pay-center results are likewise ignored.
	  */
	 @Override  
	 public void UserCenterCallBack(HashMap<String, String> Info)
	 {

	 }

	 @Override  
	 public void PayCenterCallBack(HashMap<String, String> Info)
	 {

	 }
}
