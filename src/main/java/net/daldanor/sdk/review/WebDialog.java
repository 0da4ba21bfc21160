package net.daldanor.sdk.review;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.entity.CommonParams;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.Tools;

/**
 * レビュー（評価）ダイアログ
 * 現在のシーンの rcontents を表示し、orca://review/send?eval=星の数 で RESULT_OK と "eval" を返す
 * 送信後はレビュー履歴に書き込み、同じサイトのレビューを再度求めない
 */
public class WebDialog extends Activity {
	private final String TAG = "[ORCA] " + this.getClass().getSimpleName();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugTools.d(TAG, "Called onCreate");
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			WebView webView = new WebView(this);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						if (url.startsWith(Constants.URLSCHEME_REVIEW_SEND)) {
							double eval = Double.parseDouble(new UrlQuerySanitizer(url).getValue(CommonParams.EVAL));
							OrcaCore.getInstance().writeSD2ReviewHistory();
							Intent data = new Intent();
							data.putExtra("eval", eval);
							setResult(RESULT_OK, data);
							finish();
							return true;
						}
						if (url.startsWith(Constants.URLSCHEME_REVIEW_LATER) || url.startsWith(Constants.URLSCHEME_CLOSE_REVIEW)) {
							setResult(RESULT_CANCELED);
							finish();
							return true;
						}
					} catch (Exception e) {
						DebugTools.e(TAG, "Got exception shouldOverrideUrlLoading.", e);
					}
					return false;
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(OrcaCore.getInstance().getSceneInfoFromHashMap("rcontents"));
			setContentView(webView, new ViewGroup.LayoutParams(Tools.dpToPx(this, Constants.DIALOG_SIZE_WIDTH_DP),
					Tools.dpToPx(this, Constants.DIALOG_SIZE_HEIGHT_DP)));
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception onCreate", e);
			finish();
		}
	}
}
