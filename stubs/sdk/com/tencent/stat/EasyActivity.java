// Stand-in for the analytics SDK's EasyActivity: an Activity that reports resume and pause to StatService.
package com.tencent.stat;

import android.app.Activity;

public class EasyActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
