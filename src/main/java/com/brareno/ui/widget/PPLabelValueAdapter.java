package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.R;

/**
 * Label and value rows (pp_row_label_and_value), with an arrow where the item can be edited.
 */
public class PPLabelValueAdapter<T extends PPLabelValueItem> extends PPCommonBaseAdapter<T> {

	public PPLabelValueAdapter(Context context) {
		super(context, R.layout.pp_row_label_and_value);
	}

	@Override
	protected void setItemContent(int position, View v, T item) {
		((TextView) v.findViewById(R.id.pp_row_label)).setText(item.getLabel());
		((TextView) v.findViewById(R.id.pp_row_value)).setText(item.getValue());
		v.findViewById(R.id.pp_row_arrow).setVisibility(item.showArrow() ? View.VISIBLE : View.GONE);
	}
}
