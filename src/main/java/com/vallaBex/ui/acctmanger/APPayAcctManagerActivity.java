/*
 * Shows the signed-in user's account center and runs the app's update check and download. onCreate
 * fills the nickname, number and avatar from the shared APPayUserData, and wires each tile to log
 * an analytics event and open another screen. Unless the download service is already running, it
 * requests version info; versionHandler, isAlert, adviceUpdate and judgeAlertStrategy then choose
 * between no prompt, a direct install, a silent resumed download or an alert, using SQLite records
 * and the partly downloaded file. Download progress arrives through the APHttpResolveObserver
 * callbacks, and a one-second TimerUpdate copies the latest byte count into the progress dialog.
 * The steps share fields (localFile, downloadSize, totalSize, isupdate, alert texts) that
 * versionHandler sets before the judging methods read them.
 */
package com.vallaBex.ui.acctmanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.APConfig;
import com.vallaBex.APLoginBaseApplicationPaypl;
import com.vallaBex.APLoginSplashCreenActivity;
import com.vallaBex.APStatisticsInfo;
import com.vallaBex.ApplePay;
import com.vallaBex.R;
import com.vallaBex.buyGameCoin.APPayGameListActivity;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.dataManager.APSQLite;
import com.vallaBex.entity.AppUpdateInfo;
import com.vallaBex.entity.AppUpdateStaticInfo;
import com.vallaBex.login.APLoginActivity;
import com.vallaBex.network.APHttpClientHandle;
import com.vallaBex.network.APHttpResolveObserver;
import com.vallaBex.network.adapter.APPayUserInfoAdapter;
import com.vallaBex.network.adapter.APPayVersionAdapter;
import com.vallaBex.network.adapter.AppDownLoadAdapter;
import com.vallaBex.service.APDownloadService;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;
import com.vallaBex.ui.info.APSettingActivity;
import com.vallaBex.ui.openservice.APPayServiceListActivity;
import com.vallaBex.ui.qdsafe.APPayAcctAuthorizeWebActivity;
import com.vallaBex.ui.saveqbqd.APPayBarSaveQbqdActivity;
import com.google.zxing.demo.CaptureActivity;
import com.tencent.stat.StatService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class APPayAcctManagerActivity extends APActivity implements
		APHttpResolveObserver {

	/**
	 * Sends the stored skey in a profile request; the reply is not returned here but delivered to
	 * userInfoHandler.
	 */
	private void getUserSimpleInfo() {
		APPayUserData data = APPayUserData.getInstance();
		APPayUserInfoAdapter request = new APPayUserInfoAdapter(userInfoHandler, 0);
		request.setReqParams(data.getSkey());
		request.startService();
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so a reply without "resultcode" is treated like
	 * success and also refreshes the avatar.
	 */
	private Handler userInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int resultCode = msg.getData().getInt("resultcode");
			if (resultCode == 0) {
				setLastUserLogo();
			}
		}
	};

	/**
	 * A null byte array fails on .length and undecodable bytes give a null bitmap; either way the
	 * image view keeps what it showed.
	 */
	private void setLastUserLogo() {
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(userData.getUserLogo(),0, userData.getUserLogo().length, null);
			if (bitmap != null) {
				userLogoImg.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ImageView userLogoImg;
	private APDataStorage apAccountData = null;
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to this activity, so
	 * destroying an older instance does not wipe a newer one; the options menu finishes through
	 * it.
	 */
	public static Context instance = null;
	private APPayUserData userData;
	APSQLite sqlLite;
	/**
	 * Server flag copied in updateJudge: 1 means advised, 2 means forced; with 2 the alert has no
	 * cancel button and cancelling dialogs closes this screen.
	 */
	int isupdate;
	private ProgressBar progressBar;
	private TextView textView;
	TimerUpdate timerUpdate;// 进度条计时器
	Timer upTimer;
	/**
	 * Byte counts handed to the download service so it can resume; both are reset to 0 for each
	 * version reply and then filled from the local file length and the stored version size.
	 */
	private long downloadSize;
	private long totalSize;
	private String alertLeftMessage;
	private String alertRightMessage;
	/**
	 * Built as downloadFilePath/<versionCode>.apk before isAlert and adviceUpdate run, since both
	 * check this file.
	 */
	private String localFile;
	private String alertMessage;
	private String alertTitle;
	/**
	 * Ensures only one Timer per download; cancelTimer sets it back to false so the next download
	 * creates a new one.
	 */
	boolean istimerRun;
	AlertDialog dialog;
	/**
	 * Every observer callback compares this with resolve.getTag(), so events from downloads
	 * started elsewhere are ignored.
	 */
	final String tag = "APPayAcctManagerActivity";// 下载服务回调的标识

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className,
				"layout", "ap_acc"));
		sqlLite = APSQLite.shareInstance(this);
		// While a download service is already running no version request is sent, so a second
		// update prompt cannot appear over an active download.
		if (!APTools.isServiceRunning(this, APDownloadService.class.getName())) {
			APPayVersionAdapter request = new APPayVersionAdapter(versionHandler, 0);
			request.setReqParams(null);
			request.startService();
		}
		// Must stay paired with unregisterObserver in onDestroy; until then the download callbacks
		// below reach this activity.
		APHttpClientHandle.getInstanceHandle().registerObserver(this);

		// Layout and view ids are looked up by name through APTools.reflectResouce rather than R
		// constants.
		userLogoImg = (ImageView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apFaceImgView"));
		apAccountData = APDataStorage.shareInstance(this);
		instance = this;
		userData = APPayUserData.getInstance();
		
		Button userHelperBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apUserHelperBtn"));
		userHelperBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//统计设置按钮点击操作
				StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.UserCenterClick, "setting");
				APLog.d(APStatisticsInfo.UserCenterClick, "setting");
				
				// 设置页
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APSettingActivity.class);
				startActivity(intent);
			}
		});

		View apQdSafeView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQdSafeView"));
		apQdSafeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.UserCenterClick, "safe");
				APLog.d(APStatisticsInfo.UserCenterClick, "safe");
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayAcctAuthorizeWebActivity.class);
				Bundle bundle=new Bundle();
				// The authorize page receives the current skey and a fixed source_id.
				bundle.putString("skey",userData.getSkey());
				bundle.putString("source_id","2453");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		View balanceView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apBalanceView"));
		balanceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.UserCenterClick, "balance");
				APLog.d(APStatisticsInfo.UserCenterClick, "balance");
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayBalanceQryActivity.class);
				startActivity(intent);
			}
		});

		View openserviceView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPayServiceView"));
		openserviceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.UserCenterClick, "service");
				APLog.d(APStatisticsInfo.UserCenterClick, "service");
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayServiceListActivity.class); 
				startActivity(intent);
			}
		});

		// buyMoney
		View buyQbView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPayQbView"));
		buyQbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.UserCenterClick, "payacct");
				APLog.d(APStatisticsInfo.UserCenterClick, "payacct");
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayBarSaveQbqdActivity.class);
				startActivity(intent);
			}
		});

		// buyGameCoin
		View gameCoinView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPayGameView"));
		gameCoinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.UserCenterClick, "game");
				APLog.d(APStatisticsInfo.UserCenterClick, "game");
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayGameListActivity.class);
				startActivity(intent);
			}
		});

		// 扫码
		View barCodeView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPayBarCodeView"));
		barCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.UserCenterClick, "qrcode");
				APLog.d(APStatisticsInfo.UserCenterClick, "qrcode");
				
				// A scan click is counted twice, once as a user-center click and once as a pay
				// click.
				StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.PayClick, "qrcode");
				APLog.d(APStatisticsInfo.PayClick, "qrcode");
				APGlobalInfo.ToQrcodeScan = 1;
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), CaptureActivity.class);
				startActivity(intent);
			}
		});

		StatService.trackCustomEvent(this, APStatisticsInfo.UserLogin, "login");
		// The header is filled only when both uin and nickname are non-empty; otherwise an error
		// event is logged and the splash screen is started without finishing this one.
		if (userData.getUserUin() != null && userData.getUserUin().length() > 0 && userData.getUserNick() != null && userData.getUserNick().length() > 0) {
			TextView apNickText = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apNickName"));
			TextView apUinText = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apAccterUinNum"));
			apUinText.setText(userData.getUserUin());
			apNickText.setText(userData.getUserNick());
			// With no skey no avatar is shown; with one, getIsGetLogo() == 1 fetches a fresh
			// profile first, and any other value shows the cached bytes.
			if (userData.getSkey() != null && userData.getSkey().length() > 0) {
				if (userData.getIsGetLogo() == 1) {
					getUserSimpleInfo();
				} else {
					setLastUserLogo();
				}
			}
		} else {
			// 统计上报
			StatService.trackCustomEndEvent(this, APStatisticsInfo.AppleError, "usercenter-infonull");
			try {
				Intent intent = new Intent();
				intent.setClass(this, APLoginSplashCreenActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				APLog.e("acctManager", e.toString());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 统计个人中心页停留时间（开始）
		StatService.trackCustomBeginEvent(this, APStatisticsInfo.UserCenterPageStay, "");
		APLog.d("进入个人中心页时间", "trackCustomBeginEvent");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// 统计个人中心页停留时间（结束）
		StatService.trackCustomEndEvent(this, APStatisticsInfo.UserCenterPageStay, "");
		APLog.d("退出个人中心页时间", "trackCustomEndEvent");
	}

	@Override
	public void onDestroy() {
		// Stopping the timer first keeps progress ticks from touching this activity's views after
		// it is destroyed.
		cancelTimer();
		APHttpClientHandle.getInstanceHandle().unregisterObserver(this);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 0 is the one onOptionsItemSelected handles.
		menu.add(0, 0, 0, "更换账号");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Switching account clears both the cached user data and the stored account info before
		// opening login with cancelAutoLogin set, then finishes the static instance and this
		// activity.
		case 0:
			Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APLoginActivity.class);
			intent.putExtra("cancelAutoLogin", true);
			APPayUserData.clearLastUserData();
			apAccountData.clearAccountInfo();
			startActivity(intent);
			((Activity)instance).finish();
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// home键不会执行此方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) is handled; unlike the menu path it
		// clears cached user data but keeps stored account info, and returns true to consume the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(APGlobalInfo.BROADCAST_ACTION_NAME);
			intent.putExtra("cancelAutoLogin", true);
			sendBroadcast(intent);
			Intent intent1 = new Intent(this, APLoginActivity.class);
			intent1.putExtra("cancelAutoLogin", true);
			APPayUserData.clearLastUserData();
			startActivity(intent1);
			
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
    }

	/**
	 * 获取最新版本
	 * */
	private Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a reply with result code 0 and non-null update info goes further; the fields
			// set here must be filled before createMessageByUpdateInfo and updateJudge, which read
			// them. Example: version "2.1", size 5, unit "M" gives the title with "(2.1/5M)".
			if (msg != null && msg.obj != null) {
				APPayVersionAdapter resolver = (APPayVersionAdapter) msg.obj;
				int resultCode = resolver.getResultCode();
				if (resultCode == 0) {
					AppUpdateInfo info = resolver.getUpdateInfo();
					if (info != null) {
						alertLeftMessage = "立即更新";
						alertRightMessage = "下次再说";
						downloadSize = 0;
						totalSize = 0;
						localFile = APConfig.downloadFilePath + "/"
								+ info.getVersionCode() + ".apk";
						alertTitle = "发现新版本(" + info.getVersionCode() + "/"
								+ info.getVersionSize() + info.getVersionUnit()
								+ ")";
						createMessageByUpdateInfo(info);
						updateJudge(info);
					}
				}
			}
		}
	};

	/**
	 * 解析版本信息，构造提示框内容
	 * 
	 * @param info
	 */
	private void createMessageByUpdateInfo(AppUpdateInfo info) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("版本号：" + info.getVersionCode() + "\n")
				.append("文件大小：" + info.getVersionSize()
						+ info.getVersionUnit() + "\n").append("更新日志：" + "\n");
		// getVersionInfo must be non-null; each ";"-separated part becomes its own line of the
		// change log.
		String[] infos = info.getVersionInfo().split(";");
		for (int i = 0; i < infos.length; i++) {
			buffer.append(infos[i] + "\n");
		}
		alertMessage = buffer.toString();
	}

	/**
	 * 检查更新（1：建议更新，2：强制更新）
	 * 
	 * @param info
	 */
	private void updateJudge(AppUpdateInfo info) {
		isupdate = info.getIsUpdate();
		// For an advised update the alert shows only when isAlert says to prompt and adviceUpdate
		// did not start a silent download; adviceUpdate runs only when isAlert is true and may
		// replace alertMessage with a progress line. A forced update always alerts, and other
		// values do nothing.
		switch (isupdate) {
		case 1:
			if (isAlert(info) && !adviceUpdate(info)) {
				createAlert(info);
			}
			break;
		case 2:
			createAlert(info);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查是否需要提示：检测最近一次的记录类型，
	 * 如果是安装记录且下载文件完整，则直接安装，否则按提示策略判断
	 * 
	 * @param info
	 * @return
	 */
	private boolean isAlert(AppUpdateInfo info) {
		// No SQLite record for this version means prompt. A last operation of type 1 with a file
		// whose length equals the stored non-zero size installs directly and suppresses the
		// prompt; a type-1 file that is incomplete still prompts; a missing file or any other type
		// falls back to judgeAlertStrategy.
		boolean flag = true;// 默认提示
		AppUpdateStaticInfo staticinfo = sqlLite.getLastIOpration(info.getVersionCode());
		if (staticinfo != null) {
			int type = staticinfo.getOpration_type();
			if (type == 1) {
				File down = new File(localFile);
				if (down.exists()) {
					AppUpdateStaticInfo static2 = sqlLite.getUpdateStaticInfoByVersion(info.getVersionCode());
					long len = down.length();
					if (static2 != null) {
						long filelen = static2.getVersionSize();
						if (filelen != 0) {
							// totalSize is taken from the stored size here, so later download and
							// cancel records use it.
							totalSize = filelen;
							if (filelen == len) {// 下载完整
								APTools.installApp(APLoginBaseApplicationPaypl.getContext(), localFile);
								flag = false;
							}
						}
					}
				} else {// 安装包文件已不存在
					flag = judgeAlertStrategy(info);
				}

			} else {
				flag = judgeAlertStrategy(info);
			}
		}
		return flag;
	}

	/**
	 * 建议更新时，判断已下载文件是否完整，不完整的话：
	 * wifi网络直接继续下载，否则提示继续更新
	 * 
	 * @param info
	 */

	private boolean adviceUpdate(AppUpdateInfo info) {
		// Only a file shorter than its stored non-zero size counts as a partial download. Example:
		// stored 10,000,000 and file 4,000,000 set downloadSize to 4,000,000; on Wi-Fi the
		// download resumes without asking and true skips the alert, otherwise the alert text is
		// replaced by the downloaded percentage.
		File down = new File(localFile);
		if (down.exists()) {
			AppUpdateStaticInfo static2 = sqlLite.getUpdateStaticInfoByVersion(info.getVersionCode());
			long len = down.length();
			if (static2 != null) {
				long filelen = static2.getVersionSize();
				if (filelen != 0) {
					totalSize = filelen;
					if (filelen > len) {// 文件未下载完整
						downloadSize = len;
						if (APTools.isWifi(this)) {// 如果是wifi网络直接下载
							startDownloadApk(info);
							return true;
						} else {
							String percent = APTools.formatPercentage(filelen,
									len);
							alertMessage = "新版本已经下载" + percent + ",是否继续更新?";
						}
					}
				}
			} else {
				// A file with no stored size record cannot be checked, so it is deleted and the
				// update starts from zero.
				down.delete();
			}

		}
		return false;
	}

	/**
	 * 判断提示的策略
	 * 
	 * @param info
	 * @return
	 */
	private boolean judgeAlertStrategy(AppUpdateInfo info) {
		// Missing values default to a 7-day period and a frequency of 1; non-numeric strings throw
		// NumberFormatException. Example: "3" gives 3 × 24 × 3600 × 1000 = 259,200,000 ms,
		// computed in long arithmetic because Long.valueOf comes first. A true result from
		// checkCanelInPeriod suppresses the prompt.
		boolean flag = true;
		String per = info.getNotiPer();
		String freq = info.getNotiFreq();
		if (TextUtils.isEmpty(per)) {
			per = "7";
		}
		if (TextUtils.isEmpty(freq)) {
			freq = "1";
		}
		long period = Long.valueOf(per) * 24 * 3600 * 1000;// 转换成毫秒
		flag = !sqlLite.checkCanelInPeriod(period, Integer.valueOf(freq));// 如果没有时间间检测到取消记录需提示
		return flag;
	}

	/**
	 * 提示更新（强制更新时没有取消按钮）
	 * 
	 * @param updateInfo
	 **/
	private void createAlert(final AppUpdateInfo updateInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alertMessage);
		builder.setTitle(alertTitle);
		builder.setPositiveButton(alertLeftMessage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// For a forced update any existing file is deleted first, so the download always
				// starts from the beginning.
				if (isupdate == 2) {
					File down = new File(localFile);
					if (down.exists()) {
						down.delete();
					}

					StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.PayForceUpdate, "setting");
				}
				startDownloadApk(updateInfo);// 开始下载
				dialog.dismiss();
			}
		});
		if (isupdate != 2) {
			// Only an advised update offers "later"; it stores a type-2 record with the current
			// time, version and totalSize, and isAlert sends any last operation other than type 1
			// to judgeAlertStrategy.
			builder.setNegativeButton(alertRightMessage, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.PayCanelUpdate, "setting");
					AppUpdateStaticInfo staticInfo = new AppUpdateStaticInfo();
					staticInfo.setOpration_time(System.currentTimeMillis());
					staticInfo.setOpration_type(2);
					staticInfo.setVersionCode(updateInfo.getVersionCode());
					staticInfo.setVersionSize(totalSize);
					sqlLite.addUpdateStaticInfo(staticInfo);
					dialog.dismiss();
				}
			});
		}
		AlertDialog dAlertDialog = builder.create();
		// 点击空白处或者返回键,可取消
		dAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (isupdate == 2) {
					finish();
				}
			}
		});
		dAlertDialog.getWindow().setGravity(Gravity.CENTER);
		dAlertDialog.show();
	}

	/**
	 * 启动下载服务(仅用于开始下载)
	 * 
	 * @param info
	 */
	private void startDownloadApk(AppUpdateInfo info) {
		// Without an SD card only a toast is shown and nothing is downloaded. Otherwise the
		// progress dialog is created before the service starts and receives downloadSize and
		// totalSize so it can resume.
		if (APTools.IsSDAvailable()) {
			StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.PayAdviceUpdate, "setting");
			createDownloadingAlert();
			Intent intent = new Intent(APLoginBaseApplicationPaypl.getContext(),APDownloadService.class);
			intent.putExtra("version", info.getVersionCode());
			intent.putExtra("url", info.getNewVersionUrl());
			intent.putExtra("downloadsize", downloadSize);
			intent.putExtra("totalsize", totalSize);
			intent.putExtra("tag", tag);
			APLoginBaseApplicationPaypl.getContext().startService(intent);
		} else {
			Toast.makeText(this, "没有sd卡,没法更新", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 正在更新时状态（用带进度条的提示显示）
	 */
	private void createDownloadingAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在更新版本");
		// Unlike the rest of the screen, this layout and its views come from R constants directly.
		View updateview = View.inflate(this, R.layout.upgrade_apk, null);
		textView = (TextView) updateview.findViewById(R.id.progressCount_text);
		textView.setText("下载进度：0");
		progressBar = (ProgressBar) updateview.findViewById(R.id.progressbar);
		builder.setView(updateview);
		// The button stops the service in every case, while back or outside cancel stops it only
		// for a forced update; for an advised update the dialog goes away and the download keeps
		// running.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 点击取消后如果不停止下载服务，会继续进行
				stopDownLoadThread();
				dialog.dismiss();
				if (isupdate == 2) {
					finish();
				}
			}
		});
		dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (isupdate == 2) {
					stopDownLoadThread();
					finish();
				}
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	/**
	 * 通知下载服务停止下载
	 */
	private void stopDownLoadThread(){
		StatService.trackCustomEvent(APPayAcctManagerActivity.this, APStatisticsInfo.PayPauceUpdate, "setting");
		Intent downloadIntent = new Intent(APLoginBaseApplicationPaypl.getContext(),APDownloadService.class);
		// The stop request is delivered by starting the same service with action "stop".
		downloadIntent.setAction("stop");
		APLoginBaseApplicationPaypl.getContext().startService(downloadIntent);
	}
	
	@Override
	public void onReady(AppDownLoadAdapter resolve) {
		
	}
	@Override
	public void onStart(AppDownLoadAdapter resolve) {
		
	}
	@Override
	public void onDownLoading(byte[] buf, int len, long downsize,
			AppDownLoadAdapter resolve) {
		if (resolve.getTag().equals(tag)) {

			// The first matching callback creates the timer and its Handler; its downsize is not
			// stored, so progress stays 0 until the next callback writes it.
			if (!istimerRun) {
				upTimer = new Timer();
				timerUpdate = new TimerUpdate();
				timerUpdate.handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						super.handleMessage(msg);
						if (timerUpdate != null) {
							// Rebuilds the dialog if none exists yet. Example: progress 2,500,000
							// of max 10,000,000 gives f = 25.0, so the bar is set to 25; before
							// any size arrives, 0/0 in float is NaN, and (int) NaN is 0.
							String percent = APTools.formatPercentage(timerUpdate.max, timerUpdate.progress);
							if (dialog == null) {

								createDownloadingAlert();

							}
							textView.setText("下载进度:" + percent);
							DecimalFormat df = new DecimalFormat("###.##");// 格式化小数
							float f = (float) timerUpdate.progress/ (float) timerUpdate.max * (float) 100;
							int num = (int) f;
							String p = df.format(num);
							progressBar.setProgress(Integer.valueOf(p));

						}

					}
				};
				// Ticks start at once and repeat every 1000 ms until cancelTimer.
				upTimer.schedule(timerUpdate, 0, 1000);
				istimerRun = true;
			} else {
				if (timerUpdate != null) {
					timerUpdate.progress = downsize;
					timerUpdate.max = resolve.getTotolSize();
				}
			}

		}

	}
	@Override
	public void onFinish(AppDownLoadAdapter resolve) {
		// The dialog is closed only if still showing, then the timer stops, so no further ticks
		// reopen it.
		if (resolve.getTag().equals(tag)) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(APPayAcctManagerActivity.this, "下载完成", Toast.LENGTH_LONG).show();
			cancelTimer();
		}
	}
	@Override
	public void onStop(AppDownLoadAdapter resolve) {
		// Cancelled downloads leave the dialog to the cancel handlers above and only stop the
		// timer.
		if (resolve.getTag().equals(tag)) {
			Toast.makeText(APPayAcctManagerActivity.this, "取消下载", Toast.LENGTH_LONG).show();
			istimerRun = false;
			cancelTimer();
		}
	}
	@Override
	public void onError(AppDownLoadAdapter resolve) {
		if (resolve.getTag().equals(tag)) {
			Toast.makeText(APPayAcctManagerActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			cancelTimer();
		}
	}

	/**
	 * 取消进度条计时器
	 */
	private void cancelTimer(){
		// Nulling timerUpdate also makes any tick already queued skip its update, because the
		// handler checks for null.
		if (upTimer != null) {
			upTimer.cancel();
			upTimer = null;
		}
		if (timerUpdate != null) {
			timerUpdate.cancel();
			timerUpdate = null;
		}
		istimerRun = false;
	}
	
	/**
	 * 进度条计时器（1秒一次）
	 **/
	private class TimerUpdate extends TimerTask {
		/**
		 * Written by onDownLoading and read by the handler on each tick; handler must be assigned
		 * before the task is scheduled, because run posts through it.
		 */
		long progress;
		long max;
		Handler handler;

		@Override
		public void run() {

			Message message = handler.obtainMessage();
			handler.sendMessage(message);

		}

	}
}
