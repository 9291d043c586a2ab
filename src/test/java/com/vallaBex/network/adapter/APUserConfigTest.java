/*
 * Clears the APUserConfig singleton so that Initialized builds it again. It then expects the
 * release configuration, and a balance adapter created afterwards must take the release balance
 * URL.
 */
package com.vallaBex.network.adapter;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.vallaBex.APUserConfig;
import com.vallaBex.ApplePay;

@RunWith(RobolectricTestRunner.class)
public class APUserConfigTest {
	@Test
	public void initializedReadsReleaseConfigAndAdapterPicksReleaseUrl() {
		APUserConfig.instance = null;
		ApplePay.Initialized(RuntimeEnvironment.getApplication());
		assertEquals("release", APUserConfig.getInstance().getConfigFile());
		APPayQbQdBalanceAdapter adapter = new APPayQbQdBalanceAdapter(new Handler(Looper.getMainLooper()), 1);
		assertEquals("http://billing.example/cgi-bin/app/balance_query.cgi", adapter.requestUrl);
	}
}
