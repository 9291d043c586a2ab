/*
 * Hosts the game-coin purchase screen as a tab host whose tabs each run a payment-channel activity
 * fed the launching intent's extras. A radio group serves as the tab bar, and horizontal flings
 * step between neighbouring tabs. Both paths end in switchActivity, which animates the change and
 * keeps the checked button in step with the current tab. The back button and the back key log the
 * same statistics event and finish.
 */
package com.vallaBex.buyGameCoin;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.R;
import com.tencent.stat.StatService;

public class APPayBarGameActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TabHost mHost;
	private Bundle bundle;
	private RadioGroup radioGroupBtn;
	private GestureDetector gestureDetector;
	/**
	 * Bounds only forward flings in onFling; Init lowers it to 3, so swipes stop at the third tab.
	 */
	private int iTabSum = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();

		setContentView(R.layout.ap_tabhost_bar);
		if (bundle != null) {
			String serviceName = bundle.getString("servicename");
			TextView apServiceText = (TextView) findViewById(R.id.apServiceNameText);
			apServiceText.setText(serviceName);
		}
		Init();
	}

	private void Init() {
		Button apBackBtn = (Button) findViewById(R.id.apPayBackBtn);
		apBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayBarGameActivity.this,
						APStatisticsInfo.PayBackBtnClick, "gameitem");
				finish();
			}
		});

		// Tab order here must match the radio buttons' child order, because switchActivity checks
		// getChildAt(index).
		mHost = this.getTabHost();

		mHost.addTab(mHost
				.newTabSpec("qdqb")
				.setIndicator("qdqb")
				.setContent(
						new Intent(this, APPayGameQdQbChannelActivity.class)
								.putExtras(bundle)));
		mHost.addTab(mHost
				.newTabSpec("cft")
				.setIndicator("cft")
				.setContent(
						new Intent(this, APPayGameCftChannelActivity.class)
								.putExtras(bundle)));
		mHost.addTab(mHost
				.newTabSpec("qk")
				.setIndicator("qk")
				.setContent(
						new Intent(this, APPayGameQkChannelActivity.class)
								.putExtras(bundle)));
		// The phone-card tab is added, but its button is hidden below and flings stop before index
		// 3, so the user has no way onto it.
		mHost.addTab(mHost
				.newTabSpec("pk")
				.setIndicator("pk")
				.setContent(
						new Intent(this, APPayGamePhoneCardChannelActivity.class)
								.putExtras(bundle)));
		gestureDetector = new GestureDetector(new TabHostTouch());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		iTabSum = 3;
		radioGroupBtn = (RadioGroup) this.findViewById(R.id.apTabForm);
		RadioButton radioBtn1 = (RadioButton) findViewById(R.id.apTabBtn1);
		RadioButton radioBtn2 = (RadioButton) findViewById(R.id.apTabBtn2);
		RadioButton radioBtn3 = (RadioButton) findViewById(R.id.apTabBtn3);
		RadioButton radioBtn4 = (RadioButton) findViewById(R.id.apTabBtn4);
		radioBtn1.setText("Q点Q币");
		radioBtn2.setText("财付通");
		radioBtn3.setText("QQ卡");
		radioBtn4.setVisibility(View.GONE);
		// Checked before the listener is attached, so the initial selection does not call
		// switchActivity.
		radioGroupBtn.check(R.id.apTabBtn1);
		radioGroupBtn.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Hides the soft keyboard so an input field on the old tab does not keep it open over the
		// new one.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		if (focusView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusView
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		int i = -1;
		switch (checkedId) {
		case R.id.apTabBtn1:
			i = 0;
			break;
		case R.id.apTabBtn2:
			i = 1;
			break;
		case R.id.apTabBtn3:
			i = 2;
			break;
		case R.id.apTabBtn4:
			i = 3;
			break;
		}
		// The setChecked at the end of switchActivity hits an already-checked button, so no second
		// change fires.
		switchActivity(i);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector handles the event, as onFling does by returning true, the event
		// becomes ACTION_CANCEL so child views drop the press instead of treating the lift as a
		// click.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Minimum horizontal travel, in pixels, between the fling's down and up points before a
		 * tab changes.
		 */
		private static final int ON_TOUCH_DISTANCE = 80;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// e1.getX()>e2.getX(); 表示由右向左滑动
			// e1.getX()<e2.getX(); 表示由左向右滑动
			int selectId = mHost.getCurrentTab();

			// A negative difference means the finger moved right: e1.x 100 and e2.x 250 give -150,
			// past -80, so the previous tab opens; a difference of 60 either way does nothing.
			if ((e1.getX() - e2.getX()) <= -ON_TOUCH_DISTANCE) {
				if (selectId != 0) {

					switchActivity(selectId - 1);
				}
			} else if ((e1.getX() - e2.getX()) >= ON_TOUCH_DISTANCE) {
				if (selectId != iTabSum - 1) {

					switchActivity(selectId + 1);
				}
			}
			return true;
		}
	}

	/**
	 * From a fling, the final setChecked triggers onCheckedChanged, which re-enters with the same
	 * index and so changes and animates nothing.
	 */
	protected void switchActivity(int index) {
		int current = mHost.getCurrentTab();
		// The old view slides out before setCurrentTab and the new view slides in after. When index
		// equals current, nothing animates.
		if (index < current)
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
		else if (index > current) {
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
		}
		mHost.setCurrentTab(index);
		if (index < current)
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
		else if (index > current) {
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
		}

		((RadioButton) radioGroupBtn.getChildAt(index)).setChecked(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn;
		// Only the first back press counts; repeats from a held key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			StatService.trackCustomEvent(this, APStatisticsInfo.PayBackBtnClick,
					"gameitem");
			finish();
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}
}
