/*
 * Starts the test launcher screen and presses each of its three buttons, checking the screen each
 * one opens and the user data it sets. Between presses, Back returns to the launcher or the
 * launcher is started again. The last part turns on Robolectric's activity check and calls the
 * launcher API with the default option.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import com.vallaBex.ApplePay;
import com.vallaBex.buyGameCoin.APPayGameListActivity;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.test.TestActivity;
import com.vallaBex.ui.acctmanger.APPayAcctManagerActivity;
import com.vallaBex.ui.saveqbqd.APPayCftChannelSaveQbqdActivity;

// Job 25: TestActivity's three buttons reach the user center, the game list and the Q币 recharge.
@RunWith(RobolectricTestRunner.class)
public class SdkEntryPointsJobTest {
	@Test
	public void testActivityLaunchesTheThreeServices() throws Exception {
		Device d = new Device();
		d.boot();
		d.step("start .test.TestActivity");
		assertTrue(d.top() instanceof TestActivity);

		d.step("click acctManageBtn");
		assertTrue(d.top() instanceof APPayAcctManagerActivity);
		// The user-center button leaves account 10000 in the shared user data.
		assertEquals("10000", APPayUserData.getInstance().getUserUin());
		d.step("back");
		d.step("start .test.TestActivity");

		d.step("click paygameButton");
		assertTrue(d.top() instanceof APPayGameListActivity);
		d.step("back");

		// Clearing first means the uin, skey and pf asserted next can only come from the recharge
		// button's own launch.
		APPayUserData.clearLastUserData();
		d.step("click saveQbBtn");
		assertTrue(d.top() instanceof APPayCftChannelSaveQbqdActivity);
		APPayUserData user = APPayUserData.getInstance();
		assertEquals("10000", user.getUserUin());
		assertEquals("YOUR_SKEY", user.getSkey());
		assertEquals("huyu_m", user.getPf());

		// the default option names no screen: as on a phone, an intent nobody takes must not be started
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ApplePay.GetInstance().LaunchMainViewWithOption(ApplePay.APLaunchRootViewOption.APMainView);
		assertTrue(d.top() instanceof APPayCftChannelSaveQbqdActivity);
	}
}
