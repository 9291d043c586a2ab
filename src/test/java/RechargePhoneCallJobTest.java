import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallaBex.ui.saveqbqd.APPayPhoneCallPayWebAcitvity;
import com.vallaBex.ui.saveqbqd.APPayPhoneCallResultActivity;

// Job 18: recharge Q币 by phone call: the number for operator and province, dialing, the pay-centre page, the kept choice.
@RunWith(RobolectricTestRunner.class)
public class RechargePhoneCallJobTest {
	@Test
	public void phoneCallNumberDialAndPayCentre() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("start .ui.saveqbqd.APPayPhoneCallSaveQbActivity pf=huyu_m");
		d.step("item apPhoneCallOperatorSpiner 1");
		d.step("item apPhoneCallProvSpinner 2");
		d.step("click apGetPhoneCallNum");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayPhoneCallResultActivity);
		String shown = ((TextView) d.find("apPhoneCallShow")).getText().toString();
		assertTrue(shown, shown.matches("请拨打10155\\d{4},按照提示音充值Q币"));
		d.step("click apPhoneCallNumBtn");
		Intent dial = d.outside.get(d.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + shown.replaceAll("[^0-9]", ""), dial.getDataString());
		d.step("click apPhoneResultBtn");

		// the choice is kept and preselected next time; the mobile operator goes to the pay-centre page
		d.step("start .ui.saveqbqd.APPayPhoneCallSaveQbActivity pf=huyu_m");
		assertEquals("上海", ((Spinner) d.find("apPhoneCallProvSpinner")).getSelectedItem());
		d.step("item apPhoneCallOperatorSpiner 0");
		d.step("click apGetPhoneCallNum");
		d.step("wait 1000");
		d.step("click apPhoneCallNumBtn");
		assertTrue(d.top() instanceof APPayPhoneCallPayWebAcitvity);
	}
}
