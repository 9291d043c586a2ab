/*
 * Opens the url extra in a WebView with JavaScript enabled, after appending the uin extra as a
 * query parameter. Refresh reloads the page. The back-to-pay button finishes with result code 2
 * and the launching intent.
 */
package com.vallaBex.ui.qdsafe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;

/**
 * 功能安检页面: 在WebView中打开传入的url; "返回支付"以结果2结束, 调用方据此重新支付
 */
public class APPayPasswordProtectionWebActivity extends Activity {
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_payqd_safe_web"));
		Bundle bundle = getIntent().getExtras();
		// The separator depends on whether the url already has a query: "a?b=1" becomes
		// "a?b=1&uin=…", and "a" becomes "a?uin=…".
		url = bundle.getString("url") + (bundle.getString("url").contains("?") ? "&" : "?") + "uin=" + bundle.getString("uin");
		Button back = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBackToPayBtn"));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only this button sets a result; leaving with the system back key gives the
				// default canceled result.
				setResult(2, getIntent());
				finish();
			}
		});
		Button refresh = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPaySafeWebRefreshBtn"));
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
		load();
	}

	private void load() {
		WebView webView = (WebView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPaySafeCenterWebView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
