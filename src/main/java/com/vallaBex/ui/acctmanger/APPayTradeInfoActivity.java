/*
 * Shows the user's account trade records as a paged list, with the records and the next page
 * number cached in the APPayUserData singleton. onCreate reuses a cached list if there is one;
 * otherwise it shows the progress dialog and calls getAcctTradeInfo, which sends the request
 * through APPayAcctTradeInfoAdapter. The reply arrives in tradeHandler, which stores the list,
 * rebuilds the adapter and advances the page. A verify-code result opens APPayVerifyCodeActivity,
 * and the session and code it returns are added to gameParams before the request is retried.
 * Refresh clears the cache and scrolling to the end loads the next page.
 */
package com.vallaBex.ui.acctmanger;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.R;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayAcctTradeInfoAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.APPayVerifyCodeActivity;
import com.vallaBex.ui.common.APActivity;
import com.vallaBex.ui.common.APListView;
import com.vallaBex.ui.common.APSimpleAdapter;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;

public class APPayTradeInfoActivity extends APActivity implements APListView.IXListViewListener{
	private APPayUserData userData;
	private HashMap<String, String> gameParams;
	private String session = null;
	private String verifyCode = null;   //验证码
	/**
	 * Request code for the verify screen; onActivityResult maps code 0 back to getAcctTradeInfo.
	 */
	private int verifyRequestCode = 0;
	private ProgressDialog dialog;
	/**
	 * Mirrors the page number kept in APPayUserData, but getAcctTradeInfo reads the singleton's
	 * value, not this field.
	 */
	private int currentPage = 1;      //当前页码从1开始 
	private boolean isPackParamSucc = false;
	private APListView accountListView ;
	private ArrayList<HashMap<String,String>> list = null;
	/**
	 * 第一次进入刷新界面
	 * */
	private boolean isFirstInFlag = true;
	/**
	 * 获取交易记录
	 * */
	private Handler tradeHandler = new Handler() {
		// Reads "message", "resultcode" and, on success, "list" from the message bundle.
		public void handleMessage(Message msg) {

			Bundle b = msg.getData();
			final String retMessage = b.getString("message");
			final int code = b.getInt("resultcode");
			
			// Dismissed on every reply, success or error, including load-more and refresh requests
			// that never showed the dialog.
			dialog.dismiss();
			if (0 == code) {
				list = (ArrayList<HashMap<String,String>>) b.get("list");
				APPayUserData.getInstance().setAccountTradeList(list);
				setAccountListAdapter();
				/**
				 * 每一页有10条记录
				 * */
				currentPage ++;
				// Advances the page after each successful page: starting from 1, the first reply
				// stores 2, so the next request sends pagenum=2.
				APPayUserData.getInstance().setAccountTradeInfoCurrentPage(currentPage);
			} else {
				// A verify-code result does not show the message; the request is repeated from
				// onActivityResult once a code is entered.
				if (APGlobalInfo.VERYCODE == code) {
					launchVerifyCodeActivity(verifyRequestCode);
				} else {
					APTools.makeText(APPayTradeInfoActivity.this, retMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className,
				"layout", "ap_acc_detail_qdqb"));
		userData = APPayUserData.getInstance();
		/**
		 * 加载对话框
		 * */
		dialog = (ProgressDialog)onCreateDialog(0);

		gameParams = new HashMap<String,String>();
		list = new ArrayList<HashMap<String,String>>();
		// packetParam always returns true, so the first request is never skipped here.
		isPackParamSucc = packetParam(gameParams);
		Button backBtn = (Button)findViewById(R.id.apAcctDetailBackGameBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayTradeInfoActivity.this, APStatisticsInfo.PayBackBtnClick, "tradeinfo");
				finish();
			}
		});
		Button refreshBtn = (Button)findViewById(R.id.apAccountTradeRefreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cache and the page counter are reset before fetching, so the list restarts
				// from the first page. The progress dialog is not shown here.
				APPayUserData.getInstance().clearAccountTradeInfoAndCurrentPage();
				currentPage = 1;
				getAcctTradeInfo();
			}
		});
		
		/**
		 * 已有缓存的记录时直接显示，否则请求交易记录
		 * */
		if(APPayUserData.getInstance().getAccountTradeList().size() > 0){
			// On re-entry the cached rows are shown without a network call, and the saved page is
			// resumed so load-more continues where it stopped.
			setAccountListAdapter();
			currentPage = APPayUserData.getInstance().getAccountTradeInfoCurrentPage();
		}else{
			if(isPackParamSucc){
				dialog.show();
				getAcctTradeInfo();
			}			
		}
	}
	
	private void setAccountListAdapter(){
		// The adapter is built from the singleton's list, not the list field, so it shows whatever
		// tradeHandler last stored there.
		ArrayList<HashMap<String,String>> listItem = (ArrayList<HashMap<String, String>>) APPayUserData.getInstance().getAccountTradeList();
		String[] from ={"tranday","pay","balance","accttype"}; 
		int[] to = {
				APTools.reflectResouce(APGlobalInfo.game_R_className,
						"id", "apDetailDateText"),
				APTools.reflectResouce(APGlobalInfo.game_R_className,
						"id", "apPayOrSaveText"),
				APTools.reflectResouce(APGlobalInfo.game_R_className,
						"id", "apDetailBalanceText"),
				APTools.reflectResouce(APGlobalInfo.game_R_className,
						"id", "apDetailTypeText")};
		accountListView = (APListView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,
				"id", "APListView"));
		APSimpleAdapter accountListAdapter = new APSimpleAdapter(this,listItem,
				R.layout.ap_acc_detail_qdqb_item,
				from,
				to);
		/**
		 * 加载APListView的滚动监听器
		 * */
		accountListView.setXListViewListener(this);
		// Enables the pull-to-load footer that triggers onLoadMore.
		accountListView.setPullLoadEnable(true);
		try {

			accountListView.setAdapter(accountListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			APLog.e("TradeInfoListView-adapter", e.toString());
		}
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(APPayTradeInfoActivity.this,
						APPayTradeInfoDetailActivity.class);
				Bundle b = new Bundle();

				HashMap<String, String> tmpMap = new HashMap<String, String>();
				// Clicks at or beyond the cached list size, and rows with empty maps, open
				// nothing.
				if (APPayUserData.getInstance().getAccountTradeList().size() > position){
					tmpMap = APPayUserData
							.getInstance().getAccountTradeList().get(position);

					if (!tmpMap.isEmpty()) {
						b.putString("tranday", tmpMap.get("tranday"));
						b.putString("balance", tmpMap.get("balance"));
						b.putString("info", tmpMap.get("info"));
						b.putString("pay", tmpMap.get("pay"));
						b.putString("accttype", tmpMap.get("accttype"));
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			}

		});
		/**
		 * 如果不是第一次进入，那么TradeActivity列表下载页码需要显示在当前页
		 * */
		if (!isFirstInFlag) {
			// Jumps to the first row of the stored page at ten rows per page, e.g. stored page 3
			// selects row (3-1)*10 = 20; this is skipped on the first build.
			accountListView.setSelection((APPayUserData
					.getInstance().getAccountTradeInfoCurrentPage() - 1) * 10);
		}
		isFirstInFlag = false;
	}
	
	/**
	 * 获取交易信息
	 * */
	private boolean getAcctTradeInfo(){
		// The request is sent only when a non-empty uin and an skey exist; the method returns true
		// either way.
		if (null != userData.getUserUin() && 0 < userData.getUserUin().length() && null != userData.getSkey()) {
			APLog.i("getAccountTradeInfoCurrentPage", String.valueOf(APPayUserData.getInstance().getAccountTradeInfoCurrentPage()));
			gameParams.put("pagenum", String.valueOf(APPayUserData
					.getInstance().getAccountTradeInfoCurrentPage()));
		// The response arrives in tradeHandler.
		APPayAcctTradeInfoAdapter acctTradeAdapter = new APPayAcctTradeInfoAdapter(tradeHandler, 0);
		acctTradeAdapter.setReqParams(gameParams, userData.getSkey());
		acctTradeAdapter.startService();
	}
		return true;

	}
	
	/**
	 * 包装参数填写
	 * */
	private boolean packetParam(HashMap<String, String> params) {
		// Both "vs" and "vc" are added only when the verify screen has returned both.
		if (null != session && null != verifyCode) {
			params.put("vs", session);
			params.put("vc", verifyCode);
		}
		return true;
	}
	
	/**
	 * 启动输入验证码界面
	 * */
	private void launchVerifyCodeActivity(int reqCode) {
		Bundle b = new Bundle();
		Intent intent = new Intent(this, APPayVerifyCodeActivity.class);
		b.putString("uin", userData.getUserUin());
		intent.putExtras(b);
		startActivityForResult(intent, reqCode);
	}
	
	/*
	 *重写onActivityResult方法对验证码进行处理 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result data, nothing is retried.
		if (null != data) {
			Bundle b = data.getExtras();
			session = b.getString("vs");
			verifyCode = b.getString("vc");

			isPackParamSucc = packetParam(gameParams);
			if (isPackParamSucc) {
				switch (requestCode) {
				case 0:
					getAcctTradeInfo();
					break;
				default:
					break;
				}
			}
		}
	}
	
	
    protected Dialog onCreateDialog(int d){
    	ProgressDialog dlg = new ProgressDialog(this);
    	dlg.setTitle("提示");
    	dlg.setMessage("正在加载中");
    	return dlg;
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	boolean hasHandle = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK
    			&& event.getRepeatCount() == 0) {
    		StatService.trackCustomEvent(this, APStatisticsInfo.PayBackBtnClick, "tradeinfo");
    		// The dialog is dismissed before finishing so no window is left attached to the closed
    		// activity.
    		dialog.dismiss();
    		finish();
    		hasHandle = true;
    	}else {
    		hasHandle = super.onKeyDown(keyCode, event);
    	}
    	return hasHandle;
    }

	/**
	 * The next methods is using to implement the XlistView on ScrollListener
	 * */

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the page number stored in APPayUserData, which tradeHandler advanced after the
		// last success.
		getAcctTradeInfo();
	}

}
