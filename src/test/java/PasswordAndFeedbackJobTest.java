import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.vallaBex.ui.common.APPayPwdActivity;
import com.vallaBex.ui.info.APFeedBackActivity;

import static org.robolectric.Shadows.shadowOf;

// Job 26: the payment password screen refuses an empty password and returns the typed one; the feedback screen opens and goes back.
@RunWith(RobolectricTestRunner.class)
public class PasswordAndFeedbackJobTest {
	@Test
	public void passwordScreenAndFeedback() throws Exception {
		Device d = new Device();
		d.boot();
		d.step("start .ui.common.APPayPwdActivity uin=10001 servicename=QQ会员 message=请输入手机支付密码 pwdtype=支付密码 errorcode=0");
		Activity pwd = d.top();
		assertTrue(pwd instanceof APPayPwdActivity);
		assertEquals("QQ会员", ((TextView) d.find("apServiceNameText")).getText().toString());
		d.step("click apPwdBuyBtn");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		d.step("type apPwdEdit 123456");
		d.step("click apPwdBuyBtn");
		assertTrue(pwd.isFinishing());
		Intent result = shadowOf(pwd).getResultIntent();
		assertEquals("123456", result.getStringExtra("pwd"));

		// Back tells the caller the user backed out, as the back button does
		d.step("start .ui.common.APPayPwdActivity uin=10001 servicename=QQ会员 message=请输入手机支付密码 pwdtype=支付密码 errorcode=0");
		pwd = d.top();
		d.step("back");
		assertTrue(pwd.isFinishing());
		assertEquals(1, shadowOf(pwd).getResultCode());

		d.step("start .ui.info.APFeedBackActivity");
		assertTrue(d.top() instanceof APFeedBackActivity);
		d.step("click ap_backBtn");
		assertTrue(!(d.top() instanceof APFeedBackActivity));
	}
}
