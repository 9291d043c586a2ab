/*
 * Callback that receives an expired item and the time in milliseconds at which it was added.
 */
package com.tencent.qphone.base.kernel;

/**
 * 超时处理
 */
public interface TimeoutHandler<T> {
	void handle(T item, long addTime);
}
