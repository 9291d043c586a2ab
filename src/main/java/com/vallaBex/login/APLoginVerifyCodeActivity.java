/*
 * Shows a verification-code image taken from the launching Intent and passes the typed code back
 * to the activity that started it. The layout and every view ID come from APTools.reflectResouce,
 * given the class name in APGlobalInfo.game_R_className, a resource type and a name. Tapping the
 * image or confirming returns an Intent whose "vc" extra holds the code, while the back button
 * finishes without setting a result.
 */
package com.vallaBex.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;

public class APLoginVerifyCodeActivity extends Activity {

	private ImageView verifyImageView;
	private EditText verifyCodeEdit ;
	private Button sendButton;
	private Button backBtn;
	@Override
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_verify_code"));
		
		this.verifyImageView = (ImageView) this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apVeryCodeImg"));
		this.verifyCodeEdit = (EditText) this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apVeryCodeEdit"));
		this.sendButton = (Button) this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apVeryCodeSureBtn"));
		this.backBtn = (Button) this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apVeryCodeBackBtn"));
		
		Intent intent = this.getIntent();
		// The Intent must carry an "image" byte array extra; a missing extras bundle or array
		// throws here and onCreate fails.
		byte[] imageBuf = intent.getExtras().getByteArray("image");
		// decodeByteArray returns null for bytes it cannot decode, which leaves the image view
		// blank rather than failing.
		Bitmap bm = BitmapFactory.decodeByteArray(imageBuf, 0, imageBuf.length);
		this.verifyImageView.setImageBitmap(bm);
		
		// Tapping the image returns an empty code so the caller fetches a new image
		this.verifyImageView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try{
					    Intent intent = new Intent(APLoginVerifyCodeActivity.this, APLoginActivity.class);
					    Bundle bd = new Bundle();
					    bd.putString("vc", "");
						intent.putExtras(bd);
						
						// Result code 0 is Activity.RESULT_CANCELED, so the caller has to read the
						// "vc" extra, not the code, to tell the outcomes apart.
						APLoginVerifyCodeActivity.this.setResult(0, intent);
						APLoginVerifyCodeActivity.this.finish();
					}catch(Exception e){ 
						Log.e("loginverycode", String.valueOf(e));
					}
			}
		});
		
		this.sendButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			    String tmp = APLoginVerifyCodeActivity.this.verifyCodeEdit.getText().toString();
			    // An empty field is ignored and the activity stays open, so an empty "vc" only
			    // comes from the image tap.
			    if( tmp.length() > 0 ){
			        Intent intent = new Intent(APLoginVerifyCodeActivity.this, APLoginActivity.class);
				    Bundle bd = new Bundle();
				    bd.putString("vc", tmp );
					intent.putExtras(bd);
					
					APLoginVerifyCodeActivity.this.setResult(0, intent);
					APLoginVerifyCodeActivity.this.finish();
			    }
			}
		});
		
		this.backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// No setResult here, so the caller receives RESULT_CANCELED with null data.
				APLoginVerifyCodeActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
}
