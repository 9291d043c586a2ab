/*
 * Polls APHttpService.CONNECTING for up to a time limit and records in TIMEOUT_FLAG whether it was
 * still set when polling ended.
 */
package com.vallaBex.network;

import com.vallaBex.tool.APGlobalInfo;

import java.net.HttpURLConnection;

public class APHttpTimeOut extends Thread {
	private int timeOut ;
	public static boolean TIMEOUT_FLAG = false;

	public APHttpTimeOut(HttpURLConnection conn) {

		TIMEOUT_FLAG = false;

	 	if(APGlobalInfo.netTimeOut > 0)
     	 {
     		timeOut = APGlobalInfo.netTimeOut;
     	 }
     	 else
     	 {
     		 timeOut = 1000*10;
     	 }
	}

	public void run() {
		// Polls every 100 ms: the default 10000 ms gives 100 polls, and a limit under 100 ms gives
		// none, so the flag is checked at once.
		int delaytime = timeOut/100;
		for (int i = 0; i < delaytime; i++) {
			try {
				Thread.sleep(100);
				if (!APHttpService.CONNECTING) {
					break;
				}
			} catch (InterruptedException ex) {
			}
		}

		if (APHttpService.CONNECTING) {
			TIMEOUT_FLAG = true;
		} else {
			TIMEOUT_FLAG = false;
		}

	}
}
