/*
 * Progress callbacks a downloading APHttpService calls from its running thread: ready, start,
 * chunk progress, stop, error, finish.
 */
package com.vallaBex.network;

public interface APHttpAgency {
	void onStart(APHttpService service);
	void onReady(APHttpService service);
	void onDownLoading(byte[] bytes, int readSize ,long downsize,APHttpService service);
	void onStop(APHttpService service);
	void onError(APHttpService service);
	void onFinish(APHttpService service);
}
