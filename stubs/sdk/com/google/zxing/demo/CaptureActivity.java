// Stand-in for the barcode scanner's camera screen: a text field stands in for the camera frame.
// Its button returns what was typed as "barcode" (ToQrcodeScan == 0) or, when the user center
// opened it (ToQrcodeScan == 1), sets APGlobalInfo.isQrcode and opens the recharge tabs on the
// Qk-card tab.
package com.google.zxing.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.saveqbqd.APPayBarSaveQbqdActivity;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_qrcodescan"));
		findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apScanBtn"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String code = ((EditText) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,
								"id", "apScanText"))).getText().toString().trim();
						if (APGlobalInfo.ToQrcodeScan == 1) {
							APGlobalInfo.isQrcode = code;
							Intent intent = new Intent(CaptureActivity.this, APPayBarSaveQbqdActivity.class);
							intent.putExtra("defaultSubTab", "apTabBtn2");
							startActivity(intent);
						} else {
							setResult(RESULT_OK, new Intent().putExtra("barcode", code));
						}
						finish();
					}
				});
	}
}
