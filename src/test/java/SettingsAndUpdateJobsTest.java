/*
 * Walks the settings screens through Device steps. It then runs the update check against PayServer
 * three times: with no newer version, with 1.4.0 refused, and with 1.4.0 accepted and downloaded
 * into APConfig.downloadFilePath. After logging out, it signs in twice more to see how a whole
 * package and a partial package are handled. Each part builds on the file and database rows the
 * previous one left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.vallaBex.APConfig;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.dataManager.APSQLite;
import com.vallaBex.login.APLoginActivity;
import com.vallaBex.ui.info.APHelpActivity;
import com.vallaBex.ui.info.APSettingActivity;
import com.vallaBex.ui.info.APVersionInfoActivity;

// Jobs 8 and 9: the settings pages, the update check (none, refused, downloaded) and log out.
@RunWith(RobolectricTestRunner.class)
public class SettingsAndUpdateJobsTest {
	@Test
	public void settingsUpdateAndLogOut() throws Exception {
		Device d = UserCenterJobTest.signIn("10001", "pass1234");
		d.step("click apUserHelperBtn");
		assertTrue(d.top() instanceof APSettingActivity);
		d.step("click apVersionLy");
		assertTrue(d.top() instanceof APVersionInfoActivity);
		d.step("click apNavBtn");
		d.step("click apHelpInfoLy");
		assertTrue(d.top() instanceof APHelpActivity);
		d.step("click apNavBtn");
		assertTrue(d.top() instanceof APSettingActivity);

		d.step("click apUpdataLy");
		d.step("wait 1000");
		assertEquals("当前已经是最新版本,不需要更新", ShadowToast.getTextOfLatestToast());

		// Raising PayServer's latest version makes the next check offer 1.4.0. The dialog title
		// then carries the version and the package size of 40960 bytes.
		d.pay.latestVersion = "1.4.0";
		d.step("click apUpdataLy");
		d.step("wait 1000");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("发现新版本(1.4.0/40960B)", shadowTitle());
		d.step("dialog negative");
		APSQLite db = APSQLite.shareInstance(RuntimeEnvironment.getApplication());
		// Refusing the offer records an operation of type 2 for version 1.4.0.
		assertEquals(2, db.getLastIOpration("1.4.0").getOpration_type());

		d.step("click apUpdataLy");
		d.step("wait 1000");
		d.step("dialog positive");
		d.step("wait 1500");
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		// The downloaded file must equal the server's package byte for byte.
		assertArrayEquals(d.pay.apk, Files.readAllBytes(new File(APConfig.downloadFilePath, "1.4.0.apk").toPath()));

		d.step("click apLogOutBtn");
		assertTrue(d.top() instanceof APLoginActivity);
		assertEquals(1, d.depth());
		assertEquals(null, APPayUserData.getInstance().getUserUin());

		// the package is whole, so the next sign-in installs it without offering the update again
		int outside = d.outside.size();
		d.step("type apLoginUserUin 10001");
		d.step("type apLoginUserPwd pass1234");
		d.step("click apLoginButton");
		assertEquals(outside + 1, d.outside.size());
		assertEquals(null, d.shownDialog());

		// a partly downloaded package goes on downloading at once on wifi, with no second offer
		File apk = new File(APConfig.downloadFilePath, "1.4.0.apk");
		// Cutting the file to 20480 of its 40960 bytes leaves half a package. With a connected
		// wifi network set as active, the next sign-in must complete the file, again without a
		// dialog.
		Files.write(apk.toPath(), java.util.Arrays.copyOf(d.pay.apk, 20480));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		d.step("click apUserHelperBtn");
		d.step("click apLogOutBtn");
		d.step("type apLoginUserUin 10001");
		d.step("type apLoginUserPwd pass1234");
		d.step("click apLoginButton");
		d.step("wait 1500");
		assertArrayEquals(d.pay.apk, Files.readAllBytes(apk.toPath()));
		assertEquals(null, d.shownDialog());
	}

	private static String shadowTitle() {
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
