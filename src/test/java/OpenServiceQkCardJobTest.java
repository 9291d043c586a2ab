import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.google.zxing.demo.CaptureActivity;
import com.vallaBex.ui.APPayVerifyCodeActivity;

// Job 12: open a service with a Qk card: length checks, the scan fills the card, the picture code, the order is charged to the card.
@RunWith(RobolectricTestRunner.class)
public class OpenServiceQkCardJobTest {
	@Test
	public void qkCardWithScanAndPictureCode() throws Exception {
		Device d = OpenServiceBalanceJobTest.openService("10001", "pass1234", 0);
		d.step("check apTabBtn3");
		// touching the month field clears it (no month option is checked yet); an empty month is refused
		d.step("touch apAmtEdit");
		d.step("click apBuyBtn");
		assertEquals("开通月份必须大于0个月", ShadowToast.getTextOfLatestToast());
		d.step("type apAmtEdit 3");
		d.step("type apQkNum 1234");
		d.step("click apBuyBtn");
		assertEquals("输入的卡号位数不正确", ShadowToast.getTextOfLatestToast());

		d.step("click ap_barcode");
		assertTrue(d.top() instanceof CaptureActivity);
		d.step("type apScanText 100000003777788889999");
		d.step("click apScanBtn");
		assertEquals("100000003", ((EditText) d.find("apQkNum")).getText().toString());
		assertEquals("777788889999", ((EditText) d.find("apQkPwd")).getText().toString());

		d.step("click apBuyBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayVerifyCodeActivity);
		d.step("type apVeryCodeEdit WRONG");
		d.step("click apVeryCodeSureBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayVerifyCodeActivity);
		d.step("type apVeryCodeEdit " + d.pay.lastVerifyCode());
		d.step("click apVeryCodeSureBtn");
		d.step("wait 1000");
		// the 3 months chosen cost 30 of the card's 50 Q币; the rest stays on the card
		assertTrue(d.dialogMessage(), d.dialogMessage().contains("3个月"));
		assertEquals("20", d.pay.qkCards.get("100000003")[1]);
	}
}
