/*
 * Exposes static entry points that forward configuration, recommendation, float-icon, tracking and
 * lifecycle calls to the OrcaCore singleton, logging and swallowing any exception so callers never
 * see one. The same class is also the Activity that shows a review page: onCreate stacks an
 * optional header WebView, an optional video WebView, a site WebView and an optional native footer
 * bar in one RelativeLayout, placing them by generated view ids. Several close paths (header or
 * site close URL, footer close icon, back key) send a stay-time event, then either finish or open
 * WebDialog for result; onActivityResult sends the returned rating and finishes. The static
 * mContext set by configure is what showRecommendPage uses to start this Activity, and onDestroy
 * clears it.
 */
package net.daldanor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.math.BigDecimal;

import net.daldanor.sdk.entity.ContentsPathInfo;
import net.daldanor.sdk.entity.InitInfo;
import net.daldanor.sdk.entity.SceneInfo;
import net.daldanor.sdk.review.WebDialog;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.FileUtil;
import net.daldanor.sdk.util.Tools;

/**
 * <p>
 * SDKの初期化処理、レビュー画面の生成や広告の取得を行うクラス<br />
 * 例として、シーンの有無に基づきレビュー画面を表示絵する条件をここで判定してください。
 * </p>
 *
 *<p>
 * <ul>
 * <li>SDKの初期化</li>
 * <li>レビュー画面の生成</li>
 * <li>レビュー結果をウェブコンソールへ送信</li>
 * </ul>
 * </p>
 */
public class Orca extends Activity {

	/**
	 * JavascriptInterfaceの登録名
	 */
	public static final String JSI_NAME = "Orca";
	
	/** ログ用タグ */
	private static final String TAG = "[ORCA] Orca";
	
	/** コネクツコンテキスト */
	private static Context mContext;
	
	/** ヘッダーとフッターのid */
	private int headerViewId, footerViewId;
	
	/** ウェブVIEW */
	private WebView mWebViewHead, mWebViewVideo, mWebViewSite;
	
	/** ビデオ再生用のフルスクリーンレイアウト */
	private FrameLayout mTargetView, mContentView;
	/**
	 * The view handed over by onShowCustomView while content is shown full screen; non-null means
	 * full-screen mode, which onBackPressed checks before finishing.
	 */
	private View mCustomView;
	/**
	 * Kept from onShowCustomView so onHideCustomView can tell the WebView that its custom view is
	 * gone.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * The chrome client whose onHideCustomView is called by onBackPressed to leave full-screen
	 * mode.
	 */
	private MyChromeClient mClient;
	
	/** レビュー画面が閉じたか判定するフラグ */
	private Boolean isClose = false;
	/** シーンのID */
	private String mSceneId;
	
	/** WebViewのフッター表示 */
	private int wvFooter;

	/** FrameLayoutの値 */
	private final int WC = FrameLayout.LayoutParams.WRAP_CONTENT;
	private final int MP = FrameLayout.LayoutParams.MATCH_PARENT;

	/**
	 * コンフィグレーション
	 * 
	 * @param context <br>
	 * 									Context
	 * @param clientId <br>
	 *                     	ウェブコンソールの クライアントID
	 * @param applicationId <br>
	 * 										ウェブコンソールの アプリケーションID
	 */
	public static void configure(Context context, String clientId,
			String applicationId) {
		// Stored statically so that a later showRecommendPage can start this Activity from the
		// same context; onDestroy sets it back to null.
		mContext = context;
		try {
			// The middleware type is set before configure here; configureFirstStart skips this
			// step and calls configure with INIT_TYPE_FIRST instead of INIT_TYPE_NORM.
			OrcaCore.getInstance().setMiddlewareType(Constants.MIDDLEWARE_NATVIE);
			OrcaCore.getInstance().configure(context, clientId, applicationId, InitInfo.INIT_TYPE_NORM);
		} catch (IOException e) {
			// Failures are only logged, so the caller gets no sign that configuration did not
			// happen.
			DebugTools.e(TAG, "Got IOException.", e);
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception.", e);
		}
	}
	
	/**
	 * 初回起動時のコンフィグレーション
	 * 
	 * @param context
	 * 
	 */
	public static void configureFirstStart(Context context, String clientId, String applicationId){
		mContext = context;
		try {
			// Same flow as configure, but flagged as a first-start initialisation.
			OrcaCore.getInstance().configure(context, clientId, applicationId, InitInfo.INIT_TYPE_FIRST);
		} catch (IOException e) {
			DebugTools.e(TAG, "Got IOException.", e);
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception.", e);
		}
	}

	/**
	 * レコメンドページを取得
	 * 
	 * @param sceneIds
	 * <br>                            探しているシーンのID
	 * @param userLevel
	 * <br> 					  		ユーザーのレベル                    
	 * @param userExperience 
	 * <br>				                   	ユーザーの経験
	 * @param userCharacter
	 * <br>                           ユーザーの特性
	 */
	public static void getRecommendPage(String sceneIds, String userLevel, String userExperience, String userCharacter) {
		try {
			// The trailing argument is passed as null; any failure is logged and dropped.
			OrcaCore.getInstance().getRecommendPage(sceneIds, userLevel, userExperience, userCharacter, null);
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception getRecommendPage.", e);
		}
	}

	/**
	 * 有無検索のシーン
	 * 
	 * @param sceneId
	 * <br>					探しているシーンのID
	 * @return 検索結果（例外時は0）
	 */
	public static int checkRecommendPage(String sceneId) {
		// Starts at 0 so that an exception in OrcaCore leaves the documented result of 0.
		int r = 0;
		try {
			r = OrcaCore.getInstance().checkRecommendPage(sceneId);
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception checkRecommendPage.", e);
		}
		return r;
	}

	/**
	 * レビュー画面生成
	 * <p>シーン情報が存在するときSDKのレビュー画面の生成を生成する</p>
	 * 
	 * @param sceneId
	 * <br>					シーンのID
	 * @param clearInfo
	 * <br>							情報クリア指定
	 * @param optionalData
	 * <br>							オポシナルデータ
	 */
	@JavascriptInterface
	public static void showRecommendPage(String sceneId, int clearInfo,
			String optionalData) {
		try {
			// OrcaCore decides whether the scene may be shown; nothing below runs when it returns
			// false.
			Boolean canShow = OrcaCore.getInstance().showRecommendPage(sceneId,
					clearInfo, optionalData);
			if (canShow) {
				// Falls back to the core's context when configure was not called or onDestroy
				// already cleared mContext.
				if (mContext == null) {
					mContext = OrcaCore.getContext();
				}
				// The stored browser type picks the viewer, defaulting to 1: 1 opens this Activity
				// with the scene id as an extra, 2 opens the scene's scontents URI in an external
				// viewer, and any other value shows nothing.
				int browserType = OrcaPreference.getInt("browser", 1);
				if (browserType == 1) {
					Intent intent = new Intent(mContext, Orca.class);
					intent.putExtra("sceneId", sceneId);
					// NEW_TASK is added because mContext may be an application context rather than
					// an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if (browserType == 2) {
					// The scene is looked up by id in the core map; a missing entry makes
					// getScontents throw, which the outer catch logs.
					SceneInfo sceneInfo = OrcaCore.getInstance().getOrcaCoreMap().get(sceneId);
					Uri uri = Uri.parse(sceneInfo.getScontents());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception.", e);
		}
	}

	/**
	 * フロートアイコンを表示する
	 * 
	 * <p>シーンのカテゴリーやページIDをモバイル基盤に合わせて設定し、フロートアイコンを画面に表示する。</p>
	 * 
	 * @param pageId<br/>ページID
	 * @param sceneIds<br/>シーンのCSVタイプ
	 * @param userLevel<br/>ユーザーのレベル
	 * @param userExperience<br/>ユーザーの経験
	 * @param userCharacter<br/>ユーザーの特性
	 * @param optionalData<br/>オポシナルデータ
	 */
	public static void showFloatIcon(String pageId, String sceneIds, String userLevel, String userExperience, String userCharacter, String optionalData){
		try {
		    OrcaCore.getInstance().showFloatIcon(pageId, sceneIds, userLevel, userExperience, userCharacter, optionalData);
		} catch (IOException e) {
			DebugTools.e(TAG, "Got IOException.", e);
		} catch (Exception e) {
		    DebugTools.e(TAG, "Got exception.", e);
		}
	}

	/**
	 * フロートアイコンを表示する
	 * 
	 * 
     * <p>シーンのカテゴリーやページIDをモバイル基盤に合わせて設定し、
     * 指定した初期位置にフロートアイコンを画面に表示する。</p>
     *
	 *
	 * @param pageId
	 * <br>								ページID
	 * @param sceneIds
	 * <br>								シーンのCSVタイプ
	 * @param userLevel
	 * <br>								ユーザーのレベル
	 * @param userExperience
	 * <br>								ユーザーの経験
	 * @param userCharacter
	 * <br>								ユーザーの特性
	 * @param optionalData
	 * <br>								オポシナルデータ
	 * @param initIconX
	 * <br>								アイコン座標X
	 * @param initIconY
	 * <br>        						アイコン座標Y
	 */
	public static void showFloatIcon(String pageId, String sceneIds, String userLevel, String userExperience, String userCharacter, String optionalData, int initIconX, int initIconY){
		try {
			// Unlike the overload without coordinates, this one also sets the middleware type
			// before showing the icon at the given start position.
			OrcaCore.getInstance().setMiddlewareType(Constants.MIDDLEWARE_NATVIE);
			OrcaCore.getInstance().showFloatIcon(pageId, sceneIds, userLevel, userExperience, userCharacter, optionalData, initIconX, initIconY);
		} catch (IOException e) {
			DebugTools.e(TAG, "Got IOException.", e);
		} catch (Exception e) {
		    DebugTools.e(TAG, "Got exception.", e);
		}
	}

	/**
	 * ビデオ再生のトラッキングを送信する。
	 *
	 * @param context
	 * <br>					Context
	 * @param trackingType
	 * <br>						トラッキング種別
	 * @param trackingTime
	 * <br>					再生中の時間
	 */
	@JavascriptInterface
	public static void sendVideoTracking(Context context, int trackingType,
			int trackingTime) {
		
		// Logs the two values, then forwards only trackingType and trackingTime to OrcaCore.
		DebugTools.d(TAG, "[sendVideoTracking] trackingType = " + trackingType + ", trackingTime = " + trackingTime);
		OrcaCore orcaCore = OrcaCore.getInstance();
		try {
			orcaCore.sendVideoTracking(trackingType, trackingTime);
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception sendVideoTracking.", e);
		}
	}

	/**
	 * Builds the review page from the current scene info; if any step throws, the Activity logs
	 * the error and finishes at once.
	 */
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugTools.d(TAG, "Called [WebView onCreate]");
		
		try {
			Intent intent = this.getIntent();
			// The scene id from showRecommendPage's extra is used in every stay-time event this
			// Activity sends.
			mSceneId = intent.getStringExtra("sceneId");
			Tools.setWindowNoTitle(this);
			RelativeLayout ll = new RelativeLayout(this);
			// A RelativeLayout root is used because the children are placed by BELOW and ABOVE
			// rules on view ids, so the order of the load calls below matters.
			setContentView(ll);
			
			OrcaCore orcaCore = OrcaCore.getInstance();
			// Marks the core so its resume handling knows that this Activity is in front.
			orcaCore.setShouldResume(Constants.RESUME_ACTIVITY);
			
			/** ヘッダー表示 */
		    String header = orcaCore.getSceneInfoFromHashMap("header");
		    // The header is loaded when no header flag is set and scontents does not begin with a
		    // fixed prefix, or when the flag is exactly "1"; these two cases exclude each other,
		    // so at most one header is added. A null scontents throws here and ends onCreate.
		    if(header == null && !orcaCore.getSceneInfoFromHashMap("scontents").startsWith("https://contents.provider.example/"))
			    loadHeader(ll);
			if(String.valueOf(1).equals(header))
				loadHeader(ll);
		    
			/** フッター表示フラグ */
		    wvFooter = OrcaPreference.getInt("wvfooter", 1);
		    if(wvFooter == 1)
			    loadFooterView(ll);
			
			/** Video 再生 */
		    String creativeType = orcaCore.getSceneInfoFromHashMap("creative");
			// Video is loaded only for creative types "2" or "3" and only when the JavaScript
			// interface is supported; a null creative value throws and finishes the Activity.
			if ((creativeType.equals("2") || creativeType.equals("3")) && Tools.isSupportedJSI())
				loadVideo(ll);
			
			/** WebView サイト表示 */
			loadSite(ll);
			
		} catch (Exception e) {
			// Any failure while building views ends the page rather than leaving it half built.
			DebugTools.e(TAG, "Got exception onCreate", e);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
	                                Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		int sp = 0;
		
		// Request code 1 is the one used whenever WebDialog is started from this Activity.
		switch (requestCode) {
		case 1:
			
			try {
				// Only RESULT_OK sends a rating, but the Activity finishes after this block
				// whatever the result code is.
				if (resultCode == Activity.RESULT_OK) {
					// The default of 0 (from sp) is used when the dialog returned no eval extra.
					double eval = data.getDoubleExtra("eval", sp);
					OrcaCore orcaCore = OrcaCore.getInstance();
					try {
						// BigDecimal(double) takes the exact binary value, so 4.5 stays 4.5 while
						// a value like 0.1 becomes a long expansion.
						BigDecimal f = new BigDecimal(eval);
						orcaCore.sendEvalution(f, 0);
					} catch (Exception e) {
						DebugTools.e(TAG, "Got exception sendEvalution.", e);
					}
				}finish();
			} catch (Exception e) {
				DebugTools.e(TAG, "Got exception onActivityResult", e);
				finish();
			}
			break;
			
		default:
			break;
		}

		return;
	}
	
	/**
	 * Builds the top WebView that holds the close link, sizes it from the screen's larger side,
	 * and adds it to the root.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadHeader(RelativeLayout ll) throws Exception{
		/** ヘッダー作成　*/
		this.mWebViewHead = new WebView(this);
		
		/** Event onClick&overload */
		this.mWebViewHead.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself; only a handled close sets
				// this to true.
				Boolean overriding = false;

				try{
					if (url.startsWith("orca://close")) {
						/** 二重処理防止のため　*/
						if(!isClose){
							// Set before any other work so that repeated close URLs cannot send
							// the close event or open the dialog twice.
							isClose = true;
							OrcaCore orcaCore = OrcaCore.getInstance();
							// Records how long the page stayed open, tagged as a close event.
							orcaCore.sendReviewPageStayTime(mSceneId, Constants.EVENT_TYPE_WEBVIEW_CLOSE);
							
							// History entries have the form "sceneId,site", so scene 12 with site
							// abc is looked up as "12,abc" in the review-history file.
							String reviewHistoryEntry = orcaCore.getCurrentSceneId() + "," + orcaCore.getSceneInfoFromHashMap("site");
							boolean alreadySent = FileUtil.isWordInFile(reviewHistoryEntry, ContentsPathInfo.getReviewHistoryPath());
							if(alreadySent){
								DebugTools.d(TAG, "Already review sent, so review hide.");
								finish();
							} else {
								String review = orcaCore.getSceneInfoFromHashMap("review");
								// A review value that is not numeric throws here; the catch logs
								// it and overriding stays false, so the page stays open.
								Integer showFlag = Integer.valueOf(review);
								if (showFlag == 1) {
									// Without a core context no dialog can be started, so the page
									// just closes and returns false.
									if(OrcaCore.getContext()==null){
										finish();
										return overriding;
									} else {
										Intent intent = new Intent(OrcaCore.getContext(), WebDialog.class);
										// Request code 1 sends the dialog's result to
										// onActivityResult, which sends the rating and finishes.
										startActivityForResult(intent, 1);
									}
								} else {
									finish();
								}
								// Only reached when no earlier review was found in the history
								// file.
								overriding = true;
							}
						}
					}
				} catch(Exception e) {
					DebugTools.e(TAG, "Got exception shouldOverrideUrlLoading", e);
				}
				
				return overriding;
			}
		});
		
		/** スクリーンサイズ取得 */
		DisplayMetrics dm = new DisplayMetrics();
		// Sizes are taken from the larger screen side so the header height does not change with
		// orientation.
		Display disp = getWindowManager().getDefaultDisplay();
		disp.getMetrics(dm);
		
		String hcontents = OrcaCore.getInstance().getSceneInfoFromHashMap("hcontents");
		
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int largeScreenSize = Math.max(width, height);
		this.mWebViewHead.loadUrl(hcontents);
		this.mWebViewHead.getSettings().setJavaScriptEnabled(true);
		// Full width, with a height that Tools derives from the larger side and
		// HEADER_SIZE_HEIGHT_DP.
		RelativeLayout.LayoutParams lopWebView = 
			new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				Tools.getHeightPixelFromDP(largeScreenSize, Constants.HEADER_SIZE_HEIGHT_DP)
			);	

		lopWebView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// A generated id lets the video and site views anchor BELOW the header; headerViewId stays
		// 0 when no header was built.
		headerViewId = findUnusedId();
		this.mWebViewHead.setId(headerViewId);
		this.mWebViewHead.setLayoutParams(lopWebView);
		
		ll.addView(mWebViewHead);
	}
	
	/**
	 * Builds the optional video WebView from vcontents directly under the header, sized like the
	 * header but with VIDEO_SIZE_HEIGHT_DP.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadVideo(RelativeLayout ll) throws Exception{

		/** ビデオ WebView作成 */
		DisplayMetrics dm = new DisplayMetrics();
		Display disp = getWindowManager().getDefaultDisplay();
		disp.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int largeScreenSize = Math.max(width, height);

		String vcontents = OrcaCore.getInstance().getSceneInfoFromHashMap("vcontents");
		this.mWebViewVideo = new WebView(this);
		mWebViewVideo.loadUrl(vcontents);
		this.mWebViewVideo.getSettings().setJavaScriptEnabled(true);
		RelativeLayout.LayoutParams lopWebView = null;
		lopWebView = 
			new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				Tools.getHeightPixelFromDP(
					largeScreenSize, 
					Constants.VIDEO_SIZE_HEIGHT_DP
				)
			);
		// Anchors to headerViewId, which is 0 when loadHeader was skipped.
		lopWebView.addRule(RelativeLayout.BELOW, headerViewId);
		// The id is read back in loadSite to place the site view below the video.
		this.mWebViewVideo.setId(findUnusedId());
		this.mWebViewVideo.setLayoutParams(lopWebView);
				
		ll.addView(mWebViewVideo);
	}
	
	/**
	 * Builds the main site WebView that fills the space between the upper views and the footer,
	 * and routes special URLs.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadSite(RelativeLayout ll) throws Exception{
		/** サイト WebView作成 */
		String scontents = OrcaCore.getInstance().getSceneInfoFromHashMap("scontents");
		this.mWebViewSite = new WebView(this);
		mWebViewSite.loadUrl(scontents);
		this.mWebViewSite.getSettings().setJavaScriptEnabled(true);
		RelativeLayout.LayoutParams lopWebView = 
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
			);
		
		// mWebViewVideo is non-null only when loadVideo ran, so the site view sits under the video
		// if there is one and otherwise under the header.
		lopWebView.addRule(RelativeLayout.BELOW, mWebViewVideo != null ? mWebViewVideo.getId() : headerViewId);
		
		if ( wvFooter == 1) {
			// The ABOVE rule is added only when the footer was built, which is why loadFooterView
			// must run first.
			lopWebView.addRule(RelativeLayout.ABOVE, footerViewId);
		}
		
		this.mWebViewSite.setLayoutParams(lopWebView);
		
		/** Event onClick & Event Overload */
		this.mWebViewSite.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Boolean overriding = false;

				try {
					// These schemes go to the system through ACTION_VIEW rather than loading in
					// the WebView; if no app handles them, the exception is logged and false is
					// returned.
					if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						overriding =true;
					} else if (url.startsWith("orca://close")) {
						OrcaCore orcaCore = OrcaCore.getInstance();
						orcaCore.sendReviewPageStayTime(mSceneId, Constants.EVENT_TYPE_WEBVIEW_CLOSE);

						String reviewHistoryEntry = orcaCore.getCurrentSceneId() + "," + orcaCore.getSceneInfoFromHashMap("site");
						boolean alreadySent = FileUtil.isWordInFile(reviewHistoryEntry, ContentsPathInfo.getReviewHistoryPath());
						if(alreadySent){
							DebugTools.d(TAG, "Already review sent, so review hide.");
							finish();
						} else {
							String review = orcaCore.getSceneInfoFromHashMap("review");
							// A non-numeric review value throws here and is only logged.
							Integer showFlag = Integer.valueOf(review);
							if (showFlag == 1) {
								if(mContext!=null){
									Intent intent = new Intent(mContext, WebDialog.class);
									startActivityForResult(intent, 1);
								}
							} else {
								finish();
							}
							overriding = true;
						}
					}
				} catch(Exception e) {
					DebugTools.e(TAG, "Got exception shouldOverrideUrlLoading.", e);
				}

				return overriding;
			}
		});
		
		ll.addView(mWebViewSite);
	}
	
	/**
	 * Builds a black bottom bar split into four equal cells (close, back, forward, reload) whose
	 * icons act on the site WebView.
	 */
	public void loadFooterView(RelativeLayout ll) throws Exception{
		/** フッター作成　*/
		LinearLayout layoutFooter = new LinearLayout(this);
		layoutFooter.setBackgroundColor(Color.BLACK);
		
		DisplayMetrics dm = new DisplayMetrics();
		Display disp = getWindowManager().getDefaultDisplay();
		disp.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int largeScreenSize = Math.max(width, height);

		// All four icons and the bar share this height, derived from the larger screen side and
		// FOOTER_SIZE_HEIGHT_DP.
		final int footerHeight = Tools.getHeightPixelFromDP(largeScreenSize, Constants.FOOTER_SIZE_HEIGHT_DP);
		RelativeLayout.LayoutParams lopFooter = 
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				footerHeight
		);
		
		lopFooter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		/** IDの自動割当 */
		footerViewId = findUnusedId();
		layoutFooter.setId(footerViewId);
		layoutFooter.setLayoutParams(lopFooter);
		/** 閉じるボタンレイアウト */
		// CloseBtn LayoutParams
		LinearLayout layoutClose = new LinearLayout(this);
		LinearLayout.LayoutParams closeLayoutParams = null;
		// Width 0 with weight 1.0 makes each of the four cells take a quarter of the bar.
		closeLayoutParams = new LinearLayout.LayoutParams(
				0, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				1.0f
		);
		
		// CloseBtn gravity
		layoutClose.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// CloseBTn img
		final ImageView closeBtnImage = new ImageView(this);
		// getIdentifier returns 0 when the internal platform drawable is not found, and then a
		// public platform icon is used instead.
		int closeResId = getResources().getIdentifier
		("@*android:drawable/ic_menu_close_clear_cancel", null, null);
		if (closeResId == 0)  {
			closeResId = android.R.drawable.ic_delete;
		}
		closeBtnImage.setImageResource(closeResId);
		closeBtnImage.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		LinearLayout.LayoutParams closeImageLayoutParams  = null;
		closeImageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				footerHeight
		);
		closeImageLayoutParams.gravity = Gravity.CENTER;
		
		// Add to layout
		layoutClose.addView(closeBtnImage, closeImageLayoutParams);
		layoutFooter.addView(layoutClose, closeLayoutParams);
		
		/** 戻るボタンレイアウト */
		// GoBack LayoutParams
		LinearLayout layoutBack = new LinearLayout(this);
		LinearLayout.LayoutParams backLayoutParams = null;
		backLayoutParams = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				1.0f
		);
		
		// GoBack gravity
		layoutBack.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// GoBack Btn img
		final ImageView gobackBtnImage = new ImageView(this);
		// The same forward icon is used for back when it exists, so it has to be mirrored.
		int backResId = getResources().getIdentifier
		("@*android:drawable/ic_go", null, null);
		if (backResId == 0)  {
			backResId = android.R.drawable.ic_menu_revert;
			gobackBtnImage.setImageResource(backResId);
		} else {
			// 進むアイコンを左右反転して戻るアイコンにする
			Bitmap bm = BitmapFactory.decodeResource(getResources(), backResId);
			Matrix mtx = new Matrix();
			// A -1 horizontal scale flips the bitmap left to right, turning the forward arrow into
			// a back arrow.
			mtx.preScale(-1f, 1f);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mtx, false);
			gobackBtnImage.setImageBitmap(bm);
		}
		gobackBtnImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams backImageLayoutParams  = null;
		backImageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				footerHeight
		);
		
		// Add to layout
		layoutBack.addView(gobackBtnImage, backImageLayoutParams);
		layoutFooter.addView(layoutBack, backLayoutParams);

		/** 進むボタンレイアウト */
		// GoForward LayoutParams
		LinearLayout layoutForward = new LinearLayout(this);
		LinearLayout.LayoutParams forwardLayoutParams = null;
		forwardLayoutParams = new LinearLayout.LayoutParams(
				0, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				1.0f
		);
		
		// GoForward gravity
		layoutForward.setGravity(Gravity.CENTER_HORIZONTAL);

		// GoForward Btn img
		final ImageView goforwardBtnImage = new ImageView(this);
		// Looks up the same icon as the back button, but uses it unflipped.
		int forwardResId = getResources().getIdentifier
		("@*android:drawable/ic_go", null, null);
		if (forwardResId == 0)  {
			forwardResId = android.R.drawable.ic_media_play;
		}
		goforwardBtnImage.setImageResource(forwardResId);
		goforwardBtnImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams forwardImageLayoutParams  = null;
		forwardImageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				footerHeight
		);
		forwardLayoutParams.gravity = Gravity.CENTER;
		
		// Add to layout
		layoutForward.addView(goforwardBtnImage, forwardImageLayoutParams);
		layoutFooter.addView(layoutForward, forwardLayoutParams);
		
		/** リロードボタンレイアウト */
		// Refresh LayoutParams
		LinearLayout layoutRefresh = new LinearLayout(this);
		LinearLayout.LayoutParams refreshLayoutParams = null;
		refreshLayoutParams = new LinearLayout.LayoutParams(
			0, 
			LinearLayout.LayoutParams.WRAP_CONTENT,
			1.0f
		);
		
		// Refresh gravity
		layoutRefresh.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Refresh Btn img
		final ImageView refreshBtnImage = new ImageView(this);
		int resId = getResources().getIdentifier
		("@*android:drawable/ic_menu_refresh", null, null);
		if (resId == 0)  {
			resId = android.R.drawable.ic_menu_rotate;
		}
		refreshBtnImage.setImageResource(resId);
		refreshBtnImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams refreshImageLayoutParams  = null;
		refreshImageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				footerHeight
		);			
		refreshLayoutParams.gravity = Gravity.CENTER;
		
		// Add to layout
		layoutRefresh.addView(refreshBtnImage, refreshImageLayoutParams);
		layoutFooter.addView(layoutRefresh, refreshLayoutParams);
				
		/** OnTouchListeners */
		OnTouchListener closeClickListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					v.performClick();
					// Sets the flag that the header close URL checks, so that path will not run
					// the close flow again.
					isClose = true;
					OrcaCore orcaCore = OrcaCore.getInstance();
					orcaCore.sendReviewPageStayTime(mSceneId, Constants.EVENT_TYPE_WEBVIEW_CLOSE);
					String reviewHistoryEntry = orcaCore.getCurrentSceneId() + "," + orcaCore.getSceneInfoFromHashMap("site");
					boolean alreadySent = FileUtil.isWordInFile(reviewHistoryEntry, ContentsPathInfo.getReviewHistoryPath());
					if(alreadySent){
						DebugTools.d(TAG, "Already review sent, so review hide.");
						finish();
					} else {
						String review = orcaCore.getSceneInfoFromHashMap("review");
						Integer showFlag = Integer.valueOf(review);
						// A review flag of 1 opens WebDialog for result; any other number closes
						// the page.
						if (showFlag == 1) {
							if(OrcaCore.getContext()==null){
								finish();
							} else {
								Intent intent = new Intent(OrcaCore.getContext(), WebDialog.class);
								startActivityForResult(intent, 1);
							}
						} else {
							finish();
						}
					}
				} catch (Exception e) {
					DebugTools.e(TAG, "Got exception onBackPressed", e);
				}
				
				// Returning false leaves the touch event unconsumed.
				return false;
			}
		};
		closeBtnImage.setOnTouchListener(closeClickListener);

		OnTouchListener backClickListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Back, forward and reload act only on the site WebView's own history, never on
				// the header or video views.
				v.performClick();
				mWebViewSite.goBack();
				return false;
			}
		};
		gobackBtnImage.setOnTouchListener(backClickListener);
		
		OnTouchListener forwardClickListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				mWebViewSite.goForward();
				return false;
			}
		};
		goforwardBtnImage.setOnTouchListener(forwardClickListener);
		
		OnTouchListener reloadClickListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				mWebViewSite.reload();
				return false;
			}
		};
		refreshBtnImage.setOnTouchListener(reloadClickListener);
		
		/** フッター表示 */
		ll.addView(layoutFooter);
	}
  
	/**
	 * モバイル基盤の再開処理を呼び出すためのメソット
	 */
	public static void resume () {
		// Lets the host app pass its own resume to the core; errors are logged only.
		try {
			DebugTools.d(TAG, "Called [onResume]");
			OrcaCore.getInstance().resume();
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception onResume.", e);
		}
	}

	/**
	 * Counterpart of resume for the host app's pause.
	 */
	public static void pause () {
		try {
			DebugTools.d(TAG, "Called [onPause]");
			OrcaCore.getInstance().pause();
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception onPause.", e);
		}
	}
	
	/**
	 * Sets the middleware type before registering the callback, as configure does.
	 */
	public static void setOrcaCallback(OrcaCore.OrcaCallback callback) {
		try{
			OrcaCore.getInstance().setMiddlewareType(Constants.MIDDLEWARE_NATVIE);
			OrcaCore.getInstance().setOrcaCallback(callback);
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception setOrcaCallback.", e);
		}
	}

	/**
	 * Sends a resume stay-time event for the shown scene, or finishes when the core has lost its
	 * context.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DebugTools.d(TAG, "Called [SDK onResume]");
		
		try {
			/** 呼び出し処理と追跡 */
			if(OrcaCore.getContext()==null){
				finish();
			} else {
				OrcaCore.getInstance().sendReviewPageStayTime(mSceneId, Constants.EVENT_TYPE_WEBVIEW_RESUME);
			}
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception sendReviewPageStayTime.", e);
		}
	}
	
	@Override
	public void onPause() {
		// Every pause sends a pause stay-time event so the time spent on the page can be split
		// into visible periods.
		super.onPause();
		DebugTools.d(TAG, "Called [SDK onPause]");
		
		try {
			/** 呼び出し処理と追跡 */
			OrcaCore.getInstance().sendReviewPageStayTime(mSceneId, Constants.EVENT_TYPE_WEBVIEW_PAUSE);
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception sendReviewPageStayTime.", e);
		}
	}
	
	/**
	 * Runs the same close flow as the close link; it never calls super, so the back key never
	 * closes the page by itself.
	 */
	@Override
	public void onBackPressed() {
		DebugTools.d(TAG, "Called [onBackPressed]");
		try {
			 OrcaCore orcaCore = OrcaCore.getInstance();
			 orcaCore.sendReviewPageStayTime(mSceneId, Constants.EVENT_TYPE_WEBVIEW_CLOSE);
			 
			 String reviewHistoryEntry = orcaCore.getCurrentSceneId() + "," + orcaCore.getSceneInfoFromHashMap("site");
			 boolean alreadySent = FileUtil.isWordInFile(reviewHistoryEntry, ContentsPathInfo.getReviewHistoryPath());
			 
			 if(alreadySent){
				 DebugTools.d(TAG, "Already review sent, so review hide.");
				 finish();
			 } else {
				String review = orcaCore.getSceneInfoFromHashMap("review");
				Integer showFlag = Integer.valueOf(review);
				if (showFlag == 1) {
					if(OrcaCore.getContext()==null){
						finish();
					} else {
						Intent intent = new Intent(OrcaCore.getContext(), WebDialog.class);
						startActivityForResult(intent, 1);
					}
				} else if(mCustomView != null) { // 全画面モードのonBackPressed
					mClient.onHideCustomView();
				} else {
					finish();
				}
			 }
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception onBackPressed", e);
		}
	}
	
	/**
	 * Swaps the page for a full-screen custom view by hiding mContentView and showing mTargetView,
	 * then reverses this on hide.
	 */
	class MyChromeClient extends WebChromeClient {
		/**
		 * カスタムビュー（ビデオの全画面表示など）を表示する
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The callback is saved first so that onHideCustomView can notify the WebView later.
			mCustomViewCallback = callback;
			mTargetView.addView(view);
			mCustomView = view;
		
			mContentView.setVisibility(View.GONE); // 元の画面を非表示にする
			mTargetView.setVisibility(View.VISIBLE); // 新しくビューを表示させる
			// Raised above its siblings so the full-screen view is drawn on top.
			mTargetView.bringToFront();
		}
		
		/**
		 * カスタムビューを閉じて元の画面に戻す
		 */
		@Override
		public void onHideCustomView() {					
			// Returns early when nothing is shown, so a second hide or a stray call does nothing.
			if (mCustomView == null)
				return;
		
			mCustomView.setVisibility(View.GONE);
		
			// 自分のビューを削除
			mTargetView.removeView(mCustomView);
			mCustomView = null;
			mTargetView.setVisibility(View.GONE);
			// Tells the WebView that full screen has ended, after the view has been removed.
			mCustomViewCallback.onCustomViewHidden();
		
			// 以前の画面
			mContentView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugTools.d(TAG, "Called [onDestroy]");
		
		// Tears down all three web views, then clears the static context so showRecommendPage
		// falls back to the core's context.
		try {
			/** WebView破棄 */
			destroyWebView(mWebViewHead);
			// destroyWebView skips null views, so views never built in onCreate are fine here.
			destroyWebView(mWebViewSite);
			destroyWebView(mWebViewVideo);
			/** Context破棄 */
			mContext = null;
		} catch (Exception e) {
			DebugTools.e(TAG, "Got exception onDestroy", e);
		}
	}
	
	/**
	 * <p>{@link WebView}を親ビューから外して破棄する</p>
	 * @param webView
	 * @throws Exception
	 */
	private void destroyWebView(WebView webView) throws Exception {
		if (webView != null) {
			// Detaching from the parent before destroy keeps the layout from holding a destroyed
			// WebView.
			ViewGroup webParent = (ViewGroup) webView.getParent();
			if (webParent != null) webParent.removeView(webView);
			webView.stopLoading();
			webView.clearHistory();
			webView.clearCache(true);
			// Clearing both clients drops the callbacks into this Activity before destroy.
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
		}
	}
	
    /**
     * The counter is kept across calls, so each id handed out is larger than the last one.
     */
    int fID = 0;
	/**
	 * Increments fID until no view in the layout has that id, e.g. the first call returns 1 when
	 * no view uses id 1, and the next call tries 2.
	 */
	public int findUnusedId()
	{
		while(true)
		{
			if(findViewById(++fID) == null)
				break;
		}
		return fID;
	}
}
