/*
 * Opens the recharge screen from the user center and checks the gateway amount rules one click at
 * a time. First come an empty amount and the cap on Q币. After switching the coin type come the Q点
 * rules. A valid amount then opens the gateway page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;

import com.vallaBex.ui.common.APWebActivity;
import com.vallaBex.ui.saveqbqd.APPayBarSaveQbqdActivity;

// Job 15: recharge through the web gateway: the amount rules for Q币 and Q点, then the gateway page.
@RunWith(RobolectricTestRunner.class)
public class RechargeCftJobTest {
	@Test
	public void amountRulesThenGateway() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("click apPayQbView");
		assertTrue(d.top() instanceof APPayBarSaveQbqdActivity);
		d.step("click apBuyBtn");
		assertEquals("请输入充值数额", ShadowToast.getTextOfLatestToast());
		d.step("type apCftAmtEdit 1500");
		d.step("click apBuyBtn");
		// 1500 exceeds the 1000 Q币 cap for a single recharge.
		assertEquals("单次充值数额不能大于1000Q币", ShadowToast.getTextOfLatestToast());
		// Item 1 of the coin-type list switches the rules to Q点.
		d.step("item apCftCoinType 1");
		d.step("type apCftAmtEdit 15");
		d.step("click apBuyBtn");
		// 15 Q点 is refused as not a multiple of 10; 20000 is a multiple of 10 but over the 10000
		// cap.
		assertEquals("Q点数额必须为10的整数倍", ShadowToast.getTextOfLatestToast());
		d.step("type apCftAmtEdit 20000");
		d.step("click apBuyBtn");
		assertEquals("单次充值数额不能大于10000Q点", ShadowToast.getTextOfLatestToast());
		// 200 passes both Q点 rules: 200 / 10 = 20 with no remainder, and 200 is under 10000.
		d.step("type apCftAmtEdit 200");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APWebActivity);
		assertTrue(shadowOf((WebView) d.find("apCftWebView")).getLastLoadedUrl().contains("token_id="));
	}
}
