/*
 * Sends each log line to Android's Log and appends it, with a time stamp and the tag, to a
 * size-capped file in the app's files directory. init chooses the file and opens an appending
 * writer. The synchronized logToFile methods write, flush and switch to a new numbered file once
 * the current one passes 4 MiB. Calls made before init, or after init failed, still reach
 * Android's Log, but the file write is skipped or its exception is printed.
 */
package com.tencent.qphone.base.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

public class QLog {
	
	public final static int LOG_LEVEL=1;
	public final static boolean isDebug=true;
	private static final String LOG_TAG = "QLog";
	/**
	 * This shared formatter is only used inside the synchronized file writers, so it never runs
	 * concurrently.
	 */
	public static SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	public static boolean isLogToFile = true;
	private static String LOG_FILE = "sdk.log";
	private static File logFile;
	private static int logIndex = 0;
	private static FileWriter writer;
	private static final long MAX_SIZE = 4 * 1024 * 1024;
	
	public static void init(Context ctx) 
	{
		try {
			// Suffixes accumulate. If "pkg.sdk.log" and "pkg.sdk.log.1" are both over the cap, the
			// next try is "pkg.sdk.log.1.2", which becomes LOG_FILE. A missing file has length 0
			// and ends the loop.
			String layer = new File(ctx.getFilesDir(), ctx.getPackageName() + ".sdk.log").getAbsolutePath();
			while(true)
			{
				File f = new File(layer);
				if(f.length() > MAX_SIZE)
				{
					logIndex ++;
					layer += "." + logIndex;
				}
				else
				{
					break;
				}
			}
			LOG_FILE = layer;
			logFile = new File(LOG_FILE);
			writer = new FileWriter(LOG_FILE, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static synchronized void logToFile(String pro, String log)
	{
		if(isLogToFile)
		{
			if (writer == null)
			{
				System.out.println("can not write sd card");
				return;
			}
			try {
				// The size check comes after flush, so the line just written counts toward the
				// size. A file can therefore exceed the cap by one entry before rotating.
				writer.write(format.format(System.currentTimeMillis()) + " [" + pro + "] " + log + "\n");
				writer.flush();
				if(logFile.length() > MAX_SIZE)
				{
					writer.close();
					logIndex ++;
					// Later files append "." and the index to LOG_FILE as init chose it. In the
					// example above, index 3 gives "pkg.sdk.log.1.2.3".
					writer = new FileWriter(LOG_FILE + "." + logIndex, true);
					logFile = new File(LOG_FILE + "." + logIndex);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the two-argument form, this ignores isLogToFile. With no writer, the
	 * NullPointerException is caught and printed.
	 */
	private static synchronized void logToFile(String pro, String log, Throwable t)
	{
		try {
			writer.write(format.format(System.currentTimeMillis()) + " [" + pro + "] " + log + "\n");
			writer.write(Log.getStackTraceString(t) + "\n");
			writer.flush();
			if(logFile.length() > MAX_SIZE)
			{
				writer.close();
				logIndex ++;
				writer = new FileWriter(LOG_FILE + "." + logIndex, true);
				logFile = new File(LOG_FILE + "." + logIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void v(String pro, String log)
	{
		Log.v(pro, log);
		logToFile(pro, log);
	}
	
	public static void v(String pro, String log, Throwable t)
	{
		Log.v(pro, log, t);
		logToFile(pro, log, t);
	}
	
	public static void v(String log)
	{
		v(LOG_TAG, log);
	}
	
	public static void d(String pro, String log)
	{
			Log.d(pro, log);
			logToFile(pro, log);
	}
	
	public static void d(String pro, String log, Throwable t)
	{
			Log.d(pro, log, t);
			logToFile(pro, log, t);
	}
	
	public static void d(String log)
	{
		d(LOG_TAG, log);
	}
	
	public static void i(String pro, String log)
	{
		Log.i(pro, log);
		logToFile(pro, log);
	}
	
	public static void i(String pro, String log, Throwable t)
	{
		Log.i(pro, log, t);
		logToFile(pro, log, t);
	}
	
	public static void i(String log)
	{
		i(LOG_TAG, log);
	}
	
	public static void w(String pro, String log)
	{
			Log.w(pro, log);
			logToFile(pro, log);
	}
	
	public static void w(String pro, String log, Throwable t)
	{
			Log.w(pro, log, t);
			logToFile(pro, log, t);
	}
	
	public static void w(String log)
	{
		w(LOG_TAG, log);
	}
	
	public static void e(String pro, String log)
	{
		Log.e(pro, log);
		logToFile(pro, log);
	}
	
	public static void e(String pro, String log, Throwable e)
	{
			Log.e(pro, log, e);	
			logToFile(pro, log, e);		
	}
	
	public static void e(String log)
	{
		e(LOG_TAG, log);
	}
	
	/**
	 * Logs at error level under the default "QLog" tag.
	 */
	public static void t(String log, Throwable e)
	{
		e(LOG_TAG, log, e);
	}
	
	public static void print(Object obj)
	{
		System.out.println(obj);
		// Concatenating with "" turns a null obj into "null" instead of failing.
		logToFile("print", obj + "");
	}
}
