/*
 * Drives LoginHelper against SsoServer. Each callback lands in a Recorder as an array whose first
 * element names the event, and the test takes the events in order with next(). One helper and one
 * recorder serve three logins in turn, so each assertion relies on the earlier events having been
 * consumed. The wrong-password login is the first message sent, so that is also where the
 * connection address is checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.util.LoginActionListener;
import com.tencent.qphone.base.util.LoginHelper;
import com.tencent.qphone.base.util.MD5;

// Jobs 27 and 28: the first message opens the socket through the setting; login with a wrong password,
// a right one, and one that needs a picture code.
@RunWith(RobolectricTestRunner.class)
public class SdkLoginJobsTest {
	/**
	 * Callbacks only append, and next() waits at most 15 seconds, so a missing callback fails with
	 * "no callback" instead of hanging. One extra callback shifts every later assertion by one.
	 * Only the fields the tests read are kept; for example, the error code of a failed login and
	 * the tips of a picture are dropped.
	 */
	static class Recorder extends LoginActionListener {
		final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

		public void onSendLoginMsgError(String uin, int errorCode) { events.add(new Object[] { "sendError", uin }); }
		public void onLoginTimeout(String uin) { events.add(new Object[] { "timeout", uin }); }
		public void onLoginFailed(String uin, int errCode, String errMsg) { events.add(new Object[] { "failed", uin, errMsg }); }
		public void onLoginPassError(String uin, String errMsg) { events.add(new Object[] { "passError", uin, errMsg }); }
		public void onLoginSucc(SimpleAccount account) { events.add(new Object[] { "succ", account }); }
		public void onLoginRecvVerifyCode(String uin, byte[] image, String tips) { events.add(new Object[] { "picture", uin, image }); }
		public void onChangeTokenSucc(FromServiceMsg from) { events.add(new Object[] { "token", from }); }

		Object[] next() throws InterruptedException {
			Object[] e = events.poll(15, TimeUnit.SECONDS);
			assertNotNull("no callback", e);
			return e;
		}
	}

	/**
	 * Starts the login without waiting for it, so the caller must take the first event with
	 * next(). The helper goes back through the one-element array because the method already
	 * returns the recorder. The password is sent as its MD5 bytes.
	 */
	static Recorder signedIn(LoginHelper[] helper, String uin, String pwd) throws Exception {
		SsoServer.start();
		Recorder rec = new Recorder();
		helper[0] = new LoginHelper(RuntimeEnvironment.getApplication(), GlobalManager.getAppid(), rec);
		helper[0].login(uin, MD5.toMD5Byte(pwd), 10000);
		return rec;
	}

	@Test
	public void loginWithWrongPasswordRightPasswordAndPictureCode() throws Exception {
		SsoServer sso = SsoServer.start();
		LoginHelper[] h = new LoginHelper[1];
		Recorder rec = signedIn(h, "10001", "wrong");
		assertEquals("passError", rec.next()[0]);
		// nowUsedAdd is a static field read through reflection, hence get(null). After the first
		// message it must hold the socket address.
		java.lang.reflect.Field conned = Class.forName("com.tencent.qphone.base.kernel.NetConnWrapper").getDeclaredField("nowUsedAdd");
		conned.setAccessible(true);
		assertEquals("socket://203.0.113.10:60000", conned.get(null));

		h[0].login("10001", MD5.toMD5Byte("pass1234"), 10000);
		Object[] e = rec.next();
		assertEquals("succ", e[0]);
		assertEquals("10001", ((SimpleAccount) e[1]).getUin());
		assertTrue(AccountCenter.isUserLogined("10001"));
		// The session id stored for a signed-in user must be 24 characters long.
		assertEquals(24, AccountCenter.getUser("10001").getSid().length());

		// 10002 is answered with a picture instead of a session. Asking for a new picture and
		// sending a wrong code each bring one more picture event.
		h[0].login("10002", MD5.toMD5Byte("pass5678"), 10000);
		assertEquals("picture", rec.next()[0]);
		h[0].referLoginVerifyCode("10002", 10000);
		assertEquals("picture", rec.next()[0]);
		h[0].sendLoginVerifyCode("10002", "XXXX", 10000);
		assertEquals("picture", rec.next()[0]);
		// lastPictureCode is read after the refresh and the failed attempt, so it is the code of
		// the newest picture, the only one that signs in.
		h[0].sendLoginVerifyCode("10002", sso.lastPictureCode, 10000);
		assertEquals("succ", rec.next()[0]);
		assertTrue(AccountCenter.isUserLogined("10002"));
	}
}
