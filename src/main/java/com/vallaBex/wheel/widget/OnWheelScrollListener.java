/*
 * Told when a drag on the wheel starts, on press, and ends, on release.
 */
package com.vallaBex.wheel.widget;

/**
 * 滚轮滚动开始和结束的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
