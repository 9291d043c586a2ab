import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.RadioButton;

// Job 21: buy game coins from the balance: presets by the rate, the amount rules, a success and a short balance.
@RunWith(RobolectricTestRunner.class)
public class GameBalanceJobTest {
	@Test
	public void buyCoinsFromBalance() throws Exception {
		Device d = GameListAndAreaJobsTest.openGame(0);
		assertEquals("1000", ((RadioButton) d.find("apGameLev1")).getText().toString());
		assertEquals("5000", ((RadioButton) d.find("apGameLev3")).getText().toString());
		// touching the amount clears it: an empty amount buys nothing
		d.step("touch apAmtEdit");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertEquals(500, d.pay.balance("10001", "qd"));
		d.step("type apAmtEdit 2000000");
		d.step("click apBuyBtn");
		assertEquals("单次购买数额不能大于1000000", ShadowToast.getTextOfLatestToast());
		d.step("type apAmtEdit 150");
		d.step("click apBuyBtn");
		assertEquals("充值数额必须为100的整数倍", ShadowToast.getTextOfLatestToast());

		d.step("check apGameLev2");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertTrue(d.dialogMessage(), d.dialogMessage().startsWith("您已经成功充值了3000"));
		assertEquals(200, d.pay.balance("10001", "qd"));
		d.step("dialog positive");
		d.step("check apGameLev3");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertEquals("您的Q点余额不足", d.dialogMessage());
	}
}
