package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * Callback of an image load, called on the main thread.
 */
public interface ImageCallback {
	void onPrepare();

	void onLoad(Bitmap content);

	void onError(Throwable e);
}
