package com.brareno.ui.widget;

import com.brareno.core.model.PagingParam;

/** Asked by PPListAdapter's "more" row for the next page of a list. */
public interface OnMoreListener {
	void onMore(PagingParam next);
}
