/*
 * Vertical picker that lays out only the current item and up to visibleItems/2 neighbours on each
 * side. All child views are rebuilt from the adapter whenever the adapter, the visible count or
 * the current item changes. A drag is measured from press to release and converted into whole
 * items, using the view height divided by visibleItems. Changing listeners fire only when the
 * clamped index differs; scrolling listeners fire on every press and release.
 */
package com.vallaBex.wheel.widget;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.vallaBex.wheel.widget.adapter.WheelViewAdapter;

/**
 * 滚轮: 显示当前项及其上下各几项, 上下拖动改变当前项并通知监听者
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private float downY;
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// A new adapter always restarts at index 0, and changing listeners aren't notified.
		currentItem = 0;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener l) {
		changingListeners.add(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		scrollingListeners.add(l);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			rebuild();
			return;
		}
		// Clamps the index to the list: with 8 items, 10 becomes 7 and -3 becomes 0.
		index = Math.max(0, Math.min(count - 1, index));
		int old = currentItem;
		currentItem = index;
		rebuild();
		if (old != index) {
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		// The number of rows shown is 2*(visibleItems/2)+1, so both 5 and 4 give five rows;
		// indexes outside the list are skipped.
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			// Each rebuild asks for a new view, passing no cached one.
			View item = adapter.getItem(i, null, this);
			item.setSelected(i == currentItem);
			item.setBackgroundColor(i == currentItem ? Color.rgb(255, 224, 130) : Color.TRANSPARENT);
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Both divisors have a floor of 1, so a zero height before layout, or a visibleItems
			// of 0, can't divide by zero.
			int itemHeight = Math.max(1, getHeight() / Math.max(1, visibleItems));
			// Dragging up moves forward. A 250px wheel with 5 items gives 50px per item, so a
			// press at 200 and a release at 90 is 110/50 = 2.2, which rounds to 2 items.
			setCurrentItem(currentItem + Math.round((downY - event.getY()) / itemHeight));
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		// Consumes every touch, which is what lets the later release event reach this view.
		return true;
	}
}
