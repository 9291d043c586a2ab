/*
 * Runs a screen where a user enters a phone recharge card's serial number and password, picks its
 * face value and carrier, and pays to open a service. The two radio-group listeners store the
 * chosen amount and carrier in fields. The buy button checks that both card fields are filled,
 * then doPay builds the request through packetParam and checkInput and starts a network adapter.
 * Results come back through dealHandler, which dismisses the shared progress dialog and shows the
 * server message. That handler can also start a status query by serial number through doQuery.
 */
package com.vallaBex.ui.openservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.R;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.network.adapter.APPayPhoneCardChannelAdapter;
import com.vallaBex.network.adapter.APPayPhoneCardQueryAdapter;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;
import com.tencent.stat.StatService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayPhoneCardChannelActivity extends APActivity
{
	// 控件
	private Button apBuyBtn;				//充值按钮
	private EditText apQkNumEdit;			//充值卡帐号
	private EditText apQkPwdEdit;			//充值卡密码
	private TextView apQkUinText;			//支付帐号
	private LinearLayout apBox;
	private RadioGroup apAmtRg;				//充值卡面值选择
	private TextView apPhoneMoneyText;		//充值卡面值
	private ImageButton apBarCodeBtn;		//条形码扫描
	private RadioGroup apOperRg;
	private View lyView;
	private TextView textText;
	// 充值卡帐号密码
	private String qkNum = null;
	private String qkPwd = null;
	private HashMap<String, String> qkSaveParams = null;
	//当前用户
	private APPayUserData userData;
	private ProgressDialog dialog;
	// 弹出提示框
	private AlertDialog payAlertDialog;

	private boolean bQueryTimes = true;
	private String serialno;
	private boolean isPackParamSucc = false;
	
	private int iAmt = 0;
	private int iOperator = 1;
	private String serviceCode;

	// 装载手机充值卡的Handler
	private Handler dealHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Reads the result bundle the adapters post: "resultcode", "message" for the transport
			// outcome, and "optional" holding the JSON response body.
			Bundle b = msg.getData();
			String retMessage = b.getString("message");
			int resultCode = b.getInt("resultcode");
			int status = 0;
			String message = "系统繁忙,请稍后";
			// Closes the PayTime timer that doPay opens just before starting the adapter.
			StatService.trackCustomEndEvent(APPayPhoneCardChannelActivity.this,
					APStatisticsInfo.PayTime, "pcard");
			// A nonzero result code means the request itself failed, so only the adapter's own
			// message is toasted and the JSON body is ignored.
			if (resultCode == 0)
			{
				try
				{
					// The response must carry status, serialno and msg. If parsing throws part
					// way, fields read before the failure keep their values. status stays 0 unless
					// it was read, which sends control to the plain message branch below.
					JSONObject jsonObject = new JSONObject(b.getString("optional"));
					status = Integer.parseInt(jsonObject.get("status").toString());
					serialno=jsonObject.getString("serialno");
					message = jsonObject.getString("msg");
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
				// Statuses 1 and 3 share one branch. When bQueryTimes is false, the dialog stays
				// up and a query is sent for the serial number just stored, and its reply
				// re-enters this handler.
				if (status == 1 || status == 3)
				{
					if (bQueryTimes)
					{
						dialog.dismiss();
						showMessageAlertView("提示", message);
					}
					else
					{			 
					   doQuery();
					}
					bQueryTimes = true;
				}
				else
				{
					dialog.dismiss();
					showMessageAlertView("提示", message);
				}
			}
			else
			{
				dialog.dismiss();
				APTools.makeText(APPayPhoneCardChannelActivity.this, retMessage, Toast.LENGTH_SHORT).show();
		
			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle saveInstance)
	{
		super.onCreate(saveInstance);
		// The service code sent with every payment comes only from the launching intent's
		// "servicecode" extra.
		Bundle bundle = getIntent().getExtras();
		userData = APPayUserData.getInstance();
		// The progress dialog is built once here by calling onCreateDialog directly. It is then
		// reused for every request and dismissed by the handler and the back key.
		dialog = (ProgressDialog) onCreateDialog(0);

		// Layout and view ids are looked up by name through the game's R class rather than
		// compile-time ids. The layout holds rows this channel does not use.
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_by_qdqb"));
		if (bundle != null)
		{
			serviceCode = bundle.getString("servicecode");
		}
		qkSaveParams = new HashMap<String, String>();
		
		this.InitView();
	}

	private void InitView()
	{
		apBuyBtn = (Button) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apBuyBtn"));
		apQkNumEdit = (EditText) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apQkNum"));
		apQkPwdEdit = (EditText) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apQkPwd"));
		apQkUinText = (TextView) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "apUinText"));
		
		// 输入长度限制及输入类型
		apQkNumEdit.setHint("请输入充值卡序列号");
		// Both card fields accept at most 20 characters and only digits.
		apQkNumEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(20) });
		apQkNumEdit.setKeyListener(new DigitsKeyListener());
		apQkPwdEdit.setHint("请输入充值卡密码");
		apQkPwdEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(20) });
		apQkPwdEdit.setKeyListener(new DigitsKeyListener());
		
		//影藏不需要的提示
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id",
				"apCftAmtLy"));
		// Hides the amount, number and card-value rows of the shared layout, which this channel
		// does not need.
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id",
				"apCftNumLy"));
		lyView.setVisibility(View.GONE);
		lyView = findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id",
				"apCardValueLy"));
		lyView.setVisibility(View.GONE);
		textText=(TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id","apCardNumNameText"));
		textText.setVisibility(View.GONE);
		textText=(TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id","apCardPwdNameText"));
		textText.setVisibility(View.GONE);
		
		apPhoneMoneyText=(TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id","apPhoneMoneyText"));
		apPhoneMoneyText.setText(R.string.ap_phone_money);
		
		apAmtRg=(RadioGroup)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id","apCardTypeRg"));
		apAmtRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to a face value; an unknown id leaves the previous
				// value. The warning alert appears on every change, telling the user the card's
				// real value must match the selection.
				switch (checkedId) {
				case R.id.apNum1:
					iAmt=10;
					break;
				case R.id.apNum2:
					iAmt=20;
					break;
				case R.id.apNum3:
					iAmt=30;
					break;
				case R.id.apNum4:
					iAmt=50;
					break;
				case R.id.apNum5:
					iAmt=100;
					break;
				default:
					break;
				}
				showMessageAlertView("提示","充值卡实际面值必须和你所选的面值一致，以免造成充值卡内资金损失");
			}
		});
		this.hideInputDialog();
		apQkUinText.setText(userData.getUserUin());
		
		apBarCodeBtn=(ImageButton)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id","apBarcodeIBtn"));
		apBarCodeBtn.setVisibility(View.GONE);
		
		TextView  amtName = (TextView)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCoinTypeTxt"));
		amtName.setText(R.string.ap_oper_name);
		
		apOperRg=(RadioGroup)findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id","apOperRg"));
		
		apOperRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Carrier code sent as "sch": 1, 2 or 3. It stays 1 if the user never touches this
				// group.
				switch (checkedId) {
				case R.id.apMobile:
					iOperator=1;
					break;
				case R.id.apUincom:
					iOperator=2;
					break;
				case R.id.apTelecom:
					iOperator=3;
					break;
				
				default:
					break;
				}
				
			}
		});
		
		apBuyBtn.setText("立即开通");
		apBuyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayPhoneCardChannelActivity.this,APStatisticsInfo.OpenServicePayBtnClick, "pcard");
			// Values are trimmed and stored in fields that packetParam later reads. Empty fields
			// are rejected here with a toast, before any request is built.
			qkNum = apQkNumEdit.getText().toString().trim();
			qkPwd = apQkPwdEdit.getText().toString().trim();
			if (qkNum.length()==0) {
				Toast.makeText(getApplicationContext(), R.string.ap_qk_number, Toast.LENGTH_LONG).show();
			} else if (qkPwd.length()==0) {
				Toast.makeText(getApplicationContext(), R.string.ap_qk_pwd, Toast.LENGTH_LONG).show();
			} else {
				doPay();
			}
			}
		});
	}
	
	/**
	 * // 隐藏 "充值需要验证的提示信息"
	 */
	public void unShowAuthrized() {
		LinearLayout tipsLy = (LinearLayout) findViewById(APTools.reflectResouce(
				APGlobalInfo.game_R_className, "id", "ap_authedhint"));
		tipsLy.setVisibility(View.GONE);
	}
	public void hideInputDialog() {
		apBox = (LinearLayout) findViewById(APTools
				.reflectResouce(APGlobalInfo.game_R_className, "id", "apBox"));
		// Tapping the container hides the soft keyboard; the password field's window token serves
		// for both fields since they share a window.
		apBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(apQkPwdEdit.getWindowToken(), 0);
			}
		});
	}
	@Override
	public void onResume()
	{
		super.onResume();
		StatService.trackCustomEvent(this,APStatisticsInfo.OpenServiceTabChange, "pcard");
		// Starts the page-stay timer that onPause ends, so each visible period is timed
		// separately.
		StatService.trackCustomBeginEvent(this, APStatisticsInfo.ServicePageStay, "pcard");
		APLog.d("进入手机充值卡开包月时间","trackCustomEndEvent");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.trackCustomEndEvent(this, APStatisticsInfo.ServicePageStay, "pcard");
		APLog.d("退出手机充值卡开包月时间","trackCustomEndEvent");
	}
	
	// 手机充值卡充值
	private void doPay()
	{
		 StatService.trackCustomEvent(this,"by", "phonecard");
		 // packetParam writes into the same map on every tap, overwriting the keys set before. The
		 // adapter is created either way but started only when packing succeeded. A failed pack
		 // shows no dialog.
		 isPackParamSucc = packetParam(qkSaveParams);
		 APPayPhoneCardChannelAdapter paygameAdapter = new APPayPhoneCardChannelAdapter(dealHandler, 0);
		 if (isPackParamSucc)
		 {
			  dialog.show();
			  StatService.trackCustomBeginEvent(this, APStatisticsInfo.PayTime, "pcard");
			  paygameAdapter.setReqParams(qkSaveParams);
			  paygameAdapter.startService();
		 }
	}
	
	//手机充值卡查询
	private void doQuery()
	{
		// The query sends the user's uin and the serial number taken from the most recent payment
		// response.
		HashMap<String, String> tmp = new HashMap<String, String>();
		tmp.put("uin", userData.getUserUin());
		tmp.put("serial",serialno );
		APPayPhoneCardQueryAdapter paygameAdapter = new APPayPhoneCardQueryAdapter(dealHandler, 0);
		paygameAdapter.setReqParams(tmp);
		paygameAdapter.startService();		
	}
	
	// 手机充值卡充值参数
	private boolean packetParam(HashMap<String, String> params)
	{
		boolean ret = false;
		
		// A null or empty uin fails packing with no message to the user.
		if (userData.getUserUin() != null && userData.getUserUin().length() != 0)
		{
			// 检查输入参数
			if (this.checkInput())
			{
			   	// Both amounts derive from the selected face value. For example, 50 gives cardamt
			   	// "5000" and om "500". The fixed rq and ch values are sent unchanged on each
			   	// request.
			   	params.put("cardamt",String.valueOf(iAmt*100));
			   	params.put("om",String.valueOf(iAmt*10));
			   	params.put("uin", userData.getUserUin());
			   	params.put("pn",qkNum);
			   	params.put("pwd",qkPwd);
			   	params.put("sc", serviceCode.toUpperCase());
			   	params.put("sch", String.valueOf(iOperator));
			   	params.put("rq", "1");
			   	params.put("ch", "12");
				ret = true;
			}
		}
		else
		{
			ret = false;
		}
		return ret;
	}

	// 检查所有参数是否
	private boolean checkInput()
	{
		// 判断是否输入帐号密码
		if (userData.getUserUin().length() > 4 && qkNum.length() > 0
				&& qkPwd.length() > 0)
		{
			// 支付金额>0
			if (iAmt <= 0)
			{
				// With no face value chosen, iAmt is still 0, so payment is refused here with a
				// prompt.
				Toast.makeText(this, "请选择充值卡面值", Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		}
		// Reached when the uin has four or fewer characters or a card field is empty; no message
		// is shown in that case.
		return false;
	}
	
	private void showMessageAlertView(String titleString, String messageString)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(APPayPhoneCardChannelActivity.this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.setTitle(titleString);
		builder.setMessage(messageString);
		// Each call builds a new alert and overwrites the field without dismissing the previous
		// one, so alerts can stack.
		payAlertDialog = builder.create();
		payAlertDialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Returns a new untitled-progress dialog each call; it is not shown here.
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在交易中");
		return dlg;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press dismisses the progress dialog, closes the screen and consumes the
		// key. Repeats from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog.dismiss();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
