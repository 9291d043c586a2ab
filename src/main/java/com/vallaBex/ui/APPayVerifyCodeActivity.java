/*
 * Shows an image captcha for the uin passed in the launching Intent's extras, lets the user type
 * the code, and returns the session and the typed code to the caller. onCreate reads uin and packs
 * it into vcParams. onStart, only when both of those steps succeeded, shows the progress dialog
 * and requests an image through APPayVerifyImageAdapter, handing it mHandler. mHandler dismisses
 * the dialog, then either shows the decoded image and stores the "vs" session or toasts the
 * message. The confirm button can only return a result once that session is stored.
 */
package com.vallaBex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vallaBex.R;
import com.vallaBex.network.adapter.APPayVerifyImageAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;

import java.util.HashMap;

/*
 * 获取验证码界面
 */
public class APPayVerifyCodeActivity extends Activity {
	private HashMap<String, String> vcParams; // 获取验证码参数
	private boolean isGetParamSucc = false; // 是否获取参数成功
	private boolean isPackParamSucc = false; // 是否获取打包参数成功
	private String session, uin;

	private ImageView verifyImageView; // 验证码图片
	private Dialog dlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_verify_code"));
		
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Built directly rather than through showDialog, so onStart and mHandler show and dismiss
		// this same instance.
		dlg = onCreateDialog(0);
		verifyImageView = (ImageView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apVeryCodeImg"));
		vcParams = new HashMap<String, String>();
		// getParams must run first because packetParam reads the uin it sets; with no extras or an
		// empty uin both flags stay false and onStart never sends a request.
		isGetParamSucc = getParams(data);
		isPackParamSucc = packetParam(vcParams);
		
		// Tapping the image requests a fresh one without showing dlg; mHandler still dismisses it
		// harmlessly.
		verifyImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVeriyCode();
			}
		});
		
		// 返回
		Button backBtn = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apVeryCodeBackBtn"));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 验证码编辑框
		final EditText verifyCodeEdit = (EditText) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apVeryCodeEdit"));
		
		// 确定发送
		Button sendButton = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apVeryCodeSureBtn"));
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// session stays null until mHandler receives resultcode 0, so confirming before
				// any image arrived only shows a toast.
				if (session == null) {
					showToast("验证码获取失败");
				} else if (verifyCodeEdit.getText().toString().length() > 0) {
					String temp = verifyCodeEdit.getText().toString().trim();
					Intent intent = getIntent();
					Bundle b = new Bundle();// 创建Bundle对象
					b.putString("vs", session);// 装入数据
					b.putString("vc", temp);
					intent.putExtras(b);// 把Bundle塞入Intent里面
					// APPayBalanceQryActivity reads "vs" and "vc" from this intent in
					// onActivityResult and retries its query with them.
					setResult(0, intent);
					finish();
				}
			}

		});
		
		//点击空白处收起软键盘
		RelativeLayout apVerifyLayout = (RelativeLayout)findViewById(R.id.apVerifyLayout);
		apVerifyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				//隐藏软键盘
		        imm.hideSoftInputFromWindow(verifyCodeEdit.getWindowToken(), 0);
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs each time the activity comes back to the foreground, so a new image is
		// fetched each time.
		if (isGetParamSucc && isPackParamSucc) {
			dlg.show();
			getVeriyCode();	
		}
	}

	private boolean getVeriyCode() {
		APPayVerifyImageAdapter veriyCodeAdapter = new APPayVerifyImageAdapter(mHandler, 0);
		// uin is put again on every call so the map always carries it, even on image taps.
		vcParams.put("uin", uin);
		veriyCodeAdapter.setReqParams(vcParams);
		veriyCodeAdapter.startService();
		return true;
	}

	private boolean getParams(Bundle data) {
		boolean ret = false;
		if (data != null) {
			uin = data.getString("uin");
			if (uin != null && uin.length() > 0) {
				ret = true;
			}
		}
		return ret;
	}

	private boolean packetParam(HashMap<String, String> params) {
		boolean ret = false;
		if (uin == null || uin.length() == 0) {
			ret = false;
		} else {
			params.put("uin", uin);
			ret = true;
		}
		return ret;
	}

	/**
	 * Reads the bundle keys resultcode, message, image and vs; decodeByteArray returns null for
	 * bytes it cannot decode, which clears the image view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			dlg.dismiss();
			String message = b.getString("message");
			int resultCode = b.getInt("resultcode");
			if (resultCode == 0) {
				byte[] image = b.getByteArray("image");
				Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, null);
				verifyImageView.setImageBitmap(bitmap);
				session = b.getString("vs").toString();
			} else {
				showToast(message);
			}
		}
	};
	
	void showToast(String msg) {
		APTools.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	protected Dialog onCreateDialog(int d) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在加载中");
		return dlg;
	}
}
