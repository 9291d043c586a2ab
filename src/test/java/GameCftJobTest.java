/*
 * Drives the game-coin purchase on the gateway tab. An emptied amount must leave the screen where
 * it is. An amount of 1000 must open the web screen, and the recorded request must carry the pf
 * value set beforehand plus a fixed platform value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.ui.common.APWebActivity;

// Job 22: buy game coins through the web gateway; the platform goes under "pf".
@RunWith(RobolectricTestRunner.class)
public class GameCftJobTest {
	@Test
	public void gatewayWithPf() throws Exception {
		Device d = GameListAndAreaJobsTest.openGame(0);
		// Set before the buy so that the request built by the click carries it; the pf assert
		// reads back this exact value.
		APPayUserData.getInstance().setPf("huyu_m");
		d.step("check apTabBtn2");
		// a cleared amount sends nothing
		d.step("touch apAmtEdit");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		// Nothing may open after a second of waiting, because the touch emptied the amount field.
		assertTrue(!(d.top() instanceof APWebActivity));
		d.step("type apAmtEdit 1000");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APWebActivity);
		assertEquals("huyu_m", d.pay.lastRequest.get("pf"));
		assertEquals("androidapp", d.pay.lastRequest.get("platform"));
	}
}
