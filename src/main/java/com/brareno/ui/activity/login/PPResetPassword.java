/*
 * Lets a user set a new password for the login id passed in the intent and then logs in with it.
 * onCreate reads the login id and temporary token from the extras and closes the screen when no id
 * is present; otherwise it builds the widgets and listeners. PasswordListener checks the first
 * field's format on every edit and shows or hides the warning, and its Done key presses the
 * confirm button. ConfirmBtnListener checks for empty fields, a valid format and matching entries,
 * then processResetPasswd sends token, id and password. A true result leads to processLogin, which
 * continues the member auth flow or, on an account-merge error, opens the merge confirmation
 * screen.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditItem;

public class PPResetPassword extends PPWhiteBaseActivity {
    /**
     * This class's own title field, looked up from pp_white_title in setWidget and used to get the
     * previous button.
     */
    PPWhiteTitle titleView;
    Button prevBtn;

    PPEditItem pass;
    PPEditItem passConfirm;

    TextView guide;
    TextView passWarn;

    LinearLayout warnLayout;
    Button confirmBtn;

    /**
     * Forwarded unchanged to the merge screen as PREV_ACTIVITY when login reports a merge.
     */
    private String when; // previous activity
    
    /**
     * Resetting the password uses the login id and the temporary token.
     * Without a login id this activity is closed.
     */
    // resetPassword value
    String loginId, passToken;
    /**
     * Stored only after validation passes, so processLogin and the merge intent use the exact
     * value that was reset.
     */
    String newPassword;
    String loginIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PPLog.d("pplus_login", "onCreate ");

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            loginId   = extra.getString("selected_login_id");
            passToken = extra.getString("member_approve_temp_token");
            PPLog.d("pplus_login", "resetPassword : " + loginId);
        } 
        when = getIntent().getStringExtra("PREV_ACTIVITY"); // previous activity
        
        // A missing or empty id, including when there are no extras, backs out through
        // onBackPressed, which finishes and steps back in history; no widgets or listeners are set
        // up.
        if (loginId == null || loginId.length() <= 0) {
            onBackPressed();
        } else {
            setWidget();
            setListener();
        }
    }

    @Override
    protected void init() {

    }

    private void setWidget() {
        setTitle(Utility.getResourceSafely(getResources(), R.string.pp_reset_passwd));
        titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));

        pass = (PPEditItem) findViewById(R.id.pp_reset_password);
        // The transformation method masks the text; the input type flags turn off keyboard
        // suggestions for the field.
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        pass.getEdit().setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        pass.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);

        passConfirm = (PPEditItem) findViewById(R.id.pp_reset_password_confirm);
        passConfirm.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        passConfirm.getEdit().setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passConfirm.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);

        guide = (TextView) findViewById(R.id.pp_reset_password_guide1);
        guide.setText(" " + loginId + " ");

        passWarn = (TextView) findViewById(R.id.pp_reset_password_warn);
        warnLayout = (LinearLayout) findViewById(R.id.pp_reset_password_warn_layout);
        confirmBtn = (Button) findViewById(R.id.pp_btn_confirm);

        // The text view is made visible here, but whether the warning shows depends on warnLayout,
        // which the listeners toggle.
        passWarn.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        // Only the first field gets live checking; the confirm field is compared only when confirm
        // is pressed.
        PasswordListener listener = new PasswordListener(warnLayout, passWarn, confirmBtn);
        pass.getEdit().addTextChangedListener(listener);
        pass.getEdit().setOnEditorActionListener(listener);

        prevBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UIHelper.hideKeyboard(PPResetPassword.this, pass.getWindowToken());
                onBackPressed();
            }
        });

        confirmBtn.setOnClickListener(new ConfirmBtnListener());
    }

    static class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {
        LinearLayout layout;
        TextView passWarn;
        Button apprvBtn;

        public PasswordListener(LinearLayout warnLayout, TextView passWarn, Button apprvBtn) {
            this.layout = warnLayout;
            this.passWarn = passWarn;
            this.apprvBtn = apprvBtn;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String str = s.toString();

            // The whole text is rechecked on each change: a valid format hides warnLayout, an
            // invalid one shows it with the wrong-password message.
            if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, str)) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                passWarn.setText(R.string.pp_pmang_signup_pass_wrong);
            }
        }

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Either the Done action or an Enter key press triggers confirm; event can be null for
            // IME actions, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                apprvBtn.performClick();
            }
            // Returning false leaves the editor free to run its default handling for the action as
            // well.
            return false;
        }
    }

    private final class ConfirmBtnListener implements View.OnClickListener {
        public void onClick(View v) {
            // While a request is loading, clicks are ignored, so a second reset cannot start.
            if (!isLoading()) {
                // Validity is computed first, so the warning is updated even when the empty-field
                // dialog is shown instead.
                boolean passValid = checkValidity(MemberAttribute.PASSWORD, pass.getEditVal(), warnLayout, passWarn, R.string.pp_pmang_signup_pass_wrong);

                // Empty fields take precedence: with pass empty the dialog shows and pass gets
                // focus; with pass filled but confirm empty, confirm gets focus.
                if (pass.getEditVal().length() == 0 || passConfirm.getEditVal().length() == 0) {
                    UIHelper.showAlertDialog(PPResetPassword.this, PPAlertDialog.DIAG_PASSWD_ERROR);

                    if (pass.getEditVal().length() == 0) {
                        pass.requestFocus();
                    } else if (passConfirm.getEditVal().length() == 0) {
                        passConfirm.requestFocus();
                    }
                } else if (passValid) {
                    if (!pass.getEditVal().equals(passConfirm.getEditVal())) {
                        UIHelper.showAlertDialog(PPResetPassword.this, PPAlertDialog.DIAG_PASSWD_CONFIRM_ERROR);
                        passConfirm.requestFocus();
                    } else {
                        // Disabled to block repeat submits; processResetPasswd's callback enables
                        // it again on an error or a false result.
                        confirmBtn.setEnabled(false);
                        newPassword = pass.getEditVal();

                        processResetPasswd(passToken);
                    }
                }
            }
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_reset_password;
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
        // Closes this screen and then steps back in the SDK's screen history.
        finish();
        UIHelper.goBackHistory(this);
    }

    /**
     * Fails when the format is invalid or the warning is already visible, so a warning left by
     * PasswordListener keeps the entry invalid. The text is set only if the warning is hidden,
     * keeping any message already shown, and only PASSWORD makes the layout visible. Example:
     * "abc" with a hidden warning, if it fails the format check, sets the text, shows the layout
     * and returns false.
     */
    private boolean checkValidity(MemberAttribute attr, String item, LinearLayout layout, TextView warnView, int warnTextResId) {
        boolean valid = true;

        if (!MemberValidator.isValidMemberAttrFormat(attr, item) || layout.getVisibility() == View.VISIBLE) {
            valid = false;

            if (layout.getVisibility() != View.VISIBLE)
                warnView.setText(warnTextResId);

            if (attr == MemberAttribute.PASSWORD)
                layout.setVisibility(View.VISIBLE);
        }

        return valid;
    }

    private void processResetPasswd(String token) {
        if (!isLoading()) {
            // Arguments after the callback are the temporary token, the login id and the new
            // password, in that order.
            PPCore.getInstance().resetConfirmPassword(new ApiCallback<Boolean>() {
                @Override
                public void onError(Throwable e) {
                    confirmBtn.setEnabled(true);

                    // Server failures show the server's detail message; any other error goes
                    // through showErrorDiaglog.
                    if (e instanceof ApiFailException) {
                        ApiFailException ae = (ApiFailException) e;
                        UIHelper.showAlertDialog(PPResetPassword.this, ae.getErrorMessageDetail());
                    } else
                        showErrorDiaglog(e);
                }

                @Override
                public void onSuccess(Boolean result) {
                    
                    PPLog.d("pplus_login", "resetPassword onSuccess : " + result.toString());
                    // A false result is treated as a failure with a generic message, and the user
                    // can submit again.
                    if (result) {
                        processLogin();
                    } else {
                        UIHelper.showAlertDialog(PPResetPassword.this, getString(R.string.pp_err_message_fail));
                        confirmBtn.setEnabled(true);
                    }
                }
                @Override
                public void onPrepare() {}
                @Override
                public void onAlreadyRunning() {}
            }, token, loginId, newPassword);
        }
    }

    protected void processLogin() {
        PPLog.d("pplus_login", "processLogin : " + loginId);
        if (!isLoading()) {
            // Login normal
            showLoading(PPCore.getInstance().login(false, new ApiCallbackAdapter<Member>() {

                @Override
                public void onError(Throwable e) {
                    stopLoading();
                    PPLog.d("pplus_login", "login onError");
                    if (e instanceof ApiFailException) {
                        ApiFailException ae = (ApiFailException) e;
                        // On a merge-required error this screen closes, the "apps" list from the
                        // error is saved, and the merge confirmation starts from the login caller
                        // activity with the id, the entered password, the nickname and the
                        // previous activity.
                        if (ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                            finish();
                            LoginControllerDataStore.saveMergedApps((String) ae.errorParams.get("apps"));

                            Activity act = LoginControllerDataStore.getLoginCallerActivity();

                            Intent i = new Intent(act, PPMemberMergeConfirm.class);
                            i.putExtra("EMAIL", loginId);
                            i.putExtra("ETC", newPassword);
                            i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
                            i.putExtra("PREV_ACTIVITY", when);
                            UIHelper.goNextHistory(PPResetPassword.this, PPMemberMergeConfirm.class, i);

                        } else {
                            UIHelper.showAlertDialog(PPResetPassword.this, ae.getErrorMessageDetail());
                        }

                    } else {
                        showErrorDiaglog(e);
                    }
                }

                @Override
                public void onSuccess(Member result) {
                    stopLoading();
                    finish();
                    // nextFlow is only written to the log; the next step is always the member auth
                    // flow below.
                    String nextFlow = "RequirePolicyFlow";
                    PPLog.d("pplus_login", "login onSuccess, next flow - " + nextFlow);

                    // Reached after the loading indicator is stopped and this screen has closed,
                    // so the auth flow continues without the reset screen in the way.
                    UIHelper.loginMemberAuthFlow();
                }
            }, loginId, newPassword, UIHelper.getSDKVersion()));
        }
    }
}// end class
