package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RoundedRectListView with square corners.
 */
public class RectangleListView extends RoundedRectListView {

	public RectangleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float radius() {
		return 0f;
	}
}
