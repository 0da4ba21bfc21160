/*
 * Captcha login screen opened after too many wrong passwords. It loads a captcha image for the
 * email passed in, requires captcha text, id and password, and calls PPCore captchaLogin. The
 * image is reloaded on the retry button and after each failed attempt, so the next try uses a
 * fresh challenge. On success it closes and continues the auth flow. A merge-required error goes
 * to the merge confirm screen, and a restricted account relaunches PPLogin with some extras
 * forwarded and opens the server URL. Other errors show an alert.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

/**
 * Captcha login page
 * 
 */

public class PPLoginCaptcha extends PPWhiteBaseActivity {
	PPWhiteTitle titleView;
	Button prevBtn;
	TextView guideCaptcha;
	Button loginBtn;

	Button retryBtn;

	PPEditItem loginId;
	PPEditItem loginPw;
	PPEditItem captchaString;
	ImageView ivCaptcha;

	String captchaEmail;
	String captchaImgUrl;
	
	private String when;

	@Override
	protected void init() {
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_white_login_captcha;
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
	public void onBackPressed() {
		finish();
		UIHelper.goBackHistory(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing zero for both animations turns off the transition animation when this screen
		// enters.
		overridePendingTransition(0, 0);
		
		if (Utility.checkValidInstance(false) == false) {
			finish();
			return;
		}
		// The screen closes at once unless PPImpl.loginAPICalled is set.
		if (PPImpl.loginAPICalled == false) {
			finish();
			return;
		}
		
		if (getIntent() != null){
			captchaEmail = getIntent().getStringExtra("BUNDLE_KEY_CAPTCHA_EMAIL");
		} 
		
		// when is only passed along, to the merge confirm screen as PREV_ACTIVITY.
		when = getIntent().getStringExtra("PREV_ACTIVITY");
		
		setWidget();
		setListener();
	}

	
	// ================================================================
	// ======================= Private Methods ========================
	// ================================================================

	private void setWidget() {
		this.setTitle(getString(R.string.pp_captchar_title));

		titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
		prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));

		guideCaptcha = (TextView) findViewById(R.id.pp_login_captcha_guide);
		guideCaptcha.setText(Html.fromHtml(getString(R.string.pp_login_guide_captcha)));

		loginBtn = (Button) findViewById(R.id.pp_btn_login);
		retryBtn = (Button) findViewById(R.id.pp_btn_captcha_refresh);

		loginId = (PPEditItem) findViewById(R.id.pp_login_email);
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
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginBtn.performClick(); // go login
				}
				return false;
			}
		});

		captchaString = (PPEditItem) findViewById(R.id.pp_captcha_string);
		ivCaptcha = (ImageView) findViewById(R.id.pp_image_captchar);
		
		// The host, port and path prefix come from the API host chosen for the configured target
		// server.
		RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		// Uri.encode escapes reserved characters in the email, e.g. "a+b@x" becomes "a%2Bb%40x",
		// so the address stays a single query value.
		captchaImgUrl = "http://" + apiHost.host + ":" + apiHost.port + apiHost.urlPrefix + "/accounts/captcha?email=" + Uri.encode(captchaEmail);
		// This must run after captchaImgUrl is built, because the image request reads that field.
		updateCaptcharImage();
	}

	private void setListener() {
		retryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				updateCaptcharImage();
			}
		});

		prevBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});
	}

	private void updateCaptcharImage() {
		// The image loads asynchronously. The bitmap is set when it arrives, and errors are logged
		// and then passed to the adapter's default handling.
		ImageGetter.getImage(new ImageCallbackAdapter() {
			@Override
			public void onLoad(Bitmap content) {
				ivCaptcha.setImageBitmap(content);
			}

			@Override
			public void onError(Throwable e) {
				PPLog.d("pplus_login", "update_captcha_img_error : " + e);
				super.onError(e);
			}
		}, captchaImgUrl, false);
	}

	private void login() {
		// Fields are checked in the order captcha, id, password, and only the first empty one is
		// reported and focused. Example: all three empty gives DIAG_CAPTCHAR_ERROR.
		if (captchaString.getEdit().length() == 0 || loginId.getEdit().length() == 0 || loginPw.getEdit().length() == 0) {
			int diagId = 0;

			if (captchaString.getEdit().length() == 0) {
				diagId = PPAlertDialog.DIAG_CAPTCHAR_ERROR;
				captchaString.requestFocus();
			} else if (loginId.getEdit().length() == 0) {
				diagId = PPAlertDialog.DIAG_EMAIL_ERROR;
				loginId.requestFocus();
			} else if (loginPw.getEdit().length() == 0) {
				diagId = PPAlertDialog.DIAG_PASSWD_ERROR;
				loginPw.requestFocus();
			}

			UIHelper.showAlertDialog(this, diagId);
			return;
		}

		processLogin();
	}

	public void processLogin() {
		if (isLoading() == false) {
			// The isLoading guard keeps repeated taps from sending a second captcha login while
			// one is pending.
			showLoading(PPCore.getInstance().captchaLogin(new ApiCallbackAdapter<Member>() {
				@Override
				public void onError(Throwable e) {
					stopLoading();
					if (e instanceof ApiFailException) {
						ApiFailException ae = (ApiFailException) e;
						if (ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {

							finish();
							LoginControllerDataStore.saveMergedApps((String) ae.errorParams.get("apps")); // merge info

							Activity act = LoginControllerDataStore.getLoginCallerActivity();
							Intent i = new Intent(act, PPMemberMergeConfirm.class);
							i.putExtra("EMAIL",loginId.getEditVal());
							i.putExtra("ETC",loginPw.getEditVal());
							i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
							
							// Marks the merge screen as reached from the captcha page, in addition
							// to the extras that PPLogin also sends.
							i.putExtra("BUNDLE_KEY_FROM_CAPTCHA", true);
							i.putExtra("PREV_ACTIVITY", when);
							UIHelper.goNextHistory(PPLoginCaptcha.this, PPMemberMergeConfirm.class, i);
					    } else if (ae.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
							Map<String, Object> errorParams = ae.getErrorParams();
							if (errorParams != null) {
								// Only when the error carries params does the screen close,
								// restart the login page and open the URL. Otherwise only loading
								// stops.
								finish();
								Activity act = LoginControllerDataStore.getLoginCallerActivity();
								Intent intent = new Intent(act, PPLogin.class);
								// pass the auto-login extras on to the login page
								if (getIntent() != null && getIntent().getStringExtra("show_auto_login_btn") != null ) {
									String showAutoLoginBtn = getIntent().getStringExtra("show_auto_login_btn");
									intent.putExtra("show_auto_login_btn", showAutoLoginBtn);
								}
								if (getIntent() != null && getIntent().getStringExtra("auto_login_error_str") != null ) {
									String showAutoLoginBtn = getIntent().getStringExtra("auto_login_error_str");
									intent.putExtra("auto_login_error_str", showAutoLoginBtn);
								}
								if (getIntent() != null && getIntent().getStringExtra("must_login_user_cancel_callback") != null ) {
									String mustLoginUserCancelCallback = getIntent().getStringExtra("must_login_user_cancel_callback");
									intent.putExtra("must_login_user_cancel_callback", mustLoginUserCancelCallback);
								}
								
								// The activity is started from the PPCore context rather than this
								// screen, and Android requires FLAG_ACTIVITY_NEW_TASK when
								// starting an activity from a non-activity context.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PPCore.getInstance().getCtx().startActivity(intent);
								String url = (String) errorParams.get("url");
								UIHelper.openUrl(PPLoginCaptcha.this, url);
							}
						} else {
							UIHelper.showAlertDialog(PPLoginCaptcha.this, ae.getErrorMessageDetail());
							// The captcha is refreshed after any other failure, because a used
							// challenge cannot be submitted again.
							updateCaptcharImage();
						}
					} else {
						showErrorDiaglog(e);
						updateCaptcharImage();
					}
				}

				@Override
				public void onSuccess(Member result) {
					stopLoading();
					
					finish();
					// Success uses the same next step as PPLogin: close, then
					// UIHelper.loginMemberAuthFlow.
					UIHelper.loginMemberAuthFlow();
				}
			}, loginId.getEditVal(), loginPw.getEditVal(), captchaString.getEdit().getText().toString(), UIHelper.getSDKVersion()));
		}
	}
}
