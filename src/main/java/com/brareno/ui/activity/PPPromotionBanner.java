/*
 * Shows the promotion banners held by PPCore one at a time in a full-screen activity, each as an
 * image or as a web page. onCreate checks the instance, loads the list, reads an optional target
 * index from the intent, then calls init to wire the views and goNext to render the first banner.
 * The close button may save a hide period and then calls goNext again. goNext asks getNextId for
 * an index and calls show, and an index that show rejects ends the activity. mCurIdx and
 * appBannerList are shared by all the handlers, and finish reports the close through JSONManager.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImageCallbackTimeOut;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.List;

public class PPPromotionBanner extends PPBaseActivity {

    private WebView webView;
    private ImageView imageView;
    private ProgressBar loadingProgress;
    private Button btnClose;
    private CheckBox checkBox;
    private TextView tvToday;

    /**
     * Starting at -1 makes the first forward scan in getNextId begin at index 0.
     */
    private int mCurIdx = -1; // index of sub view, a.k.a. popup banner
    
    /**
     * Stays -1 unless the intent names a valid index, in which case only that banner is shown.
     */
    private int keyBannerIdx = -1;
    
    private List<AppBanner> appBannerList;
    private String currImgUrl;

    /**
     * True when any banner in the list has singleYn Y; it hides the checkbox, makes the close
     * button finish directly, and selects close code 2.
     */
    private boolean isSingleYN;
    
    /**
     * Once the user accepts an SSL error, later SSL errors proceed without a popup; the list
     * queues handlers that arrive while the popup is open.
     */
    private boolean proceedOnSslError = false;
    private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On failure the activity finishes before setContentView, so init never runs; the
        // overridden finish repeats this check and skips the callback.
        if (!Utility.checkValidInstance(false)) {
            finish();
        } else {
            setContentView(R.layout.pp_promotion_banner);
            
            appBannerList = PPCore.getInstance().getPromotionBannerList();

            if (appBannerList == null || appBannerList.size() == 0) {
                finish();
            } else {
                
                Intent i = getIntent();
                if(i != null) {
                    // For example, with three banners an extra of 2 targets the last one, while 3
                    // or the default -1 is ignored and the banners are walked in order.
                    int targetId = i.getIntExtra("APPBANNER_IDX", -1);
                    if(targetId >= 0 && targetId < appBannerList.size()) {
                        keyBannerIdx = targetId;
                    }
                }
                
                // Runs before goNext, so the first getNextId call, which consults
                // Utility.canPopupBanner, sees this setup.
                Utility.initPromotionBannerUserSet(this);

                // Must run before goNext because show and the close button read isSingleYN.
                ckEmergencyBanner(appBannerList);
                init();
                goNext();
            }
        }
    }

    private void ckEmergencyBanner(List<AppBanner> appBannerList) {
        for(AppBanner banner : appBannerList) {
            if(banner.getSingleYn() == YN.Y) {
                isSingleYN = true;
                break;
            }
        }
    }

    /**
     * Returns false for an out-of-range index, and goNext turns that into finish; otherwise it
     * resets both views to the loading state before choosing how to render.
     */
    private boolean show(int idx) {
        if (idx < 0 || idx >= appBannerList.size()) {
            return false;
        }

        AppBanner appBanner = appBannerList.get(idx);

        webView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        imageView.setImageResource(R.drawable.pp_bg_loading);
        loadingProgress.setVisibility(View.VISIBLE);

        // A hideDays of 0 means the banner offers no hide option.
        if (isSingleYN || appBanner.getHideDays() == 0) {
            checkBox.setVisibility(View.INVISIBLE);
            tvToday.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);

            tvToday.setVisibility(View.VISIBLE);

            long hideDays = appBanner.getHideDays();
            // A value of 1 uses the "today" text; any other value, such as 3, fills the formatted
            // string with that number.
            if (hideDays == 1) {
                tvToday.setText(getString(R.string.pp_banner_hide_today));
            } else {
                tvToday.setText(getString(R.string.pp_banner_hide_n_day, hideDays));
            }
        }
        // Only the code "IMG" is rendered as an image; every other code loads getHtmlUrl into the
        // WebView.
        if (appBanner.getAppBannerCd().equals("IMG")) {
            imageView.setVisibility(View.VISIBLE);
            PPUrlImage urlImage = new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_bg_loading,
                    getResources()), Utility.getBitmapDrawable(R.drawable.pp_bg_loading,
                    getResources()), appBanner.getImgUrl());
            // Recorded so that a timeout from an earlier banner's request can be told apart and
            // ignored.
            currImgUrl = appBanner.getImgUrl();
            urlImage.getPromotionBannerImg(new PPImageCallbackTimeOut() {
                @Override
                public void onImageLoaded(BitmapDrawable content) {
                    PPLog.d("onImageLoaded....");
                    loadingProgress.setVisibility(View.INVISIBLE);
                    imageView.setImageDrawable(content);
                }

                @Override
                protected void onTimeOut(String url) { 
                    PPLog.d("getImage Timeout : " + url); 
                    // The URL differs when the user has already moved to another banner, so a
                    // stale timeout raises no dialog.
                    if (currImgUrl.equals(url)) { 
                        PPLog.d("current Image URL Request Timeout!!!"); 
                        // Building the dialog can throw if the activity is no longer showing; the
                        // exception is only logged.
                        try { 
                            new AlertDialog.Builder(PPPromotionBanner.this) 
                            .setMessage(R.string.pp_err_banner_get_image) 
                            .setPositiveButton(R.string.pp_confirm, new
                            DialogInterface.OnClickListener() { 
                                @Override 
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Confirm retries the same banner, while cancel advances to
                                    // the next one.
                                    show(mCurIdx); 
                                } }) 
                             .setNegativeButton(R.string.pp_cancel, new DialogInterface.OnClickListener() { 
                                 @Override 
                                 public void onClick(DialogInterface dialog, int which) { 
                                     dialog.cancel();   
                                     goNext(); 
                                 } }) 
                             .show(); 
                             } catch
                            (Exception e) 
                          {
                            PPLog.e("Banner Exception : " + e.toString()); 
                             }
                         } else { 
                             PPLog.w("previous banner image request timeout..., ignore"); }
                         }
                 });
        } else {
            webView.setVisibility(View.VISIBLE);
            // The progress bar stays visible until onPageFinished hides it.
            webView.loadUrl(appBanner.getHtmlUrl());
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        webView = (WebView) findViewById(R.id.pp_webview);
        imageView = (ImageView) findViewById(R.id.pp_imageview);
        loadingProgress = (ProgressBar) findViewById(R.id.progress_bar5);
        btnClose = (Button) findViewById(R.id.btn_close);

        checkBox = (CheckBox) findViewById(R.id.pp_banner_check);
        tvToday = (TextView) findViewById(R.id.pp_banner_check_today);
        
        // Above API 16 the checkbox gets an extra 10dp right margin.
        if(Build.VERSION.SDK_INT > 16) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams)checkBox.getLayoutParams();
            params.rightMargin += Utility.convertDpToPx(10, getResources());
            checkBox.setLayoutParams(params);
        }
        
        webView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.INVISIBLE);
        
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // Any exception during the lookup, such as a bad index, closes the activity
                    // instead of crashing.
                    AppBanner appBanner = appBannerList.get(mCurIdx);
                    String url = appBanner.getLinkUrl();
                    if (url != null && url.length() > 0) {
                        ckInnerAndOpenUrl(url);
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        });

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings websetting = webView.getSettings();
        websetting.setJavaScriptEnabled(true);
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websetting.setBuiltInZoomControls(false);
        websetting.setSaveFormData(false);
        websetting.setSavePassword(false);
        websetting.setSupportZoom(false);

        webView.setWebViewClient(new WebViewClient() {

            // Every navigation from the banner page opens elsewhere through ckInnerAndOpenUrl, and
            // returning true keeps the WebView on the banner.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ckInnerAndOpenUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() +
                        ", description:" + "onReceivedSslError");

                // If the user already accepted, proceed at once; the first pending error opens the
                // popup; errors arriving while it is open are queued.
                if (proceedOnSslError) {
                    handler.proceed();
                } else if (sslErrorHandlerList.isEmpty()) {
                    sslErrorHandlerList.add(handler);
                    // The web view is cleared before the popup is shown.
                    Utility.clearWebView(view);
                    Utility.showSSLErrorPopup(PPPromotionBanner.this, error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A positive answer proceeds every queued handler and sets the flag
                            // for later errors; any other answer cancels them, and because the
                            // list is cleared, the next error asks again.
                            proceedOnSslError = which == DialogInterface.BUTTON_POSITIVE;
                            for (SslErrorHandler handler : sslErrorHandlerList) {
                                if (proceedOnSslError) {
                                    handler.proceed();
                                } else {
                                    handler.cancel();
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

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For single banners the close button ends the activity without saving any hide
                // setting.
                if (isSingleYN) {
                    finish();
                } else {
                    try {
                        AppBanner appBanner = appBannerList.get(mCurIdx);
                        long hideDays = appBanner.getHideDays();
                        if(appBanner.getHideDays() != 0 && checkBox.isChecked()) {
                            // The saved value is inclusive of the current day: if getTotalDays
                            // returns 100 and hideDays is 3, hiddenUntil is 102, which covers the
                            // three values 100, 101 and 102.
                            long hiddenUntil = Utility.getTotalDays() + hideDays - 1;
                            Utility.savePromotionBannerUserSet(PPPromotionBanner.this,
                                    appBanner.getAppBannerId(), hiddenUntil);
                        }
                        goNext();
                    } catch (Exception e) {
                        finish();
                    }
                }
            }
        });
    }

    private void goNext() {

        // mCurIdx is updated before show, so the click handlers and the retry dialog act on the
        // banner now displayed.
        this.mCurIdx = getNextId();

        boolean doShow = show(mCurIdx);
        if (!doShow) {
            finish();
        }
    }

    // an out-of-range index makes show() fail, which closes the activity
    private int getNextId() {
        // With no target, the loop returns the first later banner that canPopupBanner allows. For
        // example, with three banners, mCurIdx 0, banner 1 blocked and banner 2 allowed, it
        // returns 2, and the following call returns 10000.
        if(keyBannerIdx == -1) {
            for(int i = mCurIdx + 1; i < appBannerList.size(); ++i) {
                if(checkCanPopupBanner(appBannerList.get(i))) {
                    return i;
                }
            }
            return 10000;
        } else if(mCurIdx == keyBannerIdx) {
            return 10000;  // exit!
        } else {
            return keyBannerIdx;
        }
    }

    @Override
    public void finish() {
        
        // The callback below runs only when the instance is valid and PPCore still holds banners,
        // read again here rather than from the field.
        super.finish();
        
        if (Utility.checkValidInstance(false)) {
            List<AppBanner> appBannerList = PPCore.getInstance().getPromotionBannerList();

            if (appBannerList == null || appBannerList.size() == 0) {
                return;
            } else {
                // Clears the stored payload before the view-close callback fires.
                Utility.setPromotionBannerPayload("");

                // Close code 1 reports a normal banner sequence, and close code 2 reports that a
                // single banner was present.
                if (!isSingleYN) {
                    JSONManager.invokeOnViewClose(1);
                } else {
                    JSONManager.invokeOnViewClose(2);
                }
            }
        }
    }

    private void ckInnerAndOpenUrl(String url) {
        AppBanner appBanner = appBannerList.get(mCurIdx);
        // An innerWebViewYn of N sends the URL to UIHelper.openUrl, while any other value uses the
        // internal browser.
        if(appBanner.getInnerWebViewYn() == YN.N) {
            UIHelper.openUrl(this, url);
        } else {
            UIHelper.openUrlWithInternalBrowser(this, url);
        }
    }

    /**
     * Utility.canPopupBanner decides by the banner's id whether it may be shown now; getNextId
     * uses it to skip banners that are not allowed.
     */
    private boolean checkCanPopupBanner(AppBanner appBanner) {
        return Utility.canPopupBanner(this, appBanner.getAppBannerId());
    }

    /**
     * Back presses are ignored, so the banners close through the close button or one of the finish
     * paths.
     */
    @Override
    public void onBackPressed() {
        /* do nothing */
    }
}
