package net.daldanor.sdk.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import net.daldanor.sdk.Orca;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.http.ParamsUtil;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.Tools;

/**
 * Show web contents activity
 */
public class ContentsActivity extends Activity {
	/**
	 * Log tag made from the prefix and the runtime class name.
	 */
	private final String TAG = "[ORCA] " + this.getClass().getSimpleName();

	private WebView mWebView;
	/**
	 * Used as both width and height so the WebView fills the layout.
	 */
	private final int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugTools.d(TAG, "Called onCreate");
		try {
			// Set before the context check, so the resume state is recorded even when the activity
			// finishes straight away.
			OrcaCore.getInstance().setShouldResume(Constants.RESUME_ACTIVITY);
			if (OrcaCore.getContext() == null) {
				finish();
			} else {
				Tools.setWindowNoTitle(this);

				//Create linear layout
				LinearLayout ll = new LinearLayout(getApplicationContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				//Set layout content
				setContentView(ll);
				//Load web contents
				loadSite(ll);
			}
		} catch (Exception e) {
			// Any failure during setup, including one thrown from loadSite, is logged and the
			// activity closes.
			DebugTools.e(TAG, "Got exception.", e);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always closes the activity; the WebView's page history is never walked back.
		finish();
	}

	/**
	 * Load the home site
	 *
	 * @param ll The linear layout
	 * @throws Exception Exception
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadSite(LinearLayout ll) throws Exception {
		// Create WebView object
		mWebView = new WebView(getApplicationContext());
		//Initial the WebView
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Returning true means the link was handled here and the WebView does not load it;
				// returning false lets the WebView load it.
				try {
					DebugTools.d(TAG, "[shouldOverrideUrlLoading] = " + url);

					OrcaCore.getInstance().setShouldResume(Constants.RESUME_ACTIVITY);

					//Click the close button
					if (url.startsWith("orca://close")) {
						finish();
						return true;
					}

					//Show recommend page
					if (url.startsWith("orca://showRecommendPage")) {
						String sceneId = new UrlQuerySanitizer(url).getValue("scene");
						OrcaCore orcaCore = OrcaCore.getInstance();
						//Check cache failed
						if (orcaCore.checkCache(sceneId) != Constants.RESULT_CHECK_READY_OK) {
							//Show retry dialog
							orcaCore.alertRetryDialog(DialogActivity.TYPE_CACHE_ERROR);
							finish();
							return true;
						}
						//Check cache success, show recommend page
						Orca.showRecommendPage(sceneId, orcaCore.getFloatParams().getClearInfo(),
								orcaCore.getFloatParams().getOptionalData());
						//Close this page for the matching selection type
						int sltType = orcaCore.getInitResponse().getResult().getSlttype();
						// Only a selection type of 2 closes this page after the recommend page
						// opens; any other value keeps it open.
						if (sltType == 2) {
							finish();
						}
						return true;
					}

				} catch (Exception e) {
					// After an exception the method falls through to return false, so the WebView
					// loads the URL itself.
					DebugTools.e(TAG, "Got exception.", e);
				}
				//Open other urls
				return false;
			}
		});

		//Get rp ids
		String rpIds = OrcaCore.getInstance().getRpIdsFromCache(OrcaCore.getInstance().getRequestSceneId());
		//Get request parameters
		String params = ParamsUtil.getContentsSiteListParams(rpIds).toString();

		//Get home site
		String url = System.getProperty("orca.host", "https://contents.sample-host.example/") + "v1/siteList?" + params;
		// Load the site
		mWebView.loadUrl(url);
		// JavaScript is turned on so the loaded pages can run scripts.
		mWebView.getSettings().setJavaScriptEnabled(true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, MP);
		mWebView.setLayoutParams(lp);
		ll.addView(mWebView);

		DebugTools.d(TAG, url);
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugTools.d(TAG, "Called [onResume]");
		try {
			// The context is checked again on each resume, so the page closes if OrcaCore lost its
			// context while it was paused.
			if (OrcaCore.getContext() == null) {
				finish();
			}
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mWebView != null) {
				// The WebView is removed from its parent before it is stopped, cleared and
				// destroyed.
				ViewGroup webParent = (ViewGroup) mWebView.getParent();
				if (webParent != null) {
					webParent.removeView(mWebView);
				}
				mWebView.stopLoading();
				mWebView.clearHistory();
				mWebView.clearCache(true);
				mWebView.setWebChromeClient(null);
				mWebView.setWebViewClient(null);
				mWebView.removeAllViews();
				mWebView.destroy();
			}
			// Cleared so no later call reaches the destroyed WebView.
			mWebView = null;
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception", e);
		}
	}
}
