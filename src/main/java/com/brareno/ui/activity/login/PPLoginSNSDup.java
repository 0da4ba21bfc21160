/*
 * Screen where a user whose SNS sign-in matched an existing account enters that account's password
 * so the SNS credentials can be linked through loginAndSetSSO. Intent extras supply the account
 * serial, user id, provider, client id, tokens and offline flag. onCreate reads them before any
 * view is built, because the guide text and the id field depend on them. A successful login closes
 * the screen and continues the member auth flow. A merge-required error forwards every SNS extra,
 * plus the typed password, to PPMemberMergeConfirm. Back returns to the welcome or login screen
 * unless the caller was the merge flow.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

public class PPLoginSNSDup extends PPWhiteBaseActivity {
	PPWhiteTitle			titleView;
	TextView				tvFindPw;
    TextView				loginId;
	PPEditItem				loginPw;
	Button					prevBtn;
	Button					loginBtn;
	boolean					sso_mode = false;
    TextView				guideText2;
    private String 			when;
    /**
     * Literal word in guide strings that changeGuideText swaps for the provider label.
     */
    final String			PTOKEN = "provider";

    private String 		type;
    private String 		accountSrl;
    private String 		userId;
    private String 		provider;
    private String 		providerClientId;
    private String 		accessToken;
    private String 		refreshToken;
    private String 		offline;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setWidget();
		setListener();
	}




	@Override
	protected void init() {

	}

    @Override
    protected int getContentId() {
        return R.layout.pp_white_login_sns_dup;
    }

    @Override
    protected int getBottomId() {
        return 0;
    }

    @Override
    protected int getFooterId() {
        return 0;
    }

	private void setWidget() {
		this.setTitle(getString(R.string.pp_pmang_login));

		titleView = (PPWhiteTitle)findViewById(R.id.pp_white_title);
		prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));

		loginBtn = (Button) findViewById(R.id.pp_btn_login);

		guideText2 = (TextView)findViewById(R.id.pp_sns_duplication_guide2);
		guideText2.setText(changeGuideText(provider, getString(R.string.pp_sns_duplication_guide2)));
		
		loginId = (TextView)findViewById(R.id.pp_login_email);
		loginId.setText(userId);
		loginPw = (PPEditItem) findViewById(R.id.pp_login_pass);
		loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
		loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME Done action or a hardware Enter key takes the same path as
				// tapping the login button; returning false leaves the editor's default handling
				// in place.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					loginBtn.performClick();
				}
				return false;
			}
		});
		tvFindPw = (TextView)findViewById(R.id.pp_find_pw);
	}
	
	private void setListener() {
		tvFindPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getApplicationContext().getString(R.string.pp_find_pw_url);
                // Adds the source tag and the device language as query parameters before the URL
                // is opened in history.
                url += "?from=ppsdk&lang=" + PPDeviceUtil.getDeviceLanguage();
                UIHelper.openUrlUseHistory(PPLoginSNSDup.this, url);
            }
        });

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login();
			}
		});
		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
        });
	}
	/**
	 * A provider equal to the facebook enum name selects the facebook label; any other value
	 * selects the google label. Every occurrence of PTOKEN in text is then replaced. provider must
	 * be non-null, which getIntentData guarantees.
	 */
	private String changeGuideText(String provider, String text) {
		String replace = (provider.equals(SnsService.facebook.name())) ? 
				getString(R.string.pp_sns_provider_fb) : getString(R.string.pp_sns_provider_google);
		return text.replaceAll(PTOKEN, replace);
	}	
	private void getIntentData() {
        Intent i = getIntent();
		// Missing string extras come back as null; login_mode defaults to false.
		sso_mode = i.getBooleanExtra("login_mode", false);
    	type = i.getStringExtra("SNS_LOGIN_TYPE");
    	when = i.getStringExtra("PREV_ACTIVITY");
    	accountSrl = i.getStringExtra("SNS_ACCOUNT_SRL");
    	userId = i.getStringExtra("SNS_USERID");
    	provider = i.getStringExtra("SNS_PROVIDER");
    	providerClientId = i.getStringExtra("SNS_PROVIDER_CLIENT_ID");
    	accessToken = i.getStringExtra("SNS_ACCESTOKEN");
    	refreshToken = i.getStringExtra("SNS_REFRESHTOKEN");
    	offline = i.getStringExtra("SNS_OFFLINE");
    	
    	// A missing or empty provider falls back to facebook, so changeGuideText and the login
    	// request never receive null here.
    	if(provider == null || provider.length() == 0) {
    		provider = SnsService.facebook.name();
    	}
	}

	private void login(){
		// Only an empty field is rejected; whitespace counts as input.
		if(loginPw.getEdit().length() != 0) {
			processLogin();
		} 
		else {
			UIHelper.showAlertDialog(this, PPAlertDialog.DIAG_PASSWD_ERROR);
		}		
	}

	public void processLogin() {
		// Ignores repeated taps while a request is already running.
		if (isLoading()) {
			return;
		}
		
		// The request handle returned by loginAndSetSSO is passed to showLoading; both callbacks
		// call stopLoading first so the spinner always clears.
		showLoading(PPCore.getInstance().loginAndSetSSO(new ApiCallbackAdapter<Member>() {
			@Override
			public void onError(Throwable e) {
				stopLoading();
				if (e instanceof ApiFailException) {
					ApiFailException ae = (ApiFailException) e;
					// Restricted accounts get the URL from the error parameters opened in history;
					// if the parameters are null, nothing is shown.
					if (ae.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
						Map<String, Object> errorParams = ae.getErrorParams();
						if (errorParams != null) {
							String url = (String) errorParams.get("url");
							UIHelper.openUrlUseHistory(PPLoginSNSDup.this, url);
						}
					} else if(ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                        PPLog.d("pplus_login", "Duplicate Email - Receive Merge Exception");
						finish();
	                   
	                    LoginControllerDataStore.saveMergedApps((String)ae.errorParams.get("apps"));
	                    Activity act = LoginControllerDataStore.getLoginCallerActivity();
	                    Intent i = new Intent(act, PPMemberMergeConfirm.class);
	                    i.putExtra("SNS_MERGE", "dupemail");
	                    i.putExtra("SNS_ACCOUNT_SRL", accountSrl);
	                    i.putExtra("SNS_USERID", userId);
	                    i.putExtra("SNS_PROVIDER", provider);
	                    i.putExtra("SNS_PROVIDER_CLIENT_ID", providerClientId);
	                    i.putExtra("SNS_ACCESTOKEN", accessToken);
	                    i.putExtra("SNS_REFRESHTOKEN", refreshToken);
	                    i.putExtra("SNS_OFFLINE", offline);
	                    i.putExtra("ETC", loginPw.getEditVal());
	                    i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
						i.putExtra("PREV_ACTIVITY", when);
	                   
						UIHelper.goNextHistory(PPLoginSNSDup.this, PPMemberMergeConfirm.class, i);
					} else {						
						UIHelper.showAlertDialog(PPLoginSNSDup.this, ae.getErrorMessageDetail());
					}
				} else {
					showErrorDiaglog(e);
				}
			}

			@Override
			public void onSuccess(Member result) {
				stopLoading();

                finish();
                UIHelper.loginMemberAuthFlow();

                UIHelper.showAlertDialog(PPLoginSNSDup.this, changeGuideText(provider, getString(R.string.pp_sns_oauth_success)));
            }
		}, YN.N, accountSrl, loginPw.getEditVal(), provider, providerClientId, accessToken, refreshToken, offline, UIHelper.getSDKVersion()));
	}
	
	@Override
	public void onBackPressed() {
		finish();

        if(!when.equals("merge")) {
            try {
            	Class<?> nextClass;
                if (when.equals("welcome")) {
                    nextClass = Class.forName("com.brareno.ui.activity.login.PPWelcome");
                } else {
                    nextClass = Class.forName("com.brareno.ui.activity.login.PPLogin");
                }
                Intent i = new Intent(this, nextClass);

                i.putExtra("must_login_user_cancel_callback", "true");
                startActivity(i);

            } catch (ClassNotFoundException e) {
                PPLog.e("pplus_login", " error : " + e + "\n" + e.getStackTrace());
                JSONManager.invokeOnLoginFailByCancel();
            }
        }		
	}	
}
