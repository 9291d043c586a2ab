/*
 * Shows each service string as a row. Each string is split on commas into name, code and price and
 * paired with the logo id at the same index. The row displays the name and the price with a
 * per-month suffix; the code isn't displayed.
 */
package com.vallaBex.ui.openservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;

/**
 * 服务列表适配器; 每项为"名称,代码,价格"
 */
public class APPayServiceListAdapter extends BaseAdapter {
	private final Context context;
	private final String[] items;
	/**
	 * Must have at least as many entries as items, since getView indexes it by the same position.
	 */
	private final int[] logoIds;

	public APPayServiceListAdapter(Context context, String[] items, int[] logoIds) {
		this.context = context;
		this.items = items;
		this.logoIds = logoIds;
	}

	// 可开通的服务
	public static String[] getServiceArray() {
		// Each entry is display name, service code and monthly price.
		return new String[] { "QQ会员,xxvip,10", "黄钻贵族,xxqgame,10", "蓝钻贵族,xxjzgw,10", "红钻贵族,xxqqf,10" };
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; all three fields are overwritten below, so no old text
		// remains.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_by_list_item"), parent, false);
		// Each item needs at least three comma-separated parts: "Name,code,10" shows "Name" and
		// "10Q币/月".
		String[] item = items[position].split(",");
		((TextView) view.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "ap_service_name"))).setText(item[0]);
		((TextView) view.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "ap_service_money"))).setText(item[2] + "Q币/月");
		((ImageView) view.findViewById(APTools.reflectResouce(APGlobalInfo.game_R_className, "id", "ap_service_logo"))).setImageResource(logoIds[position]);
		return view;
	}
}
