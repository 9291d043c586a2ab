import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.vallaBex.buyGameCoin.APPayGameQkChannelActivity;
import com.vallaBex.ui.APPayVerifyCodeActivity;

// Job 23: buy game coins with a Qk card: length and amount checks, the picture code, the coins bought.
@RunWith(RobolectricTestRunner.class)
public class GameQkCardJobTest {
	@Test
	public void qkCardForCoins() throws Exception {
		Device d = GameListAndAreaJobsTest.openGame(0);
		d.step("check apTabBtn3");
		d.step("type apQkNum 12345");
		d.step("click apBuyBtn");
		assertEquals("输入的卡号位数不正确", ShadowToast.getTextOfLatestToast());
		d.step("type apQkNum 100000003");
		d.step("type apQkPwd 777788889999");
		d.step("touch apAmtEdit");
		d.step("type apAmtEdit 50");
		d.step("click apBuyBtn");
		assertEquals("充值数额不能小于100", ShadowToast.getTextOfLatestToast());
		d.step("check apGameLev3");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayVerifyCodeActivity);
		d.step("type apVeryCodeEdit " + d.pay.lastVerifyCode());
		d.step("click apVeryCodeSureBtn");
		d.step("wait 1000");
		assertEquals("您已经成功购买5000穿越火线", d.dialogMessage());

		// another app may open the screen without extras: the default rate stays
		d.step("start .buyGameCoin.APPayGameQkChannelActivity");
		assertTrue(d.top() instanceof APPayGameQkChannelActivity);
	}
}
