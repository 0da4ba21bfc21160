/*
 * Title bar holding a title text and left and right buttons; the title comes from the android:text
 * attribute in the layout XML.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPTitle extends LinearLayout {

	public PPTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.pp_widget_title, this);

		TextView title = (TextView) findViewById(R.id.pp_title_text);
		title.setTextAppearance(context, R.style.pp_diag_title);
		String text;
		// A resource reference gives an id, while a literal string gives -1 and is read as raw
		// text; attrs must be non-null here.
		int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
		if (resId == -1) {
			text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		} else {
			text = getResources().getString(resId);
		}
		title.setText(text);
	}

	public void setButtonText(String text) {
		Button button = (Button) findViewById(R.id.pp_right_button);
		// Null or empty text hides the right button instead of showing it blank.
		if (text == null || text.length() == 0) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setText(text);
		}
	}
	
	/**
	 * Returns the right button.
	 */
	public Button getButton(){
	    return (Button) findViewById(R.id.pp_right_button);
	}
	
	public Button getLeftButton(){
        return (Button) findViewById(R.id.pp_left_button);
    }
	

	public void setButtonClickListener(OnClickListener listener) {
		Button button = (Button) findViewById(R.id.pp_right_button);
		button.setOnClickListener(listener);
	}
	
	public void setLeftButtonClickListener(OnClickListener listener) {
        Button button = (Button) findViewById(R.id.pp_left_button);
        button.setOnClickListener(listener);
    }
	
	
	   public void setText(String text) {
	        TextView title = (TextView) findViewById(R.id.pp_title_text);
	        title.setText(text);
	    }
	

}
