/*
 * Turns each index into a text view. getItem reuses a cached view or makes a new one, then sets
 * the subclass's text and the text size.
 */
package com.vallaBex.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字显示各项的滚轮数据; itemResource为0时每项是一个TextView
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private int itemResource;
	private int itemTextResource;
	/**
	 * Size in scaled pixels, the unit that setTextSize(float) uses.
	 */
	private int textSize = 16;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int id) {
		itemTextResource = id;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = cachedView;
		if (view == null) {
			// An itemResource of 0 builds a bare TextView; otherwise the layout is inflated
			// without attaching it to the parent.
			view = itemResource == 0 ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		// With itemTextResource 0, the whole view must itself be a TextView for this cast to
		// succeed.
		TextView text = itemTextResource == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResource);
		text.setText(getItemText(index));
		text.setTextSize(textSize);
		return view;
	}
}
