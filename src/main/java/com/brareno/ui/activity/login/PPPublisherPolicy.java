/*
 * Shows the game-service policy page in a WebView and turns the page's agree link into stored
 * consent and the next login step. onCreate picks the request: a logged-in member gets a POST of
 * udid, access token and format fields to the URL from makeURL, while a guest gets a GET of that
 * URL with the configured app id appended. targetUrl and postData keep that request so the retry
 * button can repeat it through webViewChangeHome after a load error has switched to the failure
 * layout. Any other link opens in the internal browser. For a guest, back press offers to exit,
 * which reports failure to the pending term-check callback.
 */
package com.brareno.ui.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PPPublisherPolicy extends PPWhiteBaseActivity {

    /**
     * Created in code by initWebView and added into the pp_web_layout container rather than looked
     * up from the layout, so hiding viewWeb also hides the page.
     */
    WebView mWebView = null;

    Button btnWebRetry;
    Button agreeBtn;

    /**
     * Set once in onCreate and reused unchanged by webViewChangeHome for retries.
     */
    private String targetUrl = "";
    /**
     * Form body for the logged-in POST; it stays null for a guest, and webViewChangeHome uses that
     * null to choose loadUrl over postUrl.
     */
    private byte[] postData = null;

    /**
     * Only the first finished page removes the loading dialog; later navigations inside the
     * WebView leave dialog state alone.
     */
    boolean isFirstLoading = true;

    View viewWeb = null;
    View viewUrlFail = null;
    Dialog jsAlert = null;

    private boolean proceedOnSslError = false;

    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a valid SDK instance the activity closes at once and builds no widgets, so
        // nothing below runs.
        if (!Utility.checkValidInstance(false)) {
            finish();
        } else {
            PPLog.d("pplus_login", " PublisherEula onCreate");

            // setWidget must run before setListener, because the listener attaches to btnWebRetry,
            // which setWidget looks up.
            setWidget();
            setListener();

            if (PPCore.getInstance().isLoggedIn()) {
                targetUrl = makeURL();
                // Body is form-encoded pairs joined by '&', e.g.
                // "udid=U&access_token=T&result_scheme_ver=2&platform_cd=ANDROID"; values are
                // appended as they are, without URL encoding.
                StringBuffer buffer = new StringBuffer();
                buffer.append("udid=" + PPCore.getInstance().getUdid());
                buffer.append("&access_token=" + PPCore.getInstance().getAccessToken());
                buffer.append("&result_scheme_ver=2");
                buffer.append("&platform_cd=ANDROID");

                postData = EncodingUtils.getBytes(buffer.toString(), "utf-8");

                PPLog.d("pplus_login", "publisher policy (game service policy) : " + targetUrl);
                mWebView.postUrl(targetUrl, postData);
                
                // Show the loading dialog shortly after the post has started
                mWebView.postDelayed(new Runnable() {
                    public void run() {
                        // Only this logged-in branch shows the dialog; onPageFinished removes it
                        // on the first load, and on the guest path that removal has nothing to
                        // close.
                        showDialog(DIAG_LOADING);
                    }
                }, 100);
            } else {
                // A guest has no token to post, so the app id goes in the path and the format
                // fields in the query, e.g. makeURL() + "/" + appId +
                // "?result_scheme_ver=2&platform_cd=ANDROID".
                targetUrl = makeURL() + "/" + PPCore.getInstance().getConfig().appId + "?result_scheme_ver=2&platform_cd=ANDROID";
                PPLog.d("pplus_login", "publisher policy (game service policy) : " + targetUrl);

                mWebView.loadUrl(targetUrl);
            }
        }

    }

    private void setWidget() {
        setNoPadding();
        // The base title is hidden and the content stretched so the policy page fills the screen.
        titleView.setVisibility(View.GONE);
        setContentLayoutFullParent();

        viewWeb = findViewById(R.id.pp_web_layout);
        viewUrlFail = findViewById(R.id.pp_web_fail_layout);

        initWebView();

        btnWebRetry = (Button) findViewById(R.id.pp_web_retry_btn);
    }

    private void setListener() {
        btnWebRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                webViewChangeHome();
            }
        });
    }

    private void initWebView() {
        mWebView = new WebView(this);
        LinearLayout llLayout = (LinearLayout) findViewById(R.id.pp_web_layout);
        llLayout.addView(mWebView);

        mWebView.setBackgroundColor(Color.rgb(40, 40, 40));
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings websetting = mWebView.getSettings();
        // The policy page relies on JavaScript, including the alerts that the chrome client below
        // turns into native dialogs.
        websetting.setJavaScriptEnabled(true);

        // Always load from the network
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // For zoom
        websetting.setBuiltInZoomControls(false);
        // For save data
        websetting.setSaveFormData(false);

        websetting.setSavePassword(false);
        // For zoom
        websetting.setSupportZoom(false);

        // Show JS alerts as native dialogs
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Each JS alert must be answered once: the confirm button calls result.confirm and
                // cancelling the dialog calls result.cancel, so the page's script can continue
                // either way.
                jsAlert = UIHelper.makeConfirmDiag(PPPublisherPolicy.this,
                        message, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                result.confirm();

                            }
                        }, R.string.pp_confirm);

                jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                try {
                    jsAlert.show();
                } catch (Exception e) {
                }

                // Returning true tells the WebView the alert is handled here, so it shows no
                // default dialog of its own.
                return true;
            }

            // Console messages are ignored
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PPLog.d("pplus_login", "catch url : " + url);

                // Matched by substring, so an agree link carrying extra parameters such as isNight
                // still counts.
                if (url.contains("brareno://closeview?link=agree")) {

                    // Privacy consent and local push permission are stored first, before the
                    // optional advertising choice and the next step.
                    Utility.setAgreePolicyMobilePrivacy(true);
                    Utility.saveLocalPushAllow(true);

                    // Advertising consent is recorded only when the link has an isNight parameter;
                    // "isNight=Y" gives true and any other value false, e.g.
                    // "...link=agree&isNight=N" records consent with isNight false.
                    if (url.contains("isNight")) {
                        boolean isNight = url.contains("isNight=Y");

                        if (PPCore.getInstance().isLoggedIn()) {
                            PPImpl.getInstanceIfValid().setAdvertisePolicy(true, isNight);
                        } else {
                            // A guest's consent is stored locally with a timestamp in seconds
                            // (milliseconds / 1000) and confirmed by a toast; a member's goes
                            // through PPImpl instead.
                            Utility.setAgreeAdvertise(true, isNight, System.currentTimeMillis() / 1000);
                            UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), true, isNight);
                        }
                    }

                    if (PPCore.getInstance().isLoggedIn()) {
                        UIHelper.loginMemberAuthFlow();
                    } else {
                        setResult(RESULT_OK);

                        // getAndRemove means the pending callback is answered at most once;
                        // success is reported as code 0 with value "true".
                        PPCallback callback = CallbackManager.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
                        if (callback != null) {
                            String jsonString = JSONManager.composeDelegateMsgWithValue(0, "true");
                            callback.onSuccess(jsonString);
                        }

                    }
                    // Runs after both branches, so the policy screen always closes once the agree
                    // link is handled.
                    finish();
                } else {
                    // Every other link opens in the internal browser, and returning true below
                    // keeps this WebView from navigating to it.
                    UIHelper.openUrlWithInternalBrowser(PPPublisherPolicy.this, url);

                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (isFirstLoading) {
                    removeDialog(DIAG_LOADING);
                    isFirstLoading = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                String msg = String.format("errorCode:%d,  description:%s, failingUrl:%s", errorCode, description, failingUrl);
                PPLog.d("pplus_login", "[onReceivedError] : " + msg);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error swaps in the failure layout; its retry button calls
                // webViewChangeHome to send the same request again.
                webViewChangeError();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");

                if (proceedOnSslError) {
                    handler.proceed();
                    return;
                }

                if (sslErrorHandlerList.isEmpty()) {
                    sslErrorHandlerList.add(handler);
                    Utility.clearWebView(view);

                    Utility.showSSLErrorPopup(PPPublisherPolicy.this, error, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            proceedOnSslError = (which == DialogInterface.BUTTON1);
                            for (SslErrorHandler otherHandler : sslErrorHandlerList) {
                                if (proceedOnSslError)
                                    otherHandler.proceed();
                                else
                                    otherHandler.cancel();
                            }

                            sslErrorHandlerList.clear();
                        }
                    });
                } else {
                    sslErrorHandlerList.add(handler);
                }

            }

        });
    }// end initWebView()

    private void webViewChangeError() {
        viewWeb.setVisibility(View.GONE);
        viewUrlFail.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the page layout and repeats the original request: a POST with the same body for a
     * member, otherwise a plain GET of targetUrl.
     */
    private void webViewChangeHome() {
        viewWeb.setVisibility(View.VISIBLE);
        viewUrlFail.setVisibility(View.GONE);
        if (postData != null) {
            mWebView.postUrl(targetUrl, postData);
        } else {
            mWebView.loadUrl(targetUrl);
        }
    }

    private String makeURL() {
        // The API host entry is chosen from the configured target server.
        RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
        // DEV uses HTTP with that host's own port; every other host uses HTTPS with the port
        // defined by RequestScheme.
        RequestScheme scheme = targetHost == RequestProcessor.ApiHost.DEV ? RequestScheme.HTTP : RequestScheme.HTTPS;

        HttpHost host;
        if (targetHost == RequestProcessor.ApiHost.DEV) {

            host = new HttpHost(targetHost.host, targetHost.port, scheme.name());
        } else {
            host = new HttpHost(targetHost.host, scheme.port, scheme.name());
        }
        // host.toString() supplies the scheme and host part, and the host's urlPrefix plus
        // "/eula/6/game" completes the path.
        return host.toString() + targetHost.urlPrefix + "/eula/6/game";
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_publisher_policy;
    }

    @Override
    public void onBackPressed() {
        // Only a guest gets the exit prompt; for a logged-in member back press does nothing and
        // the screen stays open.
        if (!PPCore.getInstance().isLoggedIn()) {
            String message = getResources().getString(R.string.pp_sdk_kill_message);
            Dialog alert = UIHelper.makeConfirmDiag(PPPublisherPolicy.this, message, true, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    // Only the positive button ends the flow: the result becomes RESULT_CANCELED
                    // and the pending callback gets onError with code 500 and "false", the
                    // opposite of the agree branch's report.
                    case Dialog.BUTTON1:
                        setResult(RESULT_CANCELED);
                        finish();
                        
                        PPCallback callback = CallbackManager.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
                        if (callback != null) {
                            String jsonString = JSONManager.composeDelegateMsgWithValue(500, "false");
                            callback.onError(jsonString);
                        }
                        break;
                    }
                }
            }, R.string.pp_exit);
            alert.show();
        }
    }

    @Override
    protected void init() {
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
}
