/*
 * Exercises four SDK features in one test, using a local file server and the app's files
 * directory. These are whole, resumed and cancelled downloads, each reported through a listener
 * that queues its events. They also include network-change broadcasts after a shared sign-in,
 * checked through the SDK's log file, traffic counters read back through the stats class, and the
 * parsing of a host:port endpoint. Events.until is the sync point between the download threads and
 * the test: each download check blocks on it rather than sleeping.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.NetConnInfoCenter;
import com.tencent.qphone.base.util.DownloadTaskListener;
import com.tencent.qphone.base.util.EndpointKey;
import com.tencent.qphone.base.util.HttpDownloadUtil;
import com.tencent.qphone.base.util.LoginHelper;
import com.tencent.stat.common.StatTraffic;


// Jobs 35, 37, 38 and 39: file download with resume and cancel, network changes, the SDK's log file, traffic counters.
@RunWith(RobolectricTestRunner.class)
public class SdkLocalJobsTest {
	/**
	 * Turns listener callbacks into strings on a blocking queue. The size event carries the
	 * length, while succ, fail and cancel stand alone; start and progress callbacks are dropped.
	 */
	static class Events implements DownloadTaskListener {
		final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();
		public void onGetFileSize(long len) { q.add("size " + len); }
		public void onStarted() { }
		public void onSucc() { q.add("succ"); }
		public void onFail() { q.add("fail"); }
		public void onCancel() { q.add("cancel"); }
		public void onReceived(long n) { }
		/**
		 * Takes events in order, waiting up to 15 s for each, and returns the first one that
		 * starts with the prefix. fail is returned for any prefix, so a failed download ends the
		 * wait at once. Events that don't match are consumed: with a queue of size 40960 then
		 * succ, until("succ") discards the size event. Returns null once 15 s pass with no event.
		 */
		String until(String prefix) throws InterruptedException {
			for (String e = q.poll(15, TimeUnit.SECONDS); e != null; e = q.poll(15, TimeUnit.SECONDS)) {
				if (e.startsWith(prefix) || e.equals("fail")) {
					return e;
				}
			}
			return null;
		}
	}

	@Test
	public void downloadNetworkLogAndTraffic() throws Exception {
		// 40 × 1024 = 40960 random bytes, so a byte-for-byte compare catches any misplaced or
		// missing chunk.
		byte[] apk = new byte[40 * 1024];
		new java.util.Random().nextBytes(apk);
		Application app = RuntimeEnvironment.getApplication();
		File served = new File(app.getFilesDir(), "served");
		served.mkdirs();
		Files.write(new File(served, "app.apk").toPath(), apk);
		FileServer files = new FileServer(served);
		String url = files.url("/app.apk");
		File whole = new File(app.getFilesDir(), "whole.apk");
		Events ev = new Events();
		// Offset 0 fetches the whole file; the size event must report all 40960 bytes.
		HttpDownloadUtil.addDownloadTask(url, whole.getPath(), 0, ev, false);
		assertEquals("size " + apk.length, ev.until("size"));
		assertEquals("succ", ev.until("succ"));
		assertArrayEquals(apk, Files.readAllBytes(whole.toPath()));

		// resume from 1000 bytes already there
		File part = new File(app.getFilesDir(), "part.apk");
		// The partial file holds the first 1000 bytes, matching the offset of 1000 passed below.
		try (FileOutputStream out = new FileOutputStream(part)) {
			out.write(apk, 0, 1000);
		}
		Events ev2 = new Events();
		HttpDownloadUtil.addDownloadTask(url + "?resume", part.getPath(), 1000, ev2, false);
		assertEquals("succ", ev2.until("succ"));
		// Afterwards the file equals the whole payload, so the 39960 fetched bytes were appended
		// after the 1000 already kept.
		assertArrayEquals(apk, Files.readAllBytes(part.toPath()));

		Events ev3 = new Events();
		HttpDownloadUtil.addDownloadTask(url + "?cancel", new File(app.getFilesDir(), "c.apk").getPath(), 0, ev3, false);
		// Cancelled right after it is added, by the same URL it was added under; only cancel is
		// accepted back from until.
		HttpDownloadUtil.cancleDownloadTask(url + "?cancel");
		assertEquals("cancel", ev3.until("cancel"));

		// a resumed download cancelled on its way reports no success
		final String resumed = url + "?cancelResumed";
		// Cancels its own task on the first progress callback, so the cancel lands while data is
		// arriving.
		Events ev4 = new Events() {
			public void onReceived(long n) { HttpDownloadUtil.cancleDownloadTask(resumed); }
		};
		HttpDownloadUtil.addDownloadTask(resumed, part.getPath(), 1000, ev4, false);
		assertEquals("cancel", ev4.until("cancel"));
		// Nothing may follow the cancel within 2 s, so no success is reported after it.
		assertNull(ev4.q.poll(2, TimeUnit.SECONDS));

		// a network change from wifi to mobile closes the connection; the SDK logs the callback in its file
		LoginHelper[] h = new LoginHelper[1];
		// Signs in through the shared helper; its recorder's first event must be succ before the
		// network broadcasts are sent.
		SdkLoginJobsTest.Recorder rec = SdkLoginJobsTest.signedIn(h, "10001", "pass1234");
		assertEquals("succ", rec.next()[0]);
		assertTrue(AccountCenter.isUserLogined("10001"));
		app.sendBroadcast(change(ConnectivityManager.TYPE_WIFI));
		app.sendBroadcast(change(ConnectivityManager.TYPE_MOBILE));
		// Runs the receivers for both broadcasts on the main looper before the log is polled.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		File log = new File(app.getFilesDir(), app.getPackageName() + ".sdk.log");
		String text = "";
		// Up to 50 rounds of 100 ms, about five seconds, re-reading the whole log each time.
		for (int i = 0; i < 50 && !text.contains("onNetWifi2Mobile"); i++) {
			Thread.sleep(100);
			text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		}
		assertTrue(text.contains("onNetWifi2Mobile"));
		assertTrue(text.contains("close socket finished"));
		// After the second broadcast, the SDK's connection info holds the mobile type.
		assertEquals(ConnectivityManager.TYPE_MOBILE, NetConnInfoCenter.getConnInfo());

		// the counters come from the device's TrafficStats
		org.robolectric.shadows.ShadowTrafficStats.setTotalRxBytes(12345);
		org.robolectric.shadows.ShadowTrafficStats.setMobileTxPackets(77);
		assertEquals(12345, StatTraffic.getTotalRxBytes());
		assertEquals(77, StatTraffic.getMobileTxPackets());

		// a stored endpoint without a scheme is a socket endpoint
		EndpointKey key = EndpointKey.fromString("sso.example:14000");
		assertEquals("sso.example", key.getHost());
		assertEquals(14000, key.getPort());
	}

	/**
	 * Builds a connectivity-change broadcast carrying a connected NetworkInfo of the given type.
	 */
	private static Intent change(int type) {
		NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection so that getTypeName reports WIFI or MOBILE to match
		// the type.
		org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName",
				type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		// The action and the extra key are the platform's connectivity-change action and
		// network-info extra.
		return new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo", info);
	}
}
