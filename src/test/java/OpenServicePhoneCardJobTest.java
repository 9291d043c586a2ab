/*
 * Opens the service phone-card screen directly and checks the card-number and password toasts in
 * turn. A face value that does not match the card then ends in a dialog. After that dialog is
 * dismissed, the right face value gives the pending dialog and a recorded order text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.vallaBex.ui.openservice.APPayPhoneCardChannelActivity;

// Job 13: open a service with a phone card: empty fields, a wrong face value, then a pending card shows its message.
@RunWith(RobolectricTestRunner.class)
public class OpenServicePhoneCardJobTest {
	@Test
	public void phoneCardWithStatusQuery() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		// Started with service code, name and money extras rather than through the service list.
		d.step("start .ui.openservice.APPayPhoneCardChannelActivity servicecode=xxvip servicename=QQ会员 servicemoney=10");
		assertTrue(d.top() instanceof APPayPhoneCardChannelActivity);
		// The authorised-hint view stays hidden on this screen.
		assertFalse(d.find("ap_authedhint").isShown());
		d.step("click apBuyBtn");
		assertEquals("输入的卡号位数不正确", ShadowToast.getTextOfLatestToast());
		d.step("type apQkNum 1234567890123456");
		d.step("click apBuyBtn");
		assertEquals("输入的密码位数不正确", ShadowToast.getTextOfLatestToast());

		d.step("type apQkPwd 1111222233334444");
		// apNum2 does not match this card's face value, so the buy ends in the mismatch dialog,
		// which is dismissed before the next try.
		d.step("check apNum2");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertEquals("充值卡面值与所选面值不符", d.dialogMessage());
		d.step("dialog positive");

		d.step("check apNum1");
		d.step("click apBuyBtn");
		// Waits 1500 ms, longer than the other buys, before the pending dialog is read.
		d.step("wait 1500");
		assertEquals("充值卡正在处理中，请稍后查询", d.dialogMessage());
		// The order text recorded for the card names one month of the service.
		assertTrue(d.pay.phoneCardResults.containsValue("开通1个月QQ会员"));
	}
}
