/*
 * Runs the welcome screen of the login flow, offering either a regular login or a second path that
 * is anonymous login or sign-up. onCreate first lets the base class build the white layout, then
 * checks that the instance is valid. If it is, onCreate reads whether anonymous login is allowed,
 * and that flag decides both the button labels and where the second button leads. Each button
 * closes this screen before moving on, with "welcome" sent as PREV_ACTIVITY. Back press asks
 * before killing the whole app process.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPWelcome extends PPWhiteBaseActivity {
	public static final String LOG_TAG = "pplus_temp";

	PPWhiteTitle titleView;
	Button loginBtn;
	Button anonyLoginBtn;
	/**
	 * Sent as the PREV_ACTIVITY extra to PPLogin and PPSignup.
	 */
	final String when = "welcome";

	// 임시닉네임가능하셔야합니다
	private boolean allowAnonymousSignup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the enter animation; the base onCreate has already done the same.
		overridePendingTransition(0, 0);

		// If the check fails, the screen closes with its layout inflated but no widgets wired or
		// listeners attached.
		if (!Utility.checkValidInstance(false)) {
			finish();
		} else {
			// Must be read before setWidget and setListener, since both branch on it.
			allowAnonymousSignup = PPCore.getInstance().isAllowAnonymous();

			setWidget();
			setListener();
		}
	}

	/**
	 * The base calls init before setContentView; this screen keeps the default layout.
	 */
	@Override
	protected void init() {

	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_welcome;
	}

	@Override
	protected int getBottomId() {
		// Zero makes the base skip inflating a bottom section, because it only inflates ids above
		// zero.
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	private void setWidget() {
		// Calls with a String argument go to the base setTitle, which writes into the base class's
		// title view filled in during super.onCreate.
		setTitle(getString(R.string.pp_welcome_pmang_1));
		loginBtn = (Button) findViewById(R.id.pp_btn_login);
		anonyLoginBtn = (Button) findViewById(R.id.pp_btn_anony_login);

		// Without anonymous login, the second button becomes simple sign-up and the guide text
		// changes to match. The guide view is optional in the layout, hence the null check.
		if (!allowAnonymousSignup) {
			loginBtn.setText(R.string.pp_btn_login);
			anonyLoginBtn.setText(R.string.pp_btn_simple_signup);
			TextView guide = (TextView) findViewById(R.id.pp_login_welcome_text);
			if (guide != null) {
				guide.setText(R.string.pp_login_guide_welcome_no_anonymous);
			}
		}
	}

	private void setListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent is built against the activity that started the login flow, as held by
				// LoginControllerDataStore, while this screen is passed to goNextHistory.
				PPWelcome.this.finish();
				Activity act = LoginControllerDataStore.getLoginCallerActivity();
				Intent intent = new Intent(act, PPLogin.class);
				intent.putExtra("PREV_ACTIVITY", when);
				UIHelper.goNextHistory(PPWelcome.this, PPLogin.class, intent);
			}
		});

		anonyLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PPWelcome.this.finish();
				Activity act = LoginControllerDataStore.getLoginCallerActivity();

				// Here the flag fixes the second button's behaviour: it either logs in
				// automatically for the caller activity or opens PPSignup.
				if (allowAnonymousSignup) {
					((PPImpl) PPImpl.getInstanceIfValid()).autoLogin(act);
				} else {
					Intent intent = new Intent(act, PPSignup.class);
					intent.putExtra("PREV_ACTIVITY", when);
					UIHelper.goNextHistory(PPWelcome.this, PPSignup.class, intent);
				}
			}
		});
	}

	/**
	 * Sends the task to the background and then kills this process, ending the whole app rather
	 * than just this screen.
	 */
	private void closeApp() {
		moveTaskToBack(true);
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	@Override
	public void onBackPressed() {
		// Only the positive button closes the app; any other button just dismisses the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case Dialog.BUTTON_POSITIVE:
					closeApp();
					break;

				default:
					break;
				}
			}
		};

		Resources res = getResources();
		String message = res.getString(R.string.pp_sdk_kill_message);

		Dialog alert = UIHelper.makeConfirmDiag(this, message, true, listener, R.string.pp_exit);
		alert.show();
	}
}
