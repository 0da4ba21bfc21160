package com.brareno.core.internal.request.dto;

/**
 * How a request authenticates: TOKEN_AUTH sends the access token, APP_AUTH the app's id and secret.
 */
public enum ApiAuthType {
	NO_AUTH, APP_AUTH, TOKEN_AUTH
}
