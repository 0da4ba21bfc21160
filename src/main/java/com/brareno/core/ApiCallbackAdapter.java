/*
 * Implements every ApiCallback method as an empty body, so a subclass overrides only the callbacks
 * it needs and ignores the rest.
 */
package com.brareno.core;

public class ApiCallbackAdapter<T> implements ApiCallback<T> {
	public ApiCallbackAdapter() { }
    /** {@inheritDoc} */
	@Override
	public void onPrepare() { }

    /** {@inheritDoc} */
	@Override
	public void onError(Throwable e) { }

    /** {@inheritDoc} */
	@Override
	public void onSuccess(T result) { }

    /** {@inheritDoc} */
	@Override
	public void onAlreadyRunning() { }
}
