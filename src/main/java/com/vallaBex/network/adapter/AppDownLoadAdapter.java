/*
 * Writes a downloaded APK to local storage, records the download in SQLite and reports each stage
 * to a handler. The HTTP service calls the APHttpAgency callbacks in turn. onReady opens the
 * target file and inserts the update record. onStart fills in the size and checks free SD space,
 * and onDownLoading appends each chunk. onFinish closes the file and starts installation, while
 * onError and onStop close the file. Each stage posts a Message with the adapter as obj and what
 * from 0 (ready) to 5 (stop).
 */
package com.vallaBex.network.adapter;

import android.os.Bundle;
import android.os.Message;

import com.vallaBex.APConfig;
import com.vallaBex.APLoginBaseApplicationPaypl;
import com.vallaBex.dataManager.APSQLite;
import com.vallaBex.entity.AppUpdateStaticInfo;
import com.vallaBex.network.APHttpAgency;
import com.vallaBex.network.APHttpClientHandle;
import com.vallaBex.network.APHttpService;
import com.vallaBex.tool.APTools;

import java.io.File;
import java.io.FileOutputStream;

public class AppDownLoadAdapter implements APHttpAgency {

	private APHttpClientHandle mainHandler;

	private FileOutputStream mFileOutputStream;

	/**
	 * id is the row returned when the record is inserted. totalSize is the expected package size,
	 * where 0 means unknown until onStart. leftSize is the length the service reports.
	 */
	private long id, totalSize, leftSize;

	private String localFile, newVersion, message;

	private APSQLite sqlLite;

	private AppUpdateStaticInfo updateStaticInfo;

	private String tag;

	public AppDownLoadAdapter(APHttpClientHandle mainHandler,
			String newVersion, long totalSize, String tag) {
		this.sqlLite = APSQLite.shareInstance(APLoginBaseApplicationPaypl
				.getContext());
		this.mainHandler = mainHandler;
		this.newVersion = newVersion;
		this.totalSize = totalSize;
		this.tag = tag;

		// Describes this download as operation type 1, with the start time, version and expected
		// size.
		updateStaticInfo = new AppUpdateStaticInfo();
		updateStaticInfo.setOpration_time(System.currentTimeMillis());
		updateStaticInfo.setOpration_type(1);
		updateStaticInfo.setVersionCode(newVersion);
		updateStaticInfo.setVersionSize(totalSize);
	}

	@Override
	public void onReady(final APHttpService httpClient) {
		// The file is named after the version, so a newVersion of "2.1" gives downloadFilePath +
		// "/2.1.apk".
		this.localFile = APConfig.downloadFilePath + "/"
				+ this.newVersion + ".apk";

		this.id = this.sqlLite.addUpdateStaticInfo(this.updateStaticInfo);
		this.updateStaticInfo.set_id(this.id);
		try {
			// Append mode keeps any bytes already in a file of that name, so an earlier partial
			// file for the same version is extended, not overwritten.
			this.mFileOutputStream = new FileOutputStream(
					new File(this.localFile), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendReadyMessage();
	}

	@Override
	public void onStart(final APHttpService httpClient) {
		this.leftSize = httpClient.getTotalSize();

		// When the caller passed 0 as the size, the server's length is used and the stored record
		// is updated to match.
		if (this.totalSize == 0) {
			this.totalSize = this.leftSize;
			this.updateStaticInfo.setVersionSize(this.totalSize);
			this.sqlLite.updateStaticInfo(this.updateStaticInfo);
		}

		long sdavSize = APTools.getSDFreeSize();
		// With too little free space the service is told to stop and the file is closed, but the
		// start message is still posted; the handler can read the reason from getMessage.
		if (sdavSize < this.leftSize) {
			this.message = "sd卡空间不足";
			httpClient.setIsstop(true);
			close();
		}
		sendStartMessage();
	}

	@Override
	public void onDownLoading(final byte[] buf, final int len, final long downsize, final APHttpService httpClient) {
		try {
			this.mFileOutputStream.write(buf, 0, len);
			httpClient.getOutputStream().reset();
		} catch (Exception e) {
			e.printStackTrace();
			close();
			// the download ends in onError, so no broken package is installed
			throw new IllegalStateException(e);
		}
		sendDownLoadMessage(buf, len, downsize);
	}

	@Override
	public void onFinish(final APHttpService httpClient) {
		close();
		// Installation starts from the completed local file before the finish message is posted.
		APTools.installApp(APLoginBaseApplicationPaypl.getContext(), this.localFile);
		sendFinishMessage(httpClient.getContent());
	}

	@Override
	public void onError(final APHttpService httpClient) {
		sendErrorMessage();
		close();
	}

	private void close() {
		// Exceptions are swallowed, so close can be called from several callbacks, including after
		// a failed open that left the stream unset.
		try {
			this.mFileOutputStream.close();
		} catch (Exception e) {
		}
	}

	private void sendReadyMessage() {
		final Message message = this.mainHandler.obtainMessage();
		message.what = 0;
		message.obj = this;
		this.mainHandler.sendMessage(message);
	}

	private void sendStartMessage() {
		final Message message = this.mainHandler.obtainMessage();
		message.what = 1;
		message.obj = this;
		this.mainHandler.sendMessage(message);
	}

	/**
	 * what 2 carries the chunk length in arg1, and the raw buffer plus the running downloaded size
	 * in the Bundle.
	 */
	private void sendDownLoadMessage(final byte[] buf, final int len,
			final long downsize) {
		final Message message = this.mainHandler.obtainMessage();
		message.what = 2;
		message.arg1 = len;
		message.obj = this;
		final Bundle bundle = new Bundle();
		bundle.putByteArray("bytes", buf);
		bundle.putLong("downsize", downsize);
		message.setData(bundle);
		this.mainHandler.sendMessage(message);
	}

	private void sendFinishMessage(final byte[] data) {
		final Message message = this.mainHandler.obtainMessage();
		message.what = 3;
		message.obj = this;
		this.mainHandler.sendMessage(message);
	}

	private void sendErrorMessage() {
		final Message message = this.mainHandler.obtainMessage();
		message.what = 4;
		message.obj = this;
		this.mainHandler.sendMessage(message);
	}

	private void sendStopMessage() {
		final Message message = this.mainHandler.obtainMessage();
		message.what = 5;
		message.obj = this;
		this.mainHandler.sendMessage(message);
	}

	public long getTotolSize() {
		return this.totalSize;
	}

	public void setTotolSize(final long totol_size) {
		this.totalSize = totol_size;
	}

	@Override
	public void onStop(final APHttpService httpClient) {
		close();
		sendStopMessage();
	}

	public String getTag() {
		return this.tag;
	}


	public void setTag(final String tag) {
		this.tag = tag;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

}
