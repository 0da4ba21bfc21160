package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPUnregisterMemberConfirm;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPLabelValueAdapter;
import com.brareno.ui.widget.PPLabelValueItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title activity whose layout comes from getContentId; init and reloadData override hooks of
 * PPTitleActivity, and every screen section is rebuilt from PPCore's login member plus the
 * composite response.
 */
public class PPMainMe extends PPTitleActivity {

    /**
     * userType starts as ANONYMOUS and init moves it to PMANG or SNS; only PMANG is checked later,
     * to decide whether the password-reset button is shown.
     */
    private static int USERTYPE_ANONYMOUS = 0x01;
    private static int USERTYPE_PMANG = 0x02;
    private static int USERTYPE_SNS = 0x03;

    /**
     * Static, so it outlives one instance of this screen; once an export succeeds it makes
     * setContactRefreshText show the "updated" text instead of the stored refresh date.
     */
    private static boolean contactsRefreshed = false;
    /**
     * Static guard against starting the merge login twice; it is set on the first tap, cleared
     * when fetching auth info fails, and cleared on every onActivityResult.
     */
    private static AtomicBoolean isProcessing = new AtomicBoolean(false);

    /**
     * Holds the member info taken from the composite response; its contact, feeling, nickname and
     * profile image URL are copied into PPCore.
     */
    private MemberInfo info;
    private ProgressDialog pDialog;
    PPPlayerInfo playerInfo;
    /**
     * Starts true and is set by init from the login member; it chooses between merge-login and id
     * row, and between unregister and logout.
     */
    private boolean isAnonymousUser = true;
    private int userType = USERTYPE_ANONYMOUS;
    /**
     * Request codes for startActivityForResult; an OK result for ACTIVITY_POPUP_MERGE exits to the
     * game, while the other codes lead to init.
     */
    private int ACTIVITY_CONTACT_PHONENUMBER_CHANGE = 0x7c;
    private int ACTIVITY_POPUP_SNS_CONNECT = 0x7f;
    private int ACTIVITY_POPUP_MERGE = 0x80;

    /**
     * Set by the composite callback when the member is SSO-linked and cannot disconnect; setMyInfo
     * then leaves the find-password button hidden.
     */
    private boolean disableFindPw = false;
    private boolean contactFriendsFunctionRecovery = false;
    /**
     * Filled from /friends/check and later flipped by changeContactsFriendsFunction; it decides
     * whether the contact-friend button deletes or restores.
     */
    private boolean existContactFriends = false;
    private boolean existPpFriends = false;

    /**
     * Each key ties one item of the composite request to its entry in the response map, so
     * makeRequest and the success callback must use the same strings.
     */
    final String reqKeyMember = "app_member";
    final String reqKeySns = "sns_member";


    /**
     * onCreateDialog builds ERROR, PROGRESS and the three LOGOUT dialogs from these ids; any other
     * id, apart from the literal 4, goes to the superclass.
     */
    final int DIAG_PROFILE = 0x385;
    final int DIAG_FEELING = 0x386;
    final int DIAG_ERROR = 0x398;
    final int DIAG_PROGRESS = 0x39a;
    final int DIAG_LOGOUT_CONFIRM = 0x3a3;
    final int DIAG_LOGOUT_ERROR = 0x3a4;
    final int DIAG_LOGOUT_PROGRESS = 0x3a5;
    final int DIAG_SEND_PASSWORD_RESET_EMAIL = 0x3a8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only schedules the close, so super.onCreate has already run and onCreate returns
        // normally.
        if (!Utility.checkValidInstance(true)) {
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Id 4 is the feeling-edit dialog built by playerInfo, so init must have assigned
        // playerInfo before that dialog is shown; each unmatched id falls through the chain to
        // super.onCreateDialog.
        return id == 4 ? playerInfo.makeFeelingEditDialog(this)
                : id == DIAG_ERROR ? UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_fail))
                        : id == DIAG_PROGRESS ? UIHelper.getLoadingDiag(this, R.string.pp_progress)
                                : id == DIAG_LOGOUT_CONFIRM ? createLogoutDialog()
                                        : id == DIAG_LOGOUT_ERROR ? UIHelper.makeConfirmDiag(this,
                                                getString(R.string.pp_err_logout))
                                                : id == DIAG_LOGOUT_PROGRESS ? UIHelper.getLoadingDiag(this,
                                                        R.string.pp_process_logout) : super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and prepared before each showing, so the feeling
        // dialog's content is refreshed here every time.
        if (id == 4) {
            playerInfo.prepareEditFeelingDialog(dialog);
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PPLog.d("pplus", "onActivityResult : " + requestCode + " / " + resultCode);
        // Cleared for every returning request so the merge login button works again, whichever
        // screen just closed.
        isProcessing.set(false);

        // Non-OK results go to the superclass unchanged. For OK results, a merge exits to the
        // game, an image pick with data shows the profile-update error, and everything else
        // (nickname edit, phone auth, own games) rebuilds the screen via init.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_POPUP_MERGE) {
                UIHelper.exitToGame(this);
            } else if (UIHelper.isImageGetRequest(requestCode) && data != null) {
                UIHelper.showConfirmDiag(this, getString(R.string.pp_err_update_memberprofile));
            } else {
                init();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves to the game before the default back handling finishes this activity.
        UIHelper.exitToGame(this);
        super.onBackPressed();
    }

    @Override
    public void init() {
        // Must be assigned before setListener and before dialog 4 can be created or prepared.
        playerInfo = (PPPlayerInfo) findViewById(R.id.pp_main_me_player_info);

        Member member = PPCore.getInstance().getLoginMember();

        String id = member.getEmail();

        // A null or empty regPath makes the member PMANG. A regPath equal to the string of some
        // SnsService makes it SNS. Any other value leaves userType as it was, which is ANONYMOUS
        // on the first call.
        if (member.getRegPath() == null || (member.getRegPath() != null && member.getRegPath().length() == 0)) {
            userType = USERTYPE_PMANG;
        } else if (member == null || (member != null && member.getRegPath() == null)) {

        } else {
            for (SnsService svc : SnsService.values()) {
                if (svc.toString().equals(member.getRegPath())) {
                    userType = USERTYPE_SNS;
                    break;
                }
            }
        }
        // Only YN.Y counts as anonymous.
        isAnonymousUser = member.getAnonymousYn() == YN.Y ? true : false;
        setTitle(getString(R.string.pp_dashboard));

        setListener();

        // reloadData works asynchronously and the member-dependent sections appear from its
        // callbacks; the next call fills the parts that need no server data straight away.
        reloadData();

        // nothing data update
        initDataWithoutUpdate();

        // Same view as playerInfo, looked up again to give it this activity as context.
        PPPlayerInfo info = (PPPlayerInfo) findViewById(R.id.pp_main_me_player_info);
        info.setContext(this);

    }

    /**
     * Checks which kinds of friends exist, then loads the member data.
     */
    @Override
    protected void reloadData() {
        // Without a login, the screen goes to the error path with a token-expired exception
        // instead of requesting anything.
        if (((PPImpl) PPImpl.getInstanceIfValid()).isLogin()) {
            PPImpl.getInstanceIfValid().request("/friends/check", // url
                    null,
                    "GET", // http method
                    true,
                    null,
                    new PPCallback() {
                        @Override
                        public void onSuccess(String json) {
                            try {
                                // If parsing fails, both flags keep their earlier values (false on
                                // first load) and the composite request still runs.
                                JSONObject value = new JSONObject(json).getJSONObject("value");
                                existContactFriends = value.getBoolean("exist_contact_friends");
                                existPpFriends = value.getBoolean("exist_pp_friends");
                            } catch (JSONException e) {
                                PPLog.e("getFriendsExist jsonexception ", e);
                            }
                            // The composite request starts only after the flags are set, so
                            // settingContacts in its callback sees the current friend state;
                            // 1123888 is returned as this activity's result code.
                            executeCompositeReq();
                            setResult(1123888);
                        }

                        @Override
                        public void onError(String errStr) {
                            executeCompositeReq();
                            // On error the profile view is filled at once from the cached login
                            // member, and the composite request still fills the rest.
                            setMemberProfileInfo();
                            setResult(1123888);
                        }
                    });
        } else {
            gotoError(new TokenExpiredException(null));
        }
    }

    @Override
    int getContentId() {
        return R.layout.pp_main_me;
    }

    /**
     * Builds the logout confirmation; only the positive button starts a logout, and every other
     * button just closes the dialog.
     */
    private Dialog createLogoutDialog() {
        DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        processLogout();
                        break;
                    default:
                        break;
                }
            }

            private void processLogout() {
                // A progress dialog covers the logout call. On success it is removed and the app
                // exits to the game. On error it is dismissed inside a try, because dismissDialog
                // can throw, and then the logout error dialog is shown.
                showDialog(DIAG_LOGOUT_PROGRESS);
                PPCore.getInstance().logoutForDashboard(new ApiCallbackAdapter<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isSuccess) {
                        removeDialog(DIAG_LOGOUT_PROGRESS);
                        UIHelper.exitToGame(PPMainMe.this);
                    }

                    @Override
                    public void onError(Throwable err) {
                        try {
                            dismissDialog(DIAG_LOGOUT_PROGRESS);
                        } catch (Throwable t) {
                            PPLog.w("pplus", "progress diag dismiss failed in PPMemberSetting", t);
                        }
                        showDialog(DIAG_LOGOUT_ERROR);
                    }
                });
            }
        };

        // The confirm text is formatted with the login member's nickname.
        return UIHelper.makeConfirmDiag(this,
                getString(R.string.pp_logout_confirm, PPCore.getInstance().getLoginMember().getNickname()), true,
                logoutListener, R.string.pp_logout);
    }

    private void setListener() {
        // Only a failed feeling update shows anything to the user; the prepare and success hooks
        // do nothing.
        playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {

            @Override
            public void prepareFeelingUpdate() {
            }

            @Override
            public void onFeelingUpdate(String feeling) {
            }

            @Override
            public void onFeelingUpdateFail(Throwable e) {
                UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_err_update_memberinfo));
            }
        });
    }

    /**
     * Anonymous members get an unregister button that registers this activity with UIHelper and
     * opens the unregister confirmation; other members get the logout confirm dialog.
     */
    private void setLogout() {
        Button logoutBtn = (Button) findViewById(R.id.pp_main_me_logout);

        if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
            logoutBtn.setText(R.string.pp_unregister_auto_info);
            logoutBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.registerActivity(PPMainMe.this);
                    startActivity(new Intent(getApplicationContext(), PPUnregisterMemberConfirm.class));
                }
            });
        } else {
            logoutBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DIAG_LOGOUT_CONFIRM);
                }
            });

        }

        Button mygameBtn = (Button) findViewById(R.id.pp_main_me_own_games);
        mygameBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // show own games
                Intent i = new Intent(PPMainMe.this, PPOwnGames.class);
                // An OK result for 1223200 matches no special case in onActivityResult, so it
                // rebuilds the screen via init.
                startActivityForResult(i, 1223200);
            }
        });
    }

    private void setMyInfo() {
        // member info
        if (!Utility.isDomesticIP()) {
            TextView tvMemberInfoTitle = (TextView) findViewById(R.id.pp_member_info);
            String newTitle = tvMemberInfoTitle.getText() + " ";
            newTitle += getResources().getString(R.string.pp_overseas_user);
            tvMemberInfoTitle.setText(newTitle);
        }

        RoundedRectListView memberItemList = (RoundedRectListView) findViewById(R.id.pp_setting_list_member);
        // A fresh adapter on each call means rows do not pile up when init runs again.
        final PPLabelValueAdapter<MemberEditItem> memberAdapter = new PPLabelValueAdapter<MemberEditItem>(getApplicationContext());

        Member member = PPCore.getInstance().getLoginMember();
        memberItemList.setAdapter(memberAdapter);
        memberAdapter.setListViewHeightAutoChange(memberItemList);

        playerInfo.getFeeling().setText(member.getFeeling());

        // Anonymous members see the merge-login block and no id row; other members get the id row
        // and possibly the find-password button.
        if (isAnonymousUser) {
            View view = findViewById(R.id.pp_setting_login);
            view.setVisibility(View.VISIBLE);

            Button login = (Button) findViewById(R.id.pp_setting_login_btn);
            login.setText(R.string.pp_pmang_merge_login);
            login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard stays set until auth fails or any activity result arrives, so
                    // repeated taps while the merge flow is running are ignored.
                    if (!isProcessing.get()) {
                        isProcessing.set(true);
                        // Auth info is fetched first and passed to the merge screen; an OK result
                        // there then exits to the game through onActivityResult.
                        PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {
                            @Override
                            public void onError(Throwable throwable) {
                                isProcessing.set(false);
                                JSONManager.invokeOnLoginFail(throwable);
                            }

                            @Override
                            public void onSuccess(AuthInfo authInfo) {
                                Intent intent = new Intent(PPMainMe.this, PPMemberMerge.class);
                                intent.putExtra("merge_auth_info", authInfo);
                                intent.putExtra("PREV_ACTIVITY", "dashboard");
                                PPMainMe.this.startActivityForResult(intent, ACTIVITY_POPUP_MERGE);
                            }
                        });
                    }
                }
            });
        } else {
            // Shown only for PMANG members who are not locked to SSO.
            if (userType == USERTYPE_PMANG && !disableFindPw) {
                Button passReset = (Button) findViewById(R.id.pp_find_pw);
                passReset.setVisibility(View.VISIBLE);
                passReset.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = getApplicationContext().getString(R.string.pp_find_pw_url);
                        // Adds the source and the device language as query parameters to the
                        // configured URL.
                        url += "?from=ppsdk&lang=" + PPDeviceUtil.getDeviceLanguage();
                        UIHelper.openUrlUseHistory(PPMainMe.this, url);
                    }
                });
            }

            // The id row uses reqKey 1123201 and has no arrow, so tapping it opens nothing.
            memberAdapter.add(new MemberEditItem(getResources().getString(R.string.pp_setting_myinfo_id), member
                    .getEmail(), 1123201, false));

        }
        // The nickname row is always added, last, with reqKey 1123204 and an arrow.
        memberAdapter.add(new MemberEditItem(getResources().getString(R.string.pp_nickname), member.getNickname(),
                1123204, true));

        memberAdapter.notifyDataSetChanged();
        memberItemList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberEditItem item = memberAdapter.getItem(position);
                // only the nickname can be edited here
                if (item.reqKey == 1123204) {
                    // The reqKey is also the request code, so an OK result from the input screen
                    // falls through to init and reloads the screen.
                    Intent i = new Intent(PPMainMe.this, PPMemberSettingInput.class);
                    i.putExtra("ATTR_CODE", item.reqKey);
                    i.putExtra("ATTR_VALUE", item.value);
                    startActivityForResult(i, item.reqKey);
                }
            }
        });

    }

    // contact info
    private void settingContacts() {
        // The contact section stays hidden unless PPCore holds a contact; the composite callback
        // stores it from the member info.
        final Contact contact = PPCore.getInstance().getContact();
        if (contact == null)
            return;
        String phoneNumber = contact.getPhoneNumber();

        View view = findViewById(R.id.pp_setting_contacts);
        view.setVisibility(View.VISIBLE);

        LinearLayout layMyPhone = (LinearLayout) findViewById(R.id.pp_setting_contact_phone);
        layMyPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), PPMemberSettingPhoneAuth.class),
                        ACTIVITY_CONTACT_PHONENUMBER_CHANGE);
            }
        });

        TextView txtMyPhone = (TextView) findViewById(R.id.pp_setting_contact_txt_mynumber);
        txtMyPhone.setText(phoneNumber);

        final Button btnAllFriendsInit = (Button) findViewById(R.id.pp_setting_friends_refresh_all_btn);
        final Button btnContactFriendsInit = (Button) findViewById(R.id.pp_setting_friends_delete_contact_friend_btn);
        final Button btnGameFriendsInit = (Button) findViewById(R.id.pp_setting_friends_delete_game_friend_btn);
        final Button btnRecentRefresh = (Button) findViewById(R.id.pp_setting_contacts_recent_refresh_btn);

        // When contact friends exist, the contact button deletes, and refresh and reset-all are
        // enabled. Otherwise the contact button restores, and reset-all is disabled only if there
        // are no game friends either. The contact button is enabled in both cases.
        if (existContactFriends) {
            btnContactFriendsInit.setEnabled(true);
            changeContactsFriendsFunction(false);
            btnAllFriendsInit.setEnabled(true);
        } else {
            btnContactFriendsInit.setEnabled(true);
            changeContactsFriendsFunction(true);
            if (!existPpFriends) {
                btnAllFriendsInit.setEnabled(false);
            }
        }

        // The game-friend delete button is enabled only when game friends exist.
        if (existPpFriends) {
            btnGameFriendsInit.setEnabled(true);
        } else {
            btnGameFriendsInit.setEnabled(false);
        }

        btnAllFriendsInit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showConfirmDiag(PPMainMe.this,
                        getString(R.string.pp_setting_friends_alert_refresh_all), true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both type flags are true here; the contact button passes
                                // false,true and the game button true,false.
                                PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
                                    @Override
                                    public void onError(Throwable e) { }
                                    @Override
                                    public void onSuccess(String s) {
                                        // After resetting everything, the reset, game and refresh
                                        // buttons are disabled and the contact button switches to
                                        // restore mode.
                                        btnAllFriendsInit.setEnabled(false);
                                        btnGameFriendsInit.setEnabled(false);
                                        btnRecentRefresh.setEnabled(false);
                                        changeContactsFriendsFunction(true);
                                    }
                                }, true, true);
                            }
                        },
                        R.string.pp_confirm, true);
            }
        });

        btnContactFriendsInit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, because changeContactsFriendsFunction flips it after each
                // delete or restore.
                if (existContactFriends) {
                    UIHelper.showConfirmDiag(PPMainMe.this,
                            getString(R.string.pp_setting_friends_alert_delete_contact_friend), true,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onSuccess(String jsonResponse) {
                                    changeContactsFriendsFunction(true);
                                    // Reset-all is disabled only if no game friends remain either.
                                    if(!existPpFriends){
                                        btnAllFriendsInit.setEnabled(false);
                                    }
                                }
                            }, false, true);
                        }
                    }, R.string.pp_confirm, true);
                } else {
                    UIHelper.showConfirmDiag(PPMainMe.this,
                            getString(R.string.pp_setting_friends_alert_research_contact_friend), true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Restores the phone contacts, switches the button back to
                                    // delete mode, then exports contacts; a successful export
                                    // marks the list as refreshed.
                                    PPCore.getInstance().restorePhoneContact(
                                            new ApiCallbackAdapter<String>() {
                                                @Override
                                                public void onError(Throwable e) {
                                                    PPLog.e("restorePhoneContact error: ",
                                                            e);
                                                }

                                                @Override
                                                public void onSuccess(
                                                        String jsonResponse) {
                                                    changeContactsFriendsFunction(false);
                                                    btnAllFriendsInit.setEnabled(true);
                                                    PPCore.getInstance().exportContacts(
                                                            new ApiCallbackAdapter<Long>() {
                                                                @Override
                                                                public void onError(
                                                                        Throwable e) {
                                                                }

                                                                @Override
                                                                public void onSuccess(
                                                                        Long count) {
                                                                    PPMainMe.contactsRefreshed = true;
                                                                    setContactRefreshText();
                                                                }
                                                            });
                                                }
                                            });
                                }
                            }, R.string.pp_confirm, true);
                }
            }
        });

        btnGameFriendsInit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showConfirmDiag(PPMainMe.this,
                        getString(R.string.pp_setting_friends_alert_delete_game_friend), true,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onSuccess(String jsonResponse) {
                                btnGameFriendsInit.setEnabled(false);
                                // Clears the flag so the contact-delete callback can disable
                                // reset-all once contact friends are gone as well.
                                existPpFriends=false;
                            }
                        }, true, false);
                    }
                }, R.string.pp_confirm, true);
            }
        });

        btnRecentRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful export switches the refresh label to the "updated" text; failures
                // change nothing.
                PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSuccess(Long count) {
                        contactsRefreshed = true;
                        setContactRefreshText();
                    }
                });
            }
        });

    }

    /**
     * Keeps existContactFriends, the label, the button text and the refresh button in step.
     * recovery=true means no contact friends, so the button restores them and refresh is disabled;
     * false is the reverse.
     */
    private void changeContactsFriendsFunction(boolean recovery) {
        TextView txtContactFriendsInit = (TextView) findViewById(R.id.pp_setting_friends_delete_contact_friend);
        Button btnContactFriendsInit = (Button) findViewById(R.id.pp_setting_friends_delete_contact_friend_btn);

        Button btnRecentRefresh = (Button) findViewById(R.id.pp_setting_contacts_recent_refresh_btn);
        if (recovery) {
            txtContactFriendsInit.setText(R.string.pp_setting_friends_recovery_contact_friend);
            btnContactFriendsInit.setText(R.string.pp_research);
            existContactFriends = false;
            btnRecentRefresh.setEnabled(false);
        } else {
            txtContactFriendsInit.setText(R.string.pp_setting_friends_delete_contact_friend);
            btnContactFriendsInit.setText(R.string.pp_delete);
            existContactFriends = true;
            btnRecentRefresh.setEnabled(true);
        }
    }

    // push blocking checkbox
    private void setBlockPush() {
        CheckBox chBlockPush = (CheckBox) this.findViewById(R.id.pp_setting_check_block_push);

        boolean pushAllowed = PPImpl.getInstanceIfValid().isPushAllow();
        boolean localPushAllowed = PPImpl.getInstanceIfValid().isLocalPushAllow();

        // Checked only when both push kinds are off. For example, push allowed and local push off
        // leaves it unchecked. It is set before the listener is attached, so this initial state
        // writes nothing back.
        chBlockPush.setChecked(!pushAllowed && !localPushAllowed);

        chBlockPush.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling always sets both push settings to the same value, the inverse of the
                // check.
                PPImpl.getInstanceIfValid().setPushAllow(!isChecked);
                PPImpl.getInstanceIfValid().setLocalPushAllow(!isChecked);
            }
        });
    }

    // publisher info and link
    private void setPublisherInfo() {
        TextView tvPublisherInfo = (TextView) this.findViewById(R.id.pp_publisher_info);
        TextView tvPublisherLink = (TextView) this.findViewById(R.id.pp_publisher_info_link);

        // Publisher codes are compared case-insensitively, and any code other than INT or NPS
        // falls back to the gms text.
        if ("INT".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
            tvPublisherInfo.setText(R.string.pp_publisher_int);
        } else if ("NPS".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
            tvPublisherInfo.setText(R.string.pp_publisher_nps);
        } else {
            tvPublisherInfo.setText(R.string.pp_publisher_gms);
        }

        tvPublisherLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sURL;
                // The same three-way choice is made again at click time, to pick the URL opened in
                // a browser intent.
                if (PPCore.getInstance().getAppPublisher().equalsIgnoreCase("INT")) {
                    sURL = getApplicationContext().getString(R.string.pp_publisher_int_url);
                } else if (PPCore.getInstance().getAppPublisher().equalsIgnoreCase("NPS")) {
                    sURL = getApplicationContext().getString(R.string.pp_publisher_nps_url);
                } else {
                    sURL = getApplicationContext().getString(R.string.pp_publisher_gms_url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
                startActivity(intent);
            }
        });
    }

    /**
     * The label is followed by the "updated" text after an export in this process, else by the
     * contact's refresh date in 12-hour format with an AM/PM marker, else by nothing when that
     * date is null.
     */
    private void setContactRefreshText() {
        final Contact contact = PPCore.getInstance().getContact();
        if (contact == null)
            return;
        String contactPostText = "";
        if (contactsRefreshed) {
            contactPostText = getApplicationContext().getString(R.string.pp_setting_contact_refresh_updated);
        } else {
            Date date = contact.getRefreshDt();
            if (date != null) {
                contactPostText = "" + DateFormat.format("yyyy-MM-dd h:mm aa", date.getTime());
            }
        }

        String refreshDate = getApplicationContext().getString(R.string.pp_setting_contacts_recent_refresh);
        refreshDate += contactPostText;
        TextView txtRecentRefresh = (TextView) findViewById(R.id.pp_setting_contacts_recent_refresh);
        txtRecentRefresh.setText(refreshDate);

    }

    /**
     * One row in the member list; reqKey is both the row's identity and the request code used when
     * the row is edited.
     */
    class MemberEditItem implements PPLabelValueItem {
        String label;
        String value;
        int reqKey;
        boolean showArrow = true;

        public MemberEditItem(String title, String value, int reqKey, boolean showArrow) {
            this.label = title;
            this.value = value;
            this.reqKey = reqKey;
            this.showArrow = showArrow;
        }

        public String getLabel() {
            return this.label;
        }

        public String getValue() {
            return this.value;
        }

        public boolean showArrow() {
            return this.showArrow;
        }
    }

    private void getMyMemberInfo() {
        PPCore.getInstance().getMember(new ApiCallbackAdapter<MemberInfo>() {

            @Override
            public void onPrepare() {
                showLoadingSplash();
            }

            @Override
            public void onError(Throwable err) {
                setMyInfo();
                setLogout();

                stopLoadingSplash();
                UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_error_network_diag));
            }

            @Override
            public void onSuccess(MemberInfo bean) {
                Member member = PPCore.getInstance().getLoginMember();
                member.setFeeling(bean.getFeeling());
                member.setNickname(bean.getNickname());

                setMyInfo();
                settingContacts();
                setLogout();
                setAnonyMemberId();

                stopLoadingSplash();
            }
        }, 0L);
    }

    /**
     * Sends the member-info and SNS-SSO items as one request. A transport error goes to gotoError.
     * Any exception while reading the results, such as a missing key or an unexpected type, still
     * builds the screen through settingMain(false), which then also shows the network error
     * dialog.
     */
    private void executeCompositeReq() {
        final PPTitleActivity self = this;
        PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

            @Override
            public void onError(Throwable err) {
                PPLog.d("pplus", "dashboard composite error " + err);
                gotoError(err);
            }

            @Override
            public void onSuccess(Map<String, CompositeRespItem> results) {
                PPLog.d("pplus", "composite req success : " + results);
                try {
                    info = (MemberInfo) results.get(reqKeyMember).getResultObject();
                    // Stored in PPCore so settingContacts and setContactRefreshText can read it.
                    PPCore.getInstance().setContact(info.getContact());
                    Member member = PPCore.getInstance().getLoginMember();
                    member.setFeeling(info.getFeeling());
                    member.setNickname(info.getNickname());
                    member.setProfileImgUrl(info.getProfileImgUrl());

                    SnsSsoResult snsInfo = (SnsSsoResult) results.get(reqKeySns).getResultObject();
                    // Must be set before settingMain, because setMyInfo reads disableFindPw.
                    if (snsInfo.getSsoYn() == YN.Y && !snsInfo.getIsAbleToDisconnect())
                        disableFindPw = true;

                    settingMain(true);

                } catch (Throwable err) {
                    PPLog.w("pplus", "exception : " + err);
                    settingMain(false);
                }
            }

            // Builds every member-dependent section, then removes the loading splash last.
            private void settingMain(boolean isSuccess) {
                setMyInfo();
                setMemberProfileInfo();

                settingContacts();
                setLogout();
                setAnonyMemberId();
                setBlockPush();

                if (!isSuccess)
                    UIHelper.showConfirmDiag(self, getString(R.string.pp_error_network_diag));

                stopLoadingSplash();
            }
        }, makeRequest(), null);
    }

    private CompositeUrlRequest makeRequest() {
        // Only the member-info item carries parameters: the configured app id and "@self" as
        // member id.
        Map<String, Object> paramMap = Util.newMap("app_id", PPCore.getInstance().getConfig().appId, "member_id", "@self");

        CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);
        compReq.addReqItem(new CompositeReqItem(reqKeyMember, RequestFactory.MEMBER_INFO, paramMap));
        compReq.addReqItem(new CompositeReqItem(reqKeySns, RequestFactory.GET_SNS_SSO_TOKEN, null));
        PPLog.d("pplus", "url : " + compReq.toString());

        return compReq;
    }

    // parts that don't depend on member data
    private void initDataWithoutUpdate() {
        // Neither of these needs member data, so init calls this without waiting for the server.
        setPublisherInfo();

        setCopyright();
    }

    // copyright text; the part between the two '!' marks is shown in white
    private void setCopyright() {
        TextView tv = (TextView) findViewById(R.id.tv_copyright);

        String copyRight = getString(R.string.pp_copyright);
        if ("NPS".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
            copyRight = getString(R.string.pp_copyright_nps);
        } else if ("INT".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
            copyRight = getString(R.string.pp_copyright_int);
        }

        int beginIndex = copyRight.indexOf("!");
        int lastIndex = copyRight.lastIndexOf("!") - 1;

        copyRight = copyRight.replace("!", "");
        SpannableStringBuilder sps = new SpannableStringBuilder(copyRight);
        sps.setSpan(new ForegroundColorSpan(Color.WHITE), beginIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(sps);
    }

    // profile image, nick and feeling of the logged-in member
    protected void setMemberProfileInfo() {
        // Each player-info view is touched only if it exists; the image shows a loading icon at
        // first and falls back to the default user icon.
        Member loggedInMem = PPCore.getInstance().getLoginMember();

        // profile
        if (playerInfo.getImage() != null) {
            playerInfo.getImage().setBackgroundDrawable(
                    new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default, getResources()),
                            Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()), loggedInMem.getProfileImgUrl())
                            .setCustomImageCoord(Utility.getBigProfileImageCoord(getResources()))
                            .getIcon(new PPImageCallback() {

                                public void onImageLoaded(BitmapDrawable content) {
                                    // The loaded image replaces the placeholder when the async
                                    // load finishes.
                                    playerInfo.getImage().setBackgroundDrawable(content);
                                }
                            }));
        }

        // nick
        if (playerInfo.getNick() != null) {
            playerInfo.getNick().setText(loggedInMem.getNickname());
        }

        // feeling
        if (playerInfo.getFeeling() != null) {
            playerInfo.getFeeling().setText(loggedInMem.getFeeling());
        }
    }

    // shows the member id of an anonymous member
    private void setAnonyMemberId() {
        // Only anonymous members see this row, filled with PPCore's member id.
        if (isAnonymousUser) {
            findViewById(R.id.pp_setting_anony_memberid_layout).setVisibility(View.VISIBLE);
            TextView tvMemberId = (TextView) findViewById(R.id.pp_setting_anony_memberid);
            tvMemberId.setText("" + PPCore.getInstance().getMemerId());
        }
    }

}
