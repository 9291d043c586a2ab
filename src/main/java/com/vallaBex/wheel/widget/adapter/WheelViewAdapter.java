/*
 * Data for the wheel: the item count, and a view for each index, which may reuse a cached view.
 */
package com.vallaBex.wheel.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据
 */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View cachedView, ViewGroup parent);
}
