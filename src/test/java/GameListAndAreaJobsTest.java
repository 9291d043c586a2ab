/*
 * Signs in, opens the game list and works the area and server wheels, checking the button label
 * and the stored zone code after each save. openGame is the shared entry that the other game tests
 * call. It signs in with the first test account, taps the game entry, picks a list row and waits a
 * second so the game screen is up before they act. Each save returns to the game screen, which the
 * next pick starts from, so the steps only work in this order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.vallaBex.buyGameCoin.APPayBarGameActivity;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.wheel.activity.APPayAreaServerActivity;

// Jobs 19 and 20: the game list from ap_game_conf, then the area and server of a game (and area only for zone 100).
@RunWith(RobolectricTestRunner.class)
public class GameListAndAreaJobsTest {
	static Device openGame(int row) throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("click apPayGameView");
		d.step("item apServiceListView " + row);
		d.step("wait 1000");
		return d;
	}

	@Test
	public void gameListAreaAndServer() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("click apPayGameView");
		// The config lists three games; rows 0 and 1 are used below.
		assertEquals(3, ((ListView) d.find("apServiceListView")).getAdapter().getCount());
		d.step("item apServiceListView 0");
		assertTrue(d.top() instanceof APPayBarGameActivity);

		d.step("click apAreaBtn");
		d.step("wait 1000");
		assertTrue(d.top() instanceof APPayAreaServerActivity);
		d.step("item country 1");
		d.step("item city 2");
		d.step("click apSaveBtn");
		assertTrue(d.top() instanceof APPayBarGameActivity);
		assertEquals("网通一区 北方三服", ((Button) d.find("apAreaBtn")).getText().toString());
		// Country 1 with city 2 must store zone code 203 and label the button with both names.
		assertEquals("203", APDataStorage.shareInstance(RuntimeEnvironment.getApplication()).getGameZoneCode());
		// an area without servers after areas with servers
		d.step("click apAreaBtn");
		d.step("wait 1000");
		d.step("item country 2");
		d.step("click apSaveBtn");
		assertTrue(d.top() instanceof APPayBarGameActivity);
		// Picking country 2 alone stores its own code, 3, so no server left over from the earlier
		// pick may end up in the stored code.
		assertEquals("3", APDataStorage.shareInstance(RuntimeEnvironment.getApplication()).getGameZoneCode());

		// zone 100: areas only, from a script without a closing comment
		d.step("back");
		// Back leaves the game screen for the list, where row 1 opens the zone-100 game.
		d.step("item apServiceListView 1");
		d.step("click apAreaBtn");
		d.step("wait 1000");
		// For this game the second wheel is hidden, so a save takes only the area.
		assertEquals(View.GONE, d.top().findViewById(com.vallaBex.R.id.city).getVisibility());
		d.step("item country 1");
		d.step("click apSaveBtn");
		// Area 1 of this game stores 12.
		assertEquals("12", APDataStorage.shareInstance(RuntimeEnvironment.getApplication()).getGameZoneCode());
	}
}
