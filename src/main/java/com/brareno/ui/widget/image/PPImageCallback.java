package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

public interface PPImageCallback {
	void onImageLoaded(BitmapDrawable image);
}
