/*
 * Login screen that checks that the id and password fields are filled, calls PPCore login and
 * routes on the result. On success it closes and hands over to UIHelper.loginMemberAuthFlow.
 * Failures can move to the captcha screen, or to the merge confirm screen after the app list is
 * stored in LoginControllerDataStore. They can also open a URL or show an alert. The PREV_ACTIVITY
 * extra decides whether a back button appears and is forwarded to every next screen, and a back
 * press may report a user cancel through JSONManager.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.ArrayList;
import java.util.Map;

public class PPLogin extends PPWhiteBaseActivity {

	PPWhiteTitle titleView;
	Button prevBtn;
	Button loginBtn;
	PPEditDropItem loginId;
	PPEditItem loginPw;
	TextView tvFindId;
	TextView tvFindPw;
	TextView tvSignUp;
	
	/**
	 * Holds "welcome", "merge" or "login" after onCreate, and is forwarded as PREV_ACTIVITY to
	 * signup, captcha and merge screens.
	 */
	private String when;
	private boolean prevWelcome = false;

	@Override
	protected void init() {
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_login;
	}

	@Override
	protected int getBottomId() {
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the instance check fails, the screen closes before any view is looked up or any
		// listener is set.
		if (Utility.checkValidInstance(false) == false) {
			finish();
			return;
		}

		when = getIntent().getStringExtra("PREV_ACTIVITY");
		// Any other value, null included, is replaced with "login", so prevWelcome stays false and
		// no prev button is created.
		if (when!=null && (when.equals("welcome") || when.equals("merge"))) {
			prevWelcome = true;
		} else {
			when = "login";
		}

		PPLog.d("pplus_login", "PPLogin intent when:" + when+", prevWelcome:"+prevWelcome);
		// The order matters: setListener uses the views found in setWidget, and prevBtn exists
		// only when setWidget created it under the same prevWelcome condition.
		setWidget();
		setListener();
		setLastLoginId();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// loginId may not be set yet
		if(loginId == null){
			loginId = (PPEditDropItem) findViewById(R.id.pp_login_email);
		}
		// Opens the id history list each time the window gains focus, so stored ids are offered
		// without a tap.
		loginId.showDropDown();
	}

	// ================================================================
	// ======================= Private Methods ========================
	// ================================================================

	private void setWidget() {
		this.setTitle(getString(R.string.pp_pmang_login));
		if (prevWelcome) {
			// prev button only when coming from welcome or merge
			titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
			// prevBtn is assigned only here, so it stays null when prevWelcome is false.
			prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));
		}
		loginBtn = (Button) findViewById(R.id.pp_btn_login);
		
		loginId = (PPEditDropItem) findViewById(R.id.pp_login_email);
		loginId.getEdit().setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		loginPw = (PPEditItem) findViewById(R.id.pp_login_pass);
		loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		loginPw.getEdit().setInputType(
				EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
		loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME done action or an Enter key press clicks the login button, so the
				// same field check runs. Returning false leaves the event to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginBtn.performClick(); // go login
				}
				return false;
			}
		});
		
		tvFindId = (TextView) findViewById(R.id.pp_find_id);
		tvFindPw = (TextView) findViewById(R.id.pp_find_pw);
		tvSignUp = (TextView) findViewById(R.id.pp_signup);
	}

	private void setListener() {
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field shows an alert and no request is sent.
				if (checkEditTextField()) {
					processLogin();
				}
			}
		});
		
		loginId.selectedNextFocus(loginPw);
		if (prevWelcome) {
			prevBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed(); // prev Welcome page
				}
			});
		}
		
		tvFindId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = PPLogin.this.getApplicationContext().getString(R.string.pp_find_id_url);
				// The base URL comes from a string resource. A tag and the device language are
				// appended as query parameters.
				url += "?from=ppsdk&lang=" + PPDeviceUtil.getDeviceLanguage();
				UIHelper.openUrlUseHistory(PPLogin.this, url);
			}
		});

		tvFindPw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = PPLogin.this.getApplicationContext().getString(R.string.pp_find_pw_url);
				url += "?from=ppsdk&lang=" + PPDeviceUtil.getDeviceLanguage();
				UIHelper.openUrlUseHistory(PPLogin.this, url);
			}
		});

		tvSignUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// This screen closes first, then signup is started with the stored caller activity
				// as the intent context and the current when value.
				finish();

				Activity act = LoginControllerDataStore.getLoginCallerActivity();
				Intent i = new Intent(act, PPSignup.class);
				i.putExtra("PREV_ACTIVITY", when);
				UIHelper.goNextHistory(PPLogin.this, PPSignup.class, i);
			}
		});
	}

	private void setLastLoginId() {
		// When the history is null or empty, the arrow stays as laid out and no adapter is
		// attached.
		ArrayList<String> loginHistory = PPCore.getInstance().getLastLoginIds();
		if (loginHistory != null && loginHistory.size() > 0) {
			PPLog.d("pplus_login", "PPLogin historyIDs : " + loginHistory.toString());
			loginId.getIconArrow().setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.pp_dropdown_list, loginHistory);
			loginId.getAutoCompleteTextView().setAdapter(adapter);
		}
	}
	
	/**
	 * Input : loginId, loginPassword.
	 */
	protected void processLogin() {
		// While a request is loading, further clicks or Enter presses are ignored, so only one
		// login call runs at a time.
		if (isLoading() == false) {
			showLoading(PPCore.getInstance().login(false, new ApiCallbackAdapter<Member>() {
				@Override
				public void onError(Throwable e) {
					stopLoading();
					if (e instanceof ApiFailException) {
						ApiFailException ae = (ApiFailException) e;
						// Too many wrong passwords moves to the captcha screen and passes the
						// typed id, so the captcha image is requested for that address.
						if (ae.resultCode.equals(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)) {

							finish();
							
							Activity act = LoginControllerDataStore.getLoginCallerActivity();
							Intent intent = new Intent(act, PPLoginCaptcha.class);
					    	intent.putExtra("BUNDLE_KEY_CAPTCHA_EMAIL", loginId.getEdit().getText().toString());
							intent.putExtra("PREV_ACTIVITY", when);

					    	UIHelper.goNextHistory(PPLogin.this, PPLoginCaptcha.class, intent);
						} else if (ae.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
							// The server error params carry the URL to open. Without params, only
							// the loading indicator is stopped.
							Map<String, Object> errorParams = ae.getErrorParams();
							if (errorParams != null) {
								String url = (String) errorParams.get("url");
								UIHelper.openUrlUseHistory(PPLogin.this, url);
							}
						} else if (ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {

							finish();
							// The app list is stored statically so the merge confirm screen can
							// read it. The entered id and password and the returned nickname
							// travel as extras.
							LoginControllerDataStore.saveMergedApps((String) ae.errorParams.get("apps")); // merge info

							Activity act = LoginControllerDataStore.getLoginCallerActivity();
							Intent i = new Intent(act, PPMemberMergeConfirm.class);
							i.putExtra("EMAIL",loginId.getEditVal());
							i.putExtra("ETC",loginPw.getEditVal());
							i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
							i.putExtra("PREV_ACTIVITY", when);
							UIHelper.goNextHistory(PPLogin.this, PPMemberMergeConfirm.class, i);
					    } else if (ae.resultCode.equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)) {
					    	PPLog.d("pplus_login", "sleep account");
					    	// The confirm button dismisses the dialog and opens a fixed login page
					    	// URL through the history helper.
					    	Dialog sleepAlert = UIHelper.makeConfirmDiag(PPLogin.this, ae.getErrorMessageDetail(), false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											String mPmangLoginUrl = "https://m.portal.example/?view=user_login&hash=portalHome";
											UIHelper.openUrlUseHistory(PPLogin.this, mPmangLoginUrl);
                                        }
                                    }, R.string.pp_confirm);
							// Any exception thrown while showing the dialog is swallowed, so the
							// screen stays as it is.
							try {
								sleepAlert.show();
							} catch (Exception ex) {}
					    } else {
							UIHelper.showAlertDialog(PPLogin.this, ae.getErrorMessageDetail());
						}
					} else {
						// Errors that are not API failures go to the base class error dialog.
						showErrorDiaglog(e);
					}
				}

				@Override
				public void onSuccess(Member result) {
					stopLoading();
					
					// send next login page
					finish();
					PPLog.d("pplus_login", "login onSuccess... next flow - RequirePolicyFlow");
					UIHelper.loginMemberAuthFlow();
				}
			}, loginId.getEditVal(), loginPw.getEditVal(), UIHelper.getSDKVersion())); 
		}
	}
	
	/**
	 * Input : loginId, loginPassword. Output : return false, if any of input is invalid.
	 */
	protected boolean checkEditTextField() {
		// Example: id filled and password empty gives DIAG_PASSWD_ERROR with focus on the
		// password; both empty gives DIAG_BOTH_ERROR with focus on the id.
		if (loginId.getEdit().length() != 0 && loginPw.getEdit().length() != 0) {
			return true;
		}

		int diagId;
		if (loginId.getEdit().length() != 0) {
			diagId = PPAlertDialog.DIAG_PASSWD_ERROR;
			loginPw.requestFocus();
		} else if (loginPw.getEdit().length() != 0) {
			diagId = PPAlertDialog.DIAG_EMAIL_ERROR;
			loginId.requestFocus();
		} else {
			diagId = PPAlertDialog.DIAG_BOTH_ERROR;
			loginId.requestFocus();
		}

		UIHelper.showAlertDialog(this, diagId);
		return false;
	}
	
	/*
	 * Back Button -> close this page
	 */
	@Override
	public void onBackPressed() {
		finish();
		// The screen closes and history goes back before any cancel is reported.
		UIHelper.goBackHistory(this);

		// notify login cancel by user
		if(!prevWelcome && getIntent()!=null) {
			String cancelCallback = getIntent().getStringExtra("must_login_user_cancel_callback");
			PPLog.d("pplus_login", "cancel_callback : "+cancelCallback);
			if(cancelCallback!=null&&cancelCallback.equals("true")){
				JSONManager.invokeOnLoginFailByCancel();
			}
		}
	}
}
