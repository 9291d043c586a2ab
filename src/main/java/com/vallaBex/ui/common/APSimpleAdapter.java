/*
 * SimpleAdapter subclass that adds nothing. It passes the data, row layout and key-to-view mapping
 * straight through.
 */
package com.vallaBex.ui.common;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.widget.SimpleAdapter;

/**
 * 列表适配器
 */
public class APSimpleAdapter extends SimpleAdapter {
	public APSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
