/*
 * Lists the available monthly services and opens the purchase screen for the tapped one. Each
 * entry of the adapter's service array is a comma-separated string of name, code and price.
 * setServiceLogo derives a drawable for each entry from its code before the list adapter is built,
 * and the click handler splits the same string into Intent extras. Page-stay statistics begin in
 * onStart and end in onStop.
 */
package com.vallaBex.ui.openservice;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.R;
import com.vallaBex.tool.APLog;
import com.tencent.stat.EasyActivity;
import com.tencent.stat.StatService;

public class APPayServiceListActivity extends EasyActivity
{
	/**
	 * Filled by setServiceLogo, which must run before the adapter is created; index i of both
	 * arrays describes the same service.
	 */
	private String[] serviceListArray;
	private int[] serviceLogoArray;
	public void onCreate(Bundle saveInstance)
	{
		super.onCreate(saveInstance);
		setContentView(R.layout.ap_by_list);
		// One Bundle is reused for every click. Each click overwrites all three keys before
		// putExtras copies them into the new Intent.
		Bundle bundle = new Bundle();
		
		setServiceLogo();
		//设置数据
		APPayServiceListAdapter listAdapter = new APPayServiceListAdapter(this, serviceListArray,serviceLogoArray);
		ListView serviceListView = (ListView)findViewById(R.id.apServiceListView);
		serviceListView.setAdapter(listAdapter);
		
		//事件监听
		serviceListView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//打开Activity可以通过Bundle来传参
				//[0]：服务号码名称
				//[1]：服务号代码
				//[2]: 服务号价格
				String serviceCode = serviceListArray[position].split(",")[1];//服务号代码
				String serviceName = serviceListArray[position].split(",")[0];//服务号名称
				String serviceMoney = serviceListArray[position].split(",")[2];
				
				Intent intent = new Intent(APPayServiceListActivity.this,APPayBarActivity.class);				
				bundle.putString("servicecode", serviceCode);
				bundle.putString("servicename", serviceName);
				bundle.putString("servicemoney", serviceMoney);
				intent.putExtras(bundle);
				
				StatService.trackCustomEvent(APPayServiceListActivity.this, APStatisticsInfo.OpenServiceListClick, serviceCode);
				startActivity(intent);
			}
		});
		
		Button backBtn = (Button)findViewById(R.id.ap_service_back_btn);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				StatService.trackCustomEvent(APPayServiceListActivity.this, APStatisticsInfo.PayBackBtnClick, "servicelist");

				APPayServiceListActivity.this.finish();
			}
		});
		
	}
	
	private void setServiceLogo(){
		
		serviceListArray = APPayServiceListAdapter.getServiceArray(); 
		serviceLogoArray = new int[serviceListArray.length];
		ApplicationInfo applicationInfo = this.getApplicationInfo();
		
		int resID = 0;
		String logoName = "";
		
		for(int i=0;i<serviceListArray.length;i++){			
			String[] items= serviceListArray[i].split(",");
			
			// For a code abc this looks up logo_abc_big; getIdentifier returns 0 when no such
			// drawable exists, and that 0 is stored as it is.
			logoName = "logo_"+items[1]+"_big";
			resID=getResources().getIdentifier(logoName, "drawable", applicationInfo.packageName);
			serviceLogoArray[i] = resID;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		StatService.trackCustomBeginEvent(this, APStatisticsInfo.ServiceListPageStay, "");
		APLog.d(APStatisticsInfo.ServiceListPageStay, "");
	}
	
	public void onResume()
	{
		super.onResume();

	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		StatService.trackCustomEndEvent(this, APStatisticsInfo.ServiceListPageStay, "");
		APLog.d(APStatisticsInfo.ServiceListPageStay, "");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Logs the same back event as the back button before closing the list.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{	
			StatService.trackCustomEvent(this, APStatisticsInfo.PayBackBtnClick, "servicelist");

			this.finish();
			return true;
		}
		else
		{
		    return super.onKeyDown(keyCode, event);
		}
    }
	
}
