package com.brareno.core.internal.request;

import java.util.Map;

/**
 * One request of a {@link CompositeUrlRequest}, answered under its key.
 */
public class CompositeReqItem {

	final String key;
	final BasicJsonUrlRequest<?> req;
	final Map<String, Object> params;

	public CompositeReqItem(String key, BasicJsonUrlRequest<?> req, Map<String, Object> params) {
		this.key = key;
		this.req = req;
		this.params = params;
	}

	@Override
	public String toString() {
		return key + "=" + req + (params == null ? "" : " " + params);
	}
}
