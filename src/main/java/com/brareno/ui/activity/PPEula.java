/*
 * Shows one policy document in a WebView over a tiled background, with a title and a close button;
 * the EulaLinkItem in the eula_item extra chooses the document. The item gives string resources
 * for the title and for a URL format, which is filled with the target server's API host, and
 * app_id is appended as a query. A loading layout shows until the page reports 100% progress.
 * mailto links go to a send intent, and a load error hides the page and shows a failure dialog
 * that closes the screen.
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPEula extends PPBaseActivity {
	public static final String EXTRA_EULA_ITEM = "eula_item";

	private View loadingImage;
	private View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}

		setContentView(R.layout.pp_eula);

		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		// Tiling is set on the drawable before it becomes the background, so the pattern repeats
		// rather than stretches.
		BitmapDrawable bgImage = (BitmapDrawable) getResources().getDrawable(R.drawable.pp_bg_pattern);
		bgImage.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		container.setBackgroundDrawable(bgImage);

		loadingLayout = findViewById(R.id.pp_loading_layout);
		// loadingImage serves only as a presence check: setLoading does nothing when the layout or
		// its progress view is absent.
		loadingImage = loadingLayout != null ? loadingLayout.findViewById(R.id.pp_loading_progress) : null;
		if (loadingImage != null) {
			setLoading(true);
		}
		final WebView webView = (WebView) findViewById(R.id.pp_eula_webview);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					setLoading(false);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean intercept=false;
				// Only mailto links are taken over; returning false lets every other URL load in
				// this WebView.
				if(url.startsWith("mailto:")) {
					Intent supportIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(supportIntent);
					intercept=true;
				}
				return intercept;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				webView.setVisibility(View.GONE);
				UIHelper.showConfirmDiag(PPEula.this, getString(R.string.pp_err_message_fail), false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));

		EulaLinkItem eulaItem = (EulaLinkItem) getIntent().getParcelableExtra(EXTRA_EULA_ITEM);
		// finish only marks the activity to close, so without an item the rest of onCreate still
		// runs.
		if (eulaItem != null) {
			setTitleAndContentWithUrl(webView, eulaItem);
		} else {
			finish();
		}

		Button btn = (Button) findViewById(R.id.pp_right_button);
		btn.setText(R.string.pp_close);

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void setTitleAndContentWithUrl(WebView webView, EulaLinkItem item) {
		TextView tvTitle = (TextView) findViewById(R.id.pp_title_text);

		long appId = PPCore.getInstance().getConfig().appId;
		// The API host for the configured target server is passed as the format argument of the
		// item's URL string resource.
		String url = getString(item.getUrlRes(), RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer).host) +
				"?app_id=" + appId;
		tvTitle.setText(getString(item.getTitleRes()));

		webView.loadUrl(url);
	}

	private void setLoading(boolean flag) {
		if (loadingImage != null) {
			if (flag) {
				loadingLayout.setVisibility(View.VISIBLE);
			} else {
				// On hide, the loaded content scrolls back to the top when the layout has the
				// pp_loaded scroll view.
				ScrollView v = (ScrollView) findViewById(R.id.pp_loaded);
				if (v!=null) v.fullScroll(ScrollView.FOCUS_UP);
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}
}
