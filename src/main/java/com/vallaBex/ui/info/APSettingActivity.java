/*
 * Runs the settings screen, whose rows open the help and version pages, log the user out, or check
 * for a new app version. Tapping the update row sends a version query whose reply comes back
 * through versionHandler. updateJudge then decides between a toast, an optional dialog that can
 * resume a partial download, and a forced dialog that cannot be dismissed. Accepting starts
 * APDownloadService with this activity's tag. The observer callbacks, filtered by that tag, drive
 * a once-per-second timer that refreshes the progress dialog until the download finishes, stops or
 * fails.
 */
package com.vallaBex.ui.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.APConfig;
import com.vallaBex.APLoginBaseApplicationPaypl;
import com.vallaBex.APStatisticsInfo;
import com.vallaBex.ApplePay;
import com.vallaBex.R;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.dataManager.APSQLite;
import com.vallaBex.entity.AppUpdateInfo;
import com.vallaBex.entity.AppUpdateStaticInfo;
import com.vallaBex.login.APLoginActivity;
import com.vallaBex.network.APHttpClientHandle;
import com.vallaBex.network.APHttpResolveObserver;
import com.vallaBex.network.adapter.APPayVersionAdapter;
import com.vallaBex.network.adapter.AppDownLoadAdapter;
import com.vallaBex.service.APDownloadService;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.acctmanger.APPayAcctManagerActivity;
import com.vallaBex.ui.common.APActivity;
import com.tencent.stat.StatService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class APSettingActivity extends APActivity implements APHttpResolveObserver
{
	private Button backBtn;//返回按钮
	private Button exitBtn;//退出按钮
	private View helpView;//帮助界面
	private APDataStorage apAccountData = null;
	private View versionView;//版本介绍
	private View updatView;//更新布局
	private String alertTitle;
	int isupdate ;//0无，1选择更新，2强制更新
	private String alertLeftMessage;
	private String alertRightMessage;
	private String alertMessage;
	String versionInfo = "你的腾讯充值已是最新版本";
	String version = "1.3.1";
	String url = "http://pay.example/PayV1.3.1.apk";
	APSQLite sqlLite;
	private long downloadSize;//下载开始时已经下载的数据
	private long totalSize;//文件总大小
	AlertDialog dialog ; 
	private ProgressBar progressBar;
	private TextView textView;
	Timer upTimer;
	TimerUpdate timerUpdate;
	boolean istimerRun;
	/**
	 * Download target path, built as the download directory plus "<versionCode>.apk" once a
	 * version reply passes the file-name check.
	 */
	private String localFile;
	String message;
	final String tag = "APSettingActivity";
	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_setting"));
		apAccountData = APDataStorage.shareInstance(this);

		versionView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apVersionLy"));
		versionView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APVersionInfoActivity.class);
				startActivity(intent);
			}
		});
		sqlLite = APSQLite.shareInstance(this);
		APHttpClientHandle.getInstanceHandle().registerObserver(this);
		helpView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apHelpInfoLy"));
		helpView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APHelpActivity.class);
				startActivity(intent);
			}
		});
		backBtn = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apNavBtn"));
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				APSettingActivity.this.finish();
			}
		});
		// Logout clears the in-memory account, the last user data and the stored account, then
		// opens login with auto-login suppressed and closes the account manager and this screen.
		exitBtn = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apLogOutBtn"));
		exitBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				try {
					Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APLoginActivity.class);
					intent.putExtra("cancelAutoLogin", true);
					ApplePay.GetInstance().m_account = null;
					APPayUserData.clearLastUserData();
					apAccountData.clearAccountInfo();
					startActivity(intent);
					((Activity) APPayAcctManagerActivity.instance).finish();
					APSettingActivity.this.finish();
				} catch (Exception e) {
					APLog.d("exit", String.valueOf(e));

				}
			}

		});
		updatView = findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apUpdataLy"));
		updatView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				getVersionInfo();
			}
		});
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity and runs the UI work below on it.
	 */
	private Handler versionHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg != null && msg.obj != null){
				APPayVersionAdapter versionAdapter = (APPayVersionAdapter) msg.obj;
				int resultCode = versionAdapter.getResultCode();
				if(resultCode == 0){

					//没有错误
					AppUpdateInfo updateInfo = versionAdapter.getUpdateInfo();
					if(updateInfo != null){
						String fileName = updateInfo.getVersionCode() + ".apk";
						// Rejects version codes that would not form a bare file name, so localFile
						// cannot point outside the download directory.
						if(!isPlainFileName(fileName)){
							APLog.d("version", "invalid version code");
							return;
						}
						alertLeftMessage = "立即更新";
						alertRightMessage = "下次再说";
						// Resets both sizes on every reply, so a resume offset from an earlier
						// check cannot leak into this one.
						downloadSize = 0;
						totalSize = 0;
						localFile = APConfig.downloadFilePath +"/"+ fileName ;
						alertTitle = "发现新版本(" + updateInfo.getVersionCode() + "/" + updateInfo.getVersionSize() +updateInfo.getVersionUnit() + ")";
						createMessageByUpdateInfo(updateInfo);
						updateJudge(updateInfo);						
					}
				}else{
					String message = versionAdapter.getErrorMessage();
					Toast.makeText(APSettingActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * True only for a name with no directory part: "131.apk" passes, while "../131.apk" has parent
	 * ".." and "a/131.apk" has parent "a", so both fail.
	 */
	private static boolean isPlainFileName(String name){
		File f = new File(name);
		return f.getParent() == null && name.equals(f.getName());
	}

	private void getVersionInfo(){
		// A new query is only sent while no download service is running, which keeps a second
		// download from starting over the first.
		if(!APTools.isServiceRunning(this, APDownloadService.class.getName())){
			APPayVersionAdapter adapter = new APPayVersionAdapter(versionHandler, 0);
			adapter.setReqParams(null);
			adapter.startService();
		}else{
			Toast.makeText(this, "正在下载最新版本,请稍后", Toast.LENGTH_SHORT).show();
		}

	}

	private void updateJudge(AppUpdateInfo updateInfo){
		isupdate = updateInfo.getIsUpdate();
		switch (isupdate) {
		case 0:
			//当前已经是最新版本
			Toast.makeText(this, "当前已经是最新版本,不需要更新", Toast.LENGTH_LONG).show();
			break;
		case 1:
			//可选择更新
			if(isAlert(updateInfo)){
				//创建更新界面
				File file = new File(localFile) ;
				// A leftover file is resumed only when the stored record gives a larger total
				// size. For example, a total of 2,000,000 against a file of 500,000 sets
				// downloadSize to 500,000 and replaces the message with the downloaded percentage.
				if(file.exists()){
					AppUpdateStaticInfo uInfo = sqlLite.getUpdateStaticInfoByVersion(updateInfo.getVersionCode());
					long len = file.length();
					if(uInfo != null){
						long filelen = uInfo.getVersionSize() ;
						if(filelen != 0){
							totalSize = filelen;
							if(filelen > len){
								String percent = APTools.formatPercentage(filelen, len);
								alertMessage = "新版本已经下载"+percent+",是否继续更新?" ;
								downloadSize = len ;

							}
						}
					}else{
						//删除存在文件
						file.delete();
					}

				}
				createAlert(updateInfo);
			}
			break;

		// A forced update skips the resume check, so downloadSize stays 0, and the positive button
		// deletes any existing file before downloading.
		case 2:
			updateInfo.setIsUpdate(2);

			createAlert(updateInfo);
			break;
		default:
			break;
		}	
	}





	/**
	 * Returns true on every path. Its one effect is deleting the local file when the last recorded
	 * operation has type 1 and the file length equals the stored total size, which makes a fresh
	 * download start.
	 */
	private boolean isAlert(AppUpdateInfo updateInfo){
		AppUpdateStaticInfo updateStaticInfo = sqlLite.getLastIOpration(updateInfo.getVersionCode());
		boolean isAlert = true;
		if(updateStaticInfo != null){
			int operationType = updateStaticInfo.getOpration_type();
			if(operationType == 1){
				//文件大小与记录的版本大小相同时删除该文件
				File file = new File(localFile) ;
				if(file.exists()){
					AppUpdateStaticInfo uInfo = sqlLite.getUpdateStaticInfoByVersion(updateInfo.getVersionCode());
					long len = file.length();
					if(uInfo != null){
						long filelen = uInfo.getVersionSize() ;
						if(filelen != 0){
							totalSize = filelen;
							if(filelen == len){
								file.delete();
							}
						}
					}
				}
			}
		}
		return isAlert;
	}

	private void createMessageByUpdateInfo(AppUpdateInfo updateInfo){
		StringBuffer sb = new StringBuffer();
		sb.append("版本号："+updateInfo.getVersionCode()+"\n").
		append("文件大小："+updateInfo.getVersionSize()+updateInfo.getVersionUnit()+"\n").
		append("更新日志：\n");
		// Each ";"-separated entry becomes its own line, so "fix login;faster pay" gives two
		// changelog lines.
		String [] infos = updateInfo.getVersionInfo().split(";");
		for(int i = 0 ; i<infos.length;i++){
			sb.append(infos[i]+"\n");
		}

		alertMessage = sb.toString();
	}

	private void createAlert(final AppUpdateInfo updateInfo)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(alertMessage);
		builder.setTitle(alertTitle);
		builder.setPositiveButton(alertLeftMessage, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//启动下载服务
				//判断是否为强制更新
				if(isupdate == 2){

					//如果有文件要删除
					File file = new File(localFile) ;
					if(file.exists()){
						file.delete();
					}
					StatService.trackCustomEvent(APSettingActivity.this, APStatisticsInfo.PayForceUpdate,"setting");
				}
				// The progress dialog must exist before the service reports progress, because the
				// timer handler writes to textView and progressBar.
				if(APTools.IsSDAvailable()){
					createDownloadingAlert();
					Intent intent = new Intent(APLoginBaseApplicationPaypl.getContext(), APDownloadService.class);
					intent.putExtra("version", updateInfo.getVersionCode());
					intent.putExtra("url", updateInfo.getNewVersionUrl());
					intent.putExtra("downloadsize", downloadSize);
					intent.putExtra("totalsize", totalSize);
					// The callbacks compare this tag with the adapter's tag, so downloads started
					// by other screens do not touch this one's dialog or timer.
					intent.putExtra("tag", tag);
					APLoginBaseApplicationPaypl.getContext().startService(intent);
				}else{
					Toast.makeText(APSettingActivity.this, "没有sd卡,没法更新", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();

			}

		});
		if(isupdate != 2){
			builder.setNegativeButton(alertRightMessage, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Stores a type-2 operation with its time and the known total size; isAlert
					// later reads the last operation for the version.
					AppUpdateStaticInfo updateStaticInfo = new AppUpdateStaticInfo();
					updateStaticInfo.setOpration_time(System.currentTimeMillis());
					updateStaticInfo.setOpration_type(2);
					updateStaticInfo.setVersionCode(updateInfo.getVersionCode());
					updateStaticInfo.setVersionSize(totalSize);
					sqlLite.addUpdateStaticInfo(updateStaticInfo);
					dialog.dismiss();
				}

			});
		}else{
			//强制更新不能取消
			builder.setCancelable(false);
		}
		AlertDialog dAlertDialog = builder.create();
		dAlertDialog.getWindow().setGravity(Gravity.CENTER);
		dAlertDialog.show();
	}

	/**
	 * Sets the textView, progressBar and dialog fields that the timer handler and the finish, stop
	 * and error callbacks use.
	 */
	private void createDownloadingAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		builder.setTitle("正在更新版本");
		View view = View.inflate(this, R.layout.upgrade_apk, null);
		textView = (TextView) view.findViewById(R.id.progressCount_text);
		textView.setText("下载进度：0");
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		builder.setView(view);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopDownLoadThread();
				dialog.dismiss();
				if(isupdate == 2){
					//如果是强制更新,取消后关闭当前页面
					finish();
				}
			}
		});
		dialog = builder.create();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}
	/**
	 * The stop request is delivered as an intent with action "stop" through startService, so it
	 * reaches the running service instance.
	 */
	private void stopDownLoadThread(){
		Intent intent = new Intent(APLoginBaseApplicationPaypl.getContext(), APDownloadService.class);
		intent.setAction("stop");
		APLoginBaseApplicationPaypl.getContext().startService(intent);

	}



	@Override
	public void onReady(AppDownLoadAdapter resolve) {

	}

	@Override
	public void onStart(AppDownLoadAdapter resolve) {

	}

	@Override
	public void onDownLoading(byte[] buf, int len, final long downsize,
			AppDownLoadAdapter resolve) {
		String tag = resolve.getTag();
		if(tag.equals(this.tag)){
			// The first progress callback for this tag only starts the one-second timer. Later
			// callbacks copy the downloaded and total sizes into the task, which the handler reads
			// on each tick.
			if(!istimerRun){
				upTimer = new Timer();
				timerUpdate = new TimerUpdate();
				timerUpdate.handler = new Handler(){
					public void handleMessage(Message msg){
						super.handleMessage(msg);
						if(dialog != null && timerUpdate != null){
							String  percent = APTools.formatPercentage(timerUpdate.max, timerUpdate.progress);
							textView.setText("下载进度:"+percent);
							DecimalFormat df = new DecimalFormat("###.##");
							// For progress 500 and max 2000, f is 0.25 and g is 25, so (int) 25 is
							// formatted as "25" and the bar is set to 25.
							float f = (float)timerUpdate.progress/timerUpdate.max;
							float  g = f * 100 ;
							progressBar.setProgress(Integer.valueOf(df.format((int) g)));
						}
					}
				};
				upTimer.schedule(timerUpdate,0, 1*1000);
				istimerRun = true ;
			}else{
				if(timerUpdate != null){
					timerUpdate.progress = downsize;
					timerUpdate.max = resolve.getTotolSize();
				}
			}
		}

	}

	@Override
	public void onFinish(AppDownLoadAdapter resolve) {
		String tag = resolve.getTag();
		if(tag.equals(this.tag)){
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			Toast.makeText(this, "下载完成", Toast.LENGTH_LONG).show();
			cancelTimer();
		}
	}

	@Override
	public void onStop(AppDownLoadAdapter resolve) {
		String tag = resolve.getTag();
		if(tag.equals(this.tag)){
			Toast.makeText(this, "取消下载", Toast.LENGTH_LONG).show();
			cancelTimer();
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onError(AppDownLoadAdapter resolve) {
		String tag = resolve.getTag();
		if(tag.equals(this.tag)){
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_LONG).show();
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			cancelTimer();
		}
	}

	/**
	 * Clearing istimerRun lets the next download's first progress callback create a new timer.
	 */
	private void cancelTimer(){
		if(upTimer != null){
			upTimer.cancel();
			upTimer = null ;
		}
		if(timerUpdate != null){
			timerUpdate.cancel();
			timerUpdate=  null ;
		}
		istimerRun = false;
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			APSettingActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy()
	{
		// Unregistering stops the shared HTTP handle from calling back into this activity after it
		// is destroyed.
		APHttpClientHandle.getInstanceHandle().unregisterObserver(this);
		cancelTimer();
		super.onDestroy();
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}
	/**
	 * Only posts an empty message per tick; the handler reads max and progress from this task when
	 * it builds the progress display.
	 */
	private class TimerUpdate extends TimerTask{
		long max;
		long progress;
		Handler handler;
		@Override
		public void run() {
			Message message = handler.obtainMessage();
			handler.sendMessage(message);		
		}
	}

}
