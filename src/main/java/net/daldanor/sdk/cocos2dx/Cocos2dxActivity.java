package net.daldanor.sdk.cocos2dx;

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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.OrcaPreference;
import net.daldanor.sdk.entity.ContentsPathInfo;
import net.daldanor.sdk.review.WebDialog;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.FileUtil;
import net.daldanor.sdk.util.Tools;

public class Cocos2dxActivity extends Activity {
    
	/**
	 * Uses the runtime class name, so a subclass logs under its own name.
	 */
	private final String TAG = "[ORCA] "+this.getClass().getSimpleName();

    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;

	private WebView mWebViewSite;
    private WebView mWebViewHead;
    private WebView mWebViewVideo;

    /**
     * Both ids come from findUnusedId and stay 0 when their view is not built; RelativeLayout
     * reads an anchor of 0 as no rule.
     */
    private int headerViewId   ;
    private int footerViewId   ;
    /**
     * Preference value; 1 means the footer is built, and loadSite reads it again to decide its
     * ABOVE rule.
     */
    private  int wvFooter;
	
    /**
     * Static, so every instance shares the last scene id set by onCreate; each stay-time event is
     * tagged with it.
     */
    private static String mSceneId;
    private Context mContext;
	private Boolean isClose = false;
	/**
	 * Last id handed out by findUnusedId; it only grows, so ids from one activity never repeat.
	 */
	int fID = 0;
	/**
	 * Taken from the launch intent and exposed only through the getter and setter below.
	 */
	private String callbackObject;

	/**
	 * Fullscreen custom-view state used by MyChromeClient and by onBackPressed to decide whether
	 * back hides that view first.
	 */
	private View                                 mCustomView;
	private WebChromeClient.CustomViewCallback   mCustomViewCallback;
	private FrameLayout                          mContentView;
	private FrameLayout                          mTargetView;
	private MyChromeClient                       mClient;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    DebugTools.d(TAG, "Called [onCreate]");
	    
	    try {

	        // Kept so the close handlers can build the WebDialog intent; onDestroy sets it back to
	        // null.
	        mContext = this;

			Tools.setWindowNoTitle(this);
	    
	        // OrcaCoreのクラス変数を受け取る
	        Intent intent = getIntent();
	        // Missing extras give null, which is then passed to every sendReviewPageStayTime call.
	        mSceneId = intent.getStringExtra("sceneId");
			callbackObject = intent.getStringExtra("callbackObject");

	        RelativeLayout ll = new RelativeLayout(getApplicationContext());
	        setContentView(ll);
	        
	        OrcaCore orca = OrcaCore.getInstance();
	        // Tells OrcaCore that this activity is the one to resume.
	        orca.setShouldResume(Constants.RESUME_ACTIVITY);
	        
			// The header shows when the value is "1", or when it is null and scontents does not
			// start with the given prefix; any other value hides it.
			String header = orca.getSceneInfoFromHashMap("header");
			
			if(header == null){
				if(!orca.getSceneInfoFromHashMap("scontents").startsWith("https://contents.mnkj.jp/")){
					loadHeader(ll);
				}
			}
			if(String.valueOf(1).equals(header)){
				loadHeader(ll);
			}
			// Footer is built before loadSite so footerViewId already exists when the site view
			// adds its ABOVE rule.
			this.wvFooter = OrcaPreference.getInt("wvfooter", 1);
			if(wvFooter == 1){
				loadFooterView(ll);
			}
			String creativeType = orca.getSceneInfoFromHashMap("creative");
			// Only creative types "2" and "3" get a video view; a missing creative value makes
			// equals throw, which the catch below turns into finish().
			if ((creativeType.equals("2") || creativeType.equals("3")) && Tools.isSupportedJSI())
			{
				loadVideo(ll);
			}
			// Built last because it anchors below the video or header and above the footer.
			loadSite(ll);

	    }
	    catch (Exception e) { 
	        DebugTools.e(TAG, "Got exception onCreate", e);
			// Any setup failure closes the activity instead of showing a half-built layout.
			finish();
	    }
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadHeader(RelativeLayout ll) throws Exception{
		this.mWebViewHead = new WebView( getApplicationContext() );
		this.mWebViewHead.setWebViewClient( new WebViewClient(){
			/**
			 * Intercept url to open a review.
			 */
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {
            	// True only when the close link is handled without a review history entry; in
            	// every other case the WebView loads the URL itself.
            	boolean isOverride = false;
                try
                {

                    if ( url.startsWith( "orca://close" ) && !isClose ) {

                    	OrcaCore orca = OrcaCore.getInstance();
                        // Send stay time.
                        orca.sendReviewPageStayTime( mSceneId, Constants.EVENT_TYPE_WEBVIEW_CLOSE );

                        // Check if already send review? Is word in file?
                        // Determine configuration by scene id and site. So same site will be sold in different scene.
                        String reviewHistoryEntry = orca.getCurrentSceneId() + "," + orca.getSceneInfoFromHashMap( "site" );
                        // The entry is scene id and site joined by a comma, e.g. scene "12" and
                        // site "abc" give "12,abc", searched in the review history file.
                        if ( FileUtil.isWordInFile( reviewHistoryEntry, ContentsPathInfo.getReviewHistoryPath() ) )
                        {

                        	DebugTools.d( TAG, "Already review sent, so review hide." );
							finish();

                        } else {

	                        // A review value of 1 opens WebDialog with request code 1, handled in
	                        // onActivityResult; a null or non-numeric value throws and is only
	                        // logged.
	                        if ( Integer.valueOf( orca.getSceneInfoFromHashMap( "review" ) ) == 1 )
	                        {

	                            // With no context the link is swallowed and the activity stays
	                            // open.
	                            if ( mContext != null ) {

	                            	Intent intent = new Intent(mContext, net.daldanor.sdk.review.WebDialog.class);
									startActivityForResult(intent, 1);
	                            }
	                        }
	                        else
	                        {
	                    		
								finish();
	                            
	                        }
                        	isOverride = true;
                        
                        }
                    }

                } catch ( Exception e ) {

                    DebugTools.e( TAG, "Got exception shouldOverrideUrlLoading.", e );

                }
                return isOverride;
            }

        } );

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

		//縦向き、横向きのどちらでも対応(縦向き時の幅を渡す)
		width = Math.max(width, height);

		OrcaCore orca = OrcaCore.getInstance();
        String hcontents = orca.getSceneInfoFromHashMap("hcontents");
        this.mWebViewHead.loadUrl(hcontents);
        this.mWebViewHead.getSettings().setJavaScriptEnabled(true);
        // Height is derived by Tools from HEADER_SIZE_HEIGHT_DP and the screen length above.
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(MP, Tools.getHeightPixelFromDP(width,Constants.HEADER_SIZE_HEIGHT_DP));
		headParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The id must be set before loadVideo and loadSite add rules that refer to it.
        headerViewId = findUnusedId();
        this.mWebViewHead.setId(headerViewId);
        this.mWebViewHead.setLayoutParams(headParams);
        ll.addView(this.mWebViewHead);

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadVideo(RelativeLayout ll) throws Exception{

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		//縦向き、横向きのどちらでも対応(縦向き時の幅を渡す)
		width = Math.max(width, height);

		OrcaCore orca = OrcaCore.getInstance();
		String vcontents = orca.getSceneInfoFromHashMap("vcontents");
		mWebViewVideo = new WebView( getApplicationContext() );
		mWebViewVideo.loadUrl(vcontents);
        this.mWebViewVideo.getSettings().setJavaScriptEnabled(true);
        // When no header was built, headerViewId is 0, so the video starts at the top.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MP, Tools.getHeightPixelFromDP(width, Constants.VIDEO_SIZE_HEIGHT_DP));
        lp.addRule(RelativeLayout.BELOW, headerViewId);
        // loadSite reads this id back to place the site view under the video.
        this.mWebViewVideo.setId(findUnusedId());
        this.mWebViewVideo.setLayoutParams(lp);
        ll.addView(this.mWebViewVideo);
	}

    @SuppressLint("SetJavaScriptEnabled")
	public void loadSite(RelativeLayout ll) throws Exception{
		
		OrcaCore orca = OrcaCore.getInstance();
        String scontents = orca.getSceneInfoFromHashMap("scontents");
        this.mWebViewSite = new WebView( getApplicationContext() );
        this.mWebViewSite.loadUrl(scontents);
        this.mWebViewSite.getSettings().setJavaScriptEnabled(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, MP);
        this.mWebViewSite.setLayoutParams(lp);
        RelativeLayout.LayoutParams RwbParams = new RelativeLayout.LayoutParams(MP, MP);
        // Anchors under the video if one was built, otherwise under the header (or at the top when
        // headerViewId is 0).
        RwbParams.addRule(RelativeLayout.BELOW,  mWebViewVideo != null ? mWebViewVideo.getId() : headerViewId);
		//footerを追加できるように調整
		if(wvFooter == 1) {
			// footerViewId is valid only when the footer was built, hence the same wvFooter check.
			RwbParams.addRule(RelativeLayout.ABOVE, footerViewId);
		}
        mWebViewSite.setLayoutParams(RwbParams);
        this.mWebViewSite.setWebViewClient( new WebViewClient() {
           
        	/**
        	 * Intercept market, youtube, tel and mailto urls to open them externally.
        	 */
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ){
            	
                try {

                    // These schemes go to the system through ACTION_VIEW and return true so the
                    // WebView does not load them.
                    if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:") ) {
                        
                        Intent intent = new Intent( Intent.ACTION_VIEW );
                        intent.setData( Uri.parse( url ) );
                        startActivity( intent );
                        return true;
                    
                    }

                } catch (Exception e) {
                    
                    // If starting the external app fails, the exception is logged and false lets
                    // the WebView try the URL itself.
                    DebugTools.e(TAG, "Got exception.", e);
                
                }
                
                // Open the url in WebView
                return false;
            }
        });

		ll.addView(this.mWebViewSite);
    }

	/**
	 * Add footer bar to show close, back, forward and refresh buttons.
	 *   
	 * @param ll    Parent Relative Layout.
	 */
	public void loadFooterView(RelativeLayout ll) throws Exception {
		// Bar holding four equal cells in this order: close, back, forward, refresh.
		LinearLayout footerLayout = new LinearLayout(this);
		footerLayout.setBackgroundColor(Color.BLACK);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		//縦向き、横向きのどちらでも対応(縦向き時の幅を渡す)
		width = Math.max(width, height);

		// Same longer-side trick as the header, using FOOTER_SIZE_HEIGHT_DP; every icon is given
		// this height.
		int footerHeight = Tools.getHeightPixelFromDP(width, Constants.FOOTER_SIZE_HEIGHT_DP);
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(MP, footerHeight);
		lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerViewId = findUnusedId();
		footerLayout.setId(footerViewId);
		footerLayout.setLayoutParams(lparams);

		//////////// Build close area. ///////////////
		LinearLayout layout = new LinearLayout(this);
		// Width 0 with weight 1 splits the bar into four equal parts.
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(0, WC, 1f);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		//set image
		ImageView img = new ImageView(this);
		// get the builtin close drawable
		int closeIconId = this.getResources().getIdentifier("@*android:drawable/ic_menu_close_clear_cancel", null, null);
		// getIdentifier returns 0 when the framework drawable name is not found, so a public
		// drawable is used instead.
		if(closeIconId == 0){
			closeIconId = android.R.drawable.ic_delete;
		}
		img.setImageResource(closeIconId);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		LinearLayout.LayoutParams imgPrms = new LinearLayout.LayoutParams(WC, footerHeight);
		//center both vertically and horizontally
		imgPrms.gravity= Gravity.CENTER;

		layout.addView(img, imgPrms);

		footerLayout.addView(layout, pp);

		//////////// Build back area. ///////////////
		LinearLayout backLayout = new LinearLayout(this);
		LinearLayout.LayoutParams pp2 = new LinearLayout.LayoutParams(0, WC, 1f);
		backLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		//set image
		ImageView imgBack = new ImageView(this);
		// get the builtin forward drawable to mirror it
		int backIconInt = this.getResources().getIdentifier("@*android:drawable/ic_go", null, null);
		if(backIconInt == 0){
			// Without the forward icon there is nothing to mirror, so a public revert icon is used
			// as is.
			backIconInt = android.R.drawable.ic_menu_revert;
			imgBack.setImageResource(backIconInt);
		} else {
			// Mirror the forward icon to use it as back icon
			Bitmap srcBmp = BitmapFactory.decodeResource(getResources(),backIconInt);
			Matrix matrix = new Matrix();
			//Horizontal Reverse
			matrix.preScale(-1.0f, 1.0f);
			Bitmap dstBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, false);
			imgBack.setImageBitmap(dstBmp);
		}
		imgBack.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		LinearLayout.LayoutParams imgPrms2 = new LinearLayout.LayoutParams(WC, footerHeight);

		backLayout.addView(imgBack, imgPrms2);

		footerLayout.addView(backLayout, pp2);////// END back area //////////

		//////////// Build forward area. ///////////////
		LinearLayout forwardLayout = new LinearLayout(this);
		LinearLayout.LayoutParams pp3 = new LinearLayout.LayoutParams(0, WC, 1f);
		forwardLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		//set image
		ImageView imgForward = new ImageView(this);
		// get the builtin forward drawable
		int forwardIconInt = this.getResources().getIdentifier("@*android:drawable/ic_go", null, null);
		// Same lookup as the back icon, shown unmirrored.
		if(forwardIconInt == 0){
			//if we cannot get the forward icon lets defined a play button icon
			forwardIconInt = android.R.drawable.ic_media_play;
		}
		imgForward.setImageResource(forwardIconInt);
		imgForward.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		LinearLayout.LayoutParams imgPrms3 = new LinearLayout.LayoutParams(WC, footerHeight);
		//center both vertically and horizontally
		pp3.gravity= Gravity.CENTER;

		forwardLayout.addView(imgForward, imgPrms3);

		footerLayout.addView(forwardLayout, pp3);////// END forward area //////////
		
		//////////// Build refresh area. ///////////////
		LinearLayout refreshLayout = new LinearLayout(this);
		LinearLayout.LayoutParams pp4 = new LinearLayout.LayoutParams(0, WC, 1f);
		refreshLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		//set image
		ImageView imgRefresh = new ImageView(this);
		// get the builtin refresh drawable
		int refreshIconInt = this.getResources().getIdentifier("@*android:drawable/ic_menu_refresh", null, null);
		if(refreshIconInt == 0){
			//if we cannot get the builtin icon lets defined one
			refreshIconInt = android.R.drawable.ic_menu_rotate;
		}
		imgRefresh.setImageResource(refreshIconInt);
		imgRefresh.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		LinearLayout.LayoutParams imgPrms4 = new LinearLayout.LayoutParams(WC, footerHeight);
		//center both vertically and horizontally
		pp4.gravity= Gravity.CENTER;

		refreshLayout.addView(imgRefresh, imgPrms4);

		footerLayout.addView(refreshLayout, pp4);////// END refresh area //////////


		View.OnTouchListener listener =   new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Handle onClick
				try {
					v.performClick();
					isClose = true;
					OrcaCore orca = OrcaCore.getInstance();
					// Send stay time.
					orca.sendReviewPageStayTime( mSceneId, Constants.EVENT_TYPE_WEBVIEW_CLOSE );

					// Check if already send review? Is word in file?
					// Determine configuration by scene id and site. So same site will be sold in different scene.
					String reviewHistoryEntry = orca.getCurrentSceneId() + "," + orca.getSceneInfoFromHashMap( "site" );
					if ( FileUtil.isWordInFile( reviewHistoryEntry, ContentsPathInfo.getReviewHistoryPath() ) )
					{

						DebugTools.d( TAG, "Already review sent, so review hide." );
						finish();

					} else {

						if ( Integer.valueOf( orca.getSceneInfoFromHashMap( "review" ) ) == 1 )
						{

							// Uses OrcaCore's context rather than mContext; without one it
							// finishes instead of asking for a review.
							if (OrcaCore.getContext() == null) {
								finish();
							}else {
								Intent intent = new Intent(OrcaCore.getContext(), net.daldanor.sdk.review.WebDialog.class);
								startActivityForResult(intent, 1);
							}
						}
						else
						{
							finish();
						}
					}
				} catch ( Exception e ) {
					DebugTools.e( TAG, "Got exception onBackPressed", e );
				}

				// Returning false leaves the touch unconsumed.
				return false;
			}
		};

		img.setOnTouchListener(listener);
		//Go back one page
		View.OnTouchListener listenerBack =   new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Handle onClick
				v.performClick();
				// Back, forward and refresh all act on the site WebView's history, never on the
				// header or video.
				mWebViewSite.goBack();

				return false;
			}
		};

		imgBack.setOnTouchListener(listenerBack);

		//Go forward one page
		View.OnTouchListener listenerGoForward =   new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Handle onClick
				v.performClick();
				mWebViewSite.goForward();

				return false;
			}
		};

		imgForward.setOnTouchListener(listenerGoForward);

		//refresh webview
		View.OnTouchListener listenerRefresh =   new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Handle onClick
				v.performClick();
				mWebViewSite.reload();

				return false;
			}
		};

		imgRefresh.setOnTouchListener(listenerRefresh);

		ll.addView(footerLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch ( requestCode ){
		// Request code 1 is the code used for every WebDialog launch in this class.
		case 1:

			try {

				// Any other result still reaches finish() below, so the activity closes whatever
				// the dialog returns.
				if ( resultCode == RESULT_OK ) {

					// Get evaluation and send to portal.
					double eval = data.getDoubleExtra( "eval", 0 );
					OrcaCore orca = OrcaCore.getInstance();
					try
					{
						// The rating defaults to 0 when missing, e.g. 4.5 becomes a BigDecimal of
						// 4.5; a send failure is logged and does not stop finish().
						orca.sendEvalution( new BigDecimal( eval ), 0 );
					} catch ( Exception e ) {

						DebugTools.e( TAG, "Got exception sendEvalution.", e );

					}
				
				}
				finish();
			
			} catch ( Exception e ) {
				
				DebugTools.e( TAG, "Got exception onActivityResult", e );
				// A null data intent with RESULT_OK throws on getDoubleExtra and is handled here
				// by finishing.
				finish();

			}

			break;
		}
	}

	/**
	 * Getter and setter for the callback object name read from the launch intent in onCreate.
	 */
	public String getCallbackObject(){
		return this.callbackObject;
	}

	public void setCallbackObject(String callbackObject){
		this.callbackObject = callbackObject;
	}

    
    /**
     * Log sending. stayTime 3
     */
    @Override
    public void onResume() {
    	
        super.onResume();
        DebugTools.d(TAG, "Called [SDK onResume]");

        try {
            // Resume and pause each send their own stay-time event type, so together with close
            // the three events bracket the visit.
            OrcaCore.getInstance().sendReviewPageStayTime(mSceneId, Constants.EVENT_TYPE_WEBVIEW_RESUME);
			// Call mWebViewSite.onResume() via reflection
			Method onResume = WebView.class.getMethod("onResume");
			// Looks up WebView's public onResume by reflection and runs it on the site view; if
			// the site view is null, invoke throws and the exception is only logged.
			onResume.invoke(mWebViewSite);
            
        } catch (Exception e) {
            
            DebugTools.e(TAG, "Got exception sendReviewPageStayTime.", e);
        
        }
        
    }

    
    /**
     * Log sending. stayTime 2
     */
    @Override
    public void onPause() {
        
        super.onPause();
        DebugTools.d(TAG, "Called [SDK onPause]");
        try {
            OrcaCore.getInstance().sendReviewPageStayTime(mSceneId, Constants.EVENT_TYPE_WEBVIEW_PAUSE);
            // Call mWebViewSite.onPause() via reflection
			Method onPause = WebView.class.getMethod("onPause");
			// Same reflection pattern for onPause, so the site page's activity pauses with the
			// activity.
			onPause.invoke(mWebViewSite);
            
        } catch (Exception e) {
            
            DebugTools.e(TAG, "Got exception sendReviewPageStayTime.", e);
        
        }
        
    }

    
    /**
     * super is never called, so back closes the activity only through the finish() calls below.
     */
    @Override
    public void onBackPressed() {
        
        DebugTools.d(TAG, "Called [onBackPressed]");

        try {

                OrcaCore orca = OrcaCore.getInstance();
                // Send stay time.
                orca.sendReviewPageStayTime( mSceneId, Constants.EVENT_TYPE_WEBVIEW_CLOSE );

                // Check if already send review? Is word in file?
                // Determine configuration by scene id and site. So same site will be sold in different scene.
                String reviewHistoryEntry = orca.getCurrentSceneId() + "," + orca.getSceneInfoFromHashMap( "site" );
                if ( FileUtil.isWordInFile( reviewHistoryEntry, ContentsPathInfo.getReviewHistoryPath() ) )
                {

                	DebugTools.d( TAG, "Already review sent, so review hide." );
					finish();

                } else {
                
                    if ( Integer.valueOf( orca.getSceneInfoFromHashMap( "review" ) ) == 1 )
                    {
    
                        // With no context the back press does nothing and the activity stays open.
                        if ( mContext != null ) {
    
							Intent intent = new Intent(mContext, net.daldanor.sdk.review.WebDialog.class);
							startActivityForResult(intent, 1);
                        }

                    }
                    else
                    {
                		
						// With review off, back first leaves fullscreen custom view if one is
						// shown, and only the next press finishes.
						if(mCustomView != null){
							mClient.onHideCustomView();
						} else {
							finish();
						}
                        
                    }
                }
        
        } catch ( Exception e ) {
            
            DebugTools.e( TAG, "Got exception onBackPressed", e );
        
        }
        
    }
    
    
    @Override
    public void onDestroy() {
    	
        super.onDestroy();
        DebugTools.d(TAG, "Called [onDestroy]");
        
        try {

            // Header and video may never have been built; destroyWebView skips null views.
            destroyWebView(this.mWebViewHead);
            destroyWebView(this.mWebViewSite);
            destroyWebView(this.mWebViewVideo);
            mContext = null;
        } catch (Exception e) {
            
            DebugTools.e(TAG, "Got exception onDestroy", e);
        
        }
        
    }
    
    private void destroyWebView(WebView wv) throws Exception{

        if ( wv != null ) {
            // Each view is detached from its parent before destroy so the layout no longer holds a
            // destroyed WebView.
            ViewGroup parent = ( ViewGroup ) wv.getParent();
            if ( parent != null ) {
                parent.removeView( wv );
            }
            wv.stopLoading();
            wv.clearHistory();
            // true also clears the on-disk cache, not only memory.
            wv.clearCache( true );
            wv.setWebChromeClient( null );
            wv.setWebViewClient( null ); // may not be necessary
            wv.destroy();
        }
        
    }
    
	/**
	 * Pre-increments fID and keeps going while a view already has that id; e.g. with fID 0 and a
	 * view using id 1, it returns 2.
	 */
	public int findUnusedId()
	{
		findViewById(++fID);
		while(findViewById(fID) != null)
		{
			findViewById(++fID);
		}
		return fID;
	}

	/**
	 * Moves a WebView's fullscreen view into mTargetView and hides mContentView, then reverses
	 * both steps on hide.
	 */
	class MyChromeClient extends WebChromeClient{
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback){
			mCustomViewCallback = callback;
			mTargetView.addView(view);
			mCustomView = view;
			mContentView.setVisibility(View.GONE);
			mTargetView.setVisibility(View.VISIBLE);
			mTargetView.bringToFront();
		}
		@Override
		public void onHideCustomView(){
			// Returns early when nothing is shown, so repeated hide calls have no effect.
			if(mCustomView == null)return;

			mCustomView.setVisibility(View.GONE);
			mTargetView.removeView(mCustomView);
			mCustomView = null;
			mTargetView.setVisibility(View.GONE);
			// Tells the WebView that its custom view is gone so it can restore its normal state.
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
		}
	}
}
