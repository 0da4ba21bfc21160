package com.brareno.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;

public class PPTermsAndPolicy extends PPBaseActivity {
	/**
	 * Set when the user accepts the SSL dialog; later errors then proceed without asking.
	 */
	private boolean proceedOnSslError = false;
	/**
	 * Handlers waiting on the open SSL dialog; a non-empty list means a dialog is showing.
	 */
	private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
	private View loadingLayout;
	private View loadingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_terms_and_policy);

		loadingLayout = findViewById(R.id.pp_loading_layout);
		// The loading views are optional in the layout; setLoading does nothing when the progress
		// view is absent.
		loadingImage = loadingLayout != null ? loadingLayout.findViewById(R.id.pp_loading_progress) : null;
		if(loadingImage != null) {
			setLoading(true);
		}
		
		final WebView webView = (WebView) findViewById(R.id.pp_policy_webview);
		
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					setLoading(false);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Hides the page and offers only a confirm button, which goes back and ends the
				// screen.
				webView.setVisibility(View.GONE);
				UIHelper.showConfirmDiag(PPTermsAndPolicy.this, getString(R.string.pp_err_message_fail), false, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String closeParam = "brareno://closeview?";
				boolean process = false;

				// Returns true for closeview and mailto URLs so the WebView does not load them;
				// any other URL loads normally.
				if (url.startsWith(closeParam)) {
					String encode = "UTF-8";
					try {
						Map<String, String> params = new LinkedHashMap<String, String>();
						String[] arPm = url.substring(closeParam.length(), url.length()).split("&");
						String key, value;
						int idx;

						for (String param : arPm) {
							idx = param.indexOf("=");
							key = URLDecoder.decode(param.substring(0, idx), encode);
							value = URLDecoder.decode(param.substring(idx + 1), encode);
							params.put(key, value);
						}

						if (params.containsKey("close")) {
							String close = params.get("close");
							// Only the exact text "true" closes the screen; any other value keeps
							// it open.
							if (close.equals(Boolean.toString(true))) {
								finish();
							}
						}
					} catch (Exception e) {
						PPLog.d("pplus_ui", "parsingURLParams exception : " + e);
					}
					process = true;
				} else if(url.startsWith("mailto:")) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(emailIntent);
                    process = true;
                }

				return process;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");

				if (proceedOnSslError) {
					handler.proceed();
				} else if (sslErrorHandlerList.isEmpty()) {
					// On the first error the view is cleared and the dialog opens. Errors that
					// arrive while it is open are queued by the else branch and answered together.
					sslErrorHandlerList.add(handler);
					Utility.clearWebView(view);
					Utility.showSSLErrorPopup(PPTermsAndPolicy.this, error, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							proceedOnSslError = (which == DialogInterface.BUTTON_POSITIVE);

							for (SslErrorHandler ssl : sslErrorHandlerList) {
								if (proceedOnSslError) {
									ssl.proceed();
								} else {
									ssl.cancel();
								}
							}

							// Emptying the list lets a later error open a new dialog if the user
							// declined.
							sslErrorHandlerList.clear();
						}
					});
				} else {
					sslErrorHandlerList.add(handler);
				}
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));
		webView.loadUrl(makeURL());
		
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// super.finish runs first, so the screen closes even when the instance check fails and no
		// close callback is sent.
		if (!Utility.checkValidInstance(false)) {
			return;
		}
		JSONManager.invokeOnViewClose(Activity.RESULT_CANCELED);
	}

	private String makeURL() {
		RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		RequestScheme scheme;

		// DEV uses HTTP on the host's own port; every other host uses HTTPS on the scheme's port.
		if (targetHost == RequestProcessor.ApiHost.DEV) {
			scheme = RequestScheme.HTTP;
		} else {
			scheme = RequestScheme.HTTPS;
		}

		final HttpHost host;

		if (targetHost == RequestProcessor.ApiHost.DEV) {
			host = new HttpHost(targetHost.host, targetHost.port, scheme.name());
		} else {
			host = new HttpHost(targetHost.host, scheme.port, scheme.name());
		}

		long appId = PPCore.getInstance().getConfig().appId;
		String url = host.toString() + targetHost.urlPrefix + "/mobile/policies/terms?app_id=" + appId;
		PPLog.d("TermAndPolicy Url:" + url);
		return url;
	}

	private void setLoading(boolean flag) {
		if(loadingImage == null) {
			return;
		}
		
		if(flag) {
			loadingLayout.setVisibility(View.VISIBLE);
		}else{
			// When loading ends, the pp_loaded scroll container, if present, scrolls back to the
			// top before the loading layout is hidden.
			ScrollView sv = (ScrollView)findViewById(R.id.pp_loaded);
			if(sv != null) sv.fullScroll(View.FOCUS_UP);
			
			loadingLayout.setVisibility(View.GONE);
		}
	}
}
