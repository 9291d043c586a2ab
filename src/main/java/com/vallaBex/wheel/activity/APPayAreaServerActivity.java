/*
 * Lets the user pick a game area and then a server within it from two wheels, using a list
 * downloaded from a remote script and saved into APDataStorage. onCreate reads the intent extras,
 * shows a progress dialog and starts GetZoneThread, which fetches the text with getZone. The
 * thread posts that text to ZoneHandler, which parses it with parseZoneServer into the
 * index-aligned areas and linklist fields and only then calls Init to wire the wheels and the save
 * button. The scrolling and bParse flags are shared between the listeners and the handler.
 */
package com.vallaBex.wheel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vallaBex.R;
import com.vallaBex.dataManager.APDataStorage;
import com.vallaBex.tool.APLog;
import com.vallaBex.ui.common.APFileUtils;
import com.vallaBex.wheel.widget.OnWheelChangedListener;
import com.vallaBex.wheel.widget.OnWheelScrollListener;
import com.vallaBex.wheel.widget.WheelView;
import com.vallaBex.wheel.widget.adapter.AbstractWheelTextAdapter;
import com.vallaBex.wheel.widget.adapter.ArrayWheelAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPayAreaServerActivity extends Activity {
	private WheelView apAreaWheel;
	private WheelView apServerWheel;
	private Button saveBtn;
	private Button cancelBtn;

	private APDataStorage dataStorage;
	private Bundle bundle;
	private String sGetZone;
	private String urlCode;
	private String serviceCode;
	private String zone;
	private ProgressDialog dialog;
	/**
	 * One map per area with its display name under "t" and its code under "v"; position i here
	 * matches position i in linklist.
	 */
	private ArrayList<HashMap<String, String>> areas;
	/**
	 * Server lists per area, aligned with areas by index; an area without servers gets an empty
	 * vector rather than no entry, so get(iArea) stays valid.
	 */
	LinkedList<Vector<HashMap<String, String>>> linklist;
	private String area;
    private String server;
	/**
	 * True while either wheel is being dragged, so the area change listener does not rebuild the
	 * server wheel on every intermediate step.
	 */
	private boolean scrolling = false;
	/**
	 * Set by ZoneHandler from the parse result; onResume and Init read it to decide which button
	 * wiring and initial selection apply.
	 */
	private boolean bParse = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try{
		    setContentView(R.layout.cities_layout);
		}catch (Exception e) {
		    Log.e("wheel", e.toString());
		}

		// Extras may be absent, leaving serviceCode, urlCode and zone null; urlCode, not
		// serviceCode, is what selects the download address.
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			serviceCode = bundle.getString("servicecode");
			urlCode = bundle.getString("urlcode");
			zone = bundle.getString("zone");
		}
		
		apServerWheel = (WheelView) findViewById( R.id.city);
		// Only the visibility changes here; the save handler still reads the server wheel's
		// current item when the chosen area has servers.
		if ("100".equals(zone)){
			apServerWheel.setVisibility(View.GONE); //zone为100时不显示服务器选择
		}		
		dataStorage = APDataStorage.shareInstance(this);
		bParse = false;
		// The dialog is built directly rather than through showDialog, and the GetZoneThread
		// constructor shows it, so this must be assigned before the thread is created.
		dialog = (ProgressDialog) onCreateDialog(0);
		new GetZoneThread(urlCode, sGetZone).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage("正在请求中...");
		return dlg;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Until parsing succeeds both buttons only close the screen; Init later replaces the save
		// listener with one that stores the choice.
		if (!bParse) {
			saveBtn = (Button) findViewById(R.id.apSaveBtn);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			cancelBtn = (Button) findViewById(R.id.apCancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	
	/**
	 * Runs on the main thread from ZoneHandler after a successful parse, so areas and linklist are
	 * filled before any adapter or listener reads them.
	 */
	private void Init(){
		apAreaWheel = (WheelView) findViewById( R.id.country);
		apAreaWheel.setVisibleItems(3);
		apAreaWheel.setViewAdapter(new AreaAdapter(this));
		apServerWheel.setVisibleItems(5);
		//获取上次用户设置的游戏区和服务器
		area = dataStorage.getArea();
 		server = dataStorage.getServer();
		
		
		apAreaWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Rebuilds the server list only for taps or programmatic changes; during a drag
				// the update is deferred to onScrollingFinished.
				if (!scrolling && !linklist.isEmpty()) {
					updateServers(apServerWheel, linklist, newValue);
				}
			}
		});

		apAreaWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				if (!linklist.isEmpty()) {
					updateServers(apServerWheel, linklist, apAreaWheel
							.getCurrentItem());
				}
			}
		});

		apServerWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;

			}
		});

		saveBtn = (Button) findViewById(R.id.apSaveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				HashMap<String, String> tmpMap = new HashMap<String, String>();

				// The server wheel's index is used only when the area has servers, and gamezone
				// stays null otherwise.
				int iArea = apAreaWheel.getCurrentItem();
				String gamezone = null;
				String gamezone1 = areas.get(iArea).get("v");
				if (!linklist.get(iArea).isEmpty()) {
					int iServer = apServerWheel.getCurrentItem();
					tmpMap = linklist.get(iArea).get(iServer);
					server = tmpMap.get("t");
					dataStorage.storeServer(server);
					dataStorage.storeServerIndex(iServer);
					gamezone = tmpMap.get("v");
				} else {
					dataStorage.storeServer("");
				}

				area = areas.get(iArea).get("t");

				dataStorage.storeServiceCode(serviceCode);
				dataStorage.storeArea(area);
				dataStorage.storeAreaIndex(iArea);

				// The stored code prefers the server's "v" and falls back to the area's "v": a
				// server with "v" of "12" stores "12", while an area with no servers or an empty
				// server code stores the area code.
				if (gamezone != null && gamezone.length() > 0) { //充值区有值
					dataStorage.storeGameZoneCode(gamezone);
				} else { //充值区没有值
					dataStorage.storeGameZoneCode(gamezone1);
				}
				finish();
			}
		});

		cancelBtn = (Button) findViewById(R.id.apCancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Starts on the first area and fills the server wheel for it, since no change event fires
		// for the initial position.
		if(bParse) {
			apAreaWheel.setCurrentItem(0);
			if (!linklist.isEmpty())
				updateServers(apServerWheel, linklist, 0); 
		}
	}
	
	/**
	 * Shows each area's "t" text; the item count follows the areas list, so the adapter must not
	 * be created before parsing.
	 */
	private class AreaAdapter extends AbstractWheelTextAdapter {
		private int[] flags = new int[] { R.drawable.usa, R.drawable.canada,
				R.drawable.ukraine, R.drawable.france };

		protected AreaAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return areas.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return areas.get(index).get("t");
		}
	}

	private class GetZoneThread extends Thread {
		private String retStr;
		private Handler mHandler;
		private String serviceCode;

		/**
		 * Runs on the calling thread, so the dialog is shown on the main thread before run starts.
		 */
		public GetZoneThread(String serviceCode, String retStr) {
			dialog.show();
			this.retStr = retStr;
			this.serviceCode = serviceCode;
		}

		public void run() {
			// A plain Thread has no prepared Looper, so myLooper() returns null here and the
			// handler is bound to the main looper, making handleMessage run on the UI thread.
			Looper curLooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (curLooper == null)
				mHandler = new ZoneHandler(mainLooper);
			else
				mHandler = new ZoneHandler(curLooper);

			try {

				// On any failure retStr keeps its constructor value, and the message is still sent
				// so the dialog is dismissed.
				retStr = getZone(serviceCode);
				APLog.d("Area-getZone", retStr);

			} catch (Exception e) {
				e.printStackTrace();
				APLog.d("Area-run", e.toString());
			}

			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("gamezone", retStr);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	private class ZoneHandler extends Handler {
		public ZoneHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			dialog.dismiss();
			String tmp = msg.getData().getString("gamezone");

			// An empty string skips parsing and leaves bParse false, so Init is not called and the
			// buttons keep their close-only behaviour.
			if (tmp != null) {
				if (!tmp.equals("")) {
					bParse = parseZoneServer(tmp);
				}
				if (bParse) // 如果区解析正常，继续下面相应任务
					Init();
			}
		}
	}

	/**
	 * Builds the address from the code as both host prefix and file name, then reads the whole
	 * response into one string.
	 */
	private String getZone(String sc) {
		String urlStr = "http://" + sc + ".qq.com"
				+ "/comm-htdocs/js/game_area/standard/utf8verson/" + sc + ".js";
		APFileUtils fileDownLoad = APFileUtils.shareInstance();
		
		APLog.d("urlStr", urlStr);
		InputStream in = fileDownLoad.getInputStreamFromUrl(urlStr);
		InputStreamReader inStream = new InputStreamReader(in);
		BufferedReader buffer = new BufferedReader(inStream);
		String inputLine;
		String result="";
		try {
			// readLine drops line breaks, so the lines are joined with nothing between them; a
			// read error discards everything read so far.
			while((inputLine = buffer .readLine()) != null) 
			{ 
					result += inputLine; 
			} 
			
		}catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		try {
			buffer.close();
		} catch (Exception e) {
		}
		
		// 截掉结尾 "/*" 之后的注释部分
		int i = result.indexOf("/*");
		
		if (i >= 0) result = result.substring(0, i);
		
		return result;
	}

	/**
	 * Expects a JSON array of area objects with string fields "t" and "v" and an optional
	 * "opt_data_array" holding a JSON array of servers with "t", "v" and "status".
	 */
	private boolean parseZoneServer(String input) {
		if (input == null)
			return false;

		try {
			
			APLog.d("Area-input", input);
			HashMap<String, String> tmp;
			// Both lists are replaced before parsing, so a JSONException partway through leaves
			// them holding only the areas read so far.
			linklist = new LinkedList<Vector<HashMap<String, String>>>();
			areas = new ArrayList<HashMap<String, String>>();
			JSONArray jsonArrayZone = new JSONArray(input);
			int count = jsonArrayZone.length();

			for (int i = 0; i < count; i++) {
	 			tmp = new HashMap<String, String>();
				JSONObject jsonObjZone = (JSONObject) jsonArrayZone.get(i);
				tmp.put("t", jsonObjZone.getString("t")); 
				tmp.put("v", jsonObjZone.getString("v")); 
				areas.add(tmp);
				
				// A missing or unparsable server array is not an error for the area; it gets an
				// empty list so indexes stay aligned.
				try {
					String serverData = jsonObjZone.getString("opt_data_array");
					JSONArray jsonArrayServer = new JSONArray(serverData);
					int serverCount = jsonArrayServer.length();
					Vector<HashMap<String, String>> tmpVec = new Vector<HashMap<String, String>>();
					for (int j = 0; j < serverCount; j++) {
	 					tmp = new HashMap<String, String>();
						JSONObject jsonObjServer = (JSONObject) jsonArrayServer
								.get(j);
						tmp.put("t", jsonObjServer.getString("t"));
						tmp.put("v", jsonObjServer.getString("v"));
						tmp.put("status", jsonObjServer.getString("status"));  // 服务器的开服状态
						tmpVec.add(tmp);
					}
					linklist.add(tmpVec);
				} catch (Exception e) { //这里没有服务器 没有必要报错
					linklist.add(new Vector<HashMap<String, String>>());
				}
				
			}

			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

 	
 	public String getArea(){
 		return area;
 	}
 	
 	public String getServer(){
 		return server;
 	}
	
	/**
	 * Updates the city wheel
	 */
	private void updateServers(WheelView serverWheel, LinkedList<Vector<HashMap<String, String>>> linklist, int index) {

		// Copies the "t" names of the chosen area's servers into an array for ArrayWheelAdapter.
		int count = linklist.get(index).size();
		int i = 0;
		String[] servers = new String[linklist.get(index).size()];		
		for ( i = 0; i < count; i++) {
			servers[i] = linklist.get(index).get(i).get("t");
			
		}
		int serverLen = servers.length;
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				servers);
		adapter.setTextSize(18);
		serverWheel.setViewAdapter(adapter);
		// Selects the middle entry: five servers select index 2, one selects 0 and none selects 0.
		serverWheel.setCurrentItem(serverLen / 2);
	}

}
