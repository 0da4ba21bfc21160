/*
 * Base class for the profile dialogs: after super.onCreate it gives pp_base_layout equal margins
 * on all four sides and shows the title's close icon. Its init does nothing, and each layout-id
 * hook returns 0 unless a subclass overrides it.
 */
package com.brareno.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPWhiteBaseActivity;

public class PPWhiteBaseDialog extends PPWhiteBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup diagLayout = (ViewGroup) findViewById(R.id.pp_base_layout);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) diagLayout.getLayoutParams();
		int marginPx = getResources().getDimensionPixelSize(R.dimen.pp_white_base_dialog_margin);
		params.topMargin = marginPx;
		params.rightMargin = marginPx;
		params.leftMargin = marginPx;
		params.bottomMargin = marginPx;
		diagLayout.setLayoutParams(params);

		titleView.setCloseVisible(View.VISIBLE);
	}

	@Override
	protected void init() {

	}

	@Override
	protected int getContentId() {
		// Subclasses return their own dialog layout from this method.
		return 0;
	}

	@Override
	protected int getBottomId() {
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

}
