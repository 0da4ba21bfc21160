package com.brareno.core.internal.request;

public enum RequestScheme {
	HTTP(80), HTTPS(443);

	/** The default port of the scheme. */
	public int port;

	RequestScheme(int port) {
		this.port = port;
	}
}
