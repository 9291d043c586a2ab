/*
 * Opens the phone-card screen for game coins straight from an intent whose extras name the game,
 * the service amount, the zone and the url code. It then buys with a 9-digit card number and a
 * 12-digit password. It expects the pending-card dialog and a recorded order text for 5000 points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.vallaBex.buyGameCoin.APPayGamePhoneCardChannelActivity;

// Job 24: buy game coins with a phone card, the screen started with the game's extras.
@RunWith(RobolectricTestRunner.class)
public class GamePhoneCardJobTest {
	@Test
	public void phoneCardForCoins() throws Exception {
		// Sign-in comes first so that the purchase runs for account 10001.
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("start .buyGameCoin.APPayGamePhoneCardChannelActivity servicecode=cf servicename=穿越火线 servicemoney=100 zone=0 urlcode=cf");
		assertTrue(d.top() instanceof APPayGamePhoneCardChannelActivity);
		d.step("type apPcardNum 300000001");
		d.step("type apPcardPwd 123412341234");
		d.step("check apNum4");
		// Confirms the dialog that follows checking apNum4, before the buy.
		d.step("dialog positive");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertEquals("充值卡正在处理中，请稍后查询", d.dialogMessage());
		assertTrue(d.pay.phoneCardResults.containsValue("购买5000CF点"));
	}
}
