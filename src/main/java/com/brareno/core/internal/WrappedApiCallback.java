/*
 * Adapts an ApiCallback of one result type to another by passing every event to the wrapped
 * callback and casting the success result without a check.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;

public class WrappedApiCallback<Original, Wrapped> implements ApiCallback<Wrapped> {

    private final ApiCallback<Original> original;

    public WrappedApiCallback(ApiCallback<Original> original) {
        if (original != null) {
            this.original = original;
        } else {
            // A null argument is replaced with an ApiCallbackAdapter, so the forwarding methods
            // never call through null.
            this.original = new ApiCallbackAdapter<Original>();
        }
    }

    @Override
    public void onPrepare() {
        original.onPrepare();
    }

    @Override
    public void onError(Throwable e) {
        original.onError(e);
    }

    @Override
    public void onSuccess(Wrapped result) {
        @SuppressWarnings("unchecked")
        Original rr = (Original) result;
        original.onSuccess(rr);
    }

    @Override
    public void onAlreadyRunning() {
        original.onAlreadyRunning();
    }

    protected ApiCallback<Original> getOrignial() {
        return original;
    }

}
