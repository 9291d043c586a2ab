/*
 * Hosts three payment pages as tabs, each started with the extras this activity received, and
 * keeps a row of radio buttons in step with the current tab. A tab changes either from a
 * radio-button check or from a horizontal fling caught in dispatchTouchEvent. Both paths end in
 * switchActivity, which animates the outgoing and incoming views and re-checks the matching
 * button. The on-screen back button and the back key both record the same StatService event and
 * finish the activity.
 */
package com.vallaBex.ui.openservice;

import android.app.TabActivity;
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

/*
 * 服务开通 
*/
public class APPayBarActivity extends TabActivity implements
			RadioGroup.OnCheckedChangeListener {			
	/**
	 * Holds the three tabs in index order 0, 1, 2; the fling handler and switchActivity rely on
	 * that order matching the radio buttons.
	 */
	private TabHost mHost;
	/**
	 * switchActivity maps a tab index to a button with getChildAt, so its first three children
	 * must be in tab order.
	 */
	private RadioGroup radioGroup;
	/**
	 * Fed every touch on the window by dispatchTouchEvent, so a fling anywhere can change tabs.
	 */
	private GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle saveBundle = getIntent().getExtras();
		// 界面显示TabActivity设计
		setContentView(R.layout.ap_tabhost_bar);
		String servicename = "";
		// The header name is set only when extras exist; otherwise the layout's own text stays.
		if (saveBundle != null) {
			servicename = saveBundle.getString("servicename");
			TextView serviceNameText = (TextView) findViewById(R.id.apServiceNameText);
			serviceNameText.setText(servicename);
		}

		Button backBtn = (Button) findViewById(R.id.apPayBackBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayBarActivity.this, APStatisticsInfo.PayBackBtnClick, "serviceitem");
				finish();
			}
		});
		// Tabs are added in the order the radio buttons use: index 0, then 1, then 2.
		mHost = this.getTabHost();
		mHost.addTab(mHost
				.newTabSpec("qdqb")
				.setIndicator("qdqb")
				.setContent(
						new Intent(this, APPayAcctOpenServiceActivity.class)
								.putExtras(saveBundle)));
		mHost.addTab(mHost
				.newTabSpec("cft")
				.setIndicator("cft")
				.setContent(
						new Intent(this, APPayCftChannelActivity.class)
								.putExtras(saveBundle)));
		mHost.addTab(mHost
				.newTabSpec("qk")
				.setIndicator("qk")
				.setContent(
						new Intent(this, APPayQkChannelActivity.class)
								.putExtras(saveBundle)));
		radioGroup = (RadioGroup) findViewById(R.id.apTabForm);
		RadioButton rb1 = (RadioButton) findViewById(R.id.apTabBtn1);
		RadioButton rb2 = (RadioButton) findViewById(R.id.apTabBtn2);
		RadioButton rb3 = (RadioButton) findViewById(R.id.apTabBtn3);
		RadioButton rb4 = (RadioButton) findViewById(R.id.apTabBtn4);
		rb1.setText("Q点Q币");
		rb2.setText("财付通");
		rb3.setText("QQ卡");
		// Only three tabs exist, so the fourth button is hidden.
		rb4.setVisibility(View.GONE);
		// Checked before the listener is attached, so this first check does not call
		// switchActivity.
		radioGroup.check(R.id.apTabBtn1);
		radioGroup.setOnCheckedChangeListener(this);
		// 设置手势类
		gestureDetector = new GestureDetector(new TabHostTouch());
		View.OnTouchListener touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 手势类监听
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	// 手势类
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Minimum horizontal travel, in pixels between the down and up points, for a fling to
		 * change tabs; vertical travel and velocity play no part.
		 */
		private static final int ON_TOUCH_DISTANCE = 80;
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int current = mHost.getCurrentTab();
			// The difference is negative when the finger moves right: from x=100 to x=250 gives
			// -150, past -80, so the previous tab is shown unless already at 0.
			if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE) { // 向右滑
				if (current != 0) {
					switchActivity(current - 1);
				}
			} else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) { // 向左滑
				// 2 is the last tab index, so a left fling there does nothing.
				if (current != 2) {
					switchActivity(current + 1);
				}
			}
			// Returning true marks the fling as handled, which makes dispatchTouchEvent cancel the
			// event.
			return true;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard so it does not stay open over the newly shown tab.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		int current = -1;		

		// 根据组件是否选中，确定tabhost
		switch (checkedId) {
		case R.id.apTabBtn1:
			current = 0;
			break;
		case R.id.apTabBtn2:
			current = 1;
			break;
		case R.id.apTabBtn3:
			current = 2;
			break;
		}
		switchActivity(current);
	}

	// 覆盖getWindow().superDispatchTouchEvent(ev) 方法以分发手势
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event handled, as onFling's true return does, the event
		// becomes a cancel before normal dispatch, so child views drop the touch instead of
		// treating it as a click.
		if (gestureDetector.onTouchEvent(ev)) { // 如果用户向左或者向右滑动
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		boolean r = super.dispatchTouchEvent(ev);
		return r;
	}

	// 加入动画进行切换
	protected void switchActivity(int cur) {		
		// Comparing the target with the current tab picks the direction: a lower index slides
		// right, a higher one slides left, and the same index gets no animation.
		int current = mHost.getCurrentTab();
		// 按照不同的滑动方向设定不同的滑动动画
		if (cur < current) {
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(APPayBarActivity.this,
							R.anim.slide_right_out));
		} else if (cur > current) {
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(APPayBarActivity.this,
							R.anim.slide_left_out));
		}
		// The out-animation must run before setCurrentTab and the in-animation after it, because
		// getCurrentView returns the new tab's view once the switch is made.
		mHost.setCurrentTab(cur);
		// 进行标签切换
		if (cur < current) {
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(APPayBarActivity.this,
							R.anim.slide_right_in));
		} else if (cur > current) {
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(APPayBarActivity.this,
							R.anim.slide_left_in));
		}
		// After a fling this check re-enters onCheckedChanged, which calls switchActivity with the
		// same index; that second call animates nothing and the button is already checked, so the
		// chain stops.
		RadioButton checkBtn = (RadioButton) radioGroup.getChildAt(cur);
		checkBtn.setChecked(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press, not auto-repeats.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			StatService.trackCustomEvent(APPayBarActivity.this, APStatisticsInfo.PayBackBtnClick, "serviceitem");
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
