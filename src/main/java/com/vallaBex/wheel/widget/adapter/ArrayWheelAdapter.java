/*
 * Wheel adapter over an array, with one bare TextView per item showing the element's toString.
 */
package com.vallaBex.wheel.widget.adapter;

import android.content.Context;

/**
 * 数组数据的滚轮
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, 0, 0);
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
