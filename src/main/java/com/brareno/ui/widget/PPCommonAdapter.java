package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;

import com.brareno.ui.R;

/**
 * Rows with an arrow (pp_row_arrow) on their right, shown unless showArrow says otherwise.
 */
public abstract class PPCommonAdapter<T> extends PPCommonBaseAdapter<T> {

	public PPCommonAdapter(Context context, int rowLayout) {
		super(context, rowLayout);
	}

	protected boolean showArrow() {
		return true;
	}

	@Override
	protected void setItemContent(int position, View v, T item) {
		v.findViewById(R.id.pp_row_arrow).setVisibility(showArrow() ? View.VISIBLE : View.GONE);
	}
}
