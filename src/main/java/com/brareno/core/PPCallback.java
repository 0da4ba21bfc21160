package com.brareno.core;

/**
 * Callback of the SDK's public calls; the argument is a JSON message.
 */
public interface PPCallback {
	void onSuccess(String json);

	void onError(String json);
}
