package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * An image that may still be loading: getIcon returns what is there now and calls back once the real image is in.
 */
public interface PPImage {
	BitmapDrawable getIcon(PPImageCallback callback);
}
