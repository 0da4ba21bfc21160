/*
 * Shows a confirmation screen for merging into an existing account, listing the apps from
 * LoginControllerDataStore.getMergedApps(). The signupMergeOK extra picks the mode. In the
 * completion mode the button only runs the adult check and finishes. In the confirm mode the
 * button logs in, with email and password when there is no SNS_MERGE extra, otherwise by auth code
 * for "login" or by loginAndSetSSO for "dupemail". Each successful login ends in
 * ckAdultAndFinishByInvokingDelegate, which opens PPMemberApprove or notifies the game. Back and
 * close both go through onCancel, which reroutes according to where the flow came from.
 */
package com.brareno.ui.activity.login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RectangleListView;

import java.util.ArrayList;

public class PPMemberMergeConfirm extends PPWhiteBaseActivity {

    PPWhiteTitle titleView;
    Button confirmBtn;
    Button closeBtn;

    String nickName;
    String email;
    String passwd;

    RectangleListView appList;
    PPCommonAdapter<PPGameItem> gameAdapter;

    /**
     * Read from BUNDLE_KEY_FROM_CAPTCHA; onCancel uses it to reopen PPLogin instead of going back
     * through history.
     */
    boolean prevIsCaptcha = false;
    /**
     * Selects the completion or the confirm widgets and listeners; in completion mode no close
     * button is fetched and back is ignored.
     */
    boolean signupMergeOK = false;
    /**
     * Used only by the SNS "login" merge, as the code passed to loginByAuthCode.
     */
    String authCode;

    // SNS information
    String accountSrl, snsMerge, userId, provider, providerClientId, accessToken,
            refreshToken, offline;

    @Override
    protected void init() {

    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_member_merge_confirm;
    }

    @Override
    protected int getBottomId() {
        return R.layout.pp_white_footer_agree;
    }

    @Override
    protected int getFooterId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing zero for both animations shows this screen without a transition.
        overridePendingTransition(0, 0);

        // 회원 merge를 위한 이메일, 패스워드, 닉네임
        email = getIntent().getStringExtra("EMAIL");
        // The "ETC" extra holds the password passed to login() and to loginAndSetSSO().
        passwd = getIntent().getStringExtra("ETC");
        nickName = getIntent().getStringExtra("MEMBER_NAME");
        prevIsCaptcha = getIntent().getBooleanExtra("BUNDLE_KEY_FROM_CAPTCHA", false);
        authCode = getIntent().getStringExtra("AUTH_CODE");

        // SNS 계정 정보
        accountSrl = getIntent().getStringExtra("SNS_ACCOUNT_SRL");
        snsMerge = getIntent().getStringExtra("SNS_MERGE");

        // The SNS detail fields are read only when SNS_MERGE is present; otherwise they stay null,
        // and only the "dupemail" path uses them.
        if (snsMerge != null) {
            userId = getIntent().getStringExtra("SNS_USERID");
            provider = getIntent().getStringExtra("SNS_PROVIDER");
            providerClientId = getIntent().getStringExtra("SNS_PROVIDER_CLIENT_ID");
            accessToken = getIntent().getStringExtra("SNS_ACCESTOKEN");
            refreshToken = getIntent().getStringExtra("SNS_REFRESHTOKEN");
            offline = getIntent().getStringExtra("SNS_OFFLINE");
        }

        signupMergeOK = getIntent().getBooleanExtra("signupMergeOK", false);

        setWidget();
        setListener();
    }

    private void setWidget() {
        titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        confirmBtn = (Button) findViewById(R.id.pp_btn_agree);

        TextView guide = (TextView) findViewById(R.id.pp_merge_confirm_guide1);

        // String concatenation turns a missing MEMBER_NAME extra into the text "null" in front of
        // the guide.
        guide.setText(nickName + " " + getString(R.string.pp_merge_confirm_guide1));

        appList = (RectangleListView) findViewById(R.id.pp_member_merge_confirm_apps);

        if (signupMergeOK) {
            setWidgetOk();
        } else {
            setWidgetConfirm();
        }

        setAppList();
    }

    private void setWidgetOk() {
        setTitle(getString(R.string.pp_signup_ok_title));
        confirmBtn.setText(R.string.pp_complete);
    }

    private void setWidgetConfirm() {
        setTitle(getString(R.string.pp_merge_confirm));

        // closeBtn is assigned only in confirm mode, which is the only mode whose listener setup
        // touches it.
        closeBtn = titleView.getRightButton(getString(R.string.pp_close));
        confirmBtn.setText(R.string.pp_merge_confirm);

    }

    private void setListener() {
        if (signupMergeOK) {
            setListenerOk();
        } else {
            setListenerConfirm();
        }
    }

    @Override
    public void onBackPressed() {
        // In completion mode the back key does nothing, so the complete button is the only way
        // forward.
        if (signupMergeOK == false) {
            onCancel();
        }
    }

    private void setListenerOk() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ckAdultAndFinishByInvokingDelegate();
            }
        });
    }

    private void setListenerConfirm() {
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancel();

            }
        });

        // MEMBER MERGE ( 회원 merge)
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presence of SNS_MERGE alone decides between the SNS and the account merge.
                if (snsMerge != null) {
                    mergeToSnsMember();
                } else {
                    mergeToPmangMember();
                }
            }
        });

    }

    private void setAppList() {
        int rowLayout = R.layout.pp_row_common_list;
        // The rows are display-only, so the adapter subclass hides the arrow.
        gameAdapter = new PPGameAdapter(getApplicationContext(), rowLayout) {
            @Override
            protected boolean showArrow() {
                return false;
            };
        };
        gameAdapter.setListViewHeightAutoChange(appList);
        appList.setAdapter(gameAdapter);
        appList.setChoiceMode(RectangleListView.CHOICE_MODE_NONE);
        appList.setClickable(false);
        appList.setFocusable(false);
        appList.setSelected(false);

        // A null list adds no rows, but notifyDataSetChanged still runs, so the list shows empty.
        ArrayList<App> apps = LoginControllerDataStore.getMergedApps();

        BitmapDrawable defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game,
                getResources());

        if (apps != null) {

            for (App app : apps) {
                gameAdapter.add(new PPGameItem(app, defaultIcon, getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle)));
            }
        }
        gameAdapter.notifyDataSetChanged();
    }

    private void mergeToPmangMember() {
        PPLog.d("pplus_login", "mergeToPmangMember()...");

        // The AsyncTask returned by login() is handed to showLoading, and each callback calls
        // stopLoading before doing anything else.
        AsyncTask<?, Integer, ?> procId = PPCore.getInstance().login(true,
                new ApiCallbackAdapter<Member>() {
                    @Override
                    public void onSuccess(Member result) {
                        stopLoading();

                        ckAdultAndFinishByInvokingDelegate();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopLoading();
                        // On failure the screen stays open with an error dialog, so the user can
                        // press confirm again.
                        showErrorDiaglog(e);
                    }
                }, email, passwd, UIHelper.getSDKVersion());

        showLoading(procId);
    }

    private void mergeToSnsMember() {
        PPLog.d("pplus_login", "mergeToSnsMember()... " + snsMerge + ", " + authCode);

        // Only "login" and "dupemail" are handled; any other SNS_MERGE value makes the confirm
        // button do nothing.
        if (snsMerge.equals("login")) {
            AsyncTask<?, Integer, ?> procId = PPCore.getInstance().loginByAuthCode(
                    new ApiCallbackAdapter<Member>() {
                        @Override
                        public void onSuccess(Member result) {
                            stopLoading();

                            ckAdultAndFinishByInvokingDelegate();
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();

                            // The cast assumes the error is an ApiFailException so that its
                            // detailed message can be shown.
                            ApiFailException ae = (ApiFailException) e;
                            UIHelper.showAlertDialog(PPMemberMergeConfirm.this,
                                    ae.getErrorMessageDetail());
                        }

                    }, YN.Y, authCode, accountSrl, UIHelper.getSDKVersion());

            showLoading(procId);
        } else if (snsMerge.equals("dupemail")) {
            AsyncTask<?, Integer, ?> procId = PPCore.getInstance().loginAndSetSSO(
                    new ApiCallbackAdapter<Member>() {
                        @Override
                        public void onSuccess(Member result) {
                            stopLoading();

                            ckAdultAndFinishByInvokingDelegate();
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();

                            ApiFailException ae = (ApiFailException) e;
                            UIHelper.showAlertDialog(PPMemberMergeConfirm.this,
                                    ae.getErrorMessageDetail());
                        }

                    }, YN.Y, accountSrl, passwd, provider, providerClientId, accessToken,
                    refreshToken, offline, UIHelper.getSDKVersion());

            showLoading(procId);
        }
    }

    protected void onCancel() {

        finish();

        // From captcha, a new PPLogin opens with the original PREV_ACTIVITY forwarded; a non-SNS
        // merge goes back through history; an SNS merge that did not come from captcha just
        // closes.
        if (prevIsCaptcha) {
            Intent i = new Intent(getApplicationContext(), PPLogin.class);
            i.putExtra("PREV_ACTIVITY", getIntent().getStringExtra("PREV_ACTIVITY"));
            startActivity(i);
        } else if (snsMerge == null) {
            UIHelper.goBackHistory(this);
        }
    }

    private void ckAdultAndFinishByInvokingDelegate() {
        // The screen finishes first; PPMemberApprove is started without a request code, so no
        // result returns here, otherwise JSONManager.invokeOnLogin tells the game that login
        // succeeded.
        finish();

        if (PPCore.getInstance().isRequireAdultAuth()) {
            // show adult auth activity
            Intent i = new Intent(this, PPMemberApprove.class);
            startActivity(i);
        } else {
            // notify the game of the login
            JSONManager.invokeOnLogin();
        }
    }
}
