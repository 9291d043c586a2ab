/*
 * Opens the URL from the intent's "url" extra in an embedded WebView with JavaScript and DOM
 * storage turned on, under an optional title taken from "webTitle". A progress dialog shown in
 * onCreate stays up until the WebViewClient installed by webHtml reports onPageFinished, or until
 * the back key closes the screen. The refresh button calls webHtml again, which reapplies the
 * settings and reloads the same url.
 */
package com.vallaBex.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;

public class APWebActivity extends Activity {

	private ProgressDialog progressDialog = null;
	private String url;
	private String webTitle = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_pay_web"));
		
		progressDialog  = ProgressDialog.show(APWebActivity.this, null, "正在加载页面...", true);
		// 通过Intent传递，从而设置WebView加载指定的URL
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		webTitle = bundle.getString("webTitle");
		
		// An empty or missing title leaves the layout's own text in place.
		if(webTitle != null && webTitle.length() > 0) {
			TextView title = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "webTitle"));
			title.setText(webTitle);
		}

		// 回到消息页面
		Button backToMain = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBackToMsg"));
		backToMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webHtml(url);

		// 重新加载页面的按钮
		Button refresh = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCftWebRefreshBtn"));
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webHtml(url);
			}
		});
	}
	
	private void webHtml(String url) {
		try {
			WebView webView = (WebView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCftWebView"));
			
			// 支持javascript
			webView.getSettings().setJavaScriptEnabled(true);
			// 设置DOM存储与应用缓存
			webView.getSettings().setDomStorageEnabled(true);
			// Caps the application cache at 1024 * 1024 * 2 = 2,097,152 bytes. getDir creates the
			// private "cache" directory if it is absent, and its path becomes the cache location.
			webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 2);
			String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			webView.getSettings().setAppCachePath(appCachePath);
			
			// 载入页面
			webView.loadUrl(url);
			
			WebViewClient wvc = new WebViewClient(){  
		          public void onPageFinished(WebView view, String url) {  
		        	  progressDialog.dismiss();  
		              super.onPageFinished(view, url);  
		          }  
		      };  
		      
		      webView.setWebViewClient(wvc); // 页面加载完成后关闭进度框
		       
		} catch (Exception ex) {
			// A failure while finding or configuring the WebView is only printed. The page stays
			// blank, and this path does not dismiss the progress dialog.
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here, and repeated events from a held key fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			progressDialog.dismiss();
			finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
