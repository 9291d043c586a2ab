/*
 * Starts the Qk-card recharge from the user center's scan entry. It checks that the scan lands on
 * the recharge screen with the card tab checked and both fields filled. It then completes the buy
 * through the picture-code screen, typing the code recorded for the last request, and checks the
 * Q币 balance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallaBex.ui.APPayVerifyCodeActivity;
import com.vallaBex.ui.saveqbqd.APPayBarSaveQbqdActivity;

// Job 16: the user center's scan opens the Qk-card tab filled in; after the picture code the card's value is added to Q币.
@RunWith(RobolectricTestRunner.class)
public class RechargeQkCardJobTest {
	@Test
	public void scanFromUserCenterThenRecharge() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("click apPayBarCodeView");
		// The 21-digit scan splits into its first 9 digits, 100000002, as the card number and its
		// last 12, 444455556666, as the password.
		d.step("type apScanText 100000002444455556666");
		d.step("click apScanBtn");
		assertTrue(d.top() instanceof APPayBarSaveQbqdActivity);
		assertTrue(((RadioButton) d.find("apTabBtn2")).isChecked());
		assertEquals("100000002", ((EditText) d.find("apQkNum")).getText().toString());
		assertEquals("444455556666", ((EditText) d.find("apQkPwd")).getText().toString());

		d.step("click apBuyBtn");
		d.step("wait 1000");
		// The buy does not charge at once; it goes through the picture-code screen first.
		assertTrue(d.top() instanceof APPayVerifyCodeActivity);
		d.step("type apVeryCodeEdit " + d.pay.lastVerifyCode());
		d.step("click apVeryCodeSureBtn");
		d.step("wait 1000");
		assertEquals("充值30Q币成功", d.dialogMessage());
		// 130 after the 30 Q币 added means the account holds 100 Q币 when the test begins.
		assertEquals(130, d.pay.balance("10001", "qb"));
	}
}
