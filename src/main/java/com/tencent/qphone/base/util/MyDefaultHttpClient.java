/*
 * HTTP client fixed at construction to one host and port. myExecute sends each GET request to that
 * target through DefaultHttpClient.execute.
 */
package com.tencent.qphone.base.util;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 指定主机和端口的HttpClient
 */
public class MyDefaultHttpClient extends DefaultHttpClient {
	private final HttpHost target;

	public MyDefaultHttpClient(String host, int port) {
		target = new HttpHost(host, port);
	}

	public HttpResponse myExecute(HttpGet get) throws IOException {
		return execute(target, get);
	}
}
