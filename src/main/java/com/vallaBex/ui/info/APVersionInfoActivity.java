/*
 * Shows the version page, looked up by resource name through reflection, and closes it when the
 * navigation button or the back key is pressed.
 */
package com.vallaBex.ui.info;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;

public class APVersionInfoActivity extends APActivity
{
	
	private Button backBtn;
	
	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_version"));
		backBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apNavBtn"));
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				APVersionInfoActivity.this.finish();
			}});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back-key event closes the page; auto-repeated events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			APVersionInfoActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
