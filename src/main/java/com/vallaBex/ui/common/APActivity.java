/*
 * Base activity for the payment screens, built on EasyActivity. On destroy it runs request
 * cleanup, asks ApplePay to check whether the application is still active, and calls a logout
 * hook. It supplies a default progress dialog, which subclasses such as the trade list replace
 * with their own message. Setting a layout by resource id inflates it first and then passes the
 * View to the View overload. It can also build a styled back button whose click closes the
 * activity.
 */
package com.vallaBex.ui.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vallaBex.ApplePay;
import com.vallaBex.tool.APTools;
import com.tencent.stat.EasyActivity;

import java.util.Vector;

public class APActivity extends EasyActivity
{
    protected RelativeLayout contentView = null;
    protected String title = null;
    protected boolean singlePage = false;
    protected boolean hasBottomShadow = true;
    protected boolean hasTopShadow = true;
    protected int callMethodID = -1;
    protected Vector<Integer> requestIDs = new Vector<Integer>();
    protected int NaviBarHeight = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cleanup runs after super.onDestroy. ClearAllRequests is protected, so subclasses can add
		// their own request cleanup here.
		ClearAllRequests();
		ApplePay.GetInstance().CheckApplicationActive();
		LogoutCallBack();
	}
	

    	
	public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    
    protected void AddRequest(int requestID){
    }
    protected void ClearAllRequests(){
    }
    
    /**
     * The default dialog reads as "communicating over the network"; subclasses override this to
     * change the text.
     */
    protected  Dialog onCreateDialog(int d){
    	ProgressDialog dlg = new ProgressDialog(this);
    	dlg.setTitle("提示");
    	dlg.setMessage("正在网络通讯中，请稍候...");
    	return dlg;
	}
    @Override
    public void setContentView(View contentView){
        super.setContentView(contentView);
    }
    
    @Override
    public void setContentView(int resID){
        // Inflated with a null parent, so the layout root's own layout parameters are not resolved
        // against a parent.
        View contentView = View.inflate(this, resID, null);
        setContentView(contentView);
    }

	/**
	 * Builds a back button with the named drawable, white 15sp text, a 5px left margin and
	 * vertical centring for a RelativeLayout. Clicking it finishes the activity.
	 */
	public void SetLeftTitle(String title) {
		Button backBtn = new Button(this);
		backBtn.setBackgroundResource(APTools.GetDrawableByName("aj_navi_back_selector"));
		backBtn.setTextColor(Color.WHITE);
		backBtn.setTextSize(15);
		backBtn.setText(title);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 0, 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        backBtn.setLayoutParams(lp);
        backBtn.setPadding(30, 0, 20, 0);
        backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    public void ResponseArrived(){
        // Delegates with animation set to true.
        ResponseArrived(true);
    }
    public void ResponseArrived(boolean animation){
        
    }
    public void AllResponseArrived(){
        
    }
    public void AddResponseArrived(){
        
    }
    public void RequestFailed(int errorCode){
        
    }
    
    private void LogoutCallBack(){
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
