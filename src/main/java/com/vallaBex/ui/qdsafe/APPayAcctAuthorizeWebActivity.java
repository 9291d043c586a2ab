/*
 * Builds the authorization address once in onCreate. It joins the release or sandbox base with the
 * stored user uin and the skey and source_id extras. The address then loads in a WebView with
 * JavaScript enabled. Back finishes the activity without setting a result, and refresh loads the
 * same address again.
 */
package com.vallaBex.ui.qdsafe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.vallaBex.APUserConfig;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.APUrlConf;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;

/**
 * 授权管理页面: 在WebView中打开安全中心的授权地址(按configFile选正式或沙箱)
 */
public class APPayAcctAuthorizeWebActivity extends Activity {
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_payqd_authorize_web"));
		// The launching intent must carry extras holding skey and source_id, since they are read
		// without a null check.
		Bundle bundle = getIntent().getExtras();
		// The release base is chosen only when the configured file equals ReleaseEnv; any other
		// value selects the sandbox.
		String base = APGlobalInfo.ReleaseEnv.equals(APUserConfig.getInstance().getConfigFile())
				? APUrlConf.AP_RELEASE_SAFE_CENTER_SIGNED : APUrlConf.AP_SANDBOX_SAFE_CENTER_SIGNED;
		url = base + "?uin=" + APPayUserData.getInstance().getUserUin() + "&skey=" + bundle.getString("skey")
				+ "&source_id=" + bundle.getString("source_id");
		Button back = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBackToMain"));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button refresh = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPayAutorizeWebRefreshBtn"));
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
		load();
	}

	/**
	 * Settings and a fresh WebViewClient are applied on every load. Setting a WebViewClient keeps
	 * link navigation inside this WebView.
	 */
	private void load() {
		WebView webView = (WebView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPayAuthorizeWebView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
