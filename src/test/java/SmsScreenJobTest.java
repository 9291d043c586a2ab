/*
 * Starts the SMS screen directly, with its service code, name and money as string extras. It
 * checks that both spinners have entries, then pays from the balance screen that the balance
 * button opens and checks the success dialog's message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.Spinner;

import com.vallaBex.ui.openservice.APPayAcctOpenServiceActivity;
import com.vallaBex.ui.openservice.APPayMsgOpenServiceActivity;

// Job 14: the SMS screen opens with its operator and province spinners filled; its balance button opens the balance payment.
@RunWith(RobolectricTestRunner.class)
public class SmsScreenJobTest {
	@Test
	public void smsScreenAndBalanceButton() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		// The start step turns each key=value after the class name into a string extra. The
		// leading dot is prefixed with the app's package name.
		d.step("start .ui.openservice.APPayMsgOpenServiceActivity servicecode=xxvip servicename=QQ会员 servicemoney=10");
		assertTrue(d.top() instanceof APPayMsgOpenServiceActivity);
		assertTrue(((Spinner) d.find("apMsgOperatorSpiner")).getAdapter().getCount() > 0);
		assertTrue(((Spinner) d.find("apMsgProvSpinner")).getAdapter().getCount() > 0);
		d.step("click apQdian");
		assertTrue(d.top() instanceof APPayAcctOpenServiceActivity);
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertEquals("您已经成功开通了3月QQ会员", d.dialogMessage());
	}
}
