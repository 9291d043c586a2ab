// Stand-in for the sign-in SDK's logging helper.
package oicq.wlogin_sdk.tools;

import android.util.Log;

public class util {
	public static boolean D = true;

	public static void LOGD(String msg) {
		if (D) {
			Log.d("wlogin", msg);
		}
	}

	public static void LOGW(String tag, String msg) {
		Log.w("wlogin", tag + ": " + msg);
	}
}
