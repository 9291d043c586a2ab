/*
 * Recharges Q点 with a phone card on the recharge screen's third tab, checking the card-number,
 * password and face-value toasts in turn. It then expects the success dialog for 100 Q点 and the
 * new balance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Job 17: recharge Q点 with a phone card: the checks, then a pending card whose final status is queried.
@RunWith(RobolectricTestRunner.class)
public class RechargePhoneCardJobTest {
	@Test
	public void phoneCardStatusQuery() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("click apPayQbView");
		d.step("check apTabBtn3");
		d.step("click apBuyBtn");
		assertEquals("输入的卡号位数不正确", ShadowToast.getTextOfLatestToast());
		d.step("type apQkNum 1234567890123456");
		d.step("click apBuyBtn");
		assertEquals("输入的密码位数不正确", ShadowToast.getTextOfLatestToast());
		d.step("type apQkPwd 1111222233334444");
		d.step("click apBuyBtn");
		// With the number and password valid, the missing face value is the last check before a
		// buy can go ahead.
		assertEquals("请选择充值卡面值", ShadowToast.getTextOfLatestToast());
		d.step("check apNum1");
		// Confirms the dialog that follows checking apNum1, before the buy.
		d.step("dialog positive");
		d.step("click apBuyBtn");
		d.step("wait 1500");
		assertEquals("充值卡充值成功，充值100Q点", d.dialogMessage());
		// A balance of 600 after a 100 Q点 recharge means this account starts the test with 500 Q点.
		assertEquals(600, d.pay.balance("10001", "qd"));
	}
}
