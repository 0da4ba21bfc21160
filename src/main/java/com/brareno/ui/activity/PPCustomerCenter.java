/*
 * Shows the customer-center help site in a WebView, and finishes at once unless the shared SDK
 * instances can be fetched. onCreate reads the login state and a store account id (device email
 * for Google Play, phone number for T store), then sets up the WebView clients and loads a help
 * URL. That URL's query carries app, member, device and locale details, and its host follows the
 * configured target server. The WebViewClient closes the screen on close=true links, hands policy
 * and popup=y links to UIHelper.openUrl, fills the market user field on the pay inquiry page, and
 * gathers SSL error handlers under one popup.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PPCustomerCenter extends PPBaseActivity {
    private WebView webView;
    private static final String EULA_TOS_INT = "/mobile/policies/tosINT";
    private static final String EULA_PRIVACY_INT = "/mobile/policies/privacyINT";
    private static final String EULA_TOS_GAMES = "/mobile/policies/tos";
    private static final String EULA_PRIVACY_GAMES = "/mobile/policies/privacy";
    private static final String EULA_OPERATION = "/mobile/policies/operation";

    private static final String BRARENO = "BRARENO";

    /**
     * Stays null when no store account is found or the store is neither Google Play nor T store;
     * onPageFinished then skips the form fill.
     */
    private String mMarketId;
    private boolean isLogin;
    /**
     * Holds the answer from the last SSL popup; once true, later SSL errors proceed without a
     * popup, while a refusal leaves it false so the next error asks again.
     */
    private boolean proceedOnSslError = false;
    /**
     * Handlers waiting on the one open SSL popup; an empty list means no popup is showing, and the
     * popup's click resolves and clears them all.
     */
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

    private PPCore mCore = null;
    private PPImpl mPP = null;

    /**
     * Returns false if either lookup or the cast throws, so onCreate can finish before it touches
     * mCore or mPP.
     */
    private boolean checkValidInstance() {
        boolean flag = false;

        try {
            mPP = (PPImpl) PPImpl.getInstanceIfValid();
            mCore = PPCore.getInstance();

            flag = true;
        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!checkValidInstance()) {
            finish();
            return;
        }
        PPLog.d("pplus", "PPCustomerCenter onCreate! orientaion:" + mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);
        UIHelper.doRotateScreen(this, mCore.getConfig().optionalConfig.csboardOrientation.configOrientation);

        // Captured once here; loadCustomerCenterUrl uses this value, not a fresh query, for
        // member_id and login_yn.
        isLogin = mPP.isLogin();

        setContentView(R.layout.pp_customer_center);

        PPConfig.PG pg = mCore.getConfig().optionalConfig.pg;
        if (pg == PPConfig.PG.GOOGLEPLAY) {
            String googleAccounts = Util.getEmail(getApplicationContext());
            // A null or empty email leaves mMarketId unset.
            if (googleAccounts != null && googleAccounts.length() > 0) {
                mMarketId = googleAccounts;
            }
        } else if (pg == PPConfig.PG.TSTORE) {
            mMarketId = mCore.getPhoneNumber();
        }

        // setWidgets must run first, since loadCustomerCenterUrl loads into the webView it
        // assigns.
        setWidgets();
        loadCustomerCenterUrl();
    }
    @Override
    public void onBackPressed()
    {
        // Walks back through the visited help pages before leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void setWidgets() {
        webView = (WebView) findViewById(R.id.pp_customer_webview);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean consume = false;
                // This is a substring test, so close=true anywhere in the URL, including inside a
                // query value, ends the screen; returning true stops the WebView from loading it.
                if (url.contains("close=true")) {
                    finish();
                    consume = true;
                } else if (url.contains(EULA_TOS_INT) ||
                           url.contains(EULA_PRIVACY_INT) ||
                           url.contains(EULA_TOS_GAMES) ||
                           url.contains(EULA_PRIVACY_GAMES) ||
                           url.contains(EULA_OPERATION) ||
                           url.contains("popup=y")) {
                    // Policy pages and links marked popup=y open outside this WebView; any other
                    // URL returns false and loads here.
                    UIHelper.openUrl(PPCustomerCenter.this, url);
                    consume = true;
                }

                return consume;
            }

            public void onPageFinished(WebView view, String url) {
                // Only the payment inquiry page gets the fill; the script calls the page's own $
                // function to set the market_user_name field.
                if (url.contains("/help/inquiry/pay")) {
                    if (!TextUtils.isEmpty(mMarketId)) {
                        // escape so the id stays inside the JS string literal
                        String escapedId = mMarketId.replace("\\", "\\\\").replace("'", "\\'");
                        String javascriptFunc = "javascript:$('#market_user_name').val('" + escapedId + "')";
                        webView.loadUrl(javascriptFunc);
                    }
                }
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");

                // There are three cases: an earlier accepted popup lets this error proceed at
                // once; with no popup open, this handler starts the list, the view is cleared and
                // the popup is shown; otherwise the handler joins the list and waits for the same
                // answer.
                if (proceedOnSslError) {
                    handler.proceed();
                } else if (sslErrorHandlerList.isEmpty()) {
                    sslErrorHandlerList.add(handler);
                    Utility.clearWebView(view);
                    Utility.showSSLErrorPopup(PPCustomerCenter.this, error, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button counts as acceptance, and any other button
                            // cancels every queued handler. Clearing the list afterwards lets a
                            // later error open a new popup.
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
        });

        // JavaScript must be on for the pay page fill in onPageFinished and for the page alerts
        // handled below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                try {
                    new AlertDialog.Builder(PPCustomerCenter.this).setTitle(R.string.pp_alert).setMessage(message) // 내용
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();
                } catch (Exception ex) {

                }
                return true;
            }
        });
    }



    private void loadCustomerCenterUrl() {
        // A non-null external session id marks an external-platform user: user_type is that
        // platform code and user_name is the session id, whatever the login state.
        boolean isExtern = mCore.getExternalSessionId() != null;

        String userType = isExtern ? mCore.getExternalPlatformCode() : BRARENO;
        String userName = isExtern ? mCore.getExternalSessionId() : "";

        // For a logged-in own-platform user, user_name is the email, and user_type becomes the
        // Kakao code when the reg path is kakao in any case. Without an email it is the member id
        // plus '_' and the reg path, e.g. id 12345 and path fb give 12345_fb. A logged-out user
        // keeps BRARENO and an empty name.
        if (!isExtern && isLogin) {
            Member member = mCore.getLoginMember();

            if (!TextUtils.isEmpty(member.getEmail())) {
                userName = member.getEmail();

                if ("kakao".equalsIgnoreCase(member.getRegPath())) {
                    userType = PlatformCode.KAKAO.platformCode;
                }
            } else {
                userName = Long.toString(member.getMemberId());

                if (!TextUtils.isEmpty(member.getRegPath())) {
                    userName += "_" + member.getRegPath();
                }
            }
        }

        PPConfig.PG pg = mCore.getConfig().optionalConfig.pg;
        // Values are appended as they are, in this fixed order; member_id is empty when logged
        // out, and login_yn=N is added only then.
        String query =
            "app_id="+ mCore.getConfig().appId +
            "&member_id="+ (isLogin ? mCore.getMemerId() : "") +
            "&user_type="+ userType +
            "&user_name="+ userName +
            "&store_cd="+ pg.name() +
            "&os_ver="+ Build.VERSION.RELEASE +
            "&app_ver="+ Util.getAppVersion(this) +
            "&locale="+ Locale.getDefault() +
            "&jailbreak_yn="+ mCore.isRootedDevice().name() +
            "&device_name="+ Build.MODEL +
            (isLogin ? "" : "&login_yn=N");

        String url = "";
        // QA, DEV and TQ map to http hosts; any other server, including a null one, falls to the
        // https production host.
        PPConfig.ApiServer targetServer = mCore.getConfig().targetServer;
        if (targetServer == PPConfig.ApiServer.QA) {
            url = "http://qa.www.service.example";
        } else if (targetServer == PPConfig.ApiServer.DEV) {
            RequestProcessor.ApiHost hostInfo = RequestProcessor.ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
            if (hostInfo.host.equals("dev.service.example")) {
                url = "http://dev.www.service.example";
            } else {
                url = "http://" + hostInfo.host + ":" + hostInfo.port + "/matrix/www";
            }
        } else if (targetServer == PPConfig.ApiServer.TQ) {
            url = "http://tq.www.service.example";
        } else {
            url = "https://www.service.example";
        }

        url += "/mobile/help?" + query;
        PPLog.d("pplus", "url :" + url);
        webView.loadUrl(url);
    }

    @Override
    public void finish() {
        // Reports view kind 3 before closing; this also runs on close=true links, on back presses
        // that leave the activity, and when onCreate bails out.
        JSONManager.invokeOnViewClose(3);
        super.finish();
    }
}
