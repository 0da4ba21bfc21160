/*
 * An in-app browser that keeps its own history list instead of using the WebView's. Every finished
 * page load passes through ckButtonAndAddHistoryManage, which records the URL at mCurIndex and
 * updates the back and forward buttons. Those buttons load entries by index and set flags so the
 * next finished load is not treated as a new navigation. For SSL errors, the first one shows a
 * popup, and handlers that arrive while it is open are queued. The user's choice is applied to all
 * of them and remembered for later errors.
 */
package com.brareno.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;

public class PPInLinkWebViewActivity extends PPBaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private Button mBtnBack, mBtnForward, mBtnList, mBtnClose;
	private ProgressBar mProgress;

	/**
	 * After a page finishes, the current page is mHistoryList.get(mCurIndex - 1), and entries from
	 * mCurIndex onward are forward history.
	 */
	private int mCurIndex = 0;
	private ArrayList<String> mHistoryList;

	/**
	 * Set by the back and forward buttons and cleared when the page they loaded finishes.
	 */
	private boolean mIsBackButtonPressed, mIsForwardButtonPressed;

	/**
	 * Once the user accepts, later SSL errors proceed without asking. Declining stores false, so
	 * the next error prompts again.
	 */
	private boolean proceedOnSslError = false;
	/**
	 * Handlers waiting on the SSL popup that is currently open; it is emptied once the user
	 * answers.
	 */
	private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If no valid instance exists, the activity closes before any layout is set.
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}
		setContentView(R.layout.pp_inlink_webview);

		Bundle extra = getIntent().getExtras();
		String url = null;
		if (extra != null) {
			url = extra.getString("url");
		}

		setWidget();
		setWebViewSetting(url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 4 is the back key code. Back steps through this activity's own history, or closes it
		// from the first page.
		if (keyCode == 4) {
			if (canGoback()) {
				onClick(mBtnBack);
			} else
				finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewSetting(String url) {
		mHistoryList = new ArrayList<String>();
		WebSettings websetting = mWebView.getSettings();

		websetting.setJavaScriptEnabled(true);
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setBuiltInZoomControls(false);
		websetting.setSaveFormData(false);
		websetting.setSavePassword(false);
		websetting.setSupportZoom(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				PPLog.e("webView error - " + errorCode);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgress.setVisibility(View.VISIBLE);
				// Both buttons stay disabled while a page loads; onPageFinished re-enables them
				// from the history state.
				mBtnBack.setEnabled(false);
				mBtnForward.setEnabled(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgress.setVisibility(View.GONE);
				ckButtonAndAddHistoryManage(url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:" + "onReceivedSslError");

				if (proceedOnSslError) {
					handler.proceed();
				} else if (sslErrorHandlerList.isEmpty()) {
					sslErrorHandlerList.add(handler);

					Utility.clearWebView(view);
					Utility.showSSLErrorPopup(PPInLinkWebViewActivity.this, error, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button proceeds every queued handler; any other button
							// cancels them all.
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
		mWebView.loadUrl(url);
	}

	private boolean canGoback() {
		// Needs the current page plus at least one earlier entry. With list [A, B] and index 2,
		// back is allowed.
		return mCurIndex > 1;
	}

	private boolean canGoForward() {
		return mCurIndex < mHistoryList.size();
	}

	private void setWidget() {
		mWebView = (WebView) findViewById(R.id.webview);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnForward = (Button) findViewById(R.id.btn_forward);
		mBtnList = (Button) findViewById(R.id.btn_list);
		mBtnClose = (Button) findViewById(R.id.btn_close);
		mProgress = (ProgressBar) findViewById(R.id.progress);

		mBtnBack.setOnClickListener(this);
		mBtnForward.setOnClickListener(this);
		mBtnList.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			if (canGoback()) {
				// The index drops by two because onPageFinished adds one after the load. From [A,
				// B] at index 2, back loads A at index 0, and the index ends at 1.
				mCurIndex -= 2;
				mIsBackButtonPressed = true;
				mWebView.loadUrl(mHistoryList.get(mCurIndex));
			}
		} else if (id == R.id.btn_forward) {
			if (canGoForward()) {
				mIsForwardButtonPressed = true;
				// The entry is removed here because onPageFinished re-inserts the URL at the same
				// index, so the list ends up unchanged and one step further.
				mWebView.loadUrl(mHistoryList.get(mCurIndex));
				mHistoryList.remove(mCurIndex);
			}
		} else if (id == R.id.btn_list) {
			finish();
		} else if (id == R.id.btn_close) {
			finish();
		}
	}

	private void ckButtonAndAddHistoryManage(String url) {
		boolean canForward = canGoForward();

		if (mIsBackButtonPressed) {
			mIsBackButtonPressed = false;
		} else {
			if (mIsForwardButtonPressed) {
				mIsForwardButtonPressed = false;
			} else if (canForward) {
				for (int i = mHistoryList.size() - 1; i >= mCurIndex; --i) {
					mHistoryList.remove(i);
				}
				canForward = false;
			}

			mHistoryList.add(mCurIndex, url);
		}
		// The index advances on every finished load, including loads started by the back button.
		++mCurIndex;
		mBtnBack.setEnabled(canGoback());
		mBtnForward.setEnabled(canForward);

	}
}
