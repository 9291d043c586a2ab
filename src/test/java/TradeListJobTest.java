/*
 * Reaches the trade list through the balance screen, which first needs the payment picture code
 * PayServer made last. It then counts the list rows without footers: 10 on the first page, 12
 * after loading more, and 10 again after a refresh. Row 1 then opens its detail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import com.vallaBex.ui.acctmanger.APPayTradeInfoActivity;
import com.vallaBex.ui.acctmanger.APPayTradeInfoDetailActivity;

// Job 7: the trade list shows 10 records a page, "load more" adds the next page, refresh starts again, a row opens its detail.
@RunWith(RobolectricTestRunner.class)
public class TradeListJobTest {
	@Test
	public void pagesRefreshAndDetail() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("click apBalanceView");
		d.step("wait 1000");
		d.step("type apVeryCodeEdit " + d.pay.lastVerifyCode());
		d.step("click apVeryCodeSureBtn");
		d.step("wait 1000");
		d.step("click apTradeInfoBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayTradeInfoActivity);
		ListView list = (ListView) d.find("APListView");
		// The load-more footer is part of the adapter, so rows are counted as the adapter's count
		// minus footer views. Going from 10 to 12 means the next page added 2 rows.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());

		d.step("click apListViewFooter");
		d.step("wait 1000");
		list = (ListView) d.find("APListView");
		assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());

		d.step("click apAccountTradeRefreshBtn");
		d.step("wait 1000");
		list = (ListView) d.find("APListView");
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());

		d.step("item APListView 1");
		assertTrue(d.top() instanceof APPayTradeInfoDetailActivity);
		assertEquals("开通QQ会员", ((TextView) d.find("apInfoText")).getText().toString());
	}
}
