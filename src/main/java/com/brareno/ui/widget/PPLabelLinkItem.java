package com.brareno.ui.widget;

/** A label with the link it opens, both as string resources. */
public interface PPLabelLinkItem {
	int getLabelRes();

	int getUrlRes();
}
