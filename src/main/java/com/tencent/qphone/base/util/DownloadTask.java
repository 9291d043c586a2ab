/*
 * Downloads an HTTP resource to a file on one background thread, resuming from a byte offset with
 * a Range request and retrying failed attempts after a pause. start launches the thread at most
 * once until clear resets the flags. The thread repeats doDown while continueDown stays true,
 * writing through FileAccessI and advancing nStartPos. Listeners hear about size, progress,
 * success or failure. cancel only lowers continueDown, which the read loop checks after every
 * chunk.
 */
package com.tencent.qphone.base.util;

import android.net.Proxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;

class DownloadTask{
	
	AtomicBoolean started = new AtomicBoolean();
	ArrayList<DownloadTaskListener> listeners = new ArrayList<DownloadTaskListener>();
	String httpUrl;
	String host;
	int port;
	String get;
	String savePath;
	/**
	 * Bytes read between progress callbacks: with 1 KiB reads, ten reads reach 10240 and trigger
	 * one onReceived.
	 */
	int notifySize = 10*1024;
	/**
	 * -1 means the total length is unknown, and then checkFileLen accepts any file size.
	 */
	long nFileLength = -1;
	/**
	 * Next byte offset to request and write at; it is also the progress value given to listeners.
	 */
	AtomicLong nStartPos = new AtomicLong();
	AtomicBoolean continueDown = new AtomicBoolean(true);
	int tryNum = 1;//尝试下载次数
	int tryIntervTime  = 30*1000;//尝试下载间隔时间;
	boolean isMobileNet;

	public DownloadTask(String httpUrl, String host, int port, String get,
			String savePath, long startPos,DownloadTaskListener listener,int tryNum,int tryIntervTime,boolean isMobileNet) {
		super();
		this.httpUrl = httpUrl;
		this.host = host;
		this.port = port;
		this.get = get;
		this.savePath = savePath;
		// Negative offsets become 0, and tryNum and tryIntervTime keep their defaults unless given
		// positive values.
		this.nStartPos.set((startPos <= 0 ? 0 : startPos));
		this.listeners.add(listener);
		if(tryNum>0)
		{
			this.tryNum = tryNum;
		}
		if(tryIntervTime>0)
		{
			this.tryIntervTime = tryIntervTime;
		}
		this.isMobileNet = isMobileNet;
	}
	
	public void cancel()
	{
		continueDown.set(false);
	}
	
	public void start()
	{
		// Checked again inside the lock so two racing callers cannot both start a thread;
		// onStarted below still fires on every call, even while a download runs.
		if (!started.get()) {
			synchronized(this)
			{
				if(started.get())
					return;
				Thread t = new Thread() {
					boolean firstReq = true;
					int tryCount = 0;
					public void run() {
						File f = new File(savePath);
						if (nStartPos.get() == 0 && f.exists()) {
							f.delete();
						}
						
						while(continueDown.get())
						{
							if(!doDown())//返回true表示下载完成或已取消
							{
								// With tryNum 1, the first failed attempt sleeps tryIntervTime and
								// tries again. The second makes tryCount 2, which exceeds tryNum,
								// so onFail is reported. That gives tryNum + 1 attempts in all.
								tryCount++;
								if(tryCount<=tryNum)
								{
									try {
										Thread.sleep(tryIntervTime);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								else
								{
									onFail();
									break;
								}
							}
							else
							{
								break;
							}
						}
						clear();
					}
					
					private boolean doDown() {
						boolean returnValue = false;
						MyDefaultHttpClient httpclient = new MyDefaultHttpClient(host, port);
						
						//使用系统代理,仅作用于mobile
						String proxyHost = Proxy.getDefaultHost();
						int proxyPort = Proxy.getDefaultPort();
						if(proxyHost != null && proxyPort != -1 && isMobileNet)
						{
							HttpHost proxy = new HttpHost(proxyHost, proxyPort);
							httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
						}
						try {
							try {
								
								HttpGet httpget = new HttpGet(httpUrl);
								// Requests from the current offset to the end; offset 2048 gives
								// bytes=2048-.
								String sProperty = "bytes=" + nStartPos.get() + "-";
								httpget.setHeader("RANGE",sProperty);	

								URI requestURI = new URI(httpUrl);
								httpget.setURI(requestURI);
								
								HttpResponse response = httpclient.myExecute(httpget);
								boolean resumingSupported = false;
								Header[] heads = response.getAllHeaders();
								for (Header head : heads) {
									// Without Content-Range the body is treated as the whole
									// resource, so nStartPos drops to 0 and writing restarts at
									// the file's start.
									if ("Content-Range".equals(head.getName())) {
										resumingSupported = true;
									}
									// Size is read only on the first request of a download begun
									// at offset 0; a task built with a later offset keeps
									// nFileLength at -1.
									if (firstReq && nStartPos.get() == 0 && "Content-Length".equals(head.getName())) {
										nFileLength = Long.parseLong(head
												.getValue());
										onGetFileSize(nFileLength);
									}
								}
								firstReq = false;
								if (!resumingSupported) {
									nStartPos.set(0);
								}
								FileAccessI fileAccessI = new FileAccessI(savePath, nStartPos.get());
	
								HttpEntity entity = response.getEntity();
								if (entity != null) {
									int totalReader = 0;int nRead = 0;
									byte[] b = new byte[1024];
									InputStream instream = entity.getContent();
									try {
										
										while((nRead = instream.read(b, 0, 1024))>0)
										{
											nStartPos.set(nStartPos.get() + fileAccessI.write(b, 0, nRead));
											totalReader+=nRead;
											if(totalReader>= notifySize)
											{
												totalReader = 0;
												onReceived(nStartPos.get());
											}
											// Cancelling returns true, so the outer loop stops
											// without retrying or reporting failure.
											if(!continueDown.get())
											{
												returnValue = true;
												break;
											}
										}
										// A length mismatch leaves returnValue false, so the
										// attempt is retried from nStartPos; a cancel reports no success.
										if(continueDown.get() && checkFileLen())
										{
											onSucc();
											returnValue = true;
										}
									}
									catch (Exception e) {
										// A read or write error leaves returnValue false, so the
										// attempt counts as failed and is retried.
										httpget.abort();
									} finally {
										try {
											instream.close();
										} catch (IOException e) {
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} finally {
							httpclient.getConnectionManager().shutdown();
						}
						return returnValue;
					}
				};
				t.setName(httpUrl + "_downer");
				continueDown.set(true);
				started.set(true);
				t.start();
			}
		}
		onStarted();
	}
	
	private boolean checkFileLen() {
		if(nFileLength != -1)
		{
			File f = new File(savePath);
			if(!f.exists())
			{
				return false;
			}
			else
			{
				return f.length()==nFileLength;
			}
		}
		return true;
	}

	private void onGetFileSize(long fileLen)
	{
		for(DownloadTaskListener l : listeners)
		{
			l.onGetFileSize(fileLen);
		}
	}
	
	private void onReceived(long received)
	{
		for(DownloadTaskListener l : listeners)
		{
			l.onReceived(received);
		}
	}
	
	private void onSucc()
	{
		clear();
		for(DownloadTaskListener l : listeners)
		{
			l.onSucc();
		}
	}
	
	private void onFail()
	{
		for(DownloadTaskListener l : listeners)
		{
			l.onFail();
		}
	}
	
	/**
	 * Returns the task to its unstarted state so start can launch a new thread; with nStartPos
	 * back at 0, a later start downloads from the beginning.
	 */
	void clear()
	{
		continueDown.set(false);
		nStartPos.set(0);
		started.set(false);
		notifySize = 10*1024;
	}

	void onCancel() {
		clear();
		for(DownloadTaskListener l : listeners)
		{
			l.onCancel();
		}
	}
	
	private void onStarted()
	{
		for(DownloadTaskListener l : listeners)
		{
			l.onStarted();
		}
	}
}
