/*
 * Opens the second service on the gateway tab and checks that an empty month count is refused by
 * toast. It then buys two months and inspects the URL last loaded into the gateway web view.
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

// Job 11: open a service through the web gateway: empty months are refused, then the gateway page opens with the token.
@RunWith(RobolectricTestRunner.class)
public class OpenServiceCftJobTest {
	@Test
	public void gatewayPageWithToken() throws Exception {
		Device d = OpenServiceBalanceJobTest.openService("10001", "pass1234", 1);
		d.step("check apTabBtn2");
		d.step("touch apAmtEdit");
		// A type step with no text leaves the month field empty.
		d.step("type apAmtEdit");
		d.step("click apBuyBtn");
		assertEquals("请输入开通月数", ShadowToast.getTextOfLatestToast());
		d.step("type apAmtEdit 2");
		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APWebActivity);
		String url = shadowOf((WebView) d.find("apCftWebView")).getLastLoadedUrl();
		// Both query values must be lowercase hex, and the URL must end right after login_params;
		// the URL itself serves as the failure message.
		assertTrue(url, url.matches(".*wappay_gate.cgi\\?token_id=[0-9a-f]+&login_params=[0-9a-f]+"));
	}
}
