/*
 * Screen where the user picks one of the existing ids listed in an AuthInfo and logs in with its
 * password. The AuthInfo arrives as "merge_auth_info" and supplies the id list, the limit flag,
 * the limit count and a token. When the limit flag is set, the id field is disabled and signup is
 * shown disabled and ignored. Until the login button is pressed, each window focus change reopens
 * the id dropdown. Reset-password and signup pass the AuthInfo and back-key setting on to the next
 * screen. Login success continues the member auth flow, and a merge-required error forwards to
 * PPMemberMergeConfirm.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.dialog.PPAlertDialog;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPEditDropItem;
import com.brareno.ui.widget.PPEditItem;

import java.util.Map;

public class PPMemberApproveExceeded extends PPWhiteBaseActivity {
    PPWhiteTitle title;
    PPEditDropItem loginId;
    PPEditItem loginPw;
    Button prevBtn, loginBtn;
    TextView guideText, tvSignup;
    LinearLayout btnResetPw;

    /**
     * Ids offered in the dropdown, taken from the AuthInfo list.
     */
    private String[] exceededIds;
    private String exceededIdstr;
    private int exceededCount;
    private String passToken;
    private boolean isExceeded;
    /**
     * Stays empty until the login button is pressed; while it is empty, onWindowFocusChanged keeps
     * opening the dropdown.
     */
    private String selectedId = "";
    /**
     * True only when the back_key_enable extra is exactly "true"; it controls both the title's
     * back button and onBackPressed.
     */
    private boolean backKeyEnable;

    private String when;

    private AuthInfo mAuthInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PPLog.d("pplus_approve", "onCreate PPMemberApproveExceeded");

        Intent i = getIntent();
        when = i.getStringExtra("PREV_ACTIVITY");

        getIntentData();
        setWidget();
        setListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 드롭다운 메뉴 띄울 때 키보드 숨김
        if(selectedId.length() == 0) {
            UIHelper.hideKeyboard(getApplicationContext(), loginId.getWindowToken());
            loginId.showDropDown();
        }
    }

    /**
     * IntentData(merge_auth_info, back_key_enable)
     *
     */
    private void getIntentData() {
        Intent i = getIntent();
        if (i == null) {
            finish();
        }

        // The AuthInfo extra is required; every value below is derived from it.
        mAuthInfo = (AuthInfo)getIntent().getSerializableExtra("merge_auth_info");

        exceededIds = mAuthInfo.getPmangidList().toArray(new String[0]);
        exceededIdstr = mAuthInfo.getPmangidListStr();
        isExceeded = mAuthInfo.getPmangidLimit();
        exceededCount = mAuthInfo.getLimitCount();
        passToken = mAuthInfo.token();

        String backKey = i.getStringExtra("back_key_enable");
        if(backKey != null && backKey.equals("true")) {
            backKeyEnable = true;
        } else {
            backKeyEnable = false;
        }

        PPLog.d("pplus_approve", "exceeded:" + isExceeded + ", IDs:" + exceededIdstr + ", backKey:" + backKey + ", exceededCount:" + exceededCount);
    }

    private void setWidget() {
        // 타이틀 바
        setTitle(getString(R.string.pp_pmang_existid_login));

        // The title back button is looked up only when back is enabled; setListener checks the
        // same flag before using prevBtn.
        if(backKeyEnable) {
            title = (PPWhiteTitle) findViewById(R.id.pp_white_title);
            prevBtn = title.getLeftButton(getString(R.string.pp_prev));
        }

        // 로그인 ID, PW
        loginId = (PPEditDropItem) findViewById(R.id.pp_login_email);
        // At the limit the id field is disabled and the keyboard hidden; otherwise it accepts
        // email-style text input.
        if(isExceeded) {
            loginId.setDisable();
            hideKeyboard();
        } else {
            loginId.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        loginPw = (PPEditItem) findViewById(R.id.pp_login_pass);
        loginPw.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        loginPw.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        loginPw.getEdit().setTypeface(Utility.PP_DEFAULT_FONT);
        loginPw.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or hardware Enter triggers the login button; returning false keeps default
                // editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    loginBtn.performClick();
                }
                return false;
            }
        });

        loginBtn = (Button) findViewById(R.id.pp_btn_login);
        // 안내 문구1(IDs 개수 표시)
        guideText = (TextView)findViewById(R.id.pp_approve_exceeded_guide1);
        String msg = getString(R.string.pp_approve_exceeded_guide1);
        // Replaces the placeholder count in the resource text with the number of listed ids, so
        // three ids put 3 in its place.
        msg = msg.replace("n개", exceededIds.length + "개");
        guideText.setText(msg);

        // 안내 문구1-1(초과 한계 표시)
        TextView portGuide2 = (TextView)findViewById(R.id.pp_approve_exceeded_guide1_1);
        String msg2 = getString(R.string.pp_approve_exceeded_guide1_1);
        // This count comes from the AuthInfo limit, not from the length of the id list.
        msg2 = msg2.replace("n개", exceededCount + "개");
        portGuide2.setText(msg2);

        // PW 재설정/회원 가입
        btnResetPw = (LinearLayout) findViewById(R.id.pp_btn_reset_passwd);
        tvSignup = (TextView) findViewById(R.id.pp_signup);
        // Only the appearance changes here; the click listener checks isExceeded itself.
        if(isExceeded) {
            tvSignup.setTextAppearance(this, R.style.pp_text_btn_disable);
        }
    }

    private void setListener() {

        // The dropdown arrow and adapter are set only when at least one id exists; an empty list
        // leaves a plain field.
        if(exceededIds.length > 0) {
            PPLog.d("pplus_approve", exceededIds.toString());

            loginId.getIconArrow().setVisibility(View.VISIBLE);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.pp_dropdown_list, exceededIds);
            loginId.getAutoCompleteTextView().setAdapter(adapter);
        }

        // Reset 패스워드(리셋 페이지 이동)
        btnResetPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id shows the email error. Otherwise this screen closes and
                // reset-password receives the AuthInfo, the chosen id, the token and the back flag
                // as a string.
                if(loginId.getEditVal().length() == 0) {
                    UIHelper.showAlertDialog(PPMemberApproveExceeded.this, PPAlertDialog.DIAG_EMAIL_ERROR);
                } else {
                    finish();
                    Intent i = new Intent(PPMemberApproveExceeded.this, PPResetPassword.class);
                    i.putExtra("merge_auth_info", mAuthInfo);
                    i.putExtra("selected_login_id", loginId.getEditVal()); // 선택한 아이디 전달
                    i.putExtra("member_approve_temp_token", passToken);
                    i.putExtra("back_key_enable", backKeyEnable ? "true" : "false");

                    UIHelper.goNextHistory(PPMemberApproveExceeded.this, PPResetPassword.class, i);
                }
            }
        });

        // singup 페이지 이동
        tvSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the limit the tap does nothing.
                if(!isExceeded) {
                    finish();
                    Intent i = new Intent(PPMemberApproveExceeded.this, PPSignup.class);
                    i.putExtra("merge_auth_info", mAuthInfo);
                    i.putExtra("back_key_enable", backKeyEnable ? "true" : "false");

                    UIHelper.goNextHistory(PPMemberApproveExceeded.this, PPSignup.class, i);
                }
            }
        });
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Recording the id before login stops the dropdown from reopening on later focus
                // changes.
                selectedId = loginId.getEditVal();
				login();
			}
		});

        if(backKeyEnable) {
            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
        }
    }

    private void login(){
        // Only an empty password is rejected; the id itself is not checked here.
        if(loginPw.getEdit().length() != 0) {
            processLogin();
        }
        else {
            UIHelper.showAlertDialog(this, PPAlertDialog.DIAG_PASSWD_ERROR);
        }
    }

    public void processLogin() {
        if (isLoading()) {
            return;
        }

        // Logs in with the typed id and password; the returned request handle drives the loading
        // indicator.
        showLoading(PPCore.getInstance().login(false, new ApiCallbackAdapter<Member>() {
            @Override
            public void onError(Throwable e) {
                stopLoading();
                if (e instanceof ApiFailException) {
                    ApiFailException ae = (ApiFailException) e;
                    if (ae.resultCode.equals(ErrorCode.API_ERR_RESTRICTED_ABUSE_ACCOUNT.code)) {
                        Map<String, Object> errorParams = ae.getErrorParams();
                        if (errorParams != null) {
                            String url = (String) errorParams.get("url");
                            UIHelper.openUrlUseHistory(PPMemberApproveExceeded.this, url);
                        }
                    } else if(ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code)) {
                        finish();
                        LoginControllerDataStore.saveMergedApps((String) ae.errorParams.get("apps"));
                        Activity act = LoginControllerDataStore.getLoginCallerActivity();
                        Intent i = new Intent(act, PPMemberMergeConfirm.class);

                        i.putExtra("EMAIL", loginId.getEditVal());
                        i.putExtra("ETC", loginPw.getEditVal());
                        i.putExtra("MEMBER_NAME", ae.errorParams.get("nickname").toString());
                        i.putExtra("PREV_ACTIVITY", when);

                        UIHelper.goNextHistory(PPMemberApproveExceeded.this, PPMemberMergeConfirm.class, i);
                    } else {
                        UIHelper.showAlertDialog(PPMemberApproveExceeded.this, ae.getErrorMessageDetail());
                    }
                } else {
                    showErrorDiaglog(e);
                }
            }

            @Override
            public void onSuccess(Member result) {
                // Closes this screen before the member auth flow continues.
                stopLoading();
                finish();
                PPLog.d("pplus_approve", "next flow - RequirePolicyFlow");
                UIHelper.loginMemberAuthFlow();
            }
        }, loginId.getEditVal(), loginPw.getEditVal(), UIHelper.getSDKVersion()));
    }

    /**
     * Strips brackets, collapses ", " to "," and splits on commas, so "[a, b]" gives {"a", "b"}
     * and an empty string gives one empty element.
     */
    private String[] parseExceededIds(String ids) {
        return ids.replace("[", "").replace("]", "").replace(", ", ",").split(",");
    }

    @Override
    public void onBackPressed() {
        if(backKeyEnable) {
            super.onBackPressed();
        }
    }

    @Override
    protected void init() { }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_login_approve_exceeded;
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
