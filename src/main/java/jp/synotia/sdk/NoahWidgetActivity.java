/*
 * Shows a server-hosted widget as a popup over the host app. onCreate reads the intent extras,
 * inflates a layout looked up by name and locks the activity to the current screen rotation. On
 * first window focus a pooled thread downloads a background and a close image, then posts to
 * mCompHandler on success or mErrHandler on failure. open() sizes and rotates the frame, scales
 * the image area in, wires the close button and loads the widget URL in a WebView. Closing builds
 * a MSG_WIDGET_CLOSE message (result 900, or 901 from the error dialog, plus an optional link)
 * that is sent to a Noah.NoahCallbackHandler before the activity finishes.
 */
package jp.synotia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.IOException;

import jp.synotia.sdk.framework.network.HttpResponse;
import jp.synotia.sdk.framework.util.ImageUtil;
import jp.synotia.sdk.framework.util.Logger;
import jp.synotia.sdk.framework.util.ThreadManager;

/**
 * JavaScript is enabled on the WebView in open(), so the lint warning for that is suppressed for
 * the whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NoahWidgetActivity extends Activity {
    /**
     * Intent extra names; the starting caller must put values under these keys, and onCreate reads
     * the ones it uses with the defaults shown there.
     */
    static final String KEY_UID = "uid";
    static final String KEY_RESULT_STATUS = "result_status";
    static final String KEY_WIDGET_URL = "widget_url";
    static final String KEY_BACK_IMAGE_URL = "back_image_url";
    static final String KEY_CLOSE_IMAGE_URL = "close_image_url";
    static final String KEY_TITLE_TEXT = "title_text";
    static final String KEY_BACKGROUND_BITMAP_PATH = "background_bitmap";
    static final String KEY_CLOSE_BITMAP_PATH = "close_bitmap";
    static final String KEY_BACKGROUND_COLOR = "background_color";
    static final String KEY_ORIENTATION = "orientation";
    static final String KEY_IS_NO_TITLE = "is_no_title";
    static final String KEY_WINDOW_FLAGS = "window_flags";
    private static final int ANIMATION_DURATION = 200;
    /**
     * Bundle key under which the download thread passes the error text to mErrHandler.
     */
    private static String ERR_MESSAGE = "err_message";
    /**
     * Long side divided by short side of the popup, used by setDisplaySize; a width of 600 gives a
     * height of (int)(600 * 1.333) = 799.
     */
    private static final float WINDOW_ASPECT = 1.333F;
    /**
     * Close button edge in dp; open() multiplies it by the screen density, so at density 2.0 the
     * button bitmap is 52 x 52 px.
     */
    private static final int CLOSE_BUTTON_SIZE = 26;
    private WebView mWebView = null;
    /**
     * Self-reference used from the anonymous handlers and listeners where plain this would be the
     * inner object.
     */
    private NoahWidgetActivity mActivity = this;
    private String mUID = null;
    private String mWidgetUrl = null;
    /**
     * Written by the download thread before mCompHandler is posted, then read on the main thread
     * by open() and setOrientationWidget.
     */
    private Bitmap mBackgroundBitMap = null;
    private Bitmap mCloseBitMap = null;
    private String mBackgroundBitMapUrl = null;
    private String mCloseBitMapUrl = null;
    private boolean mIsErr = false;
    /**
     * Widget orientation code from the intent (0 to 3, or 6 for auto); the default -1 falls into
     * the configuration-based default branch of setOrientationWidget.
     */
    private int mOrientation = -1;
    private boolean mAnimeComp = false;
    private boolean mIsNoTitle = false;
    /**
     * Makes the image download start only on the first focus change, not on every later one.
     */
    private boolean mIsImageLoadStarted = false;
    /**
     * Set by close(); after that, close() is a no-op and the WebView client swallows every
     * navigation.
     */
    private boolean mIsClose = false;
    private int mWindowFlags = 0;
    /**
     * Pending close message, built by widgetCloseMessage or the link handler and sent when the
     * close animation ends or from onPause.
     */
    private Message mWidgetMsg = null;
    /**
     * Created lazily; onPause sends mWidgetMsg only while this is still null, while the close
     * animation creates it if needed and always sends.
     */
    private Noah.NoahCallbackHandler mCallbackHandler = null;
    private RelativeLayout mBgImageRelativeLayout = null;
    /**
     * Popup size in pixels from setDisplaySize; stays 0 until open() runs setOrientationWidget.
     */
    private float mWindowWidth = 0;
    private float mWindowHeight = 0;
    /**
     * Replaced in onCreate by the intent value; open() keeps only its RGB part and forces the
     * alpha to 204.
     */
    private String mBackColor = "#CC000000";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUID = intent.getStringExtra(KEY_UID);
        mOrientation = intent.getIntExtra(KEY_ORIENTATION, -1);
        mBackColor = intent.getStringExtra(KEY_BACKGROUND_COLOR);
        mWidgetUrl = intent.getStringExtra(KEY_WIDGET_URL);
        mIsNoTitle = intent.getBooleanExtra(KEY_IS_NO_TITLE, false);
        mWindowFlags = intent.getIntExtra(KEY_WINDOW_FLAGS, 0);
        String title = intent.getStringExtra(KEY_TITLE_TEXT);
        setTitle(title);
        // requestWindowFeature has to come before setContentView below, otherwise the framework
        // throws.
        if (mIsNoTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Only the FLAG_FULLSCREEN bit of the passed flags is applied; all other bits are ignored.
        if ((mWindowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The layout is resolved by name in the host package's resources rather than through a
        // generated R constant; getIdentifier returns 0 when the name is missing.
        int layoutId = getResources().getIdentifier("jp_synotia_sdk_widget", "layout", getPackageName());
        setContentView(layoutId);
        mBackgroundBitMapUrl = intent.getStringExtra(KEY_BACK_IMAGE_URL);
        mCloseBitMapUrl = intent.getStringExtra(KEY_CLOSE_IMAGE_URL);
        // Locks the activity to its current rotation, so turning the device does not recreate it
        // while the popup is shown.
        setOrientation();
    }
    
    /**
     * Widget表示処理。
     */
    private void open() {
        // Runs on the main thread from mCompHandler, only after both bitmaps have been downloaded.
        int layoutId = getResources().getIdentifier("jp_synotia_sdk_widget_layout", "id", getPackageName());
        RelativeLayout mainFrame = (RelativeLayout) findViewById(layoutId);
        try {
            // Only the RGB channels of the parsed color are kept and the alpha is fixed at 204 of
            // 255 (80%); "#FF336699" becomes argb(204, 0x33, 0x66, 0x99).
            int color = Color.parseColor(mBackColor);
            mainFrame.setBackgroundColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));
        } catch (IllegalArgumentException e) {
            // A color string that cannot be parsed falls back to 80% black.
            mainFrame.setBackgroundColor(Color.argb(204, 0, 0, 0));
        }
        // Computes mWindowWidth and mWindowHeight; it must run before the WebView margins below,
        // which are derived from them.
        setOrientationWidget(mOrientation, mainFrame);
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // ImageViewを表示する領域
        layoutId = getResources().getIdentifier("jp_synotia_sdk_widget_view_layout", "id", getPackageName());
        mBgImageRelativeLayout = (RelativeLayout) findViewById(layoutId);

        // 小さい画像から大きく変形させる。
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The area stays hidden until the animation actually starts, so the first frame is
                // already at half scale.
                mBgImageRelativeLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is set before viewShow() so that it reveals the WebView only after the
                // scale-in has finished.
                mAnimeComp = true;
                viewShow();
            }
        });
        scaleAnimation.setStartOffset(0);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        mBgImageRelativeLayout.startAnimation(scaleAnimation);

        // 閉じるボタン
        layoutId = getResources().getIdentifier("jp_synotia_sdk_close_button", "id", getPackageName());
        ImageButton closeButton = (ImageButton) findViewById(layoutId);
        Bitmap bitMap = mCloseBitMap;
        // Density-scaled pixel size of the close bitmap, resized from the downloaded mCloseBitMap.
        int sizeHeight = (int) (CLOSE_BUTTON_SIZE * metrics.density);
        int sizeWidth = (int) (CLOSE_BUTTON_SIZE * metrics.density);
        closeButton.setImageBitmap(ImageUtil.createResizedBitmap(bitMap, sizeHeight, sizeWidth));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores result 900 with an empty link first, because close() sends mWidgetMsg
                // when its animation ends.
                widgetCloseMessage(900);
                close();
            }
        });
        
        // WebView
        mWebView = new WebView(this);

        WebSettings settings = mWebView.getSettings();
        mWebView.setWebViewClient(new NoahWidgetWebViewClient());
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // A transparent WebView background lets the downloaded background image show through.
        mWebView.setBackgroundColor(0);
        // Software layering is used for this WebView, so its content is drawn without hardware
        // acceleration.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScriptを有効にする 
        mWebView.getSettings().setJavaScriptEnabled(true);
        // URLを読み込む 
        mWebView.loadUrl(mWidgetUrl);
        layoutId = getResources().getIdentifier("jp_synotia_sdk_widget_webview_layout", "id", getPackageName());
        RelativeLayout webviewLayout = (RelativeLayout) findViewById(layoutId);
        // Backgroundとlayout位置を調整
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webviewLayout.getLayoutParams();
        // Insets the WebView by 5% of the popup size on every side; a 600 x 799 popup gives 30 px
        // left and right and 39 px top and bottom.
        int webviewWidthOffset = (int) (mWindowWidth * 0.05);
        int webviewTopOffset = (int) (mWindowHeight * 0.05);
        int webviewButtomOffset = (int) (mWindowHeight * 0.05);
        mlp.setMargins(webviewWidthOffset, webviewTopOffset, webviewWidthOffset, webviewButtomOffset);
        webviewLayout.setLayoutParams(mlp);
        // The WebView is attached only here, so mWebView stays null in onResume until open() has
        // run.
        webviewLayout.addView(mWebView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Builds the close message with the given status and an empty link and stores it for close()
     * or onPause to send; it also notifies Noah.widgetClose().
     */
    private void widgetCloseMessage(int status) {
        mWidgetMsg = new Message();
        mWidgetMsg.what = Noah.MSG_WIDGET_CLOSE;
        Bundle data = new Bundle();
        data.putInt("result", status);
        data.putString("link", "");
        mWidgetMsg.setData(data);
        Noah.widgetClose();
    }
    
    /**
     * Closes the popup when the page navigates to a URL that NoahUtil.checkUrlScheme accepts.
     */
    private class NoahWidgetWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String linkUrl) {
            Logger.v(Config.DEBUG, "WebView.shouldOverrideUrlLoading:" + linkUrl);
            // Once closing has begun, every navigation is consumed so that nothing loads during
            // the shrink animation.
            if (mIsClose) return true;
            // A matching link is passed back in the message with result 900 instead of being
            // loaded; returning false lets any other URL load in the WebView.
            if (NoahUtil.checkUrlScheme(linkUrl)) {
                mWidgetMsg = new Message();
                mWidgetMsg.what = Noah.MSG_WIDGET_CLOSE;
                Bundle data = new Bundle();
                data.putInt("result", 900);
                data.putString("link", linkUrl);
                mWidgetMsg.setData(data);
                close();
                return true;
            }
            return false;
        }
    }
    
    /**
     * Error dialog shown when the image download fails. It is a static nested class, so it holds
     * no reference to the activity and reaches it only through getActivity().
     */
    public static class WidgetErrDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Title, message and button texts are also resolved by name from the host package's
            // string resources.
            int titleId = getResources().getIdentifier("jp_synotia_sdk_widget_err_title", "string", getActivity().getPackageName());
            int messageId = getResources().getIdentifier("jp_synotia_sdk_widget_err_message", "string", getActivity().getPackageName());
            int buttonMessageId = getResources().getIdentifier("jp_synotia_sdk_widget_err_ok_button", "string", getActivity().getPackageName());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(titleId)
                   .setMessage(messageId)
                   .setPositiveButton(buttonMessageId, new DialogInterface.OnClickListener() {
                    @Override
                       public void onClick(DialogInterface dialog, int id) {
                        // Sends result 901 directly through a new callback handler and finishes,
                        // skipping the close animation and mWidgetMsg.
                        Message widgetMsg = new Message();
                        widgetMsg.what = Noah.MSG_WIDGET_CLOSE;
                        Bundle data = new Bundle();
                        data.putInt("result", 901);
                        data.putString("link", "");
                        widgetMsg.setData(data);
                        Noah.NoahCallbackHandler callbackHandler = new Noah.NoahCallbackHandler();
                        callbackHandler.sendMessage(widgetMsg);
                        getActivity().finish();
                       }
               });
            return builder.create();
        }
     }
    
    /**
     * Widgetエラー表示。
     * mIsErr=trueにしてエラーダイアログを表示する。
     */
    private Handler mErrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Setting mIsErr keeps onPause from sending its own 900 message and finishing, so the
            // dialog's 901 path decides the outcome.
            mIsErr = true;
            Bundle data = msg.getData();
            String message = data.getString(ERR_MESSAGE);
            Logger.e(message);
            DialogFragment newFragment = new WidgetErrDialogFragment();
            newFragment.show(mActivity.getFragmentManager(), "");
        }
    };
    
    /**
     * Like mErrHandler, it is created during field initialization on the thread that builds the
     * activity, so open() runs on that thread's looper.
     */
    private Handler mCompHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            open();
        }
    };
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // NOAHサーバーから画像を取得。
        // ダウンロードが完了するとNoahWidgetActivity.mCompHandlerにcallbackされる。
        super.onWindowFocusChanged(hasFocus);
        // The guard is set before the submit, so a second focus event can never start another
        // download.
        if (!mIsImageLoadStarted) {
            mIsImageLoadStarted = true;
            // Copies fields into final locals for the anonymous Runnable; the bitmaps themselves
            // are still written straight to the activity fields.
            final Handler threadHandler = mErrHandler;
            final String backgroundImageUrl = mBackgroundBitMapUrl;
            final String closeImageUrl = mCloseBitMapUrl;
            final Handler threadCompHandler = mCompHandler;
            final Context activity = this;
            ThreadManager.getThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    Bundle data = new Bundle();
                    // One Message is used for every outcome; on success it reaches mCompHandler
                    // with an empty data bundle.
                    Message msg = new Message();
                    HttpResponse httpResponse = null;
                    NoahNetwork noahNetwork = NoahNetwork.getInstance(activity);

                    try {
                        httpResponse = NoahNetwork.requestGet(noahNetwork.getUserAgent(), backgroundImageUrl); 
                        // Any status other than 200 stops the sequence and reports the code to
                        // mErrHandler.
                        if (httpResponse.getStatusCode() != 200) {
                            data.putString(ERR_MESSAGE, "HTTP REQUEST FAILED: " + httpResponse.getStatusCode());
                            msg.setData(data);
                            threadHandler.sendMessage(msg);
                            return;
                        }
                        // decodeStream returns null for data it cannot decode, which is reported
                        // as a missing image.
                        mBackgroundBitMap = BitmapFactory.decodeStream(new BufferedInputStream(httpResponse.getContentStream()));
                        if (mBackgroundBitMap == null) {
                            data.putString(ERR_MESSAGE, "could not get background image from Noah server.");
                            msg.setData(data);
                            threadHandler.sendMessage(msg);
                            return;
                        }
                        // The close image is requested only after the background image has decoded
                        // successfully.
                        httpResponse = NoahNetwork.requestGet(noahNetwork.getUserAgent(), closeImageUrl); 
                        if (httpResponse.getStatusCode() != 200) {
                            data.putString(ERR_MESSAGE, "HTTP REQUEST FAILED: " + httpResponse.getStatusCode());
                            msg.setData(data);
                            threadHandler.sendMessage(msg);
                            return;
                        }
                        mCloseBitMap = BitmapFactory.decodeStream(new BufferedInputStream(httpResponse.getContentStream()));
                        if (mCloseBitMap == null) {
                            data.putString(ERR_MESSAGE, "could not get close image from Noah server.");
                            msg.setData(data);
                            threadHandler.sendMessage(msg);
                            return;
                        }
                        // Reached only when both bitmaps are non-null, which is the precondition
                        // for open().
                        threadCompHandler.sendMessage(msg);
                    } catch (IOException e) {
                        // The IOException message, which may be null, is forwarded as the error
                        // text.
                        data.putString(ERR_MESSAGE, e.getMessage());
                        msg.setData(data);
                        threadHandler.sendMessage(msg);
                    } finally {
                        // Closes the response held in httpResponse when the task exits, on
                        // success, error return or exception.
                        if (httpResponse != null) {
                            httpResponse.close();
                        }
                    }
                }
            });
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // mWebView is null until open() has run, so early resumes skip the WebView calls.
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // エラー表示中でなければ閉じる。
        if (!mIsErr) {
            widgetCloseMessage(900);
            // The message is sent here only if no callback handler exists yet; a close animation
            // that has already finished will have created one and sent its own message.
            if (mCallbackHandler == null) {
                mCallbackHandler = new Noah.NoahCallbackHandler();
                mCallbackHandler.sendMessage(mWidgetMsg);
            }
            finish();
        }
    }
    
    /**
     * 表示サイズを計算する。
     * 横ピクセル, 縦ピクセルのアスペクト比が4:3
     * @param pixelWidth 表示領域の幅
     * @param pixelHeight 表示領域の高さ
     */
    private void setDisplaySize(int pixelWidth, int pixelHeight) {
        // The popup takes 90% of the limiting screen side on phones and 60% on tablets.
        float accept = 0.9F;
        if (NoahUtil.isTabletDevice(mActivity)) {
            accept = 0.6F;
        }
        int resultHeight;
        int resultWidth;
        // Portrait 1080 x 1920 on a phone gives width 972 and height (int)(972 * 1.333) = 1295;
        // landscape 1920 x 1080 gives height 972 and width 1295.
        if (pixelWidth < pixelHeight) {
            resultWidth = (int)(pixelWidth * accept);
            resultHeight = (int)(resultWidth * WINDOW_ASPECT);
        } else {
            resultHeight = (int)(pixelHeight * accept);
            resultWidth = (int)(resultHeight * WINDOW_ASPECT);
        }
        mWindowWidth = resultWidth;
        mWindowHeight = resultHeight;
    }
    
    /**
     * 閉じる処理。
     */
    private void close() {
        // The guard ensures a single shrink animation and a single callback message, whichever of
        // the button, link or onPause came first.
        if (mIsClose) return;
        mIsClose = true;
        // close() can run before open() has looked up the image area, so the view is fetched here
        // if needed.
        if (mBgImageRelativeLayout == null) {
            int layoutId = getResources().getIdentifier("jp_synotia_sdk_widget_view_layout", "id", getPackageName());
            mBgImageRelativeLayout = (RelativeLayout) findViewById(layoutId);
        }
        
        // 大きい画像から小さく変形させる。
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // mWidgetMsg must already be set when close() is called; both callers assign it
                // first.
                if (mCallbackHandler == null) {
                    mCallbackHandler = new Noah.NoahCallbackHandler();
                }
                mCallbackHandler.sendMessage(mWidgetMsg);
                finish();
            }
        });
        scaleAnimation.setStartOffset(0);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        scaleAnimation.setFillAfter(true);
        mBgImageRelativeLayout.startAnimation(scaleAnimation);
    }
    
    /**
     * アニメーション完了後にWebViewを表示する。
     */
    private void viewShow() {
        // Only shows the WebView once the scale-in animation has ended.
        if (mAnimeComp) {
            mWebView.setVisibility(View.VISIBLE);
        }
    }
    
    //----------------------------------------------------------------------------------
    //
    // Rotation
    //
    //----------------------------------------------------------------------------------
    private static final int ROTATION_0 = 0;
    private static final int ROTATION_90 = 1;
    private static final int ROTATION_180 = 2;
    private static final int ROTATION_270 = 3;
    
    /**
     * 画面がどちらを向いているかを調べる。
     * @return Side set to one of the ROTATION_* constants.
     */
    private int getNoahRotation() {
        // Combines the display rotation with the configuration orientation, so a landscape-natural
        // device at Surface.ROTATION_0 still reports ROTATION_90.
        Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        int config_orientation = getResources().getConfiguration().orientation;
        switch (rotation) {
        case Surface.ROTATION_90:
            // At Surface.ROTATION_90 a landscape configuration maps to ROTATION_90 and a portrait
            // one to ROTATION_180.
            return config_orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ROTATION_90 : ROTATION_180;
        case Surface.ROTATION_180:
            return config_orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ROTATION_270 : ROTATION_180;
        case Surface.ROTATION_270:
            return config_orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ROTATION_270 : ROTATION_0;
        default:
            return config_orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ROTATION_90 : ROTATION_0;
        }
    }
    
    /**
     * 現在の画面の向きでActivityの向きを固定する。
     */
    private void setOrientation() {
        // Maps the current ROTATION_* side to the matching fixed ActivityInfo orientation;
        // getWidgetOrientationFromWindow uses the same mapping.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        switch (getNoahRotation()) {
        case ROTATION_0:
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case ROTATION_90:
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        case ROTATION_180:
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
        case ROTATION_270:
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
       }
        mActivity.setRequestedOrientation(orientation);
    }
    
    /**
     * ViewをRotationする。
     * @param orientation 0: portrait, 1: landscape, 2:reverse portrait, 3: reverse landscape, 6: auto rotation
     * @param myNoahLayout RotationするView
     */
    private void setOrientationWidget(int orientation, RelativeLayout myNoahLayout) {
        // The angle starts as the negative of the current screen rotation, and the requested
        // orientation is then added; current ROTATION_90 (-90) with landscape (+90) yields 0.
        int angle = 0;
        switch (getNoahRotation()) {
        case ROTATION_90:
            angle -= 90;
            break;
        case ROTATION_180:
            angle -= 180;
            break;
        case ROTATION_270:
            angle -= 270;
            break;
        default:
            break;
        }
        
        int config_orientation = getResources().getConfiguration().orientation;
        int width = 0;
        int height = 0;
        // For landscape codes on a portrait configuration, and for portrait codes on a landscape
        // one, width and height are swapped so the sizes describe the rotated frame.
        switch (orientation) {
        case 3: // reverse landscape
            angle += 270;
            if (config_orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = myNoahLayout.getHeight();
                height = myNoahLayout.getWidth();
            } else {
                width = myNoahLayout.getWidth();
                height = myNoahLayout.getHeight();
            }
            break;
        case 1: // landscape
            angle += 90;
            if (config_orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = myNoahLayout.getHeight();
                height = myNoahLayout.getWidth();
            } else {
                width = myNoahLayout.getWidth();
                height = myNoahLayout.getHeight();
            }
            break;
        case 0: // portrait
            // Rotates before the sizes are read; the frame is rotated again with the same angle
            // after the layout parameters are set.
            myNoahLayout.setRotation(angle);
            if (config_orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = myNoahLayout.getWidth();
                height = myNoahLayout.getHeight();
            } else {
                width = myNoahLayout.getHeight();
                height = myNoahLayout.getWidth();
            }
            break;
        case 2: // reverse portrait
            angle += 180;
            if (config_orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = myNoahLayout.getWidth();
                height = myNoahLayout.getHeight();
            } else {
                width = myNoahLayout.getHeight();
                height = myNoahLayout.getWidth();
            }
            break;
        // Auto rotation resolves a 0 to 3 code from the current rotation and recurses once; that
        // call does all the sizing.
        case 6: // auto rotation
            setOrientationWidget(convertNoahOrientationFromWindowOrientation(getWidgetOrientationFromWindow()), myNoahLayout);
            return;
        default:
            // For any other code, including the default -1, the frame follows the current
            // configuration: landscape adds 90 degrees and swaps the sides.
            Configuration configuration = getResources().getConfiguration();
            switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                angle += 90;
                width = myNoahLayout.getHeight();
                height = myNoahLayout.getWidth();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                myNoahLayout.setRotation(angle);
                width = myNoahLayout.getWidth();
                height = myNoahLayout.getHeight();
                break;
            default:
                break;
            }
            break;
        }
        
        // Popup sizing uses the rotated width and height, so WINDOW_ASPECT applies along the
        // widget's own axes.
        setDisplaySize(width, height);
        boolean isUpdateMy = false;
        // Margins are changed only when both dimensions differ from the current view, which is the
        // swapped case.
        if (height != myNoahLayout.getHeight() && width != myNoahLayout.getWidth()) {
            isUpdateMy = true;
        }
        ViewGroup.LayoutParams params = myNoahLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        myNoahLayout.setLayoutParams(params);
        if (isUpdateMy) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) myNoahLayout.getLayoutParams();
            // Offsets the swapped frame so that its rotation about its center covers the screen; a
            // 1920 x 1080 frame on a 1080 x 1920 view gets left -420 and top 420.
            int marginLeft = height / 2 - width / 2;
            int marginTop = width / 2 - height / 2;
            mlp.setMargins(marginLeft, marginTop, 0, 0);
        }
        myNoahLayout.setRotation(angle);
        
        int layoutId = getResources().getIdentifier("jp_synotia_sdk_widget_back_image", "id", getPackageName());
        ImageView imageView = (ImageView) findViewById(layoutId);
        // The background is scaled to the popup size and centered; a frame width of 1080 with a
        // popup width of 972 gives a margin of 54.
        imageView.setImageBitmap(ImageUtil.createResizedBitmap(mBackgroundBitMap, mWindowWidth, mWindowHeight));
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        int widthMargin = (int) ((width - mWindowWidth) / 2);
        int heightMargin = (int) ((height - mWindowHeight) / 2);
        mlp.setMargins(widthMargin, heightMargin, 0, 0);
        imageView.setLayoutParams(mlp);
    }
    
    /**
     * Maps fixed ActivityInfo orientations to widget codes 1, 3 and 2; portrait and every other
     * value map to 0.
     */
    private int convertNoahOrientationFromWindowOrientation(int windowOrientation) {
        switch (windowOrientation) {
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            return 1;
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            return 3;
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            return 2;
        default:
        }
        return 0;
    }
    
    /**
     * Returns the ActivityInfo orientation matching the current rotation, so that auto rotation
     * (code 6) follows the screen.
     */
    private int getWidgetOrientationFromWindow() {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        switch (getNoahRotation()) {
        case ROTATION_0:
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        case ROTATION_90:
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            break;
        case ROTATION_180:
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
        case ROTATION_270:
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
        }
        return orientation;
    }
}
