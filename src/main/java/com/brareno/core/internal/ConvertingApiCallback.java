/*
 * Adapts a callback of one result type to another: prepare, error and already-running pass
 * straight to the wrapped callback, while onSuccess first runs the subclass's convert and hands
 * that value on.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

public abstract class ConvertingApiCallback<Response, Result> implements ApiCallback<Response>{	
	public ConvertingApiCallback(ApiCallback<Result> orig) {
		this.orig = orig;
	}
	
	@Override
	public void onPrepare() {
		orig.onPrepare();
	}

	@Override
	public void onError(Throwable e) {
		orig.onError(e);
	}

	@Override
	public void onSuccess(Response result) {
		orig.onSuccess(convert(result));
	}

	@Override
	public void onAlreadyRunning() {
		orig.onAlreadyRunning();
	}

	protected abstract Result convert(Response result);

	private ApiCallback<Result> orig;
}
