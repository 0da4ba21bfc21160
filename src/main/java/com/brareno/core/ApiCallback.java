package com.brareno.core;

/**
 * Callback of an asynchronous platform API call, called on the main thread.
 *
 * @param <T> the type of the result
 */
public interface ApiCallback<T> {
	/** Called before the request starts. */
	void onPrepare();

	/** Called when the request failed. */
	void onError(Throwable e);

	/** Called with the result of the request. */
	void onSuccess(T result);

	/** Called when the same request is already running. */
	void onAlreadyRunning();
}
