package com.tencent.qphone.base.util;

public class EndpointKey {
	public static final String HTTP_PROTOCOL = "http";
	public static final String SOCKET_PROTOCOL = "socket";
	/**
	 * Keys built directly keep socket unless setProtocol changes it.
	 */
	private String protocol = SOCKET_PROTOCOL;
	private String host;
	private int port;

	@Override
	public String toString() {
		return protocol + "://" + host + ":" + port;
	}

	public static EndpointKey fromString(String path) {
		String tmp = path.toLowerCase();
		EndpointKey key = new EndpointKey();
		String _protocol = SOCKET_PROTOCOL;
		String _host = "";
		int _port = 0;

		while (tmp.endsWith("/"))
			tmp = tmp.substring(0, tmp.length() - 1);

		int index = tmp.indexOf("://");
		if (index > 0) {
			_protocol = tmp.substring(0, index);
		}
		index = index > 0 ? index + 3 : 0;
		int index2 = tmp.indexOf(':', index);
		if (index2 < 0)
			_host = tmp.substring(index);
		else {
			_host = tmp.substring(index, index2);
			_port = Integer.parseInt(tmp.substring(index2 + 1));
		}
		key.setHost(_host);
		key.setPort(_port);
		key.setProtocol(_protocol);
		return key;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof EndpointKey)
			return ((EndpointKey) o).toString().equals(toString());
		return false;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
