/*
 * Boots the app from scratch and follows the splash into the login screen. It then feeds the login
 * form one fault at a time, checking each click against the latest toast, before entering a
 * password that needs a picture code. The order of inputs matters: each step changes only the
 * field the previous toast complained about.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.login.APLoginActivity;
import com.vallaBex.login.APLoginVerifyCodeActivity;
import com.vallaBex.ui.acctmanger.APPayAcctManagerActivity;

// Jobs 1, 2 and 4: the splash opens the login, the input checks, a wrong password, the picture code, then sign-in.
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	@Test
	public void splashThenLoginWithChecksPictureCodeAndSignIn() throws Exception {
		Device d = new Device();
		d.boot();
		// The splash must still be on top at 1300 ms and gone by 1500 ms, which bounds its delay
		// between the two.
		d.step("wait 1300");
		assertEquals("com.vallaBex.APLoginSplashCreenActivity", d.top().getClass().getName());
		d.step("wait 200");
		assertTrue(d.top() instanceof APLoginActivity);

		d.step("click apLoginButton");
		assertEquals("请输入QQ号码", ShadowToast.getTextOfLatestToast());
		d.step("type apLoginUserUin 1234");
		d.step("click apLoginButton");
		// A four-digit account is refused as wrong, not as empty.
		assertEquals("您的账号不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		d.step("type apLoginUserUin 10002");
		d.step("click apLoginButton");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		d.step("type apLoginUserPwd wrong");
		d.step("click apLoginButton");
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());

		// this account needs a picture code: a wrong one asks again, the right one signs in
		d.step("type apLoginUserPwd pass5678");
		d.step("click apLoginButton");
		assertTrue(d.top() instanceof APLoginVerifyCodeActivity);
		d.step("type apVeryCodeEdit XXXX");
		d.step("click apVeryCodeSureBtn");
		// A wrong picture code leaves the code screen on top rather than ending the sign-in.
		assertTrue(d.top() instanceof APLoginVerifyCodeActivity);
		d.step("type apVeryCodeEdit k7q2");
		d.step("click apVeryCodeSureBtn");
		assertTrue(d.top() instanceof APPayAcctManagerActivity);
		// After the right code, the shared user data holds the signed-in account, its nickname and
		// a session key beginning with @.
		APPayUserData user = APPayUserData.getInstance();
		assertEquals("10002", user.getUserUin());
		assertEquals("Bob", user.getUserNick());
		assertTrue(user.getSkey().startsWith("@"));
	}
}
