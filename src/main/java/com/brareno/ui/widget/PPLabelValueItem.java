package com.brareno.ui.widget;

/** A row of PPLabelValueAdapter. */
public interface PPLabelValueItem {
	String getLabel();

	String getValue();

	boolean showArrow();
}
