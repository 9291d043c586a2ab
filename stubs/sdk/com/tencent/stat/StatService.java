// Stand-in for the analytics SDK's StatService: it only logs what it is given.
package com.tencent.stat;

import java.util.Arrays;

import android.content.Context;
import android.util.Log;

/**
 * Each method only logs its arguments, unlike the analytics SDK, which queues the events and sends
 * them off.
 */
public class StatService {
	private static final String TAG = "StatService";

	public static void trackCustomEvent(Context ctx, String event, String... args) {
		Log.i(TAG, "event " + event + " " + Arrays.toString(args));
	}

	public static void trackCustomBeginEvent(Context ctx, String event, String... args) {
		Log.i(TAG, "begin " + event + " " + Arrays.toString(args));
	}

	public static void trackCustomEndEvent(Context ctx, String event, String... args) {
		Log.i(TAG, "end " + event + " " + Arrays.toString(args));
	}

	public static void reportQQ(Context ctx, String qq) {
		Log.i(TAG, "qq " + qq);
	}

	public static void commitEvents(Context ctx, int max) {
		Log.i(TAG, "commit " + max);
	}

	public static void onResume(Context ctx) {
		Log.i(TAG, "resume " + ctx.getClass().getName());
	}

	public static void onPause(Context ctx) {
		Log.i(TAG, "pause " + ctx.getClass().getName());
	}
}
