/*
 * Opens a service from the user center and pays for it from the account balance. openService is
 * the shared entry that the card and gateway tests reuse: it signs in, opens the service list,
 * picks a row and waits a second for the pay screen. The test walks the refusals in order: a month
 * count over the limit, then a balance that is too short. It then switches on a security check for
 * the account and completes the order through it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.ui.openservice.APPayBarActivity;
import com.vallaBex.ui.qdsafe.APPayPasswordProtectionWebActivity;
import com.vallaBex.ui.saveqbqd.APPayBarSaveQbqdActivity;

// Job 10: open a service paid from the balance: month limits, a short balance, the security check, success.
@RunWith(RobolectricTestRunner.class)
public class OpenServiceBalanceJobTest {
	static Device openService(String uin, String pwd, int row) throws Exception {
		Device d = UserCenterJobTest.signIn(uin, pwd);
		d.step("click apPayServiceView");
		d.step("item apServiceListView " + row);
		d.step("wait 1000");
		return d;
	}

	@Test
	public void payFromBalance() throws Exception {
		Device d = openService("10001", "pass1234", 0);
		assertTrue(d.top() instanceof APPayBarActivity);
		// the authorisation query ran when the screen opened
		assertFalse(APDataStorage.isNeedSearchAuthorize);
		assertEquals("300", ((TextView) d.find("apMoneyText")).getText().toString());

		d.step("touch apAmtEdit");
		d.step("type apAmtEdit 30");
		// The limit toast appears as soon as 30 is typed, before any click.
		assertTrue(ShadowToast.showedToast("开通月份必须小于24个月"));
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertEquals("您的Q点Q币余额不足", d.dialogMessage());
		// The negative button of the short-balance dialog leads to the recharge screen; Back
		// returns to the pay screen for the next try.
		d.step("dialog negative");
		assertTrue(d.top() instanceof APPayBarSaveQbqdActivity);
		d.step("back");

		// Set on the recorded account so the next order must pass through the password-protection
		// web screen before it completes.
		d.pay.account("10001").securityCheck = true;
		d.step("check apGameLev1");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayPasswordProtectionWebActivity);
		d.step("click apBackToPayBtn");
		d.step("wait 1000");
		assertEquals("您已经成功开通了3月QQ会员", d.dialogMessage());
		// The three-month order leaves 200 in the account's qd balance.
		assertEquals(200, d.pay.balance("10001", "qd"));
	}
}
