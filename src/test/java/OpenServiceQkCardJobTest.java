import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.google.zxing.demo.CaptureActivity;
import com.vallaBex.ui.APPayVerifyCodeActivity;

// Job 12: open a service with a Qk card: length checks, the scan fills the card, the picture code, the card is spent.
@RunWith(RobolectricTestRunner.class)
public class OpenServiceQkCardJobTest {
	@Test
	public void qkCardWithScanAndPictureCode() throws Exception {
		Device d = OpenServiceBalanceJobTest.openService("10001", "pass1234", 0);
		d.step("check apTabBtn3");
		d.step("type apQkNum 1234");
		d.step("click apBuyBtn");
		assertEquals("输入的卡号位数不正确", ShadowToast.getTextOfLatestToast());

		d.step("click ap_barcode");
		assertTrue(d.top() instanceof CaptureActivity);
		d.step("type apScanText 100000001111122223333");
		d.step("click apScanBtn");
		assertEquals("100000001", ((EditText) d.find("apQkNum")).getText().toString());
		assertEquals("111122223333", ((EditText) d.find("apQkPwd")).getText().toString());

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
		assertTrue(d.dialogMessage(), d.dialogMessage().contains("1个月"));
		assertTrue(!d.pay.qkCards.containsKey("100000001"));
	}
}
