/*
 * Holds items with a deadline. wake hands each item whose deadline has arrived to the handler,
 * together with the time it was added, and removes it. Each map value is {addTime, deadline}, and
 * adding the same item again replaces its earlier times.
 */
package com.tencent.qphone.base.kernel;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 超时检测: wake时把已超时的项交给handler并移除
 */
public class TimeoutDetector<T> {
	private final ConcurrentHashMap<T, long[]> items = new ConcurrentHashMap<T, long[]>();

	public void addWithTimeout(T item, long timeout) {
		long now = System.currentTimeMillis();
		// For example, an item added at 10000 with a timeout of 500 stores {10000, 10500}, and any
		// wake at 10500 or later fires it.
		items.put(item, new long[] { now, now + timeout });
	}

	public void wake(TimeoutHandler<T> handler) {
		long now = System.currentTimeMillis();
		Iterator<Map.Entry<T, long[]>> it = items.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<T, long[]> e = it.next();
			if (e.getValue()[1] <= now) {
				// The entry is removed before the handler runs, so a handler that re-adds the item
				// schedules a fresh timeout instead of having it erased.
				it.remove();
				handler.handle(e.getKey(), e.getValue()[0]);
			}
		}
	}
}
