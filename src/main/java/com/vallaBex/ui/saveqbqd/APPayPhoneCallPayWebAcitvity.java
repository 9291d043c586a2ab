/*
 * Shows a fixed web page in an embedded WebView with JavaScript on, with a refresh button that
 * reloads it and a back button that closes the screen. A progress dialog opened at the start of
 * onCreate is dismissed by the WebViewClient when a page finishes loading.
 */
package com.vallaBex.ui.saveqbqd;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;

/**
 * 用于使用webview打开提交充值的页面
 *
 */
public class APPayPhoneCallPayWebAcitvity extends APActivity{

	private WebView webView ;
	private Button backBtn ,reFreshBtn;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	private String sUrl = "http://pay.qq.com/paycenter/index.shtml?cm=mobile";
	private ProgressDialog progressDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		progressDialog = ProgressDialog.show(this, null, "正在登录页面",true);
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_payqd_pay_center_web"));
		backBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBackToPhoneCallBtn"));
		reFreshBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPayCenterWebRefreshBtn"));

		webHtml(sUrl);

		reFreshBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				webHtml(sUrl);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * Each call looks the WebView up again, loads sUrl and installs a client that dismisses the
	 * progress dialog when loading finishes; after the first load the dialog is already gone, so a
	 * refresh shows no progress indicator.
	 */
	private void webHtml(String url){
		try{
		webView = (WebView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPayCenterWebView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(sUrl);	
		WebViewClient wvc = new WebViewClient(){
			public void onPageFinished(WebView view, String url) { 
				progressDialog.dismiss();
			    super.onPageFinished(view, url);
			}
		};
		webView.setWebViewClient(wvc);
		}catch(Exception e){
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back-key event finishes the screen; held-key repeats and other keys get
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			flag = true;
		} else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}	
}
