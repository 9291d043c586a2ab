/*
 * Fans download events out to registered observers on one Handler thread. A producer sends a
 * Message whose what selects the event (0 ready, 1 start, 2 downloading, 3 finish, 4 error, 5
 * stop) and whose obj is the AppDownLoadAdapter. handleMessage then calls the matching
 * APHttpResolveObserver method on each observer in registration order. One lazily created instance
 * is shared.
 */
package com.vallaBex.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallaBex.network.adapter.AppDownLoadAdapter;

import java.util.ArrayList;
import java.util.List;

public class APHttpClientHandle extends Handler {
	
	private APHttpClientHandle(){
		
	}
	private static APHttpClientHandle handle = null;
	 private static Object lock = new Object();
	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so the first
	 * caller decides which thread runs every callback, and that thread must have a Looper.
	 */
	public static APHttpClientHandle getInstanceHandle(){
		synchronized (lock) {
			if(handle == null){
				handle = new APHttpClientHandle();
			}
		}
		return handle;
	}
	
	private List<APHttpResolveObserver> observers = new ArrayList<APHttpResolveObserver>();
	
	/**
	 * Duplicates are kept: an observer added twice is notified twice, and unregister removes one
	 * occurrence.
	 */
	public void registerObserver(APHttpResolveObserver observer){
		observers.add(observer);
	}
	public void unregisterObserver(APHttpResolveObserver observer){
		observers.remove(observer);
	}
	@Override
	public void handleMessage(Message msg) {
		runObserverOnMainThread(msg);
	}
	private void runObserverOnMainThread(Message msg){
		int code = msg.what;
		switch (code) {
		case 0:
			// The index loop rereads size on each pass, so an observer that unregisters itself
			// during a callback causes the next observer to be skipped for this message.
			for(int i=0;i<observers.size();i++){
				APHttpResolveObserver observer = observers.get(i);
				AppDownLoadAdapter object = (AppDownLoadAdapter) msg.obj;
				observer.onReady(object);				
			}
			break;
		case 1:
			for(int i=0;i<observers.size();i++){
				APHttpResolveObserver observer = observers.get(i);
				AppDownLoadAdapter object = (AppDownLoadAdapter) msg.obj;
				observer.onStart(object);				
			}
			break;
		case 2:
			for(int i=0;i<observers.size();i++){
				APHttpResolveObserver observer = observers.get(i);
				AppDownLoadAdapter object = (AppDownLoadAdapter) msg.obj;
				// For what 2 the sender also supplies arg1 as the chunk length, plus a data Bundle
				// holding "bytes" and "downsize".
				Bundle bundle = msg.getData();
				byte[] buf = bundle.getByteArray("bytes");
				long downsize = bundle.getLong("downsize");
				observer.onDownLoading(buf, msg.arg1, downsize,object);				
			}
			break;
		case 3:
			for(int i=0;i<observers.size();i++){
				APHttpResolveObserver observer = observers.get(i);
				AppDownLoadAdapter object = (AppDownLoadAdapter) msg.obj;
				observer.onFinish(object);				
			}
			break;
		case 4:
			for(int i=0;i<observers.size();i++){
				APHttpResolveObserver observer = observers.get(i);
				AppDownLoadAdapter object = (AppDownLoadAdapter) msg.obj;
				observer.onError(object);				
			}
			break;
		case 5:
			for(int i=0;i<observers.size();i++){
				APHttpResolveObserver observer = observers.get(i);
				AppDownLoadAdapter object = (AppDownLoadAdapter) msg.obj;
				observer.onStop(object);				
			}
			break;

		default:
			break;
		}
	}
	
}
