import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import oicq.wlogin_sdk.request.WUserSigInfo;

import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.login.APLoginActivity;
import com.vallaBex.login.LoginHelper;
import com.vallaBex.ui.acctmanger.APPayAcctManagerActivity;

// Job 3: remember password and auto login fill the fields on the next start and sign in by themselves.
@RunWith(RobolectricTestRunner.class)
public class SavedAccountJobTest {
	@Test
	public void autoLoginOnNextStart() throws Exception {
		Device d = new Device();
		d.boot();
		d.step("wait 1500");
		d.step("touch apAutoLoginLy");
		d.step("type apLoginUserUin 10001");
		d.step("type apLoginUserPwd pass1234");
		d.step("click apLoginButton");
		assertTrue(d.top() instanceof APPayAcctManagerActivity);

		// meanwhile another account signs in through the sign-in SDK: the auto login keeps the saved one
		new LoginHelper(RuntimeEnvironment.getApplication()).GetStWithPasswd("10003", 11000101, "pass9999", new WUserSigInfo(), 0);
		d.step("start .APLoginSplashCreenActivity");
		d.step("wait 1500");
		assertTrue(d.top() instanceof APPayAcctManagerActivity);
		assertEquals("10001", APPayUserData.getInstance().getUserUin());

		// from the user center, Back goes to the login without signing in again; Back there asks to press again
		d.step("back");
		assertTrue(d.top() instanceof APLoginActivity);
		assertEquals("10001", ((EditText) d.find("apLoginUserUin")).getText().toString());
		d.step("back");
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
