package com.vallaBex.tool;

public class APLog 
	{
	private static final String LOG_TAG  = "ApplePay";
	
	private enum APLogLevel
		{
		test,
		Release;
		};
	
	// 全局设定
	private static APLogLevel mLogLevel  = APLogLevel.Release;
	
	
	
	/**
	 * 信息级别信息
	 *
	 * @param  log Log内容
	 *
	 */
	public static void i( String tag, String log )
		{
		android.util.Log.i(LOG_TAG, tag + " | " + log );
		}
	
	/**
	 * 调试级别信息，仅在test级别输出
	 *
	 * @param  log Log内容
	 *
	 */
	public static void d( String tag, String log )
		{
		if(mLogLevel == APLogLevel.test)
			{
			android.util.Log.d(LOG_TAG, tag + " | " + log );
			} 
		}
	
	/**
	 * 详细级别信息，仅在test级别输出
	 *
	 * @param  log Log内容
	 *
	 */
	public static void v( String tag, String log )
		{
		if(mLogLevel == APLogLevel.test)
			{
			android.util.Log.v(LOG_TAG, tag + " | " + log );
			} 
		}
	
	/**
	 * 警告级别信息
	 *
	 * @param  log Log内容
	 *
	 */
	public static void w( String tag, String log )
		{
		android.util.Log.w(LOG_TAG, tag + " | " + log );
		}
	
	/**
	 * 错误级别信息
	 *
	 * @param  log 错误内容
	 *
	 */
	public static void e( String tag, String log )
		{
		android.util.Log.e(LOG_TAG, tag + " | " + log );
		}
}
