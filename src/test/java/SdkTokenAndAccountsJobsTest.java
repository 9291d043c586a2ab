/*
 * Signs 10001 in, changes its token twice, changes its uin through a picture code, and signs a
 * third account in through the micro-blog call. It then checks the accounts AccountCenter keeps.
 * It also checks that a fresh NativeConfigStore, reading the same save root path, sees the main
 * account and both stored accounts. The counts depend on the accounts the earlier steps created,
 * so the order matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tencent.msf.boot.config.NativeConfigStore;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseServiceHelper;
import com.tencent.qphone.base.util.LoginHelper;
import com.tencent.qphone.base.util.MD5;

// Jobs 29 and 30: change token (before and after login), change uin, micro-blog login; the local accounts and their store.
@RunWith(RobolectricTestRunner.class)
public class SdkTokenAndAccountsJobsTest {
	@Test
	public void tokensAndLocalAccounts() throws Exception {
		LoginHelper[] h = new LoginHelper[1];
		SdkLoginJobsTest.Recorder rec = SdkLoginJobsTest.signedIn(h, "10001", "pass1234");
		assertEquals("succ", rec.next()[0]);

		// Both token calls answer through onChangeTokenSucc. Only the second reply's command is
		// checked.
		h[0].changeToken("10001", 9, new HashMap<String, Object>(), 10000);
		assertEquals("token", rec.next()[0]);
		h[0].changeTokenAfterLogin("10001", 9, new HashMap<String, Object>(), 10000);
		Object[] e = rec.next();
		assertEquals("token", e[0]);
		assertEquals("login.chgTok", ((FromServiceMsg) e[1]).getServiceCmd());
		// changeUin first brings a picture event. The server's newest code then ends in a success
		// event.
		h[0].changeUin("10001", 10000);
		assertEquals("picture", rec.next()[0]);
		h[0].sendLoginVerifyCode("10001", SsoServer.start().lastPictureCode, 10000);
		assertEquals("succ", rec.next()[0]);

		final LinkedBlockingQueue<FromServiceMsg> got = new LinkedBlockingQueue<FromServiceMsg>();
		BaseServiceHelper helper = BaseServiceHelper.getBaseServiceHelper(GlobalManager.getAppid(), new BaseActionListener() {
			public void onActionResult(FromServiceMsg msg) {
				got.add(msg);
			}
		});
		// The micro-blog login answers on the base listener, with the signed-in account under the
		// login.auth attribute. Here it must be uin 10003.
		helper.loginTencentMicBlog("carol@mail.example", MD5.toMD5Byte("pass9999"));
		FromServiceMsg blog = got.poll(15, TimeUnit.SECONDS);
		assertTrue(blog.isSuccess());
		assertEquals("10003", ((SimpleAccount) blog.getAttribute("login.auth")).getUin());

		// local accounts: list, main user, survive a new store, remove
		assertEquals(2, AccountCenter.getUserList().size());
		helper.setMainUser("10003");
		assertEquals("10003", helper.getMainUser().getUin());
		// an attribute with an empty value is kept with the stored account
		SimpleAccount carol = helper.getMainUser();
		// setSimpleAccount is called again after the change so that the attribute is written back.
		// containsKey is checked because the value itself is empty.
		carol.setAttribute("note", "");
		AccountCenter.setSimpleAccount(carol);
		assertTrue(AccountCenter.getUser("10003").containsKey("note"));
		// A new store pointed at the same save root path reads, through loadConfig, what
		// AccountCenter wrote. It must therefore show 10003 as the main account and two account
		// heads.
		NativeConfigStore again = new NativeConfigStore(RuntimeEnvironment.getApplication());
		again.setSaveRootPath(com.tencent.qphone.base.kernel.KernelUtil.getSaveRootPath(RuntimeEnvironment.getApplication()));
		again.loadConfig(RuntimeEnvironment.getApplication(), false);
		assertEquals("10003", again.getConfig(AccountCenter.KEY_ACCOUNT_MAIN));
		assertEquals(2, again.getConfigList(AccountCenter.KEY_ACCOUNT_HEAD).length);
		// clearMainUser leaves the account stored. Only removeUser takes it out of the logged-in
		// set and cuts the list from 2 to 1.
		helper.clearMainUser();
		assertNull(helper.getMainUser());
		helper.removeUser("10003");
		assertFalse(AccountCenter.isUserLogined("10003"));
		assertEquals(1, AccountCenter.getUserList().size());
	}
}
