/*
 * Callback pair for a network request: a text result on success, a numeric error code on failure.
 */
package com.vallaBex.network;

/**
 * 网络请求结果回调
 */
public interface APHttpOperation {
	void receiveSuccess(String result);

	void receiveFailure(int errorCode);
}
