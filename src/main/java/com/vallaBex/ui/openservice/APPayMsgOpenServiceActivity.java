/*
 * Shows a screen for opening a service paid by SMS. The caller passes a service code and name as
 * intent extras, and the user picks a carrier and a province from two spinners. onCreate fills the
 * spinners through initProvAndOper and reads back their selections. It then replaces the province
 * with the one saved in APDataStorage, and packetParam packs province, carrier code and service
 * code into a parameter map. Spinner listeners keep operator, operatorName and province in step
 * with later picks. One button switches to the account-based opening screen, carrying the same
 * extras.
 */
package com.vallaBex.ui.openservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vallaBex.ApplePay;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.dataManager.APPayUserData;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;
import com.vallaBex.ui.common.APActivity;

import java.util.HashMap;

public class APPayMsgOpenServiceActivity extends APActivity{
    public static final String USER_MOBILE_CONF = "USER_MOBILE_CONF";
    public static final String OPERATOR_TEXT = "请选择运营商";
    public static final String PROVINCE_TEXT = "请选择号码归属地";
    private APPayUserData userData;
    /**
     * Result of packetParam in onCreate; false when the province, carrier code or service code was
     * missing.
     */
    private boolean isPackParamSucc = false;
    private Spinner operSpinner;
    private Spinner provSpinner;
    /**
     * Index into operatorArray used as the carrier spinner's first selection; GetSimProvider may
     * rewrite it to 0, 1 or 2.
     */
    private int spinnerPosition = 1;
    /**
     * Both flags start true and are set true again by the spinner listeners, so the check at the
     * end of onCreate passes.
     */
    private boolean provChangeFlag = true;
    private boolean operChangeFlag = true;
    private Button apBackBtn;
    private Button payWayAcctBtn;
    private Button buyBtn;
    
    private TextView apServiceText;
    private TextView apUinText;
    
    private String serviceCode;
    private String serviceName;
    private String operator;
    private String operatorName;
    private String province;
    /**
     * Filled by packetParam with the keys prov, teleop and sc; stays empty when packetParam
     * returns false.
     */
    private HashMap<String, String> params = null;
    private APDataStorage dataStorage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(APTools.reflectResouce(APGlobalInfo.game_R_className,"layout","ap_by_cont_msg"));
        userData = APPayUserData.getInstance();
        Bundle bundle=this.getIntent().getExtras();
        // Without extras, serviceCode stays null and packetParam later returns false.
        if(bundle!=null){
            serviceCode=bundle.getString("servicecode");
            serviceName=bundle.getString("servicename");
        }
        dataStorage=APDataStorage.shareInstance(this);
        
        operSpinner = (Spinner)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id","apMsgOperatorSpiner"));
        provSpinner = (Spinner)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id","apMsgProvSpinner"));
        
        
        // Must run before the selections are read below, since the spinners have no adapter until
        // then.
        initProvAndOper();
        
        operatorName=operSpinner.getSelectedItem().toString();
        province  = provSpinner.getSelectedItem().toString();
        // operatorArray and operatorCodeArray are parallel, so the selected position gives the
        // matching code; for example, position 1 gives unicom.
        operator=operatorCodeArray[operSpinner.getSelectedItemPosition()];
        //初始化，默认为设置里面保存的省份。 
        province=dataStorage.getProv();
        // operatorName comes from the populated spinner and is not null here, so only the name
        // branches of GetSimProvider run.
        GetSimProvider(operatorName);
        params = new HashMap<String, String>();
        isPackParamSucc = packetParam();
        apServiceText=(TextView)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id","apServiceNameText" ));
        apServiceText.setText(serviceName);
        apUinText=(TextView)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id","apUinText" ));
        apUinText.setText(userData.getUserUin());
        apBackBtn=(Button)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id","apBackBtn" ));
        apBackBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				
			}
        	
        });
        payWayAcctBtn=(Button)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id","apQdian"));
        payWayAcctBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                // The extras of the intent that started this screen are copied over, and this
                // screen finishes so Back does not return to it.
                Intent intent = new Intent(APPayMsgOpenServiceActivity.this,APPayAcctOpenServiceActivity.class);
                intent.putExtras(APPayMsgOpenServiceActivity.this.getIntent());
                APPayMsgOpenServiceActivity.this.startActivity(intent);
                APPayMsgOpenServiceActivity.this.finish();
			}
	
        });
        buyBtn=(Button)this.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className,"id","apBuyBtn"));
buyBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
        	
        });
if(provChangeFlag||operChangeFlag){
	doPay();
}
    }
	
/**
 * Index i of operatorArray and operatorCodeArray names the same carrier; onCreate and the carrier
 * listener rely on this pairing.
 */
public final String []operatorArray={"中国移动","中国联通","中国电信"};
public final String []operatorCodeArray={"mobile","unicom","cdma"};
public final String []provArray={"北京","上海","广东" ,"辽宁", "吉林", "黑龙江", 
	"天津","山东","江苏","安徽","浙江","福建","湖北","湖南","河南","江西","河北","山西","内蒙古","广西","海南","陕西","四川","重庆","云南","贵州","宁夏",
	"新疆","青海","甘肃","西藏","台湾","香港","澳门"};

public void doPay(){
	
}
    /**
     * Checks all three values before writing any, so on failure params is left untouched rather
     * than partly filled.
     */
    private boolean packetParam(){
        if(province==null||province.length()==0||operator == null || operator.length()==0
                ||serviceCode==null||serviceCode.length()==0){
            return false;
        }else{
            params.put("prov", province.toString());
            params.put("teleop", operator.toString());
            params.put("sc", serviceCode.toString());
        }
        return true;
    }
	
    @Override
    public void showToast(final String str){
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }
    
    
    
    public void initProvAndOper(){
    	
    	  //设置运营商下拉列表 （移动、联通、电信）
        ArrayAdapter<String> adapterOpertor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, operatorArray);
        adapterOpertor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operSpinner.setAdapter(adapterOpertor);
        operSpinner.setPrompt("选择运营商");
        // Uses spinnerPosition as it is at this call, which is the default 1 unless it was changed
        // earlier.
        operSpinner.setSelection(spinnerPosition);
        operSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()  
        {  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)   
            {    
            	// The position indexes both parallel arrays, so operator gets the code and
            	// operatorName the display name.
            	operator=operatorCodeArray[position];
            	operatorName=operatorArray[position];
            	// The carrier listener sets provChangeFlag, while the province listener below sets
            	// operChangeFlag.
            	provChangeFlag=true;
            }    
            @Override  
            public void onNothingSelected(AdapterView<?> parent)   
            {
            	provChangeFlag=true;
            }  
        });
        
        ArrayAdapter<String> adapterProv = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provArray);
        adapterProv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provSpinner.setAdapter(adapterProv);
        provSpinner.setPrompt("选择省份");
        // The loop stops at the first entry equal to province or at the last index, 33. A name not
        // in provArray, including null as province still is when onCreate calls this, selects the
        // final entry.
        int i;
      //设置省份对应的下拉菜单
        for( i=0;i<provArray.length-1&&!provArray[i].equals(province);i++)
        {
        	
        }
        provSpinner.setSelection(i);
        provSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()  
        {  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)   
            {
                // Only the field changes here; params is not rebuilt, so it keeps the values
                // packed in onCreate.
                province = provArray[position];
                operChangeFlag=true;
            }    
            @Override  
            public void onNothingSelected(AdapterView<?> parent)   
            {
                operChangeFlag=true;
            }  
        });
        
    }
    
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * With a null name, operator is set to the raw SIM operator string instead of a code from
	 * operatorCodeArray; an unknown name leaves spinnerPosition unchanged.
	 */
	private void GetSimProvider(String oper) {
		// The telephony service is obtained through the ApplePay singleton's context, not through
		// this activity.
		TelephonyManager telManager = (TelephonyManager) ApplePay.GetInstance().GetContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if(oper ==null){
			  operator = telManager.getSimOperator();
			  if (operator != null) {
		            // SIM operator codes map to spinner indices 0, 1 or 2 in operatorArray order;
		            // any other code leaves spinnerPosition as it was.
		            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
		                spinnerPosition = 0;
		            }
		            else if (operator.equals("46001")) {
		                spinnerPosition = 1;
		            }
		            else if (operator.equals("46003")) {
		                spinnerPosition = 2;
		            }
		        }
		}else if (oper.equals("中国移动")) {
            spinnerPosition = 0;
        }else if(oper.equals("中国联通")){
        	 spinnerPosition = 1;
        }else if(oper.equals("中国电信")){
        	 spinnerPosition = 2;
        }
		
	}
	  public boolean onKeyDown(int keyCode, KeyEvent event){
	        // Only the first Back event finishes the screen and is consumed; repeats and other
	        // keys go to the default handling.
	        if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)){
	            finish();
	            return true;
	        }
	       return super.onKeyDown(keyCode, event);
	    }
}
