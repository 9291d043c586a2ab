/*
 * Static helpers for reflective lookup of resource ids in the game's R class, storage checks,
 * percentage text, device identifiers, APK installation, and service and network checks. The
 * device identifier methods read the context held by the ApplePay instance. Resource lookups never
 * throw: a missing class or field is logged and yields 0.
 */
package com.vallaBex.tool;

import java.io.File;
import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.vallaBex.ApplePay;

/**
 * 通用工具方法
 */
public class APTools {

	// 按名字从R类中取资源id
	public static int reflectResouce(String rClassName, String type, String name) {
		try {
			// Inner classes of R are named with a dollar sign, for example the R class name
			// followed by "$drawable".
			Class<?> cls = Class.forName(rClassName + "$" + type);
			return cls.getField(name).getInt(null);
		} catch (Exception e) {
			APLog.e("APTools", "resource not found: " + type + "." + name);
			return 0;
		}
	}

	public static int GetDrawableByName(String name) {
		return reflectResouce(APGlobalInfo.game_R_className, "drawable", name);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static boolean IsSDAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// SD卡剩余空间(字节)
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size: 1000 blocks of 4096 bytes gives 4096000.
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
	}

	public static String formatPercentage(long total, long done) {
		if (total <= 0) {
			return "0%";
		}
		// Integer division truncates: done 1 of total 3 gives "33%".
		return (done * 100 / total) + "%";
	}

	public static String getLocalMacAddress() {
		// Needs the ApplePay instance to already hold a context. It returns an empty string when
		// the Wi-Fi service or its connection info is missing.
		WifiManager wifi = (WifiManager) ApplePay.GetInstance().GetContext()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	public static String getLocalIMEI() {
		TelephonyManager tm = (TelephonyManager) ApplePay.GetInstance().GetContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// A SecurityException, thrown by the platform when the phone-state permission is
			// absent, becomes an empty string.
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static void installApp(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK is needed when the caller passes a context that isn't an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for every running service and compares class names exactly; the package name isn't
		// checked.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : list) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as not Wi-Fi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
