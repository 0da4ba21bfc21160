/*
 * Runs an identity and adult verification web flow inside a WebView and reports the outcome in one
 * of several modes chosen by the "state" extra: purchase, ID check, custom, cert, or default
 * registration. onCreate posts the access token and state to the page built by makeURL. The
 * WebViewClient then intercepts navigations, and any URL carrying a close parameter is parsed by
 * parsingURLParams and ends the flow through a result code, a JSON callback, the login delegate or
 * the exceeded-ID screen. An SMS receiver stores a six-character code in a static field, and a
 * self-restarting one-second timer types it into the step-4 page.
 */
package com.brareno.ui.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

/**
 * Screen hooks of PPWhiteBaseActivity are supplied by getContentId, init, getBottomId and
 * getFooterId near the end of the class.
 */
public class PPMemberApprove extends PPWhiteBaseActivity {
    /**
     * Created in initWebView, so it stays null when onCreate finishes early without calling
     * setWidget.
     */
    WebView mWebView = null;
    /**
     * Kept together with postData so webViewChangeHome can resend exactly the same POST request
     * when the user taps retry.
     */
    private String targetUrl = "";
    private byte[] postData = null;

    /**
     * Stays true until the first onPageFinished, which removes the loading dialog once and then
     * clears this flag.
     */
    boolean isFirstLoading = true;
    /**
     * Becomes false only when a logged-in member has the anonymous flag N; onBackPressed uses it
     * to choose between the login screen and the welcome screen.
     */
    boolean isAnonymousUser = true;
    /**
     * The first four mode flags compare state against different strings, so at most one of them is
     * true; when all are false the default registration path is used.
     */
    boolean isPurchase = false;
    boolean isCheckAuth = false;
    boolean isIndependent = false;
    boolean isCertificate = false;
    /**
     * Set by the mere presence of the "isMust" key, so an extra whose value is false still makes
     * it true.
     */
    boolean isMust = false;
    /**
     * When extras are null, state stays "" and is posted as an empty "when" value, because the
     * "reg" default is applied only when extras exist without the key.
     */
    private String state = "", phoneNumber;
    /**
     * Updated on every finished page; onBackPressed checks it to block back navigation on the
     * step-6 page.
     */
    private String currentUrl = "";
    /**
     * Static, so a captured code is shared across instances and outlives this activity; it is
     * cleared right after being injected.
     */
    private static String receivedSMS = "";
    View viewWeb = null;
    View viewUrlFail = null;
    PPWhiteTitle titleView;
    Button prevBtn;

    // confirm dialog shown for JS alerts
    Dialog jsAlert = null;

    // sms auth auto
    private BroadcastReceiver smsBroadcastReceiver = null;
    /**
     * Standard broadcast action for incoming SMS, used both for the receiver filter and for the
     * action check in onReceive.
     */
    private String PHONE_AUTH_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Has a one-second length and restarts itself in onFinish, so it polls once per second until
     * onDestroy cancels it.
     */
    private CountDownTimer timer;

    /**
     * 11 is the Honeycomb API level; isFroyo is true below it, which disables the prev button and
     * WebView back navigation.
     */
    int VERSION_CODES_HONEYCOMB = 11;
    boolean isFroyo = false;

    // http
    private boolean proceedOnSslError = false;
    /**
     * Holds SSL error handlers that are waiting on the single popup currently shown; emptied after
     * the user answers.
     */
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PPLog.d("pplus_approve", "PPMemberApprove class onCreate...");

        // Validity is checked before any UI or receiver is set up, so an invalid instance leaves
        // nothing to clean up in onDestroy.
        if (Utility.checkValidInstance(true) == false) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT < VERSION_CODES_HONEYCOMB) {
            isFroyo = true;
        }

        Bundle extra = this.getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey("state")) {
                state = extra.getString("state");
            } else {
                state = "reg"; // default setting
            }
            // Comparison ignores case, so "PAY" or "Pay" also selects purchase mode.
            isPurchase = state.equalsIgnoreCase("pay");
            isCheckAuth = state.equalsIgnoreCase("pmangid");
            isIndependent = state.equalsIgnoreCase("custom");
            isCertificate = state.equalsIgnoreCase("cert");

            if (extra.containsKey("isMust")) {
                isMust = true;
            }
        }

        // A null member leaves isAnonymousUser at its default of true.
        Member member = PPCore.getInstance().getLoginMember();
        if (member != null && member.getAnonymousYn() == YN.N) {
            isAnonymousUser = false;
        }
        PPLog.d("pplus_approve", " init Purchase:" + isPurchase + ", isAnonymousUser:" + isAnonymousUser + ", isCheckAuth:" + isCheckAuth + ", isIndependent:"
                + isIndependent + ", isCertificate:" + isCertificate);

        // The flow runs only in purchase mode or after the login API was called; otherwise the
        // activity finishes and timer and receiver stay null.
        if (isPurchase || PPImpl.loginAPICalled) {

            // Registered on the application context, which is why onDestroy also unregisters
            // through getApplicationContext.
            if (smsBroadcastReceiver == null) {
                smsBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        if (intent.getAction() != null && intent.getAction().equals(PHONE_AUTH_SMS_RECEIVER)) {

                            // Get message
                            Object[] messages = (Object[]) intent.getExtras().get("pdus");
                            // Each raw PDU is turned into an SmsMessage, but only the body of the
                            // first one is searched for the code.
                            SmsMessage[] smsMessage = new SmsMessage[messages.length];
                            for (int n = 0, length = messages.length; n < length; n++) {
                                smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
                            }

                            String message = smsMessage[0].getMessageBody().toString();
                            PPLog.d("pplus_approve", "sms receive message : " + message);

                            try {
                                // The code is the six characters directly after this prefix; for
                                // example "…prefix123456." yields "123456". If fewer than six
                                // characters follow, substring throws, the catch logs it, and
                                // receivedSMS is left unchanged.
                                String prefixMsg = "본인인증번호는 ";
                                int index = message.indexOf(prefixMsg);

                                if (-1 != index) {
                                    index = index + prefixMsg.length();
                                    receivedSMS = message.substring(index, index + 6);
                                }
                            } catch (Exception e) {
                                PPLog.d("pplus_approve", "smsBroadcastReceiver Exception : " + e.toString());
                            }
                        }
                    }
                };
                getApplicationContext().registerReceiver(smsBroadcastReceiver, new IntentFilter(PHONE_AUTH_SMS_RECEIVER));
            }

            // widget setting
            setWidget();
            setListener();

            phoneNumber = PPCore.getInstance().getPhoneNumber();
            targetUrl = makeURL();

            // The body is form-encoded, for example "access_token=T&when=pay&result_scheme_ver=2",
            // with crypt_cert appended when a value is stored; that value was URL-encoded when
            // shouldOverrideUrlLoading saved it.
            StringBuffer buffer = new StringBuffer();
            buffer.append("access_token=" + PPCore.getInstance().getAccessToken());
            buffer.append("&when=" + state);

            // It is for kmc 2.0
            buffer.append("&result_scheme_ver=2");

            if (Utility.getMemberApproveCertInfo() != null && Utility.getMemberApproveCertInfo().isEmpty() == false) {
                PPLog.d("pplus_approve", "MemberApproveCertInfo : " + Utility.getMemberApproveCertInfo());
                buffer.append("&crypt_cert=" + Utility.getMemberApproveCertInfo());
            }
            // Converted to UTF-8 bytes because WebView.postUrl takes the body as a byte array.
            postData = EncodingUtils.getBytes(buffer.toString(), "utf-8");
            PPLog.d("pplus_approve", targetUrl + ", post data when : " + state);
            mWebView.postUrl(targetUrl, postData);

            // sms auth auto
            timer = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    String url = mWebView.getUrl();

                    // Injects only on the step-4 page and only when a code is pending; clearing
                    // receivedSMS afterwards makes each code fill the smsNum field once.
                    if (null != url && url.endsWith("kmc/2/adult_auth_step4")) {
                        if (receivedSMS.length() > 0) {
                            // escape so the received text stays inside the JS string literal
                            String smsCode = receivedSMS.replace("\\", "\\\\").replace("'", "\\'");
                            String javascriptFunc = "javascript:$('#smsNum').val('" + smsCode + "')";
                            mWebView.loadUrl(javascriptFunc);
                            receivedSMS = "";
                        }
                    }

                    // Restarting here keeps the polling going; it stops only when onDestroy
                    // cancels the timer.
                    timer.start();
                }
            }.start();

            // The loading dialog is posted 100 ms later, and the first onPageFinished removes it.
            mWebView.postDelayed(new Runnable() {
                public void run() {
                    showDialog(DIAG_LOADING);
                }
            }, 100);

        } else {
            finish();
            return;
        }
    }

    /**
     * Builds the title bar and the two content areas, normal web and load failure, then creates
     * the WebView; the prev button starts hidden until there is web history.
     */
    private void setWidget() {
        setNoPadding();
        setContentLayoutFullParent();

        titleView = (PPWhiteTitle) findViewById(R.id.pp_white_title);
        prevBtn = titleView.getLeftButton(getString(R.string.pp_prev));
        prevBtn.setVisibility(View.INVISIBLE);

        // The title tells an expired adult verification apart from a first-time one.
        if (PPCore.getInstance().isExpireAdultAuth()) {
            setTitle(Utility.getResourceSafely(getResources(), R.string.pp_member_confirm_expire));
        } else {
            setTitle(Utility.getResourceSafely(getResources(), R.string.pp_member_confirm));
        }
        viewWeb = findViewById(R.id.pp_web_layout);
        viewUrlFail = findViewById(R.id.pp_web_fail_layout);

        initWebView();
    }

    /**
     * The retry button reposts the original request, and the prev button goes through
     * onBackPressed, so it follows the same mode rules as the hardware back key.
     */
    private void setListener() {
        Button btnWebRetry = (Button) findViewById(R.id.pp_web_retry_btn);
        btnWebRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewChangeHome();
            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // Show the "prev" button while the web view can go back (not on pre-Honeycomb)
    private void togglePrevBtnView() {
        if (!isFroyo) {
            if (mWebView.canGoBack()) {
                prevBtn.setVisibility(View.VISIBLE);
            } else {
                prevBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so the result always ends
     * with a newline when there was input. An IOException is swallowed and returns whatever text
     * was read before it.
     */
    public String convertToString(InputStream inputStream) {

        StringBuffer string = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            String line = "";
            while ((line = reader.readLine()) != null) {
                string.append(line + "\n");
            }
        } catch (IOException e) {

        }
        return string.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The WebView is built in code and appended to pp_web_layout rather than inflated from the
        // layout.
        mWebView = new WebView(this);

        LinearLayout llLayout = (LinearLayout) findViewById(R.id.pp_web_layout);
        llLayout.addView(mWebView);

        // Set webview scroll bar style
        mWebView.setScrollBarStyle(0);

        WebSettings websetting = mWebView.getSettings();
        // JavaScript is needed both by the pages and by the javascript: URLs this class loads,
        // which call setPhoneNumber and fill smsNum.
        websetting.setJavaScriptEnabled(true);
        // Caching, zoom and saved form data and passwords are all turned off for the verification
        // pages.
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websetting.setBuiltInZoomControls(false);
        websetting.setSaveFormData(false);
        websetting.setSavePassword(false);
        websetting.setSupportZoom(false);

        // Page alerts appear as the app's own confirm dialog: the button confirms the JsResult and
        // cancelling the dialog cancels it; returning true stops the WebView from showing its own
        // alert.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                jsAlert = UIHelper.makeConfirmDiag(PPMemberApprove.this, message, false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                }, R.string.pp_confirm);

                jsAlert.setOnCancelListener(new Dialog.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                // In custom mode, a failure to show the dialog is reported through the JSON
                // member-approval fail callback.
                try {
                    jsAlert.show();
                } catch (Exception e) {
                    if (isIndependent) {
                        PPLog.d("pplus_approve", "MemberApprove fail - setWebChromeClient");
                        JSONManager.invokeonMemberApprovedFail(e);
                    }
                }
                return true;
            }

            // Console messages from the pages are ignored.
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }
        });
        // Checks each URL in order: external verification pages, the two EULA links, then URLs
        // with a close parameter. Anything not handled goes to the default WebViewClient behavior.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PPLog.d("pplus_approve", "[shouldOverrideUrlLoading] : " + url);
                boolean isProced = false;

                // URLs with this prefix open outside the WebView via UIHelper.openUrl instead of
                // loading in place.
                if (url.startsWith("https://www.kmcert.com/kmcis/")) {

                    UIHelper.openUrl(PPMemberApprove.this, url);
                    isProced = true;

                } else if (url.equals("brareno://closeview?link=eula1")) {
                    UIHelper.showEula(PPMemberApprove.this, new EulaLinkItem(R.string.pp_eula, R.string.pp_eula_url));

                    isProced = true;

                } else if (url.equals("brareno://closeview?link=eula2")) {
                    UIHelper.showEula(PPMemberApprove.this, new EulaLinkItem(R.string.pp_eula_privacy_non_summary, R.string.pp_eula_privacy_non_summary_url));

                    isProced = true;
                } else {
                    // parsingURLParams skips the first 20 characters, so URLs of 19 characters or
                    // fewer are not parsed; a URL of exactly 20 gives an empty map.
                    if (url.length() > 19) {
                        Map<String, String> params = parsingURLParams(url);

                        // Only URLs that carry a close parameter end the flow; all others fall
                        // through to the default handling.
                        if (params.containsKey("close")) {
                            if (params.get("close").equals("true")) { // 인증 완료

                                PPLog.d("pplus_approve", "close is true");

                                if (params.containsKey("result") && params.get("result").equals("OK")) {

                                    // certinfo is URL-encoded and stored; onCreate sends it later
                                    // as crypt_cert in the POST body.
                                    if (params.containsKey("certinfo") && params.get("certinfo").isEmpty() == false) {
                                        PPLog.d("pplus_approve", "MemberApprove certinfo :" + params.get("certinfo"));

                                        try {
                                            String json = URLEncoder.encode(params.get("certinfo"), "UTF-8");
                                            PPLog.d("pplus_approve", "MemberApprove set certinfo : " + json);
                                            Utility.setMemberApproveCertInfo(json);
                                        } catch (UnsupportedEncodingException e) {
                                            PPLog.e("pplus_approve", "MemberApprove certinfo encode fail: " + e.getMessage());
                                        }
                                    }

                                    // Cert mode edits the cached login JSON as text, flipping
                                    // req_yn from Y to N, ci_yn from N to Y, adult_auth_yn from N
                                    // to Y and require_adult_auth from true to false. A
                                    // replacement matches only when there is no whitespace around
                                    // the colon.
                                    if (isCertificate) {
                                        PPLog.d("pplus_approve", "MemberApprove isCertificate:" + isCertificate);

                                        String json = PPCore.getInstance().getJsonLoginResult();
                                        if (json != null && json.length() > 0) {
                                            json = json.replace("\"req_yn\":\"Y\"", "\"req_yn\":\"N\"").replace("\"ci_yn\":\"N\"", "\"ci_yn\":\"Y\"")
                                                    .replace("\"adult_auth_yn\":\"N\"", "\"adult_auth_yn\":\"Y\"")
                                                    .replace("\"require_adult_auth\":true", "\"require_adult_auth\":false");
                                            PPCore.getInstance().updataJsonLoginResult(json);
                                        }
                                        // The person certificate is marked as no longer requiring
                                        // registration and stored back.
                                        PersonCert pc = PPCore.getInstance().getPersonCert();
                                        if (pc != null) {
                                            pc.setRegYn(YN.N);
                                            PPCore.getInstance().setPersonCert(pc);
                                        }
                                        // The activity is finished before the login success
                                        // delegate is called, so the delegate runs once this
                                        // screen is already closing.
                                        finish();
                                        ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();

                                    } else if (isPurchase) {
                                        PPLog.d("pplus_approve", "MemberApprove isPurchase:" + isPurchase);
                                        finish();
                                    } else if (isCheckAuth) {
                                        PPLog.d("pplus_approve", "MemberApprove isCheckAuth:" + isCheckAuth);

                                        // ID-check success returns code 1123899 with
                                        // member_approve_result true and, when given, the selected
                                        // login id.
                                        Intent i = new Intent();
                                        i.putExtra("member_approve_result", true);
                                        if (params.containsKey("userid")) {
                                            PPLog.d("pplus_approve", "receive user id : " + params.get("userid"));
                                            i.putExtra("selected_login_id", params.get("userid"));
                                        }
                                        setResult(1123899, i);

                                        finish();
                                    } else {
                                        // Custom mode reports success only through JSON. The
                                        // default mode flips just the two adult flags in the
                                        // cached login JSON and then calls the login delegate.
                                        if (isIndependent) {
                                            PPLog.d("pplus_approve", "MemberApprove success isIndependent:" + isIndependent);
                                            JSONManager.invokeonMemberApproved(true);
                                            finish();
                                        } else {
                                            String json = PPCore.getInstance().getJsonLoginResult();
                                            if (json != null && json.length() > 0) {
                                                json = json.replace("\"adult_auth_yn\":\"N\"", "\"adult_auth_yn\":\"Y\"").replace(
                                                        "\"require_adult_auth\":true", "\"require_adult_auth\":false");
                                                PPCore.getInstance().updataJsonLoginResult(json);
                                            }
                                            finish();
                                            ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
                                        }
                                    }
                                } else if (params.containsKey("result") && params.get("result").equals("ERR")) {
                                    // pmangIDs arrives as a bracketed list: "[a, b]" becomes "a,b"
                                    // and then the list ["a","b"]. The list and token are passed
                                    // to PPMemberApproveExceeded. Without pmangIDs nothing happens
                                    // and the activity stays open.
                                    if (params.containsKey("error") && params.get("error").equals("exceeded")) {
                                        if (params.containsKey("pmangIDs")) {
                                            String pmangIDs = params.get("pmangIDs");
                                            String idString = pmangIDs.replace("[", "").replace("]", "").replace(", ", ",");
                                            final List<String> idList = new ArrayList<String>();
                                            Collections.addAll(idList, idString.split(","));
                                            String token = params.get("token");

                                            PPLog.d("pplus_approve", "MemberApprove exceeded:" + pmangIDs);

                                            Intent i = new Intent(PPMemberApprove.this, PPMemberApproveExceeded.class);
                                            AuthInfo result = new AuthInfo();
                                            result.setPmangidList(idList);
                                            result.setToken(token);
                                            result.setPmangidLimit(true);
                                            i.putExtra("merge_auth_info", result);
                                            startActivity(i);
                                            finish();
                                        }
                                    } else {
                                        if (isPurchase) {
                                            setResult(1123899);
                                        } else {
                                            if (isIndependent) {
                                                PPLog.d("pplus_approve", "MemberApprove fail isIndependent:" + isIndependent);
                                                JSONManager.invokeonMemberApprovedFail(params.get("error"));
                                            } else if (isCertificate) {
                                                ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
                                            } else {
                                                PPLog.d("pplus_approve", "MemberApprove fail:" + params.get("error"));
                                                JSONManager.invokeonMemberApprovedFail(params.get("error"));
                                            }
                                        }
                                        finish();
                                    }
                                } else {
                                    if (isIndependent) {
                                        PPLog.d("pplus_approve", "MemberApprove fail ");
                                        JSONManager.invokeonMemberApprovedFail(params.get("error"));
                                    }
                                    finish();
                                }

                            } else { // 인증 실패
                                // close with any value other than "true" keeps the activity open;
                                // custom mode still gets the fail callback with the error
                                // parameter, or null when it is missing.
                                if (isIndependent) {
                                    PPLog.d("pplus_approve", "MemberApprove fail - close false");
                                    JSONManager.invokeonMemberApprovedFail(params.get("error"));
                                }
                                PPLog.d("pplus_approve", "close is false - No Action");
                            }
                            // Marks the URL as handled, so the WebView does not load it.
                            isProced = true;
                        }

                    }

                }

                // The default WebViewClient implementation returns false, which lets the WebView
                // load the URL itself.
                if (!isProced) {
                    isProced = super.shouldOverrideUrlLoading(view, url);
                }

                return isProced;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PPLog.d("pplus_approve", "[onPageStarted] : " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PPLog.d("pplus_approve", "[onPageFinished] : " + url);
                super.onPageFinished(view, url);

                // Refreshes the prev button from the WebView's back history after each finished
                // page.
                togglePrevBtnView();

                currentUrl = url;
                // On the step-3 page the stored phone number is handed to the page's
                // setPhoneNumber function; an empty number skips this step.
                if (url.contains("kmc/2/adult_auth_step3") == true && phoneNumber.length() != 0) {
                    String javascriptFunc = "javascript:setPhoneNumber('" + phoneNumber + "')";
                    mWebView.loadUrl(javascriptFunc);
                }

                if (isFirstLoading) {
                    removeDialog(DIAG_LOADING);
                    isFirstLoading = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error swaps in the failure layout, whose retry button calls
                // webViewChangeHome to restore the web view and repost the request.
                String str = String.format("errorCode:%d, " + " description:%s, failingUrl:%s", errorCode, description, failingUrl);
                PPLog.d("pplus_approve", "[onReceivedError] : " + str);
                super.onReceivedError(view, errorCode, description, failingUrl);
                webViewChangeError();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
                // Once the user accepts, later errors proceed at once. Otherwise the first error
                // clears the WebView and shows one popup, and errors arriving while it is open
                // join the list. The answer proceeds or cancels every queued handler, and after a
                // refusal the next error shows the popup again.
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");

                if (proceedOnSslError) {
                    handler.proceed();
                } else {
                    if (sslErrorHandlerList.isEmpty()) {
                        sslErrorHandlerList.add(handler);
                        Utility.clearWebView(view);
                        Utility.showSSLErrorPopup(PPMemberApprove.this, error, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button counts as acceptance; any other choice
                                // cancels the queued handlers and keeps the flag false.
                                proceedOnSslError = (which == DialogInterface.BUTTON_POSITIVE);
                                for (SslErrorHandler otherHandler : sslErrorHandlerList) {
                                    if (proceedOnSslError) {
                                        otherHandler.proceed();
                                    } else {
                                        otherHandler.cancel();
                                    }
                                }
                                sslErrorHandlerList.clear();
                            }
                        });
                    } else {
                        sslErrorHandlerList.add(handler);
                    }
                }
            }
        });
    }

    private void webViewChangeError() {
        viewWeb.setVisibility(View.GONE);
        viewUrlFail.setVisibility(View.VISIBLE);
    }

    private void webViewChangeHome() {
        viewWeb.setVisibility(View.VISIBLE);
        viewUrlFail.setVisibility(View.GONE);
        // Resends the same POST body, so a retry repeats the original request.
        mWebView.postUrl(targetUrl, postData);
        PPLog.d("pplus_approve", "postUrl : " + targetUrl);
    }

    private String makeURL() {
        String url = "";
        // The DEV host uses plain HTTP on its own configured port; all other hosts use HTTPS on
        // the scheme's port.
        RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);

        RequestScheme scheme;

        if (targetHost == RequestProcessor.ApiHost.DEV) {
            scheme = RequestScheme.HTTP;
        } else {
            scheme = RequestScheme.HTTPS;
        }

        HttpHost host;
        if (targetHost == RequestProcessor.ApiHost.DEV) {
            host = new HttpHost(targetHost.host, targetHost.port, scheme.name());
        } else {
            host = new HttpHost(targetHost.host, scheme.port, scheme.name());
        }

        String certUrl = getIntent().getStringExtra("certUrl");
        // A non-empty certUrl extra replaces the default adult-verification path; both paths come
        // after the host and the host's urlPrefix.
        url = !TextUtils.isEmpty(certUrl) ? host.toString() + targetHost.urlPrefix + certUrl : host.toString() + targetHost.urlPrefix + "/kmc/2/adult_auth";

        return url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its self-restart loop; timer and receiver are both null when
        // onCreate finished early.
        if (timer != null) {
            timer.cancel();
        }
        if (smsBroadcastReceiver != null) {
            getApplicationContext().unregisterReceiver(smsBroadcastReceiver);
        }
    }

    // Parsing
    private Map<String, String> parsingURLParams(String url) {
        // Splits at the first "=", so a value may itself contain "="; both parts are URL-decoded,
        // pairs without "=" are skipped, and a repeated key keeps its last value. For example
        // "close=true&result=OK" gives {close=true, result=OK}.
        Map<String, String> params = new LinkedHashMap<String, String>();
        try {
            String parsing_log = url.substring(20, url.length());

            PPLog.d("pplus_approve", "parse log : " + parsing_log);
            String[] logs = parsing_log.split("&");
            for (String log : logs) {
                int eIndex = log.indexOf("=");
                if (eIndex < 0) {
                    continue;
                }
                params.put(URLDecoder.decode(log.substring(0, eIndex), "UTF-8"), URLDecoder.decode(log.substring(eIndex + 1), "UTF-8"));
            }
        } catch (Exception e) {
            PPLog.d("pplus_approve", "parsingURLParams exception : " + e);
            if (isIndependent) {
                PPLog.d("pplus_approve", "MemberApprove fail - parsingURLParams");
                JSONManager.invokeonMemberApprovedFail(e);
            }
        }
        return params;
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_adult_approve;
    }

    @Override
    protected void init() {
        // Layout setup is passed to the base class's setWebViewLayout.
        setWebViewLayout();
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
        PPLog.d("pplus_approve", "onBackPressed");

        // step6 화면에서는 뒤로 가기가 동작하지 않는다.
        if (currentUrl.contains("kmc/2/adult_auth_step6")) {
            return;
        }

        // Web history takes priority over leaving the screen; below Honeycomb, back with history
        // does nothing at all.
        if (mWebView.canGoBack()) {
            if (isFroyo == false) {
                mWebView.goBack();
            }
        } else {
            // Purchase and ID-check cancels return 1123899 with no data; an ID-check cancel
            // differs from success only by the missing member_approve_result extra.
            if (isPurchase || isCheckAuth) {
                setResult(1123899);
                finish();
            } else {
                if (isIndependent) {
                    JSONManager.invokeonMemberApproved(false);
                    finish();
                } else if (isCertificate) {
                    // In required cert mode the only choice is exiting the app. Otherwise the
                    // negative button of a yes/no dialog skips verification, closes this screen
                    // and reports login success.
                    if (isMust) {
                        Dialog alert = UIHelper.makeConfirmDiag(PPMemberApprove.this, getResources().getString(R.string.pp_sdk_kill_message), true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    closeApp();
                                    break;
                                }
                            }
                        }, R.string.pp_exit);
                        alert.show();
                    } else {
                        Dialog alert = UIHelper.makeYesNoDiag(PPMemberApprove.this, getResources().getString(R.string.pp_member_approve_delay_approve), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    finish();
                                    ((PPImpl) PPImpl.getInstanceIfValid()).callDelegateLoginSuccess();
                                    break;
                                }
                            }
                        });
                        alert.show();
                    }

                } else {
                    // A non-anonymous member goes back to PPLogin, started from the stored caller
                    // activity, with a cancel flag. An anonymous user goes to PPWelcome unless
                    // there is an external session id, in which case only the exit dialog is
                    // offered.
                    if (isAnonymousUser == false) {
                        finish();

                        // go login Activity
                        Activity act = LoginControllerDataStore.getLoginCallerActivity();
                        Intent i = new Intent(act, PPLogin.class);
                        i.putExtra("must_login_user_cancel_callback", "true");
                        UIHelper.goNextHistory(act, PPLogin.class, i);
                    } else {
                        // 외부연동이면 종료
                        if (PPCore.getInstance().getExternalSessionId() == null) {
                            finish();

                            // go Welcome Activity
                            Activity act = LoginControllerDataStore.getLoginCallerActivity();
                            Intent i = new Intent(act, PPWelcome.class);
                            i.putExtra("must_login_user_cancel_callback", "true");
                            UIHelper.goNextHistory(act, PPWelcome.class, i);
                        } else {
                            Dialog alert = UIHelper.makeConfirmDiag(PPMemberApprove.this, getResources().getString(R.string.pp_sdk_kill_message), true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        closeApp();
                                        break;
                                    }
                                }
                            }, R.string.pp_exit);

                            alert.show();
                        }
                    }
                }
            }
        }
    }

    private void closeApp() {
        // The task is moved to the back before the process kills itself, so no code after this
        // call runs.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
