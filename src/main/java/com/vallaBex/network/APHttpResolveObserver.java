/*
 * Observer side of the download events: APHttpClientHandle relays each message here on its handler
 * thread, passing the AppDownLoadAdapter from the message.
 */
package com.vallaBex.network;

import com.vallaBex.network.adapter.AppDownLoadAdapter;

public interface APHttpResolveObserver {
	void onReady(AppDownLoadAdapter appService);
	void onStart(AppDownLoadAdapter appService);
	void onDownLoading(byte[] bytes,int readSize,long downloadSize,AppDownLoadAdapter appService);
	void onStop(AppDownLoadAdapter appService);
	void onError(AppDownLoadAdapter appService);
	void onFinish(AppDownLoadAdapter appService);
	

}
