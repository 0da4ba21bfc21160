package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PPListAdapter whose rows are inflated from one layout; subclasses fill each row.
 */
public abstract class PPCommonBaseAdapter<T> extends PPListAdapter<T> {
	private final int rowLayout;

	public PPCommonBaseAdapter(Context context, int rowLayout) {
		super(context, rowLayout);
		this.rowLayout = rowLayout;
	}

	@Override
	View getItemView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : layoutInflater.inflate(rowLayout, parent, false);
		setItemContent(position, v, getItem(position));
		return v;
	}

	protected abstract void setItemContent(int position, View v, T item);
}
