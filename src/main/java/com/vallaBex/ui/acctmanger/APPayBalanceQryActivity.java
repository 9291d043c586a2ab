/*
 * Account-center screen that shows the nickname, uin and avatar held in the APPayUserData
 * singleton and queries the Q-coin and Q-point balances. onCreate packs uin into balanceParams
 * and, when a uin exists, starts the query through APPayQbQdBalanceAdapter with qbqdHandler while
 * a progress dialog is shown. qbqdHandler branches on resultcode: APGlobalInfo.VERYCODE opens
 * APPayVerifyCodeActivity for a result, 0 shows the balances, and any other value shows an alert.
 * The session and code returned by the verify screen arrive in onActivityResult. They are packed
 * into balanceParams as "vs" and "vc", and the query is repeated.
 */
package com.vallaBex.ui.acctmanger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayQbQdBalanceAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.APPayVerifyCodeActivity;
import com.vallaBex.ui.common.APActivity;
import com.tencent.stat.StatService;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/*
 * 账户中心界面
 */
public class APPayBalanceQryActivity extends APActivity {
	private APPayUserData userData;
	// 支付参数
	private HashMap<String, String> balanceParams;
	private boolean isPackParamSucc = false; // 是否获取打包参数成功
	// 查询结果
	private boolean bQbBalanceSucc = false;
	private boolean bGameCoinSucc = false;
	// 支付验证相关数据
	private String session = null;
	private String verifyCode = null;

	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userData = APPayUserData.getInstance();
		// Created before the layout and kept in a field so getQbQdBalance, qbqdHandler and
		// onKeyDown all use this one instance.
		dialog = (ProgressDialog) onCreateDialog(0);
		// A failure to inflate is only logged, and the findViewById calls that follow would then
		// return null.
		try {
			setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_acc_balance"));
		} catch (Exception e) {
			APLog.e("ERROR", ":" + e.toString());
			e.printStackTrace();
		}
		balanceParams = new HashMap<String, String>();
		isPackParamSucc = packetParam(balanceParams);
		setUsrInfo();

		// 查询Q币和Q点余额
		if (isPackParamSucc) {
			// getQbQdBalance returns true as soon as the request is sent, so this flag means
			// "sent", and showQbBalance draws only when it is set.
			bQbBalanceSucc = getQbQdBalance();
		}
		
		// 返回
		Button acctBalanceBackBtn = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "accBalanceBackBtn"));
		acctBalanceBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayBalanceQryActivity.this, APStatisticsInfo.PayBackBtnClick, "balance");
				finish();
			}
		});
		
		//交易明细
		Button apTradeInfoBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apTradeInfoBtn"));
		apTradeInfoBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(APPayBalanceQryActivity.this, APPayTradeInfoActivity.class);
				startActivity(intent);				
			}
		});

	}

	public void setUsrInfo() {
		// 昵称，qq号，图像
		TextView apNickText = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBalanceNickText"));
		TextView apUinText = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBalanceUinText"));
		ImageView userLogoImg = (ImageView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBalanceFaceImgView"));
		String nickName = userData.getUserNick();
		if (nickName != null) {
			apNickText.setText(nickName);
		}
		if (userData.getUserUin() != null) {
			apUinText.setText(userData.getUserUin());
		}
		// logo图标
		byte[] logo = userData.getUserLogo();
		if (logo != null) {
			// decodeByteArray returns null for bytes it cannot decode, and in that case the
			// default avatar stays.
			Bitmap bitmap = BitmapFactory.decodeByteArray(userData.getUserLogo(), 0, userData.getUserLogo().length, null);
			if (bitmap != null) {
				userLogoImg.setImageBitmap(bitmap);
			}
		}
	}

	public void showQbBalance() {
		if (bQbBalanceSucc) {
			String data = userData.getUserAccountQb();
			if (data != null) {
				// The label is set only for numeric text; for example "12.5" passes through
				// isDouble, while "abc" leaves the label unchanged.
				if (isNumeric(data)) {
					TextView apQbBalanceText = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQbBalanceText"));
					apQbBalanceText.setText(data);
				}

				ImageView apQbBalanceImg = (ImageView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apGameBalanceImg"));
				showHttpBitmap(userData.getUserAccountQb(), apQbBalanceImg);
			}
			
			data = userData.getUserAccountQd();
			if (data != null) {
				if (isNumeric(data)) {
					TextView apQdBalanceText = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQdBalanceText"));
					apQdBalanceText.setText(data);
				}

				ImageView apQdBalanceImg = (ImageView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apGameBalanceImg"));
				showHttpBitmap(data, apQdBalanceImg);
			}
		}
	}
	
	private boolean isInt(String str) {
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	private boolean isDouble(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Double.parseDouble also accepts forms such as "1e3", "NaN" or text with surrounding spaces,
	 * so those count as numeric. Callers check for null first, because parseDouble throws
	 * NullPointerException on null rather than NumberFormatException.
	 */
	private boolean isNumeric(String str) {
		if (!isDouble(str) && !isInt(str)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Follows the same rules as showQbBalance, but is gated on bGameCoinSucc instead.
	 */
	public void showGameBalance() {
		if (bGameCoinSucc) {
			String data = userData.getGameCoin();
			if (data != null) {
				if (isNumeric(data)) {
					TextView apGameBalanceText = (TextView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apGameBalanceText"));
					apGameBalanceText.setText(data);
				}
				
				ImageView apGameBalanceImg = (ImageView) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apGameBalanceImg"));
				showHttpBitmap(data, apGameBalanceImg);
			}
		}
	}

	/**
	 * Loads the picture off the main thread and shows it in the view; without one the view keeps
	 * its image.
	 */
	private void showHttpBitmap(final String sUrl, final ImageView view) {
		// A new thread per call keeps the network read off the UI thread; view.post hands the
		// bitmap back to the UI thread, which is the only thread allowed to touch the view.
		new Thread() {
			public void run() {
				final Bitmap bm = getHttpBitmap(sUrl);
				if (bm != null) {
					view.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bm);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Uses a 3000 ms connect timeout; any failure, such as a malformed URL, an IO error or an
	 * undecodable stream, is printed and yields null.
	 */
	private Bitmap getHttpBitmap(String sUrl) {
		URL url;
		Bitmap bm = null;
		try {
			url = new URL(sUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			InputStream is = conn.getInputStream();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 获取Q币余额和Q点余额
	 */
	private boolean getQbQdBalance() {
		// Shown before the request starts; qbqdHandler dismisses it whatever resultcode arrives.
		dialog.show();
		// Overwrites the "uin" that packetParam already stored, so the latest value from userData
		// is sent.
		balanceParams.put("uin", userData.getUserUin());
		APPayQbQdBalanceAdapter acctBalanAdapter = new APPayQbQdBalanceAdapter(qbqdHandler, 0);
		acctBalanAdapter.setReqParams(balanceParams, userData.getSkey());
		acctBalanAdapter.startService();
		return true;
	}

	/**
	 * 打包查询所需要的参数
	 */
	private boolean packetParam(HashMap<String, String> params) {
		// "vs" and "vc" are added only when both are set, which happens after the verify screen
		// returns; they then stay in the map for later queries.
		boolean ret = true;
		if (userData.getUserUin() == null || userData.getUserUin().length() == 0) {
			ret = false;
		} else {
			if (session != null && verifyCode != null) {
				params.put("vs", session);
				params.put("vc", verifyCode);
			}
			params.put("uin", userData.getUserUin());
			ret = true;
		}
		return ret;
	}

	/**
	 * 请求查询Q币余额，返回验证码信息。
	 */
	private Handler qbqdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle b = msg.getData();
			final int code = b.getInt("resultcode");
			final String message = b.getString("message");

			// 更新ProgressDialog
			if (dialog != null) {
				dialog.dismiss();
			}

			// 需要验证码
			if (APGlobalInfo.VERYCODE == code) {
				// Request code 0 is the only case that onActivityResult retries.
				int QBQDREQ = 0;
				launchVerifyCodeActivity(QBQDREQ);
			} else if (0 == code) {
				showQbBalance();
			} else {
				// 提示错误
				showMessageAlertView("提示", message);
			}
		}
	};

	// 启动验证码页面
	private void launchVerifyCodeActivity(int reqCode) {
		Bundle b = new Bundle();// 创建Bundle对象

		Intent intent = new Intent(APPayBalanceQryActivity.this, APPayVerifyCodeActivity.class);
		b.putString("uin", userData.getUserUin());
		intent.putExtras(b);// 把Bundle塞入Intent里面
		startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// APPayVerifyCodeActivity's back button finishes without setting a result, so data is null
		// there and no retry happens.
		if (data != null) {
			Bundle b = data.getExtras();
			session = b.getString("vs");
			verifyCode = b.getString("vc");

			isPackParamSucc = packetParam(balanceParams);
			if (isPackParamSucc) {
				switch (requestCode) {
				case 0:
					bQbBalanceSucc = getQbQdBalance();
					break;
				default:
					break;
				}
			}
		}
	}

	/* 显示AlertVew */
	private void showMessageAlertView(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(APPayBalanceQryActivity.this);
		// The single button only closes the alert; no retry is offered.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setTitle(title);
		builder.setMessage(message);
		builder.create();
		builder.show();
	}

	@Override
	protected Dialog onCreateDialog(int d) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在加载中");
		return dlg;
	}
	
	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// A repeat count of 0 ignores auto-repeats from a held key. The dialog is dismissed before
		// finish so it does not outlive the window.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			StatService.trackCustomEvent(APPayBalanceQryActivity.this, APStatisticsInfo.PayBackBtnClick, "balance");
			dialog.dismiss();
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
