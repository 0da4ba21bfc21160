/*
 * Drives an email-and-password signup screen. onCreate validates the instance and then requests
 * app info; only that request's success runs setLayout, which binds the widgets, the EULA link and
 * the listeners, so the view fields stay null until then. Typing in the email field checks its
 * format and, once it is valid, asks the server whether the address is taken, reporting through
 * the shared email warning layout. The agree button re-checks both fields, treats any visible
 * warning as a failure and requires the EULA checkbox. It then calls register, whose callback
 * either opens merge confirmation or continues the member login flow.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PPSignup extends PPWhiteBaseActivity {
	
	PPWhiteTitle titleView;
	Button prevBtn;
	PPEditDropItem email;
	PPEditItem pass;
	TextView emailWarn;
	TextView passWarn;
	
	Button agreeBtn;
	CheckBox checkEulaPmang;
	
	LinearLayout emailWarnLayout;
	LinearLayout passWarnLayout;
    
    /**
     * Read from the launching intent's PREV_ACTIVITY extra and forwarded unchanged under the same
     * key to the merge confirmation screen.
     */
    private String when;
    /**
     * Set from the app info: false when the publisher equals "INT" in any letter case (for example
     * "int"), and true for any other publisher.
     */
    private boolean isGMS = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		PPLog.d("pplus_login", "onCreate PPSignup");
	    // An invalid instance ends the activity before any request is made or any layout is wired.
	    if(Utility.checkValidInstance(false) == false) {
	    	finish();
	    } else {
	    	when = getIntent().getStringExtra("PREV_ACTIVITY");
			// The widgets are wired only in onSuccess. On failure a network toast is shown and the
			// screen closes without ever running setLayout.
			PPCore.getInstance().getAppInfo(new ApiCallbackAdapter<App>() {
				public void onError(Throwable e) {
					PPLog.d("pplus_login", "get app info fail... quit signup");
					Toast.makeText(PPCore.getInstance().getCtx(), R.string.pp_error_network_diag, Toast.LENGTH_SHORT).show();
					finish();
				}
				public void onSuccess(App result) {
					PPLog.d("pplus_login", "get app info success " + result.getPublisher());
					if(result.getPublisher().equalsIgnoreCase("INT")) {
						isGMS = false;
					} else {
						isGMS = true;
					}
					setLayout();
				};
			});
	    }
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		 super.onWindowFocusChanged(hasFocus);
		 PPLog.d("pplus_login", "onWindowFocusChanged");
		 // Focus can change before app info returns and setWidget has run, so email may still be
		 // null here; it is looked up directly so the drop-down can still be opened.
		 if(null==email) {
			 PPLog.d("pplus_login", "email is null??? ");
			 email = (PPEditDropItem)findViewById(R.id.pp_signup_email);
		 }
		 email.showDropDown();
	}
    
	/**
	 * Order matters: setWidget assigns the fields that setEulaHyperLink and setListener then read.
	 */
	private void setLayout() {
		setWidget();
		setEulaHyperLink(this);
		setListener();
	}
	
	private void setWidget() {
		setTitle(Utility.getResourceSafely(getResources(), R.string.pp_pmang_signup));
		
		titleView = (PPWhiteTitle)findViewById(R.id.pp_white_title);
		prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));
		
		email = (PPEditDropItem)findViewById(R.id.pp_signup_email);
		email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		pass = (PPEditItem)findViewById(R.id.pp_signup_pass);
		// The transformation masks the typed characters, while the visible-password input type
		// with no suggestions keeps the keyboard from offering completions; the typeface is set
		// after the input type so that this font is the one that applies.
		pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		pass.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
		
		emailWarn = (TextView)findViewById(R.id.pp_signup_email_warn);
		passWarn = (TextView)findViewById(R.id.pp_signup_pass_warn);
		
		checkEulaPmang = (CheckBox)findViewById(R.id.pp_checkbox_pmang_eula);
		
		agreeBtn = (Button)findViewById(R.id.pp_btn_agree);
		
		emailWarnLayout= (LinearLayout)findViewById(R.id.pp_signup_email_warn_layout);
		passWarnLayout= (LinearLayout)findViewById(R.id.pp_signup_pass_warn_layout);
		
		// Both warnings start hidden. From here on, whether these layouts are visible is the error
		// state that checkValidity reads back.
		emailWarnLayout.setVisibility(View.GONE);
		passWarnLayout.setVisibility(View.GONE);
	}
	
	private void setEulaHyperLink(final Activity act) {
		TextView tvEulaPmang = (TextView)act.findViewById(R.id.pp_eula_pmang);
		
		// Wraps the label in <u> so that Html renders it underlined; tapping it opens the EULA
		// page named by pp_eula_url.
		tvEulaPmang.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(act.getResources(), R.string.pp_eula_pmang))));
		tvEulaPmang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEula(act, new EulaLinkItem(R.string.pp_eula_pmang, R.string.pp_eula_url));
			}
		});
	}
	
	private void setListener() {
		ArrayList<String> accounts = Util.getLocalEmailAccounts(getApplicationContext());
		PPLog.d("pplus_login", "account : " + accounts.toString());
	    // The arrow and the suggestion adapter are set only when the device has at least one email
	    // account; with none, the field is plain text entry.
	    if(accounts.size()>0) {
	    	email.getIconArrow().setVisibility(View.VISIBLE);
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.pp_dropdown_list, accounts);
	    	email.getAutoCompleteTextView().setAdapter(adapter);
	    }
	    
	    email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });
	    // The anonymous subclass points the watcher's empty checkDuplicate hook at the activity's
	    // server check, always passing EMAIL.
	    email.getEdit().addTextChangedListener(new EmailTextWatcher(emailWarnLayout, emailWarn) {
	    	
	    	@Override
	    	public void afterTextChanged(Editable s) {
	    		super.afterTextChanged(s);
	    	}
	    	
	    	@Override
	    	public void checkDuplicate(String txt, MemberAttribute attr) {
	    		PPSignup.this.checkDuplicate(txt, MemberAttribute.EMAIL);
	    	}
	    });
	    
	    email.selectedNextFocus(pass);
		
		// One listener serves both text changes and editor actions on the password field; it gets
		// the agree button so that Done or Enter can submit.
		PasswordListener listener = new PasswordListener(passWarnLayout, passWarn, agreeBtn);
	    pass.getEdit().addTextChangedListener(listener);
	    pass.getEdit().setOnEditorActionListener(listener);
	    
	    prevBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(PPSignup.this, pass.getWindowToken());
				onBackPressed();
			}
		});
	    
	    agreeBtn.setOnClickListener(new AgreeBtnListener());
		
	}
	
	/**
	 * Submits the signup. Taps are ignored while a request is loading.
	 */
	private final class AgreeBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(!isLoading()) {
				// Both checks run before the && so that one tap shows the warnings for both fields
				// at once.
				final boolean emailValid = checkValidity(MemberAttribute.EMAIL, email.getEditVal(), emailWarnLayout, emailWarn, R.string.pp_signup_email_wrong);
				final boolean passValid = checkValidity(MemberAttribute.PASSWORD, pass.getEditVal(), passWarnLayout, passWarn, R.string.pp_pmang_signup_pass_wrong);
				if(emailValid && passValid) {
					if(!checkEulaPmang.isChecked()) {
						UIHelper.showAlertDialog(PPSignup.this, PPAlertDialog.DIAG_PMANG_EULA_NOT_CHECK);
					}
					else {
						// The button stays disabled until RegisterCallback.onError re-enables it.
						// showLoading takes the request returned by register, which is sent with
						// an empty second argument.
						agreeBtn.setEnabled(false);
						showLoading(PPCore.getInstance().register(new RegisterCallback(), email.getEditVal(), "", pass.getEditVal(), true, Utility.isAgreeMobileServiceEula(), checkEulaPmang.isChecked(), Utility.isAgreePrivacyEula()));						
					}
				} else {
					// When either field fails, focus moves to an empty field, preferring email.
					checkEditTextField();
				}
			}
		}
	}
	
	private final class RegisterCallback extends ApiCallbackAdapter<RegisterResult>
	{
		@Override
		public void onAlreadyRunning() {
			stopLoading();
		}
		
		@Override
		public void onError(Throwable e) {
			stopLoading();
			agreeBtn.setEnabled(true);
			
			if(e instanceof ApiFailException) {
				ApiFailException ae = (ApiFailException)e;
				// A merge-required code closes this screen and opens merge confirmation. It passes
				// the email, the password under ETC, the nickname taken from the error params and
				// when.
				if(ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
					finish();
					
					LoginControllerDataStore.saveMergedApps((String)ae.errorParams.get("apps"));
					final Activity act = LoginControllerDataStore.getLoginCallerActivity();
					
					// The intent is built with the login caller activity as its context, but it is
					// launched through goNextHistory from this activity.
					Intent i = new Intent(act, PPMemberMergeConfirm.class);
					i.putExtra("EMAIL", email.getEditVal());
					i.putExtra("ETC", pass.getEditVal());
					i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
					i.putExtra("PREV_ACTIVITY", when);
					UIHelper.goNextHistory(PPSignup.this, PPMemberMergeConfirm.class, i);
				} else {
					// Other API failures show the mapped login message when one exists, and the
					// generic error dialog otherwise.
					String errorMsg = Utility.getLoginErrorString(getApplicationContext(), ae);
					if(errorMsg!=null)
						UIHelper.showAlertDialog(PPSignup.this, errorMsg);
					else
						showErrorDiaglog(e);
				}
			} else {
				showErrorDiaglog(e);
			}
		}
			
		@Override
		public void onSuccess(RegisterResult result) {
			stopLoading();
			
			Utility.setAgreePolicyMobilePrivacy(true);
			
			finish();
			PPLog.d("pplus_login", "member register success!!!, adult_auth:" + PPCore.getInstance().isRequireAdultAuth());
			
			final Activity act = LoginControllerDataStore.getLoginCallerActivity();
			final ArrayList<App> apps = result.getApps();
			// A non-null apps list takes the merge path: the apps are stored and merge
			// confirmation is started from the caller activity, because this one has already
			// finished. It is flagged signupMergeOK and carries the email as MEMBER_NAME.
			// Otherwise the local policy and device flags are set and the member auth flow starts.
			if(apps != null) {
				LoginControllerDataStore.saveMergedApps(apps);
				PPLog.d("pplus_login", "result apps : " + apps.toString());
				PPLog.d("pplus_login", "goto MemberMerge...");
				final Intent i = new Intent(act, PPMemberMergeConfirm.class);
				i.putExtra("signupMergeOK", true);
				i.putExtra("MEMBER_NAME", email.getEditVal());
				i.putExtra("PREV_ACTIVITY", when);
				act.startActivity(i);
			} else {
				PPLog.d("pplus_login", "set local properties - all policy agree & used device...");
				Utility.setAgreeAllPolicy(true);
				Utility.setDeviceUsed(true);
				UIHelper.loginMemberAuthFlow();
			}
		};
	}
	
	/**
	 * Asks the server whether the value is already taken and reports the outcome only through the
	 * email warning layout. A mapped API error shows its text for EMAIL. A request failure or
	 * timeout hides the warning, so checkValidity will not reject the email for that reason. Any
	 * other error shows the layout with whatever text it already holds.
	 */
	private void checkDuplicate(String txt, final MemberAttribute mode) {
		
		ApiCallback<MemberAttirbuteDupCheckResult> dupCb = new ApiCallbackAdapter<MemberAttirbuteDupCheckResult>() {
			
			@Override
			public void onError(Throwable e) {
				if(e instanceof ApiFailException) {
					ApiFailException ee = (ApiFailException)e;
					final String text = Utility.getLoginErrorString(PPSignup.this, ee); 
					
					if(text != null) {
						if( mode == MemberAttribute.EMAIL ) {
							emailWarnLayout.setVisibility(View.VISIBLE);
							emailWarn.setText(text);
						}
					}
				} else if (e instanceof RequestFailException || e instanceof TimeoutException) {
					emailWarnLayout.setVisibility(View.GONE);
				} else {
					emailWarnLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onSuccess(MemberAttirbuteDupCheckResult result) {
				switch(mode){
				case EMAIL :
					// Only AVAILABLE hides the warning; any other result leaves the layout as it
					// was.
					if(result == MemberAttirbuteDupCheckResult.AVAILABLE)
						emailWarnLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		PPCore.getInstance().checkDuplicate(dupCb, mode, txt.toString());
	}
	
	/**
	 * Returns false when the format is invalid or the warning layout is already visible, for
	 * example after the duplicate check showed a server message. In that case the existing text is
	 * kept rather than replaced by the generic one. A well-formed email whose warning is visible
	 * therefore returns false with its message unchanged.
	 */
	private boolean checkValidity(MemberAttribute attr, String item, LinearLayout layout, TextView warnView, int warnTextResId) {
		
		boolean valid = true;
		if (MemberValidator.isValidMemberAttrFormat(attr, item) == false || layout.getVisibility() == View.VISIBLE) {
			valid = false;
			if(layout.getVisibility()!=View.VISIBLE) {
				warnView.setText(warnTextResId);
			}
			
			// The layout to show is picked by attr rather than by the layout parameter; in every
			// call here the two are the same view.
			if(attr==MemberAttribute.EMAIL)
				emailWarnLayout.setVisibility(View.VISIBLE);
			else if(attr==MemberAttribute.PASSWORD)
				passWarnLayout.setVisibility(View.VISIBLE);
		}
		return valid;
	}
	
	/**
	 * Holds the email warning views it updates. checkDuplicate is an empty hook that callers
	 * override to start the server check.
	 */
	static class EmailTextWatcher implements TextWatcher
	{
		LinearLayout emailWarnLayout;
		TextView emailWarn;
		
		public EmailTextWatcher(LinearLayout layout, TextView emailWarnTv) {
			emailWarnLayout = layout;
			this.emailWarn = emailWarnTv;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit that produces a well-formed address hides the warning and starts a fresh
			// duplicate check, whose asynchronous result may show the warning again.
			if(MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString())) {
				emailWarnLayout.setVisibility(View.GONE);
				checkDuplicate(s.toString(), MemberAttribute.EMAIL);
			} else {
				emailWarnLayout.setVisibility(View.VISIBLE);
				emailWarn.setText(R.string.pp_signup_email_wrong);
			}
		}
		
		public void checkDuplicate(String txt, MemberAttribute attr) {			
		}
	}
	
	/**
	 * Validates the password on each edit and turns the keyboard's Done action or an Enter key
	 * event into a click on the agree button.
	 */
	static class PasswordListener implements TextWatcher, TextView.OnEditorActionListener
	{
		LinearLayout passWarnLayout;
		TextView passWarn;
		Button apprvBtn;
		
		public PasswordListener(LinearLayout layout, TextView passWarn, Button apprvBtn) {
			passWarnLayout = layout;
			this.passWarn = passWarn;
			this.apprvBtn = apprvBtn;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String txt = s.toString();
			if(MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, txt)) {
				passWarnLayout.setVisibility(View.GONE);
			} else {
				passWarnLayout.setVisibility(View.VISIBLE);
				passWarn.setText(R.string.pp_pmang_signup_pass_wrong);
			}
		}
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
					||
					(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
			{
				this.apprvBtn.performClick();
			}
			// Returning false leaves the event unconsumed, so the default editor handling still
			// runs after the click.
			return false;
		}

	}
    
	@Override
	protected void init() {
		
	}
	
	@Override
	protected int getContentId() {
		return R.layout.pp_white_signup;
	}

	@Override
	protected int getBottomId() {
		return R.layout.pp_white_footer_agree;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}
	
	/**
	 * Both the back key and the title's previous button finish this screen and then step back
	 * through the UI history.
	 */
	@Override
	public void onBackPressed() {
		finish();
		UIHelper.goBackHistory(PPSignup.this);
	}
    
	/**
	 * Returns false when either field is empty, putting focus on the empty one, or on email when
	 * both are empty. When both fields hold text it returns true and leaves focus where it is.
	 */
	protected boolean checkEditTextField(){
		if(email.getEdit().length()==0 || pass.getEdit().length()==0) {
			if(email.getEdit().length()!=0) {
				pass.requestFocus();
			} else if(pass.getEdit().length()!=0) {
				email.requestFocus();
			} else {
				email.requestFocus();
			}
			return false;
		}
		return true;
	}
}
