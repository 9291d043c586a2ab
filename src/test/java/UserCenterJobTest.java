/*
 * signIn is the shared start of the UI tests. The test checks the user center's name, uin and face
 * picture, and that the balance row asks at once for a picture code. It also checks that each
 * listed row opens its screen and back returns to the user center. Menu item 0 then leads to the
 * login screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.demo.CaptureActivity;
import com.vallaBex.buyGameCoin.APPayGameListActivity;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.login.APLoginActivity;
import com.vallaBex.ui.acctmanger.APPayAcctManagerActivity;
import com.vallaBex.ui.APPayVerifyCodeActivity;
import com.vallaBex.ui.acctmanger.APPayBalanceQryActivity;
import com.vallaBex.ui.info.APSettingActivity;
import com.vallaBex.ui.openservice.APPayServiceListActivity;
import com.vallaBex.ui.qdsafe.APPayAcctAuthorizeWebActivity;
import com.vallaBex.ui.saveqbqd.APPayBarSaveQbqdActivity;

// Job 5: the user center shows the account and its face picture; its rows open their screens.
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {
	/**
	 * Boots a Device and waits 1.5 seconds for the login screen. It types the uin and password,
	 * then waits one second after the click. Wait steps idle the main looper while real time
	 * passes, so server replies can arrive. Callers still add their own waits after clicks that
	 * reach the network.
	 */
	static Device signIn(String uin, String pwd) throws Exception {
		Device d = new Device();
		d.boot();
		d.step("wait 1500");
		d.step("type apLoginUserUin " + uin);
		d.step("type apLoginUserPwd " + pwd);
		d.step("click apLoginButton");
		d.step("wait 1000");
		return d;
	}

	@Test
	public void userCenterShowsAccountAndOpensScreens() throws Exception {
		Device d = signIn("10001", "pass1234");
		assertTrue(d.top() instanceof APPayAcctManagerActivity);
		assertEquals("Alice", ((TextView) d.find("apNickName")).getText().toString());
		assertEquals("10001", ((TextView) d.find("apAccterUinNum")).getText().toString());
		assertNotNull(APPayUserData.getInstance().getUserLogo());
		assertNotNull(((ImageView) d.find("apFaceImgView")).getDrawable());

		// the balance screen opens and asks at once for the payment picture code
		d.step("click apBalanceView");
		assertTrue(d.top() instanceof APPayVerifyCodeActivity);
		// Two backs are needed: the first leaves the code screen for the balance query under it,
		// and the second returns to the user center.
		d.step("back");
		assertTrue(d.top() instanceof APPayBalanceQryActivity);
		d.step("back");
		String[][] rows = { { "apPayServiceView", APPayServiceListActivity.class.getName() },
				{ "apPayQbView", APPayBarSaveQbqdActivity.class.getName() },
				{ "apPayGameView", APPayGameListActivity.class.getName() },
				{ "apUserHelperBtn", APSettingActivity.class.getName() },
				{ "apPayBarCodeView", CaptureActivity.class.getName() },
				{ "apQdSafeView", APPayAcctAuthorizeWebActivity.class.getName() } };
		// Each row is clicked from the user center and undone with back, so every click starts
		// from the same screen.
		for (String[] row : rows) {
			d.step("click " + row[0]);
			assertEquals(row[1], d.top().getClass().getName());
			d.step("back");
			assertTrue(d.top() instanceof APPayAcctManagerActivity);
		}
		d.step("menu 0");
		assertTrue(d.top() instanceof APLoginActivity);
	}
}
