package com.brareno.core.internal.request;

public enum HttpMethod {
	GET, POST
}
