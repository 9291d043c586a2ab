/*
 * Feedback screen whose layout and both buttons come from the compiled R class. The back button
 * finishes the activity without setting a result, and the submit button has a click listener with
 * an empty body.
 */
package com.vallaBex.ui.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vallaBex.R;

public class APFeedBackActivity extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses com.vallaBex.R ids directly, not the name-based lookup the other screens use.
        setContentView(R.layout.ap_feedback);
        Button ap_backBtn = (Button)findViewById(R.id.ap_backBtn);
        ap_backBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                APFeedBackActivity.this.finish();
                
            }
            
        });
        Button apFeedbackSubmitBtn = (Button)findViewById(R.id.apFeedbackSubmitBtn);
        apFeedbackSubmitBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               
            }
        });
    }
    

}
