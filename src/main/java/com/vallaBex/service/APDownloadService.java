/*
 * Runs one background download at a time as a started Service and stops itself when the download
 * ends. onCreate subscribes this service to the shared APHttpClientHandle, and onDestroy
 * unsubscribes it and interrupts the worker. onStartCommand reads the download parameters from the
 * intent extras, builds an AppDownLoadAdapter and starts an APHttpService worker with it. A "stop"
 * action instead flags the running worker. The handle reports back through the observer callbacks,
 * and finish, error and stop each end the service.
 */
package com.vallaBex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.vallaBex.APLoginBaseApplicationPaypl;
import com.vallaBex.network.APHttpClientHandle;
import com.vallaBex.network.APHttpResolveObserver;
import com.vallaBex.network.APHttpService;
import com.vallaBex.network.adapter.AppDownLoadAdapter;

public class APDownloadService extends Service implements APHttpResolveObserver{

	private APHttpService downloadService;
	private AppDownLoadAdapter downLoadAdapter;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		
		// Without this registration the onFinish, onError and onStop callbacks would never reach
		// this service, and it would not stop itself when the download ends.
		APHttpClientHandle.getInstanceHandle().registerObserver(this);
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		APHttpClientHandle.getInstanceHandle().unregisterObserver(this);
		
		downLoadAdapter = null;
		
		// stopSelf from a callback or from a "stop" intent leads here, and this interrupt is what
		// actually breaks into the worker thread.
		if(downloadService != null){
			downloadService.interrupt();
			downloadService = null;
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null) {
			String version = intent.getStringExtra("version");
			String surl = intent.getStringExtra("url");
			// Missing extras become 0, and a missing tag becomes the empty string, so the adapter
			// never receives a null tag.
			long downloadSize = intent.getLongExtra("downloadsize", 0);
			long totalSize = intent.getLongExtra("totalsize", 0);
			String tag = intent.getStringExtra("tag") == null ? "" : intent.getStringExtra("tag");
			
			String action = intent.getAction();
			
			// The stop path only sets the flag on the current worker and does not interrupt it
			// directly, since stopSelf leads to onDestroy, which does.
			if(action != null && action.equals("stop")) {
				if(downloadService != null)
					downloadService.setIsstop(true);
				stopSelf();
			} else {
			
				// Each non-stop start overwrites both fields, so a later stop or onDestroy reaches
				// only the newest worker.
				downLoadAdapter = new AppDownLoadAdapter(APHttpClientHandle.getInstanceHandle(),version , totalSize, tag);
				downloadService = new APHttpService(downLoadAdapter,surl,downloadSize);
				downloadService.start();
			}
		}
		
		// The base class's default return value decides how the system restarts this service if it
		// is killed.
		return super.onStartCommand(intent, flags, startId);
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
	}

	@Override
	public void onFinish(AppDownLoadAdapter resolve) {
		stopSelf();
	}

	@Override
	public void onError(AppDownLoadAdapter resolve) {
		stopSelf();
	}

	@Override
	public void onStop(AppDownLoadAdapter resolve) {
		// Only a non-empty message is shown, and the application context is used because a Service
		// has no window of its own.
		String message = resolve.getMessage();
		if(!TextUtils.isEmpty(message)){
			Toast.makeText(APLoginBaseApplicationPaypl.getContext(), message, Toast.LENGTH_LONG).show();
		}
		stopSelf();
	}
}
