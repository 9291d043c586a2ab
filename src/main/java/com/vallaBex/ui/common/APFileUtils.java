/*
 * Writes files under the external storage root, which is stored with a trailing slash when the
 * object is built, and downloads URLs into it. downFile skips files that already exist. Otherwise
 * it opens an HTTP stream with getInputStreamFromUrl and copies it through writeToSDCard,
 * returning false when either step fails. All paths are plain string joins onto the storage root.
 * For the existence check to match the written file, dirName needs its own trailing slash: "apk/"
 * and "a.apk" give "apk/a.apk".
 */
package com.vallaBex.ui.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.vallaBex.tool.APLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class APFileUtils {
	private String SDPath;

	public APFileUtils() {
		SDPath = Environment.getExternalStorageDirectory() + "/";
	}

	private static APFileUtils instance = null;

	/**
	 * 单例模式
	 * */
	public static APFileUtils shareInstance() {

		// Lazily creates the single instance on first use.
		if (instance == null) {
			instance = new APFileUtils();
			return instance;
		}

		return instance;
	}

	/**
	 * 在SD卡上创建文件夹
	 * */
	public File createSDDir(String dirName) {

		File dir = new File(SDPath + dirName);
		// mkdir creates only the last path level and its result is ignored, so parent folders must
		// already exist.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断文件是否存在
	 * */
	public boolean isFileExist(String fileName) {

		File file = new File(SDPath + fileName);
		return file.exists();
	}

	/**
	 * 将文件写入到SD卡中
	 * */
	public File writeToSDCard(String dirName, String fileName,
			InputStream inStream) {

		File file = null;
		OutputStream os = null;

		try {
			file = createSDDir(dirName);
			os = new FileOutputStream(file + "/" + fileName);
			// Copies in 4 KB chunks until read returns -1 at end of stream.
			byte b[] = new byte[4096];
			int j = 0;
			while ((j = inStream.read(b)) != -1) {
				os.write(b, 0, j);
			}
			os.flush();
		} catch (IOException e) {
			Log.e("filewrite", e.toString());
			// Removes the partial file so a later isFileExist check does not treat it as a
			// finished download.
			new File(file + "/" + fileName).delete();
			file = null;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns the directory from createSDDir, not the written file; null after a write error,
		// whose partial file is deleted.
		return file;
	}
	
	/**
	 * 下载文件方法
	 * */
	public boolean downFile(Context context, String url, String dirName,
			String fileName) {

		InputStream is = null;
		APFileUtils fileUtil = new APFileUtils();
		
		// An existing file counts as success without any network access.
		if (!fileUtil.isFileExist(dirName + fileName)) {

			try {
				is = getInputStreamFromUrl(url);
				if (is == null) {
					return false;
				}
				File file = fileUtil
						.writeToSDCard(dirName, fileName, is);
				if (file == null) {
					return false;
				}
			} finally {

				// A failed close returns false from finally, which replaces any result from the
				// try block.
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * 从网络取得流文件
	 * */
	public InputStream getInputStreamFromUrl(String urlStr) {
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			// The first call sends the request; HttpURLConnection keeps the code, so the check
			// reads the same value.
			urlConn.getResponseCode();
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = urlConn.getInputStream();
			} else {
				urlConn.disconnect();
			}
		} catch (IOException e) {
			// Malformed URLs and network errors are logged and give null, the same as a non-200
			// response.
			APLog.d("gamezone", e.toString());
		}

		return is;
	}
	
}
