/*
 * Shows a payment-password prompt filled from the launching intent's extras (uin, servicename,
 * message, pwdtype) and returns the entered password to the caller through the activity result.
 * The layout and view ids are looked up by name at runtime through APTools.reflectResouce with
 * APGlobalInfo.game_R_className. The caller tells the outcomes apart by result code. Code 0 means
 * a non-empty, trimmed password is in the "pwd" extra, and code 1, from the back button or back
 * key, carries no data. An "errorcode" extra of "20057" opens the screen with a message dialog on
 * top.
 */
package com.vallaBex.ui.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;

public class APPayPwdActivity extends APActivity{
    public static String SRC_TYPE = "android";
    public static String SECURITY_KEY = "phonemb_pwd";
    public static String ACCOUNT_KEY = "acct_passwd";

	private TextView apUinText, apServiceNameText, apPwdTips, apPwdType;
	private Button apPwdBuyBtn, apBackBtn;
	private EditText apPwdEdit;
	private AlertDialog dialog;
	private int length = 0;
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_pwd"));
        apUinText = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPwdUinText"));
        apServiceNameText = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apServiceNameText"));
        apPwdTips = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPwdTips"));
        apPwdType = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPwdType"));
        apBackBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPwdBackdBtn"));
        apPwdEdit = (EditText)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPwdEdit"));
        apPwdBuyBtn = (Button)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPwdBuyBtn"));

        Bundle bundle = getIntent().getExtras();

        String pwdTips = bundle.getString("message");
        String pwdType = bundle.getString("pwdtype");
        String strUin = bundle.getString("uin");
        String serviceName = bundle.getString("servicename");

        String ret = bundle.getString("errorcode");
        if (ret.equals("20057")) {
            // The dialog is kept in a field so it outlives onCreate. It appears over the prompt
            // once the activity is visible, and the text fields below are still filled in.
            dialog=dialog("您输入的密码有误,请重新输入");
            dialog.show();
        }
        
        apUinText.setText(strUin);
        apServiceNameText.setText(serviceName);
        apPwdTips.setText(pwdTips);
        apPwdType.setText(pwdType);

        // 返回按钮
        apBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 1 with an empty intent tells the caller the prompt was abandoned,
                // and no password extra is set.
                setResult(1, intent);
                finish();
            }
        });
        

        apPwdBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent as the result, so putExtras merges "pwd" into its
                // existing extras. The caller gets uin, servicename and the other inputs back
                // together with the password.
                Intent intent = getIntent();
                Bundle dataOut = new Bundle();
                // Trimming makes input of only spaces count as empty: "   " gives length 0 and
                // takes the toast branch, while " 1234 " is returned as "1234".
                length = apPwdEdit.getText().toString().trim().length();
                if (length > 0) {
                    
                    
                    // Disabling the button before finish keeps a second quick tap from setting the
                    // result again while the activity is closing.
                    apPwdBuyBtn.setEnabled(false);
                    
                	  String pwd = apPwdEdit.getText().toString().trim();
                	  dataOut.putString("pwd", pwd);
                    intent.putExtras(dataOut);
                    setResult(0, intent);
                    finish();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT);     
                    toast.setGravity(Gravity.CENTER, 0, 0);
 
                    toast.show();      
                    apPwdBuyBtn.setEnabled(true);
                }
                
            }
        });

    }

 	/**
 	 * Builds a dialog with a fixed title and the given message but does not show it. The single
 	 * button's listener does nothing, so tapping it just lets the default AlertDialog behaviour
 	 * close the dialog.
 	 */
 	private AlertDialog dialog(String m) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请输入手机支付密码").setMessage(m).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
				
				return;
			}
		});
	    AlertDialog a=builder.create();
	    return a;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with code 1, as the back button does. Returning false leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1, new Intent());
            finish();
        }
        return false;
    }
}
