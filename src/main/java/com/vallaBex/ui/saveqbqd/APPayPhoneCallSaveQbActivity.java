/*
 * Lets the user pick a mobile operator and a province for a phone-call top-up, then opens
 * APPayPhoneCallResultActivity with the choice. onCreate reads the last saved operator and
 * province from APDataStorage. GetSimProvider turns the saved operator, or the SIM operator when
 * none is saved, into the starting operator spinner position. initProvAndOper then builds both
 * spinners, and their listeners keep operator, operatorName and province in step with the
 * selection. The send button copies these into the extras bundle. Tabs in the radio group switch
 * to the other top-up channel screens.
 */
package com.vallaBex.ui.saveqbqd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.vallaBex.ApplePay;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;

public class APPayPhoneCallSaveQbActivity extends APActivity
{
	public static final String USER_MOBILE_CONF = "USER_MOBILE_CONF";
	public static final String OPERATOR_TEXT = "请选择运营商";
	public static final String PROVINCE_TEXT = "请选择号码归属地";

	private String pf;
	private String operator;
	private String operatorName;
	private String province;
	
	private APDataStorage dataStorage;
	
	private Button backCenterBtn;
	private Button sendButton;
	private Spinner provSpinner;
	private Spinner operSpinner;	
	private RadioGroup radioGrpBtn;
	private RadioButton payCenterRadioBtn;
	private RadioButton qkRadioBtn;
	
	/**
	 * Starting index into operatorArray; it stays 1 when GetSimProvider finds no match.
	 */
	private int spinnerPosition = 1;//默认选中联通
	
	/**
	 * Parallel to operatorCodeArray: the same index gives the display name and the code sent as
	 * "teleop" by the result screen.
	 */
	public final String[] operatorArray = {"中国移动", "中国联通", "中国电信"};		
	public final String[] operatorCodeArray = {"mobile", "unicom","cdma"};
	/**
	 * Index 0 is the fallback selection when the saved province is not in this list.
	 */
	public final String[] provArray = {"广东", "北京","上海", "辽宁", "吉林", "黑龙江", "天津", "山东", "江苏", "安徽",
										"浙江", "福建", "湖北", "湖南", "河南", "江西", "河北", "山西", "内蒙古",
										"广西", "海南", "陕西", "四川", "重庆", "云南", "贵州", "宁夏", "新疆", "青海",
										"甘肃", "西藏", "台湾", "香港", "澳门"};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_payqd_phone"));
		Intent intent = getIntent();
		final Bundle data = intent.getExtras();
		pf = data.getString("pf");
		
		dataStorage = APDataStorage.shareInstance(this);
		
		// getOper is compared in GetSimProvider against operatorArray display names, which matches
		// the name the result screen passes to storeProvinceOper.
		operator = dataStorage.getOper();
		province = dataStorage.getProv();
		
		//获取默认的运营商
		GetSimProvider(operator);
		
		// Must run after GetSimProvider, because it reads spinnerPosition to set the operator
		// spinner's starting selection.
		initProvAndOper();
	
		backCenterBtn = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneBackAccnterBtn"));
		backCenterBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		radioGrpBtn = (RadioGroup) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apTabForm"));
		payCenterRadioBtn = (RadioButton) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apCftBuyRbtn"));
		qkRadioBtn = (RadioButton) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apQkBuyRbtn"));
		radioGrpBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == payCenterRadioBtn.getId())
				{
					Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayCftChannelSaveQbqdActivity.class);
					intent.putExtras(data);
					startActivity(intent);
					finish();
				}
				else if (checkedId == qkRadioBtn.getId())
				{
					Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayQkChannelSaveQbqdActivity.class);
					intent.putExtras(data);
					startActivity(intent);
					finish();
				}
			}
		});

		sendButton = (Button) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apGetPhoneCallNum"));
		sendButton.setOnClickListener(new View.OnClickListener(){
       		public void onClick(View v){									
				Intent intent = new Intent(ApplePay.GetInstance().GetContext(), APPayPhoneCallResultActivity.class);
				// Writes into the same extras bundle this screen received, so it also carries any
				// keys that arrived here.
				data.putString("prov", province);
				data.putString("operator", operator);
				data.putString("opername", operatorName);
				data.putString("pf", pf);
				intent.putExtras(data);
				// This screen is not finished, so back from the result screen returns to it.
				startActivity(intent);
       		}				
		});
	
	}
	
	public void showToast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();		
	}	
		
	/**
	 * Builds both spinners from the arrays. Their selection listeners are the only code here that
	 * sets operatorName and maps operator from a position back to an operatorCodeArray code.
	 */
	public void initProvAndOper()
	{
		operSpinner = (Spinner) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneCallOperatorSpiner"));
		ArrayAdapter<String> adapterOpertor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operatorArray);
		adapterOpertor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operSpinner.setAdapter(adapterOpertor);
		operSpinner.setPrompt("选择运营商");
		operSpinner.setSelection(spinnerPosition);
		operSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
	       	 public void onItemSelected(AdapterView<?> parent, View view,   int position, long id) {
	       		 operator = operatorCodeArray[position];
	       		 operatorName = operatorArray[position];
	       	 }

	       	 public void onNothingSelected(AdapterView<?> parent) {   }
		});
        
		provSpinner = (Spinner) findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "apPhoneCallProvSpinner"));		
		ArrayAdapter<String> adapterProv = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provArray);
		adapterProv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provSpinner.setAdapter(adapterProv);
		provSpinner.setPrompt("选择省份");
		
		int i=0;
		// The loop stops one short of the end, and the check after it covers the last entry. For
		// example, "澳门" leaves i at 33 and matches. An unknown or null province also leaves i at
		// 33, fails the check and falls back to 0.
		for(i=0; i <  provArray.length - 1;i++)
		{
			if(provArray[i].equals(province))
			{
				break;		
			}
		}
		
		if (!provArray[i].equals(province))
			i = 0;	
		
		provSpinner.setSelection(i);
		provSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
	       	 public void onItemSelected(AdapterView<?> parent, View view,   int position, long id) {
	       		 province = provArray[position];
	       	 }	       	 
	       	public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Sets spinnerPosition only and never selects anything itself. When the saved operator is
	 * empty, it also overwrites operator with the raw SIM operator string, which stays there until
	 * the operator spinner reports a selection.
	 */
	private void GetSimProvider(String oper){
	
		final TelephonyManager telManager= (TelephonyManager)ApplePay.GetInstance().GetContext().getSystemService(Context.TELEPHONY_SERVICE);                                       
		
		if (oper.length() == 0)
		{
			operator = telManager.getSimOperator();			
			
			if (operator != null)
			{
				// Each listed SIM operator code maps to the spinner position named in the trailing
				// comment. Any other code, or a null one, keeps the default of 1.
				if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007"))
				{
					spinnerPosition = 0;// 移动
				}
				else if (operator.equals("46001"))
				{
					spinnerPosition = 1;// 联通
				}
				else if (operator.equals("46003"))
				{
					spinnerPosition = 2;// 电信
				}
			}
		}
		else
		{
			// A saved name maps to its index in operatorArray. A name not in that array keeps the
			// default position.
			if (oper.equals("中国移动"))
			{
				spinnerPosition = 0;
			}
			else if (oper.equals("中国联通"))
			{
				spinnerPosition = 1;
			}
			else if (oper.equals("中国电信"))
			{
				spinnerPosition = 2;
			}
		}
	}
	
	/**
	 * Only the first back-key event closes the screen. Repeats from a held key and all other keys
	 * go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			bRet = true;
		}
		else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

}
