/*
 * Shows a welcome screen for a member merge with two choices, logging in with an existing account
 * or signing up, each opened for a result. The login choice reads the AuthInfo passed in the
 * intent. If adult authorization is required it opens PPMemberApprove first, then fetches fresh
 * AuthInfo before going on to PPLogin or PPMemberApproveExceeded. onCreate stores the current
 * member id in LoginControllerDataStore, and onActivityResult compares it with the logged-in
 * member to decide whether to finish with RESULT_OK. Back and close end the screen and, when the
 * flow began from an API call, report a cancelled login to the game.
 */
package com.brareno.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

public class PPMemberMerge extends PPWhiteBaseActivity {

    public static final String LOG_TAG = "pplus_temp";
    /**
     * Login, signup and the exceeded screen all return under ACTIVITY_POPUP_LOGIN, so
     * onActivityResult runs the same member-id check for each of them.
     */
    private static int ACTIVITY_POPUP_LOGIN = 123;
    private static int ACTIVITY_POPUP_MEMBER_APPROVE = 125;

    final String when = "merge";
    private boolean allowAnonymousSignup = false;
    /**
     * Set only when PREV_ACTIVITY is "apicall"; onBackPressed uses it to decide whether the game
     * hears about the cancel.
     */
    private boolean backToGame = false;

    /**
     * Filled from the "merge_auth_info" extra; processLogin dereferences it without a null check,
     * so the starting intent has to carry it.
     */
    private AuthInfo mAuthInfo = null;
    private int requestCode = 0;

    Button loginBtn;
    Button anonyLoginBtn;

    PPWhiteTitle titleView;
    Button closeBtn;

    @Override
    protected void init() {
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_welcome;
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

        // If the instance check fails or there is no intent, the screen closes before any state is
        // stored or widgets are bound.
        if (!Utility.checkValidInstance(true)) {
            finish();
        } else if (getIntent() == null) {
            finish();
        } else {

            allowAnonymousSignup = PPCore.getInstance().isAllowAnonymous();
            mAuthInfo = (AuthInfo) getIntent().getSerializableExtra("merge_auth_info");
            requestCode = ACTIVITY_POPUP_LOGIN;

            String prev = getIntent().getStringExtra("PREV_ACTIVITY");
            if (prev != null) {
                if (prev.equals("apicall")) {
                    backToGame = true;
                }

                // DO NOT DELETE. remembers the activity that started the login flow.
                LoginControllerDataStore.saveLoginCallerActivity(this);
            }

            // DO NOT DELETE. for comparing the logged in member id in onActivityResult.
            LoginControllerDataStore.setMemberSettingBeforeMemberId(PPCore.getInstance()
                    .getLoginMember().getMemberId());

            // setWidget must run before setListener, because the listeners are attached to the
            // buttons that setWidget looks up.
            setWidget();
            setListener();
        }
    }

    private void setWidget() {
        setTitle(getString(R.string.pp_welcome_pmang_1));

        loginBtn = (Button) findViewById(R.id.pp_btn_login);
        anonyLoginBtn = (Button) findViewById(R.id.pp_btn_anony_login);
        // This replaces the title set a few lines above, so the merge title is the one shown.
        setTitle(getString(R.string.pp_welcome_pmang_merge));
        loginBtn.setText(R.string.pp_btn_login_no_signup);
        anonyLoginBtn.setText(R.string.pp_btn_simple_signup);

        TextView guide = (TextView) findViewById(R.id.pp_login_welcome_text);
        if (guide != null) {
            guide.setText(R.string.pp_login_guide_welcome_merge);
        }

        titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        // The close button is the title bar's right button; setListener makes it behave like the
        // back key.
        closeBtn = titleView.getRightButton(getString(R.string.pp_close));
    }

    private void processLogin() {
        // When adult authorization is needed, approval comes first; the login or exceeded screen
        // follows later from the ACTIVITY_POPUP_MEMBER_APPROVE branch of onActivityResult.
        if (mAuthInfo.getRequireAdultAuth()) {
            Intent i = new Intent(this, PPMemberApprove.class);
            i.putExtra("state", "pmangid");
            startActivityForResult(i, ACTIVITY_POPUP_MEMBER_APPROVE);
        } else {
            String ids = mAuthInfo.getPmangidListStr();
            // An empty id list opens the normal login screen with the AuthInfo forwarded;
            // otherwise the exceeded screen gets the same AuthInfo and has its back key enabled.
            if (ids.length() == 0) {
                Intent i = new Intent(this, PPLogin.class);
                i.putExtra("PREV_ACTIVITY", "merge");
                i.putExtra("merge_auth_info", mAuthInfo);
                startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
            } else {
                Intent i = new Intent(this, PPMemberApproveExceeded.class);
                i.putExtra("back_key_enable", "true");
                i.putExtra("merge_auth_info", mAuthInfo);
                startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
            }
        }
    }

    private void processSignup() {
        Intent i = new Intent(this, PPSignup.class);
        i.putExtra("PREV_ACTIVITY", "merge");
        startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
    }

    private void setListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processLogin();
            }
        });

        anonyLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSignup();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void closeApp() {
        this.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        // finish() does not end this method, so the cancel notification below still runs after it.
        finish();
        if (backToGame) {
            // tell the game that the user cancelled the login
            JSONManager.invokeOnLoginFailByCancel();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        PPLog.d("pplus", "onActivityResult : " + requestCode + " / " + resultCode);

        // The resultCode is not checked here; the decision depends only on the member state after
        // the child screen returns.
        if (requestCode == ACTIVITY_POPUP_LOGIN) {
            boolean isIdChanged = false;
            long beforeMemberId = LoginControllerDataStore.getMemberSettingBeforeMemberId();
            long currentMemberId = PPCore.getInstance().getLoginMember().getMemberId();
            PPLog.d("pplus", "before:" + beforeMemberId + ",current:" + currentMemberId
                    + ", anonymous:"
                    + PPCore.getInstance().getLoginMember().getAnonymousYn().toString());
            // Example: before 100, current 100 and anonymous Y leaves this screen open; a current
            // id of 200, or anonymous N with either id, finishes it with RESULT_OK.
            if (beforeMemberId != currentMemberId) {
                isIdChanged = true;
            }

            if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N) {
                isIdChanged = true;
            }

            if (isIdChanged) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == ACTIVITY_POPUP_MEMBER_APPROVE) {
            PPLog.d("pplus", "data is " + data);
            if (data != null) {
                boolean result = data.getBooleanExtra("member_approve_result", false);
                PPLog.d("pplus", "member approve result : " + result);
                PPLog.d("pplus", "result receive data : " + data.getStringExtra("pmangId"));

                // Approval may change the account's state, so AuthInfo is fetched again and the
                // branch from processLogin is repeated with the fresh result.
                PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {
                    @Override
                    public void onSuccess(AuthInfo result) {
                        PPLog.d("pplus", "require auth info onSuccess : " + result.toString());
                        // If adult authorization is still required, the code only logs it and the
                        // merge screen stays open; an error below is also only logged.
                        if (result.getRequireAdultAuth()) {
                            PPLog.d("pplus", "already requireAdultAuth... abnormal error...");
                        } else {
                            String ids = result.getPmangidListStr();
                            if (ids.length() == 0) {
                                Intent i = new Intent(PPMemberMerge.this, PPLogin.class);
                                i.putExtra("PREV_ACTIVITY", when);
                                i.putExtra("merge_auth_info", result);
                                startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
                            } else {
                                Intent i = new Intent(PPMemberMerge.this,
                                        PPMemberApproveExceeded.class);
                                i.putExtra("back_key_enable", "true");
                                i.putExtra("merge_auth_info", result);
                                startActivityForResult(i, ACTIVITY_POPUP_LOGIN);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        PPLog.d("pplus", "require auth info onError : " + e);
                    }
                });

            } else {
                PPLog.d("pplus", "data is null... user cancel???");
                PPLog.d("pplus", "MemberApprove user cancel");

                // A missing result intent from the approval screen is treated as a user cancel and
                // closes the merge screen.
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
