/*
 * Single-method hook that inspects a service reply together with the listener meant for it and
 * answers with a boolean.
 */
package com.tencent.qphone.base;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;

/**
 * 回包过滤器
 */
public interface FromServiceMsgFilter {
	boolean doFilter(FromServiceMsg msg, IBaseActionListener actionListener);
}
