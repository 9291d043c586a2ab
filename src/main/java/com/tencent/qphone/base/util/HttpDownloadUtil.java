/*
 * Keeps one download task per URL in a shared concurrent map and starts it. The synchronized
 * addDownloadTask parses a plain http URL into host, port and request path, creates a DownloadTask
 * only when that URL is not yet registered, then calls start on whichever task is mapped. The
 * cancel and notify-size calls look the task up by the same URL string and do nothing when it is
 * absent.
 */
package com.tencent.qphone.base.util;

import java.util.concurrent.ConcurrentHashMap;

public class HttpDownloadUtil {
	public static final String httpHead = "http://";
	/**
	 * Keyed by the full URL string. Nothing in this class removes entries, so a later add for the
	 * same URL reuses and restarts the existing task.
	 */
	static ConcurrentHashMap<String, DownloadTask> downloadTasks = new ConcurrentHashMap<String, DownloadTask>();

	public static void addDownloadTask(String httpUrl, String saveToFilePath, long filelength, DownloadTaskListener listener, boolean isRetainUrl) {
		// Passes -1 for both the notify size and the maximum temp file size.
		addDownloadTask(httpUrl, saveToFilePath, filelength, listener, -1, -1, isRetainUrl);
	}

	public static void cancleDownloadTask(String httpUrl) {
		if (downloadTasks.containsKey(httpUrl)) {
			DownloadTask dt = downloadTasks.get(httpUrl);
			dt.onCancel();
		}
	}

	public static void setNoifySize(String httpUrl, int notifySize) {
		if (downloadTasks.containsKey(httpUrl)) {
			DownloadTask dt = downloadTasks.get(httpUrl);
			dt.notifySize = notifySize;
		}
	}

	public static synchronized void addDownloadTask(String httpUrl, String saveToFile, long filelength, DownloadTaskListener listener, int notifySize, int maxTempFileSize, boolean isRetainUrl) {
		if (!httpUrl.startsWith(httpHead)) {
			throw new RuntimeException("httpUrl must start with http://");
		}

		if (saveToFile.endsWith("/") || saveToFile.endsWith("\\")) {
			throw new RuntimeException("savePath must endWith fileName!");
		}
		int hostAndPort = httpUrl.indexOf("/", httpHead.length());
		if (hostAndPort < 0) {
			// no path: host and port run to the end
			hostAndPort = httpUrl.length();
		}
		String host;
		String reqPath = "/";
		int port = 80;
		if (hostAndPort > 0) {
			host = httpUrl.substring(httpHead.length(), hostAndPort);
			reqPath = httpUrl.substring(hostAndPort);
			if (reqPath.length() == 0) {
				reqPath = "/";
			}
			int portIndex = host.indexOf(":");
			if (portIndex > 0) {
				// A non-numeric port throws NumberFormatException.
				port = Integer.parseInt(host.substring(portIndex + 1));
				host = host.substring(0, portIndex);
			}

		} else {
			host = httpUrl.substring(httpHead.length());
		}

		if (!downloadTasks.containsKey(httpUrl)) {
			downloadTasks.put(httpUrl, new DownloadTask(httpUrl, host, port, reqPath, saveToFile, filelength, listener, notifySize, maxTempFileSize, isRetainUrl));
		}
		DownloadTask task = downloadTasks.get(httpUrl);
		task.start();
	}

}
