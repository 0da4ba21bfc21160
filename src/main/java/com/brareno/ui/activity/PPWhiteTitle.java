/*
 * Custom title bar that inflates pp_white_title into itself, styles the title and takes its text
 * from the android:text attribute. It exposes left and right buttons and back and close images for
 * visibility and click wiring.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPWhiteTitle extends LinearLayout {

	private Button leftBtn;
	private Button rightBtn;
	private ImageView backImg;
	private ImageView closeImg;

	public PPWhiteTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.pp_white_title, this);

		TextView title = (TextView) findViewById(R.id.pp_white_title_text);
		title.setTextAppearance(context, R.style.pp_white_title_text);

		// android:text may be a resource reference or a literal. getAttributeResourceValue returns
		// -1 when it is not a resource; the raw string is then used, which is null if the
		// attribute is absent.
		int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
		String text;
		if (resourceId == -1) {
			text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		} else {
			text = getResources().getString(resourceId);
		}
		title.setText(text);

		leftBtn = (Button) findViewById(R.id.pp_white_title_left_btn);
		rightBtn = (Button) findViewById(R.id.pp_white_title_right_btn);
		backImg = (ImageView) findViewById(R.id.pp_white_title_back_img);
		closeImg = (ImageView) findViewById(R.id.pp_white_title_close_img);
	}

	public void setRightButtonText(String text) {
		// Null or empty text hides the button; any other text shows it with that label.
		if(text == null || text.length() == 0) {
			rightBtn.setVisibility(GONE);
		} else {
			rightBtn.setVisibility(VISIBLE);
			rightBtn.setText(text);
		}
	}

	public void setLeftButtonText(String text) {
		// Null or empty text hides the button; any other text shows it with that label.
		if(text == null || text.length() == 0) {
			leftBtn.setVisibility(GONE);
		} else {
			leftBtn.setVisibility(VISIBLE);
			leftBtn.setText(text);
		}
	}

	public Button getRightButton() {
		return rightBtn;
	}

	public Button getLeftButton() {
		return leftBtn;
	}

	/**
	 * Applies the text (hiding the button when it is empty) and returns the button for further
	 * setup.
	 */
	public Button getRightButton(String text) {
		setRightButtonText(text);
		return rightBtn;
	}

	/**
	 * Applies the text (hiding the button when it is empty) and returns the button for further
	 * setup.
	 */
	public Button getLeftButton(String text) {
		setLeftButtonText(text);
		return leftBtn;
	}

	public void setRightButtonClickListener(View.OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
	}

	public void setLeftButtonClickListener(View.OnClickListener listener) {
		leftBtn.setOnClickListener(listener);
	}
	
	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setRightVisible(int visibility) {
		rightBtn.setVisibility(visibility);
	}
	
	public void setLeftVisible(int visibility) {
		leftBtn.setVisibility(visibility);
	}

	public void setBackVisible(int visibility) {
		backImg.setVisibility(visibility);
	}
	
	public void setBackImageClickListener(View.OnClickListener listener) {
		backImg.setOnClickListener(listener);
	}
	public void setCloseVisible(int visibility) {
		closeImg.setVisibility(visibility);
	}
	public void setCloseImageClickListener(View.OnClickListener listener) {
		closeImg.setOnClickListener(listener);
	}
	
	/**
	 * The title view is looked up on each call because no field holds it.
	 */
	public void setText(String text) {
		((TextView)findViewById(R.id.pp_white_title_text)).setText(text);
	}
}
