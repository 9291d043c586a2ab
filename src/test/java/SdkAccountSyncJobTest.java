/*
 * Sets up this app as both sides of an account sync. It registers a sync service under this
 * package and makes a bind to it return that service's own binder. It also gives the package a
 * signature and lets the test server accept that signature's MD5. A shared sign-in then makes the
 * SDK broadcast the account. The test binds the named service, sends the broadcast back as a peer
 * would, and waits for the SDK log to record success. Each wait loop idles the main looper between
 * sleeps so that bind and broadcast callbacks get to run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.sync.SyncService;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.MD5;

// Job 36: account sync. This app sends the sync broadcast for a shared account; the receiving side, here a
// peer's broadcast to this app, binds the peer's SyncService, which checks the caller's signature with the
// server and hands back the account.
@RunWith(RobolectricTestRunner.class)
public class SdkAccountSyncJobTest {
	/**
	 * An empty subclass gives Robolectric a concrete service class in this package to build,
	 * register and bind to.
	 */
	public static class CallerSyncService extends SyncService {
	}

	@Test
	public void syncAccountThroughPeerService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SsoServer sso = SsoServer.start();
		ComponentName cn = new ComponentName(app, CallerSyncService.class);
		// Registering the component with the sub-service action lets an intent for that action
		// resolve to it.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
		shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(BaseApplication.ACTION_SUB_SERVICE));
		CallerSyncService service = Robolectric.buildService(CallerSyncService.class).create().get();
		// A bind to this component hands back the binder of the service built above, so the SDK
		// talks to a real SyncService in the same process.
		shadowOf(app).setComponentNameAndServiceForBindService(cn, service.onBind(null));
		Signature signature = new Signature("30820122300d06092a864886f70d0101");
		// The process uid maps to this package, so a caller check by uid finds it and reads the
		// signature set on the next lines.
		shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { signature };
		// The server holds lowercase hex MD5 strings of accepted signatures; this entry matches
		// the package signature, so the check passes.
		sso.signatures.add(MD5.toMD5(signature.toCharsString()).toLowerCase());

		// a shared sign-in, then the broadcast
		com.tencent.qphone.base.util.LoginHelper[] h = new com.tencent.qphone.base.util.LoginHelper[1];
		SdkLoginJobsTest.Recorder rec = new SdkLoginJobsTest.Recorder();
		h[0] = new com.tencent.qphone.base.util.LoginHelper(app, com.tencent.qphone.base.kernel.GlobalManager.getAppid(), rec);
		h[0].loginSync("10001", MD5.toMD5Byte("pass1234"), 10000);
		assertEquals("succ", rec.next()[0]);
		// syncAccount must report 1 for the freshly signed-in account, and its broadcast must be
		// the last one sent.
		assertEquals(1, AccountCenter.syncAccount("10001"));
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("10001", sent.getStringExtra("uin"));
		String serviceName = sent.getStringExtra("service");
		// The broadcast names the service by its flattened component string, which is also the key
		// the bind loop below polls for.
		assertEquals(cn.flattenToString(), serviceName);

		// the SDK binds the peer's service (the first bind instruments many classes, so it may take a while)
		com.tencent.qphone.base.util.BaseServiceProxyFactory.doInitSubServiceConn(serviceName);
		// Up to 100 rounds of 100 ms, about ten seconds, for the connection to appear in the proxy
		// pool.
		for (int i = 0; i < 100 && !com.tencent.qphone.base.util.BaseServiceProxyFactory.BaseServiceProxyPool.containsKey(serviceName); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		// the peer's broadcast reaches this app's receiver
		app.sendBroadcast(new Intent(sent).putExtra("package", "com.peer.app"), "com.tencent.msf.permission.account.sync");
		File log = new File(app.getFilesDir(), app.getPackageName() + ".sdk.log");
		String text = "";
		// Up to 100 rounds of 100 ms. The log file must exist by the first read, because
		// readAllBytes throws if it is absent.
		for (int i = 0; i < 100 && !text.contains("sync account 10001 succ."); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
			text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		}
		assertTrue(text.contains("sync account 10001 succ."));
	}
}
