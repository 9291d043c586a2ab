/*
 * List view that can show a tappable footer, which asks the registered listener to load more.
 * setPullLoadEnable inflates and adds the footer once when enabled, and removes and forgets it
 * when disabled.
 */
package com.vallaBex.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APTools;

/**
 * 带"加载更多"页脚的列表
 */
public class APListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View footer;

	public APListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		// The footer field doubles as the enabled flag, so repeated enable calls never add a
		// second footer.
		if (enable && footer == null) {
			footer = LayoutInflater.from(getContext()).inflate(
					APTools.reflectResouce(APGlobalInfo.game_R_className, "layout", "ap_listview_footer"), null);
			footer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after the
					// footer exists.
					if (listener != null) {
						listener.onLoadMore();
					}
				}
			});
			addFooterView(footer);
		} else if (!enable && footer != null) {
			removeFooterView(footer);
			footer = null;
		}
	}
}
