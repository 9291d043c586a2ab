/*
 * Resolves directories for runtime libraries and loads native libraries. getSaveRootPath picks the
 * app's internal files directory, or a fixed sdcard path when that directory is missing or not
 * writable. The load and cacheTemp helpers create subfolders under a given root on demand.
 * loadLibrary searches several locations in a fixed order and reports whether any load succeeded,
 * and convertInt2Bytes splits an int into four big-endian bytes.
 */
package com.tencent.qphone.base.kernel;

import android.content.Context;

import java.io.File;

public class KernelUtil {
	private static String backMSFSdcardPath = "/sdcard/MSF/files";

	/***
	 * 获得运行库文件存放根目录(如lib目录)
	 * 
	 * @param context
	 * @return
	 */
	static public synchronized String getSaveRootPath(Context context) {
		String tempRootPath = context.getFilesDir().getAbsolutePath();
		File file = new File(tempRootPath);
		// The sdcard path is used only when the internal directory is missing or cannot be
		// written.
		if (!file.exists() || !file.canWrite()) {
			tempRootPath = backMSFSdcardPath;
			file = new File(tempRootPath);
			file.mkdirs();
		}
		return tempRootPath;
	}

	/***
	 * 获取运行库的Load文件夹
	 * 
	 * @param saveRootPath
	 * @return
	 */
	static public synchronized File getLoadRootFilePath(String saveRootPath) {
		File temp = new File(saveRootPath + "/load/");
		if (!temp.exists())
			temp.mkdirs();
		return temp;
	}
	
	/***
	 * 获取动态加载器临时目录
	 * 
	 * @param saveRootPath
	 * @return
	 */
	static public synchronized File getclassloaderTempPath(String saveRootPath) {
		File temp = new File(saveRootPath + "/cacheTemp/");
		if (!temp.exists())
			temp.mkdirs();
		return temp;
	}
	
	

	/**
	 * Tries three stages in order: the load folder under the internal files directory, then the
	 * lib folder beside the cache directory, then System.loadLibrary. Each stage runs only if the
	 * earlier ones failed, and UnsatisfiedLinkError is swallowed so the next stage still gets a
	 * chance.
	 */
	static public boolean loadLibrary(String libName, Context context) {
		// Uses the internal files directory directly rather than getSaveRootPath, so the sdcard
		// fallback is never searched.
		File filesPath = getLoadRootFilePath(context.getFilesDir()
				.getAbsolutePath());
		boolean bLoaded = false;
		File libFile = new File(filesPath.getAbsolutePath() + "/" + libName);
		// Names are tried as given, then with ".so", then with a "lib" prefix and ".so", e.g.
		// "foo", "foo.so", "libfoo.so".
		if (!libFile.exists())
			libFile = new File(filesPath.getAbsolutePath() + "/" + libName
					+ ".so");
		if (!libFile.exists())
			libFile = new File(filesPath.getAbsolutePath() + "/lib" + libName
					+ ".so");

		if (libFile.exists()) {

			try {
				System.load(libFile.getAbsolutePath());
				bLoaded = true;
			} catch (UnsatisfiedLinkError e) {
			}
		}

		// 从os默认目录加载
		if (!bLoaded) {
			String path;
			try {
				filesPath = context.getCacheDir();
				path = filesPath.getAbsolutePath();
				int index;
				// cache路径为 /data/data/<包名>/cache，应该加载的路径为 /data/data/<包名>/lib
				if ((index = path.lastIndexOf('/')) != -1) {
					// Cuts at the last slash and appends lib, e.g. /data/data/pkg/cache becomes
					// /data/data/pkg/lib/.
					path = path.substring(0, index);
					path += "/lib/";
				} else {
					path = "";
				}
			} catch (Exception e) {
				// 异常 直接根据包名 生成安装路径
				path = "/data/data/" + context.getPackageName() + "/lib/";
			}

			File defaultLibFile = new File(path + libName);
			if (!defaultLibFile.exists()) {
				// When getCacheDir succeeded, filesPath now holds the cache directory, so these
				// two fallbacks look there rather than in the lib path.
				defaultLibFile = new File(filesPath.getAbsolutePath() + "/"
						+ libName + ".so");
			}
			if (!defaultLibFile.exists()) {
				defaultLibFile = new File(filesPath.getAbsolutePath() + "/lib"
						+ libName + ".so");
			}
			if (defaultLibFile.exists()) {
				try {
					System.load(defaultLibFile.getAbsolutePath());
					bLoaded = true;
				} catch (UnsatisfiedLinkError e) {

				}
			}

		}

		if (!bLoaded)
			try {
				// Last resort: the system library search path with the plain name.
				System.loadLibrary(libName);
				bLoaded = true;
			} catch (UnsatisfiedLinkError e) {

			}
		return bLoaded;
	}

	/**
	 * Big-endian, e.g. 0x01020304 gives {1, 2, 3, 4}. The unsigned shift plus mask keeps each byte
	 * to 8 bits, so -1 gives four bytes of 0xFF (each -1 as a signed byte).
	 */
	public static byte[] convertInt2Bytes(int value) {
		byte[] addr = new byte[4];
		addr[0] = (byte) (0xFF & (value >>> 24));
		addr[1] = (byte) (0xFF & (value >>> 16));
		addr[2] = (byte) (0xFF & (value >>> 8));
		addr[3] = (byte) (0xFF & value);
		return addr;
	}

}
