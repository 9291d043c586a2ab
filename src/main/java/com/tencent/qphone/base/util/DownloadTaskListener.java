package com.tencent.qphone.base.util;

/**
 * Callbacks through which a download reports size, start, byte progress and outcome.
 */
public interface DownloadTaskListener {
	/**
	*@param fileLen 文件大小
	*/
	void onGetFileSize(long fileLen);
	void onStarted();
	void onSucc();
	void onFail();
	void onCancel();
	void onReceived(long nStart);
}
