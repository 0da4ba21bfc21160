package com.brareno.ui.widget.image;

/**
 * An image callback that is also told when loading the image timed out, so that the caller may try again.
 */
public abstract class PPImageCallbackTimeOut implements PPImageCallback {
	protected abstract void onTimeOut(String url);
}
