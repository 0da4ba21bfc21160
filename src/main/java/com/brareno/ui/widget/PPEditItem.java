package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brareno.ui.R;

/**
 * A one-line input field of the login screens (layout pp_widget_edititem).
 */
public class PPEditItem extends LinearLayout {
	private final EditText edit;

	public PPEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pp_widget_edititem, this, true);
		edit = (EditText) findViewById(R.id.diag_et1);
	}

	public EditText getEdit() {
		return edit;
	}

	public String getEditVal() {
		return edit.getText().toString();
	}
}
