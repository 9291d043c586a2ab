/*
 * Shows one trade record that the list screen passes as the string extras "pay", "info",
 * "tranday", "balance" and "accttype". Each value is put into its own TextView, looked up by name
 * through APTools.reflectResouce. The amount's label and colour depend on whether the pay text
 * contains a plus sign. The back button and the first back-key press close the screen.
 */
package com.vallaBex.ui.acctmanger;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;

public class APPayTradeInfoDetailActivity extends APActivity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className,
				"layout", "ap_acc_detail_cont"));

		Bundle b = getIntent().getExtras();
		// These defaults stay only when the intent carries no extras at all.
		String sPay = "0";
		String sInfo = "";
		String sData = "";
		String sBalance = "0";
		String sAcctType = "";
		if (null != b) {
			sPay = b.getString("pay");
			sInfo = b.getString("info");

			sData = b.getString("tranday");

			sBalance = b.getString("balance");
			
			sAcctType = b.getString("accttype");
		}
		TextView  apPayHintText= (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apPayHintText"));
		TextView apPayText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apPayText"));

		TextView apBalanceText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBalanceText"));
		TextView apInfoText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apInfoText"));

        TextView apAcctTypeText = (TextView) findViewById(APTools.reflectResouce(
                APGlobalInfo.game_R_className, "id", "apAcctTypeText"));
		TextView apDateText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apDateText"));
	
		Button apBackBtn = (Button) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBackBtn"));
		apBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Index 0 colours spending and index 1 colours deposits.
		int payColor[] ={0xffcd211e,0xff3e9e0f};
		// Any "+" in the amount marks a deposit: "+5.00" gets the label "存入:" and colour index 1;
		// anything else, e.g. "-5.00", gets "支出:" and index 0.
		if(sPay.contains("+")){
			apPayHintText.setText("存入:");
			apPayText.setTextColor(payColor[1]);
		}else{
			apPayHintText.setText("支出:");
			apPayText.setTextColor(payColor[0]);
		}
		apPayText.setText(sPay);
		apBalanceText.setText(sBalance);
		apInfoText.setText(sInfo);

		apAcctTypeText.setText(sAcctType);
		apDateText.setText(sData);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes the screen; repeated key events go to the superclass.
		boolean hasHandle = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			hasHandle = true;
		}else {
			hasHandle = super.onKeyDown(keyCode, event);
		}
		return hasHandle;
	}
}
