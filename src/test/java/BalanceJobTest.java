/*
 * Drives a signed-in device through the balance query. The picture-code screen must stay on top
 * after an empty code and after a wrong code. The balance screen, reading 100 and 500 once
 * non-digits are removed, appears only after the code from d.pay.lastVerifyCode().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.vallaBex.ui.APPayVerifyCodeActivity;
import com.vallaBex.ui.acctmanger.APPayBalanceQryActivity;

// Job 6: the balance asks for the payment picture code first; a wrong code asks again, the right one shows Q币/Q点.
@RunWith(RobolectricTestRunner.class)
public class BalanceJobTest {
	@Test
	public void balanceAfterPictureCode() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("click apBalanceView");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayVerifyCodeActivity);
		// Confirming with nothing typed must leave the code screen on top.
		d.step("click apVeryCodeSureBtn");
		assertTrue(d.top() instanceof APPayVerifyCodeActivity);

		d.step("type apVeryCodeEdit WRONG");
		d.step("click apVeryCodeSureBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayVerifyCodeActivity);

		d.step("type apVeryCodeEdit " + d.pay.lastVerifyCode());
		d.step("click apVeryCodeSureBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayBalanceQryActivity);
		// Removing non-digits makes the check ignore any units or labels around the number.
		assertEquals("100", ((TextView) d.find("apQbBalanceText")).getText().toString().replaceAll("[^0-9]", ""));
		assertEquals("500", ((TextView) d.find("apQdBalanceText")).getText().toString().replaceAll("[^0-9]", ""));

		// the picture-code screen opened without a uin
		d.step("start .ui.APPayVerifyCodeActivity reqcode=0");
		// Opening the code screen directly with only a request code must still show it.
		assertTrue(d.top() instanceof APPayVerifyCodeActivity);
	}
}
