/*
 * Shows a notice page in a WebView with a close button, and ignores the back key. The launching
 * intent decides what closing does. With nonKill set, finish hands control to PPImpl, which either
 * logs in or opens a promotion banner. Otherwise the close button first asks for confirmation, and
 * then finish moves the task back and kills the process.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

public class PPInspection extends PPBaseActivity {

	private WebView	webView;
	private String	notiUrl			= "";
	/**
	 * Chooses between login and the promotion banner after closing in nonKill mode; it defaults to
	 * login.
	 */
	private boolean	loginAction		= true;
	/**
	 * False by default, which means closing ends the whole process.
	 */
	private boolean	nonKill			= false;
	private String	bannerKeyword	= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			// Missing boolean extras fall back to their defaults, and missing string extras come
			// back as null.
			loginAction = getIntent().getBooleanExtra("BUNDLE_KEY_INSPECTION_LOGIN_ACTION", true);
			bannerKeyword = getIntent().getStringExtra("BUNDLE_KEY_INSPECTION_BANNER_KEYWORD");
			notiUrl = getIntent().getStringExtra("BUNDLE_KEY_INSPECTION_NOTI_URL");
			nonKill = getIntent().getBooleanExtra("BUNDLE_KEY_INSPECTION_NON_KILL", false);
		}

		setContentView(R.layout.pp_inspection);

		webView = (WebView) findViewById(R.id.pp_webview);
		webView.loadUrl(notiUrl);

		Button closeBtn = (Button) findViewById(R.id.btn_close);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (nonKill)
					PPInspection.this.finish();
				else {
					final Dialog alert = UIHelper.makeConfirmDiag(PPInspection.this, PPInspection.this.getResources().getString(R.string.pp_inspection_noti), false,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PPInspection.this.finish();
								}
							}, R.string.pp_confirm);

					alert.show();
				}
			}
		});

	}

	/**
	 * Moves the task to the background and then kills this process, so nothing after this call
	 * runs.
	 */
	private void closeApp() {
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void finish() {
		// The activity is finished first, and then the chosen follow-up runs.
		super.finish();
		if (nonKill) {
			if (loginAction)
				((PPImpl) PPImpl.getInstanceIfValid())._login(PPInspection.this);
			else
				((PPImpl) PPImpl.getInstanceIfValid())._openPromotionBanner(PPInspection.this, bannerKeyword);

		} else
			closeApp();
	}

}
