package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.brareno.ui.R;

/**
 * A one-line input field with a drop-down of earlier values (login ids, accounts), layout pp_widget_editdropitem.
 * The arrow icon opens the drop-down; a pick fills the field.
 */
public class PPEditDropItem extends LinearLayout {
	private final AutoCompleteTextView edit;
	private final View iconArrow;

	public PPEditDropItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pp_widget_editdropitem, this, true);
		edit = (AutoCompleteTextView) findViewById(R.id.diag_auto_tv1);
		iconArrow = findViewById(R.id.diag_arrow_down);
		iconArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDropDown();
			}
		});
	}

	public EditText getEdit() {
		return edit;
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return edit;
	}

	public View getIconArrow() {
		return iconArrow;
	}

	public String getEditVal() {
		return edit.getText().toString();
	}

	/** Opens the drop-down while the field is still empty. */
	public void showDropDown() {
		if (edit.length() == 0) {
			openDropDown();
		}
	}

	private void openDropDown() {
		ListAdapter adapter = edit.getAdapter();
		if (adapter != null && !adapter.isEmpty() && edit.getWindowToken() != null) {
			edit.showDropDown();
		}
	}

	/** After a pick from the drop-down, the focus moves on to next. */
	public void selectedNextFocus(final PPEditItem next) {
		edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				next.getEdit().requestFocus();
			}
		});
	}

	/** No typing any more: the value can only be picked from the drop-down, which a tap opens. */
	public void setDisable() {
		edit.setKeyListener(null);
		edit.setCursorVisible(false);
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDropDown();
			}
		});
	}
}
