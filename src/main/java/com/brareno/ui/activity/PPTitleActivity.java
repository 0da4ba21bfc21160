/*
 * Base for screens with a title bar. onCreate sets layoutId, inflates the subclass content and an
 * optional footer into fixed containers, shows the logged-in user's name, wires the close button
 * to exit and then calls init. Subclasses supply getContentId and init, and anything thrown by
 * init goes to gotoError. A child result of 1123899 closes this screen with the same code, so the
 * whole stack unwinds.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

public abstract class PPTitleActivity extends PPLoadingActivity {
	PPTitle titleView;
	/**
	 * Read in onCreate before any content is set, so a subclass must change it before calling
	 * super.onCreate.
	 */
	int layoutId = R.layout.pp_title_screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layoutId);

		if (useContent()) {
			// Content goes into pp_title_screen_content, so layoutId must contain that container.
			LayoutInflater.from(getApplicationContext()).inflate(getContentId(), (LinearLayout) findViewById(R.id.pp_title_screen_content));
		}

		if (useFooter()) {
			RelativeLayout view_Footer = (RelativeLayout) findViewById(R.id.pp_title_screen_footer);
			view_Footer.setVisibility(View.VISIBLE);
			// getFooterId returns -1 unless overridden, so a subclass that turns on useFooter must
			// also override getFooterId.
			LayoutInflater.from(getApplicationContext()).inflate(getFooterId(), view_Footer);
		}

		setStatusBar();

		ImageButton closeBtn = (ImageButton) findViewById(R.id.pp_topstatus_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit(PPTitleActivity.this);
			}
		});

		try {
			init();
		} catch (Throwable e) {
			gotoError(e);
		}
	}

	protected void exit(Activity act) {
		UIHelper.exitToGame(act);
	}

	private void setStatusBar() {
		titleView = (PPTitle) findViewById(R.id.pp_title);

		TextView topTitle = (TextView) findViewById(R.id.pp_top_status_text);
		if (topTitle != null) {
			PPCore core = PPCore.getInstance();
			if (core.isLoggedIn()) {
				try {
					// If the name lookup fails, the error is ignored and the text stays as the
					// layout set it.
					String name = UIHelper.getUserName(getApplicationContext());
					topTitle.setText(name);
				} catch (Throwable ignored) {
				}
			}
		}
	}

	public int getFooterId() {
		return -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result code used to close the whole white label screen stack
		if (resultCode == 1123899) {
			setResult(1123899);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	boolean useFooter() {
		return false;
	}

	boolean useContent() {
		return true;
	}

	abstract int getContentId();

	abstract void init();

	public void setTitle(String titleStr) {
		// titleView is set in setStatusBar, so this works only after onCreate.
		titleView.setText(titleStr);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the user name, since the login state may have changed while the screen was
		// away.
		setStatusBar();
	}
}
