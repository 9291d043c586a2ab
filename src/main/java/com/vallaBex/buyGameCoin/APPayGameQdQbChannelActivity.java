/*
 * Lets a user buy a game's coins from their account balance, offering three preset amounts derived
 * from an exchange rate in the launch extras, plus a free amount field. onCreate reads the service
 * code, name, zone and rate, starts an authorization lookup whose answer is cached in static
 * APDataStorage flags, and wires the views. The buy button validates the amount, fills the shared
 * params map and hands it to APPayGamePayAdapter. Answers arrive as Messages in payResultHandler,
 * which shows a dialog or opens a password-protection page whose result resends the params.
 */
package com.vallaBex.buyGameCoin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.ApplePay;
import com.vallaBex.R;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayAuthSigQryAdapter;
import com.vallaBex.network.adapter.APPayGamePayAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;
import com.vallaBex.ui.qdsafe.APPayAcctAuthorizeWebActivity;
import com.vallaBex.ui.qdsafe.APPayPasswordProtectionWebActivity;
import com.vallaBex.ui.saveqbqd.APPayBarSaveQbqdActivity;
import com.vallaBex.wheel.activity.APPayAreaServerActivity;
import com.tencent.stat.StatService;

import java.util.HashMap;

/**
 * 用Q点Q币购买游戏币
 */

public class APPayGameQdQbChannelActivity extends APActivity {
    private EditText amtEdit;
    private TextView apUinText;
    private TextView apMoneyText;
    private APPayGamePayAdapter buyGameAdapter;
    private APPayUserData userData;
    private Bundle bundle;
    private Button apAreaBtn;
    /***记录用户选的金额***/
    private int iAmt = 1000;
    /**
     * checkInput rejects amounts above this. The field's 7-digit limit still lets values up to
     * 9999999 be typed, so for example 1500000 shows the max-amount toast.
     */
    private int GAME_COIN_MAX = 1000000;  //游戏币充值最大数
    private RadioGroup apAmtRg;
    private String sAmt;
    /**
     * Replaced in onCreate by the "servicemoney" extra. Every amount sent must be a whole multiple
     * of it, and it divides the displayed cost.
     */
    private int exchangeRate = 100; // 游戏币兑换比例
    /**
     * Both handlers store the last server result code here, and dialog reads it to decide whether
     * to offer the top-up button.
     */
    private int resultCode;  //返回结果码，0 表示成功
    private boolean isPackParamSucc = false;
    private boolean isPackParamForAuthSucc = false;
    /**
     * Reused across every doPay call, so keys such as "rq" and "gamezone" stay in the map until
     * overwritten.
     */
    private HashMap<String, String> params = null;
    private HashMap<String, String> paramsForAuthsig = null;
    private String serviceCode;
    private String serviceName;
    private APDataStorage dataStorage;
    private String gamezone;
    private String area;
    private String server;
    private String serviceMoney; //游戏币对人民币兑换比例
    private String zone;
    private ProgressDialog dialog;
    private LinearLayout apBox;
    private APDataStorage apAccountData = null;
    private LinearLayout ap_gameauthedhint;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        try {
            setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_by_game"));
        } catch (Exception e) {
            APLog.d("ap_game_cont_new", e.toString());
        }

        this.bundle = this.getIntent().getExtras();
        this.userData = APPayUserData.getInstance();
        // onCreateDialog is called directly, so the progress dialog is built once and then shown
        // by doPay and dismissed by payResultHandler; the id argument is ignored.
        this.dialog = (ProgressDialog) this.onCreateDialog(0); //支付时显示的进度条
        apAccountData = APDataStorage.shareInstance(this);
        if (bundle != null) {
            this.serviceMoney = bundle.getString("servicemoney");
            // The extras must carry "servicemoney" as a decimal integer string; it sets the preset
            // labels and the cost formula below.
            exchangeRate = Integer.parseInt(this.serviceMoney); //游戏币对人民币兑换比例
            this.serviceCode = bundle.getString("servicecode");
            this.serviceName = bundle.getString("servicename");
            this.zone = bundle.getString("zone");

        }
        this.dataStorage = APDataStorage.shareInstance(this);
        params = new HashMap<String, String>();
        paramsForAuthsig = new HashMap<String, String>();
        // Runs after setContentView so the hint layout it looks up exists; it may start a network
        // query before the rest of the views are wired.
        isAuthrized();
        InitView();
    }

    private void InitView() {
        //隐藏本支付方式不用的控件
        findViewById(R.id.apCftLy).setVisibility(View.GONE);
        findViewById(R.id.apQkNumLy).setVisibility(View.GONE);
        findViewById(R.id.apQkPwdLy).setVisibility(View.GONE);
        findViewById(R.id.apCoinTypeLy).setVisibility(View.GONE);
        //判断是否要地区和服务器
        View apAreaWheelLy = findViewById(R.id.apAreaWheelLy);
        // Only zones "110" and "100" let the user pick an area and server. The picker receives the
        // same extras, and its choice is read back from APDataStorage in onResume.
        if (zone.equals("110") || zone.equals("100")) {
            apAreaBtn = (Button) findViewById(R.id.apAreaBtn);
            apAreaBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayAreaServerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            apAreaWheelLy.setVisibility(View.GONE);
        }

        this.apUinText = (TextView) findViewById(R.id.apUinText);           //用户号码
        this.apUinText.setText(userData.getUserUin());

        this.apMoneyText = (TextView) findViewById(R.id.apMoneyText);       //实际费用
        this.amtEdit = (EditText) findViewById(R.id.apAmtEdit);             //付款金额
        final RadioButton amtLev1Btn = (RadioButton) findViewById(R.id.apGameLev1);    //小面值
        // With a rate of 100 the three presets read 1000, 3000 and 5000, that is 10, 30 and 50
        // times the rate.
        amtLev1Btn.setText(String.valueOf(exchangeRate * 10));
        final RadioButton amtLev2Btn = (RadioButton) findViewById(R.id.apGameLev2);    //中面值
        amtLev2Btn.setText(String.valueOf(exchangeRate * 30));
        final RadioButton amtLev3Btn = (RadioButton) findViewById(R.id.apGameLev3);    //大面值
        amtLev3Btn.setText(String.valueOf(exchangeRate * 50));
        this.apAmtRg = (RadioGroup) findViewById(R.id.apAmtRg);
        this.apAmtRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.apGameLev1:
                        // The preset value is read back from the button label, so iAmt matches
                        // what the user sees.
                        iAmt = Integer.parseInt(amtLev1Btn.getText().toString().trim());
                        break;
                    case R.id.apGameLev2:
                        iAmt = Integer.parseInt(amtLev2Btn.getText().toString().trim());
                        break;
                    case R.id.apGameLev3:
                        iAmt = Integer.parseInt(amtLev3Btn.getText().toString().trim());
                        break;
                    default:
                        break;
                }
                if (iAmt != 0) {
                    // Setting the text fires the watcher below. Because the text now equals iAmt,
                    // the watcher leaves this radio button checked.
                    amtEdit.setText(String.valueOf(iAmt));
                    amtEdit.setSelection(amtEdit.getText().toString().trim().length());
                }
            }
        });
        // Starts on the middle preset. The watcher is not attached yet, so iAmt and the cost are
        // not updated here; onResume, which follows onCreate, computes them from this text.
        amtEdit.setText(String.valueOf(Integer.parseInt(amtLev2Btn.getText().toString().trim())));
        amtEdit.setSelection(amtEdit.getText().toString().trim().length());
        //限制7位数
        InputFilter[] filters1 = {new InputFilter.LengthFilter(7)};
        amtEdit.setFilters(filters1);
        // Only digits can be typed, so the parseInt calls below see no signs or separators.
        amtEdit.setKeyListener(new DigitsKeyListener());
        amtEdit.setOnTouchListener(new EditText.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field clears it and unchecks the preset so the user can type a free
                // amount. Returning false lets the EditText still take focus and place the cursor.
                amtEdit.setText("");
                RadioButton amtRadioBtn = (RadioButton) findViewById(apAmtRg.getCheckedRadioButtonId());
                amtRadioBtn.setChecked(false);
                return false;
            }
        });
        amtEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that differs from the last chosen amount means the user edited it, so the
                // preset no longer applies.
                if (!amtEdit.getText().toString().trim().equals(String.valueOf(iAmt).trim())) {
                    RadioButton amtRadioBtn = (RadioButton) findViewById(apAmtRg.getCheckedRadioButtonId());
                    amtRadioBtn.setChecked(false);
                }
                sAmt = amtEdit.getText().toString().trim();
                if (sAmt.length() > 0 && !sAmt.equals("")) {
                    iAmt = Integer.parseInt(sAmt);
                    //按兑换比例计算实际费用
                    int tmp = (Integer.parseInt(sAmt) * 10) / exchangeRate;
                    apMoneyText.setText(String.valueOf(tmp));
                }
            }
        });
        hideInputDialog();
        Button buyBtn = (Button) findViewById(R.id.apBuyBtn);
        buyBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.trackCustomEvent(APPayGameQdQbChannelActivity.this, APStatisticsInfo.GamePayBtnClick, "acct");
                if (checkInput()) {
                    // "rq" is 1 for a first attempt; onActivityResult resends with 7 after the
                    // password-protection page.
                    params.put("rq", "1");
                    doPay();
                }
            }
        });
    }

    /**
     * set the keyboard is hidden
     */
    public void hideInputDialog() {
        // Tapping the surrounding layout closes the soft keyboard opened for the amount field.
        apBox = (LinearLayout) findViewById(R.id.apBox);
        apBox.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amtEdit.getWindowToken(), 0);
            }
        });
    }

    /**
     * check the user status
     */
    public void isAuthrized() {
        ap_gameauthedhint = (LinearLayout) findViewById(R.id.ap_gameauthedhint);
        // The lookup runs only while the static flag asks for it. authSigQryHandler clears the
        // flag, so later screens reuse the cached isAuthorized value instead of querying again.
        if (APDataStorage.isNeedSearchAuthorize) {
            //进行AUTHSIG接口查询
            ap_gameauthedhint.setVisibility(View.GONE);
            isPackParamForAuthSucc = packetParamForAuthSig();
            if (isPackParamForAuthSucc) {
                APPayAuthSigQryAdapter authsigQryAdapter = new APPayAuthSigQryAdapter(authSigQryHandler, 0);
                authsigQryAdapter.setReqParams(paramsForAuthsig, userData.getSkey());
                authsigQryAdapter.startService();
            }
        } else {
            if (APDataStorage.isAuthorized) {
                ap_gameauthedhint.setVisibility(View.VISIBLE);
            } else {
                ap_gameauthedhint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created with the activity on the UI thread, so its messages are handled there and may change
     * views directly.
     */
    private Handler authSigQryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            resultCode = b.getInt("resultcode");

            APDataStorage.isNeedSearchAuthorize = false;
            // Result code 0 marks the account as authorized and shows the hint. Any other code
            // clears the flag and hides the hint.
            if (resultCode == 0) {
                APDataStorage.isAuthorized = true;
                ap_gameauthedhint.setVisibility(View.VISIBLE);
            } else {
                APDataStorage.isAuthorized = false;
                ap_gameauthedhint.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 封装发送给AUTHSIG接口的参数
     * @return 返回结果为封装是否成功
     */
    private boolean packetParamForAuthSig() {
        String mac = APTools.getLocalMacAddress();
        String imei = APTools.getLocalIMEI();
        String randid = apAccountData.getRandid(userData.getUserUin());
        // The device id is a query-style string of MAC address, IMEI and the per-user random id
        // kept in APDataStorage; packetParam builds the same string.
        String devid = String.format("mac=%s&imei=%s&randid=%s", mac, imei, randid);
        paramsForAuthsig.put("devid", devid);
        paramsForAuthsig.put("authsig", apAccountData.getAuthSig(userData.getUserUin()));
        // Returns true unconditionally, so isAuthrized starts the query whenever the flag asks for
        // one.
        return true;
    }

    /**
     * override the method onStart
     */
    @Override
    public void onStart() {
        super.onStart();
        StatService.trackCustomEvent(this, APStatisticsInfo.GameTabChange, "acct");
        // Starts the page-stay timer that onPause ends under the same event name.
        StatService.trackCustomBeginEvent(this, APStatisticsInfo.PayGamePageStay, "acct");
        APLog.d(APStatisticsInfo.GameTabChange, "acct");
        APLog.d(APStatisticsInfo.PayGamePageStay, "acct");
    }

    /**
     * override the method onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        String sTmp = dataStorage.getServiceCode();
        this.area = dataStorage.getArea();
        this.server = dataStorage.getServer();

        // Looked up again here because InitView assigns this field only for zones that show the
        // area picker.
        this.apAreaBtn = (Button) findViewById(R.id.apAreaBtn);
        // A stored area and server that belong to another service are not shown; the user is
        // prompted to choose again.
        if (!sTmp.equals(this.serviceCode)) {   //已存的服务器不属于当前业务
            this.apAreaBtn.setText(" 请选择服务器");
        } else {
            this.apAreaBtn.setText(this.area + " " + this.server);
        }

        // Recomputes iAmt and the cost each time the screen returns. This includes the first time
        // after onCreate, where the watcher had not seen the initial text.
        sAmt = amtEdit.getText().toString().trim();
        if (sAmt.length() > 0 && !sAmt.equals("")) {
            iAmt = Integer.parseInt(sAmt);
            //按兑换比例计算实际费用
            int tmp = (Integer.parseInt(sAmt) * 10) / exchangeRate;
            apMoneyText.setText(String.valueOf(tmp));

        }
    }

    /**
     * override the method onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        StatService.trackCustomEndEvent(this, APStatisticsInfo.PayGamePageStay, "acct");
        APLog.d(APStatisticsInfo.PayGamePageStay, "acct");
    }

    /**
     * 检查用户输入是否合法
     * @return 返回结果为用户输入是否合法
     */
    private boolean checkInput() {
        boolean flag = false;
        // 检查金额输入是否合理
        sAmt = amtEdit.getText().toString().trim();
        // Empty text is no amount, so nothing is paid.
        if (sAmt.length() > 0 && !sAmt.equals("")) {
            iAmt = Integer.parseInt(sAmt);
        } else {
            iAmt = 0;
        }
        // Too large is reported first. Otherwise the amount must divide by the rate: at rate 100,
        // 3050 fails and 3000 passes. Zero passes both checks and is stopped later by packetParam.
        if (iAmt > GAME_COIN_MAX) {
            Toast.makeText(this, R.string.ap_gamecoin_max, Toast.LENGTH_SHORT).show();
        } else if (iAmt % exchangeRate != 0) {
            Toast
                    .makeText(this, "充值数额必须为" + String.valueOf(exchangeRate) + "的整数倍", Toast.LENGTH_SHORT)
                    .show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * doPay()做具体支付并显示进度条
     */
    private void doPay() {
        try {
            // A failing lookup is only logged, and gamezone keeps its previous value, which is
            // null before the first success.
            gamezone = dataStorage.getGameZoneCode();
        } catch (Exception e) {
            APLog.e("gamcftgamezone", e.toString());
        }
        // The zone is added only when it is non-empty, so a zone put by an earlier call stays in
        // params.
        if (gamezone != null && !gamezone.equals("")) {
            params.put("gamezone", gamezone);
        }
        // 封装请求参数
        isPackParamSucc = packetParam();
        if (isPackParamSucc) {
            // 发送给支付服务器
            this.dialog.show();
            StatService.trackCustomBeginEvent(this, APStatisticsInfo.PayTime, "gameacct");
            buyGameAdapter = new APPayGamePayAdapter(payResultHandler, 0);
            buyGameAdapter.setReqParams(params, userData.getSkey());
            buyGameAdapter.startService();
        }
    }

    /**
     * 封装发送给服务器的参数
     * @return 返回结果为封装是否成功
     */
    private boolean packetParam() {
        boolean flag = true;
        // A missing service code or a zero amount returns false, and doPay then does nothing: no
        // dialog and no message.
        if (this.serviceCode == null || this.serviceCode.length() == 0 || this.iAmt == 0) {
            return false;
        } else {
            String mac = APTools.getLocalMacAddress();
            String imei = APTools.getLocalIMEI();
            String randid = apAccountData.getRandid(userData.getUserUin());
            String devid = String.format("mac=%s&imei=%s&randid=%s", mac, imei, randid);
            params.put("om", String.valueOf(iAmt));   // 游戏币的数量
            params.put("sc", this.serviceCode);
            params.put("secid", "115503");//密钥ID号
            params.put("devid", devid); //设备ID表达式
            // Both signatures are read per user from APDataStorage at send time, so a resend after
            // the password page uses whatever is stored then.
            params.put("mabsig", apAccountData.getMbSig(userData.getUserUin()));
            params.put("authsig", apAccountData.getAuthSig(userData.getUserUin()));

        }
        return flag;
    }

    /**
     * 处理服务器返回的信息
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed and the timer ended before branching, so every
            // outcome closes them.
            Bundle b = msg.getData();
            resultCode = b.getInt("resultcode");  //返回支付是否成功的代码
            String message = b.getString("message"); //返回服务器消息
            dialog.dismiss();  //进度条结束
            StatService.trackCustomEndEvent(APPayGameQdQbChannelActivity.this, APStatisticsInfo.PayTime,
                    "gameacct");
            if (resultCode == 0) {
                // The success text joins the "optional" string from the answer with the service
                // name taken from the launch extras.
                String month = b.getString("optional");
                String succMsg = "您已经成功充值了" + month + APPayGameQdQbChannelActivity.this.serviceName;
                dialogSuccess(succMsg);
            } else if (resultCode == 20059) {
                // This result code sends the user to a server-given web page with their uin. Its
                // answer arrives in onActivityResult under request code 2.
                String url = b.getString("url"); //提示需解决的问题页面
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(APPayGameQdQbChannelActivity.this, APPayPasswordProtectionWebActivity.class);
                bundle.putString("url", url);
                bundle.putString("uin", userData.getUserUin());
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            } else {
                // Every other code shows the server message. dialog reads the resultCode set above
                // to decide on its extra button.
                dialog(message);
            }
        }
    };

    /**
     * onActivityResult用来接收返回的结果
     * @param requestCode 请求码
     * @param resultCode  返回状态代码
     * @param data        接收的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, not requestCode. A result of 0 with data present resends
        // with the current "rq", a result of 2 resends with "rq" set to 7, and any other result
        // does nothing.
        if (resultCode == 0) {
            if (data != null) {
                doPay();
            }
        } else if (resultCode == 2) {
            params.put("rq", "7");
            doPay();
        }
    }

    protected void dialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // For this result code the dialog adds a second button that opens the balance top-up
        // screen.
        if (resultCode == 20020) {
            builder.setNegativeButton("充值Q点Q币", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(APPayGameQdQbChannelActivity.this, APPayBarSaveQbqdActivity.class);
                    startActivity(intent);
                }
            });
        }
        builder.show();
    }

    protected void dialogSuccess(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Authorization is offered only while the cached flag says the account is not authorized.
        if (!APDataStorage.isAuthorized) {
            builder.setNegativeButton("授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(APPayGameQdQbChannelActivity.this, APPayAcctAuthorizeWebActivity.class);
                    // These keys are written into the activity's own launch extras bundle, so the
                    // authorize page gets the service extras plus the session key and source id.
                    bundle.putString("skey",userData.getSkey());
                    bundle.putString("source_id","2454");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        builder.show();
    }

    @Override
    protected Dialog onCreateDialog(int d) {
        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setTitle("提示");
        dlg.setMessage("网络通讯中，请稍后");
        return dlg;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        boolean flag = false;
        // Only the first back-press event finishes the screen and consumes the key. Repeats from a
        // held key, and all other keys, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Stop the activity
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
