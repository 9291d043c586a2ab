/*
 * Shows the list of payable games read from R.xml.ap_game_conf and starts APPayBarGameActivity for
 * the tapped game. getGameConf fills list from the XML, a SimpleAdapter binds each entry's name,
 * money-unit text and logo to a row, and a tap copies that entry's code, name, rate, zone and url
 * code into intent extras. getGameConf must run before the adapter is built, because it creates
 * the list the adapter holds. onStart and onStop bracket a page-stay statistics event, and the
 * back button and back key both log a click and finish.
 */
package com.vallaBex.buyGameCoin;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallaBex.APStatisticsInfo;
import com.vallaBex.R;
import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;
import com.tencent.stat.EasyActivity;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;

public class APPayGameListActivity extends EasyActivity {
	/**
	 * Holds one map per gameconf element, with keys name, code, money, zone, urlcode, moneyuint
	 * and logo.
	 */
	private ArrayList<HashMap<String, Object>> list;

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);

		// A single Bundle is shared by all taps. Each tap overwrites the same five keys, so no
		// value from an earlier tap survives.
		final Bundle bundle = new Bundle();

		setContentView(R.layout.ap_by_list);

		// 设置标题
		TextView serviceListTitleText = (TextView) findViewById(R.id.apServiceListTitleText);
		serviceListTitleText.setText(R.string.ap_game_list_title);

		getGameConf();

		// Matched to the view ids in "to" by position; "logo" holds a drawable resource id, which
		// SimpleAdapter sets as an image.
		String[] from = {
				"name",
				"moneyuint",
				"logo" };
		int[] to = {
				APTools.reflectResouce(APGlobalInfo.game_R_className,
						"id", "ap_service_name"),
				APTools.reflectResouce(APGlobalInfo.game_R_className,
						"id", "ap_service_money"),
				APTools.reflectResouce(APGlobalInfo.game_R_className,
						"id", "ap_service_logo") }; // 与from一一对应

		SimpleAdapter gameListAdapter = new SimpleAdapter(this, list,
				R.layout.ap_by_game_list_item, from, to);

		ListView gameListView = (ListView) findViewById(R.id.apServiceListView);
		gameListView.setAdapter(gameListAdapter);

		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes list directly, because the adapter shows the entries in
				// list order.
				String serviceCode = (String) list.get(position).get("code");
				String serviceName = (String) list.get(position).get("name");
				String serviceMoney = (String) list.get(position).get("money");
				String zone = (String) list.get(position).get("zone");
				String urlcode = (String) list.get(position).get("urlcode");

				Intent intent = new Intent(APPayGameListActivity.this,
						APPayBarGameActivity.class);

				bundle.putString("servicecode", serviceCode);
				bundle.putString("servicename", serviceName);
				bundle.putString("servicemoney", serviceMoney);
				bundle.putString("zone", zone);
				bundle.putString("urlcode", urlcode);

				intent.putExtras(bundle);
				StatService.trackCustomEvent(APPayGameListActivity.this,
						APStatisticsInfo.GameListClick, serviceCode);
				startActivity(intent);
			}
		});

		Button backBtn = (Button) findViewById(R.id.ap_service_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.trackCustomEvent(APPayGameListActivity.this,
						APStatisticsInfo.PayBackBtnClick, "gamelist");
				APPayGameListActivity.this.finish();
			}
		});
	}

	// 获取游戏列表的配置
	private void getGameConf() {
		list = new ArrayList<HashMap<String, Object>>();

		Resources resources = getResources();
		ApplicationInfo info = getApplicationInfo();

		XmlResourceParser xrp = resources.getXml(R.xml.ap_game_conf);

		try {
			// Steps through parser events until the document ends and handles only start tags
			// named gameconf. Attributes are read by index, so their order in the XML matters: 0
			// name, 1 code, 2 logo name, 3 rate, 4 unit text, 5 zone, 6 url code.
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {

				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					if (xrp.getName().equals("gameconf")) {
						HashMap<String, Object> tmpMap = new HashMap<String, Object>();

						// 图片的名称
						String logoName = xrp.getAttributeValue(2);
						// Joins the rate and the unit with a space; a rate attribute of "100"
						// gives "100 " followed by the unit text.
						String moneyUint = xrp.getAttributeValue(3) + " "
								+ xrp.getAttributeValue(4);

						// 图片id
						int resID = getResources().getIdentifier(logoName,
								"drawable", info.packageName);

						// 存放到Map中
						tmpMap.put("name", xrp.getAttributeValue(0));
						tmpMap.put("code", xrp.getAttributeValue(1));
						// 游戏币与人民币比例
						tmpMap.put("money", xrp.getAttributeValue(3));
						// 区码
						tmpMap.put("zone", xrp.getAttributeValue(5));
						tmpMap.put("urlcode", xrp.getAttributeValue(6));
						tmpMap.put("moneyuint", moneyUint);
						tmpMap.put("logo", resID);
						list.add(tmpMap);
					}
				}
				xrp.next();
			}
		} catch (Exception e) {
			// A parse error ends the loop; entries added before the error stay in the list.
			APLog.d("GameList", e.toString());
		}
		xrp.close();
	}

	@Override
	public void onStart() {
		super.onStart();
		StatService.trackCustomBeginEvent(APPayGameListActivity.this,
				APStatisticsInfo.GameListPageStay, "");
		APLog.d(APStatisticsInfo.GameListPageStay, "");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		StatService.trackCustomEndEvent(APPayGameListActivity.this,
				APStatisticsInfo.GameListPageStay, "");
		APLog.d(APStatisticsInfo.GameListPageStay, "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press: it logs the same event as the back button, finishes
		// and consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			StatService.trackCustomEvent(APPayGameListActivity.this,
					APStatisticsInfo.PayBackBtnClick, "gamelist");
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
