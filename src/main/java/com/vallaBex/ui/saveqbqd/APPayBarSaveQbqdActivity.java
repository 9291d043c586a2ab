/*
 * Hosts the recharge screen as a tab container with three child activities, one per payment
 * channel, and keeps a row of radio buttons in step with the shown tab. Tabs change in two ways.
 * Checking a radio button calls onCheckedChanged, and a horizontal fling is caught by the gesture
 * detector fed from dispatchTouchEvent. Both paths end in switchActivity, which does the animated
 * move and then checks the matching button. That re-enters onCheckedChanged with the tab already
 * current, so the second pass changes nothing visible.
 */
package com.vallaBex.ui.saveqbqd;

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

import com.vallaBex.R;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;

public class APPayBarSaveQbqdActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{
	private GestureDetector gestureDetector;

	private TabHost mHost;
	private RadioGroup radioGroupBtn;
	private RadioButton radioBtn1,radioBtn2,radioBtn3,radioBtn4;
	private TextView apServiceText;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ap_tabhost_bar);
		// The button is found by its id name through APTools.reflectResouce against the class
		// named in APGlobalInfo.game_R_className, like the other findViewById lookups here.
		Button apBackBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPayBackBtn"));
		apBackBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		InitTabView();
	}
	
	public void InitTabView()
	{
		apServiceText = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apServiceNameText")) ;
		apServiceText.setText("Q点Q币充值");
		
		mHost = getTabHost();
		
		// Tab order fixes the indices used elsewhere: 0 is the first channel activity, 1 the
		// second and 2 the third; the fling bounds and the radio-button mapping rely on it.
		mHost.addTab(mHost.newTabSpec("cft").setIndicator("cft")
				.setContent(new Intent(this, APPayCftChannelSaveQbqdActivity.class)));
		
		mHost.addTab(mHost.newTabSpec("qk").setIndicator("qk")
				.setContent(new Intent(this, APPayQkChannelSaveQbqdActivity.class)));
		
		mHost.addTab(mHost.newTabSpec("pk").setIndicator("pk")
				.setContent(new Intent(this, APPayPhoneCardChannelSaveQbqdActivity.class)));
		
		// The detector is fed every touch by dispatchTouchEvent, so it must exist before the first
		// touch arrives.
		gestureDetector = new GestureDetector(new TabHostTouch());  
        
		new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);  
		        }  
		    };  	
        
		radioBtn1 = (RadioButton)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apTabBtn1"));
		radioBtn2 = (RadioButton)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apTabBtn2"));
		radioBtn3 = (RadioButton)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apTabBtn3"));
		radioBtn4 = (RadioButton)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apTabBtn4"));
		radioBtn1.setText("财付通");
		radioBtn2.setText("QQ卡");
		radioBtn3.setText("话费卡");
		// Only three tabs exist, so the fourth button is hidden; switchActivity picks buttons by
		// child index, so they must stay the group's first children in tab order.
		radioBtn4.setVisibility(View.GONE);
		
		radioGroupBtn = (RadioGroup)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apTabForm"));
		Bundle bundle = getIntent().getExtras();
		
		// The extra names a radio button by its id name; the listener is attached only afterwards,
		// so neither check call here runs switchActivity, and the shown tab is set directly.
		if(bundle != null){
			String defaultSubTab = bundle.getString("defaultSubTab");			
			radioGroupBtn.check(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", defaultSubTab));
			mHost.setCurrentTab(1);
		}else{
			radioGroupBtn.check(R.id.apTabBtn1);
			
		}
		radioGroupBtn.setOnCheckedChangeListener(this);  	
	}
    
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A keyboard opened by a field in the old tab is hidden before switching.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);		

		int index = -1;
		// Maps the checked button to its tab index, for example apTabBtn2 to index 1.
		switch (checkedId) {
		case R.id.apTabBtn1:
			index = 0;
			break;
		case R.id.apTabBtn2:
			index = 1;
			break;
		case R.id.apTabBtn3:
			index = 2;
			break;
		}
		switchActivity(index);
    }


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {// 屏蔽滚动时TAB点击  
		// A fling makes onFling return true, so the detector reports the event handled; rewriting
		// it as ACTION_CANCEL keeps the tab button under the finger from taking the lift as a
		// click, while still dispatching it so views clear their pressed state.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}  
       return super.dispatchTouchEvent(ev);  
	} 
	
    private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {  
		/**
		 * Minimum horizontal travel in pixels for a fling to change tabs.
		 */
		private static final int ON_TOUCH_DISTANCE = 80;  
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY){
			int currentTab = mHost.getCurrentTab(); 
			
			// e1 is where the fling began and e2 where it ended; moving right from x 100 to 220
			// gives -120, at most -80, so the previous tab opens unless already on tab 0, while
			// moving left by 80 or more opens the next tab unless already on tab 2.
			if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE){
				if(currentTab != 0){
					switchActivity(currentTab - 1);
				}
			}else{
				if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
					if(currentTab != 2){
						switchActivity(currentTab + 1);
					}
				}
			}  
			// Returns true even when travel was too short or an edge was reached, so
			// dispatchTouchEvent cancels those flings as well.
			return true;  
		}  
    }  
    
    
    protected void switchActivity(int idx) {
		int currentTab = mHost.getCurrentTab();
		
		// A lower target index uses the slide_right animations and a higher one the slide_left
		// animations; an equal index animates nothing.
		if (idx < currentTab) {
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
		}else if(idx > currentTab){
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
		}
		
		// The out animation starts on the old view before the switch and the in animation after
		// it, because getCurrentView changes with setCurrentTab.
		mHost.setCurrentTab(idx);
		
		if (idx < currentTab) {
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
		}else if(idx > currentTab){
			mHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
		}
		
		// Checking the button fires onCheckedChanged, which calls back here with the same index;
		// that pass animates nothing, and re-checking an already checked button fires no further
		// change, so the loop stops.
		RadioButton btn = (RadioButton)radioGroupBtn.getChildAt(idx);
		btn.setChecked(true);
	}	
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
    	// Only the first back-key event finishes the screen; repeats from a held key and other
    	// keys get default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
    		finish();
    		flag = true;
    	}else{
    		flag = super.onKeyDown(keyCode, event);
    	}
    	return flag;
    }	

}
