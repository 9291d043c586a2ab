/*
 * Help screen loaded by name lookup of the "ap_help" layout. Its apNavBtn button and the back key
 * both finish the activity, and neither path sets a result.
 */
package com.vallaBex.ui.info;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;

public class APHelpActivity extends APActivity{
    private Button backBtn;
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_help"));
        
        backBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apNavBtn"));
        backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				APHelpActivity.this.finish();
			}
		});
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the activity and consumes the event. Repeats from a held
        // key go to the superclass handler.
        if((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0){
            finish();
            return true;
            
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
