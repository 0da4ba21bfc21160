/*
 * Shows a draggable floating icon in an overlay window, reports taps on it to the engine layer
 * chosen in OrcaCore, and then opens the recommendation content. onStartCommand sizes the icon
 * from the page response and picks its position. In bmode 4 it keeps the stored point; otherwise
 * it uses the fipos anchor and initIconX/initIconY. It then adds a RelativeLayout holding a
 * FloatImageView to the WindowManager. getPosition, convPlatformBasePoint and convContinuePoint
 * move positions between top-left pixel coordinates and the centre-origin offsets kept in
 * mWmParams. The offset is written back to OrcaCore on a tap and in onDestroy, so the next start
 * can reuse it.
 */
package net.daldanor.sdk.floating;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import net.daldanor.sdk.Orca;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.OrcaPreference;
import net.daldanor.sdk.cocos2dx.OrcaCocos2dx;
import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.entity.PageResponse;
import net.daldanor.sdk.unreal.OrcaUnreal;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.Tools;

import org.json.JSONObject;

/**
 * Runs as a started service only, since onBind returns null; all window setup happens in
 * onStartCommand rather than onCreate.
 */
public class FloatService extends Service {

    private final String TAG = "[ORCA] " + this.getClass().getSimpleName();

    private final int MP = ViewGroup.LayoutParams.MATCH_PARENT;

    // クリック済みフラグ
    private Boolean mIsClicked = false;

    // 表示情報
    private DisplayMetrics mMetrics = Tools.getDisplayMetrics(OrcaCore.getContext());

    // フローティングレイヤー
    private RelativeLayout rl;
    /**
     * Image view inside rl; the close animation runs on it rather than on the whole layout.
     */
    private FloatImageView mFloatImageView;
    private WindowManager mWm;
    /**
     * x/y here are the icon's offset from the screen centre; dragging, the tap handler and
     * onDestroy all read or write them.
     */
    private WindowManager.LayoutParams mWmParams;
    /**
     * NOT_FOCUSABLE leaves key input with the app below, and NOT_TOUCH_MODAL lets touches outside
     * the icon's small window reach windows behind it.
     */
    private static final int LayoutParamFlags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


    // 表示範囲の境界
    private DisplayMetrics mMetricsBoundary = Tools.getDisplayMetrics(OrcaCore.getContext());
    /**
     * Width in px of the edge strip (15dp) where releasing the icon closes it; it is also
     * subtracted from mMetricsBoundary to give the right and bottom limits.
     */
    private int boundary;

    @Override
    public void onCreate() {
        super.onCreate();
        DebugTools.d(TAG, "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        DebugTools.d(TAG, "[FloatService] onStartCommand()");

        try {
            // アイコン
            PageResponse pageObj = OrcaCore.getInstance().getPageResponse();
            // fiw/fih arrive in dp and are turned into px on the next lines; the window itself is
            // created at exactly this size.
            int floatIconWidth = pageObj.getResult().getFiw();
            int floatIconHeight = pageObj.getResult().getFih();
            floatIconWidth = Tools.dpToPx(OrcaCore.getContext(), floatIconWidth);
            floatIconHeight = Tools.dpToPx(OrcaCore.getContext(), floatIconHeight);
            boundary = Tools.dpToPx(OrcaCore.getContext(), 15);
            // With margin 0, the halves computed in getPosition and both converters are plain half
            // screen sizes.
            margin = 0;
            // Android O and later take TYPE_APPLICATION_OVERLAY for app overlay windows; older
            // releases get TYPE_PRIORITY_PHONE.
            mWmParams = new WindowManager.LayoutParams(
                    floatIconWidth, floatIconHeight,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                    LayoutParamFlags,
                    PixelFormat.TRANSLUCENT);
            mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Drawable d = OrcaCore.getInstance().getIconDrawable();
            if (d == null) {
                stopSelf();
            }

            // 前回位置を取得
            IconPoint point = (IconPoint) OrcaCore.getInstance().getPoint();
            // Position mode; only the value 4 keeps the previous position, and a missing
            // preference reads as 3.
            int bmode = OrcaPreference.getInt("bmode", 3);

            // フローティングアイコン設定値取得
            Integer initIconX = OrcaCore.getInstance().getFloatParams().getInitIconX();
            Integer initIconY = OrcaCore.getInstance().getFloatParams().getInitIconY();

            // Final copies so the click listener can build an IconPoint with the icon size.
            final int iconW = floatIconWidth;
            final int iconH = floatIconHeight;

            // フローティングアイコンサイズをインスタンス変数にセット(中身はint型)
            iconSizeW = iconW;
            iconSizeH = iconH;
            DebugTools.d(TAG, "initIconX=" + initIconX + "/initIconY=" + initIconY + "/bmode=" + bmode);

            // 位置情報無しから
            if (point == null) {
                // 初期位置を確定
                point = getPosition(
                        pageObj.getResult().getFipos(),
                        mMetrics,
                        iconH,
                        iconW
                );
                // Needed even in bmode 4 with no stored point, because convContinuePoint expects a
                // centre-origin point to start from.
                point = convPlatformBasePoint(point, mMetrics, initIconX, initIconY, iconH, iconW);      // アイコン設定のorigin座標系をネイティブ端末に合わせる
                DebugTools.d(TAG, "Init point / point.x=" + point.x + "/point.y=" + point.y);
            }

            // 遷移前・遷移後のページ取得
            String prePage = OrcaCore.getInstance().getPrePageId();
            String nowPage = pageObj.getResult().getPage();
            DebugTools.d(TAG, "Page Next prePage=" + prePage + "/nowPage=" + nowPage);
            // フローティングアイコンの位置変更モードで分岐
            if (bmode == 4) {
                // Keep mode: the stored (or just built) centre-origin point is turned back into
                // top-left coordinates and reclamped, so the icon stays fully on the current
                // screen size.
                DebugTools.d(TAG, "RESET=NG / point.x=" + point.x + "/point.y=" + point.y);

                // 前回のフローティングアイコン座標を維持
                point = convContinuePoint(point, mMetrics, initIconX, initIconY, iconH, iconW);
            } else {
                // 表示ボタンの位置情報を初期化
                point = getPosition(
                        pageObj.getResult().getFipos(),
                        mMetrics,
                        iconH,
                        iconW
                );
                // Any bmode other than 4 ignores the stored point and rebuilds the position from
                // fipos and initIconX/initIconY on each start.
                point = convPlatformBasePoint(point, mMetrics, initIconX, initIconY, iconH, iconW);      // アイコン設定のorigin座標系をネイティブ端末に合わせる
                DebugTools.d(TAG, "RESET=OK / point.x=" + point.x + "/point.y=" + point.y);
            }
            // 現在のページ情報を書き換え
            OrcaCore.getInstance().setPrePageId(nowPage);

            // 前回位置の情報を復旧
            if (point != null) {
                mWmParams.x = point.x;
                mWmParams.y = point.y;
            }

            // 表示範囲を確定
            mMetricsBoundary.widthPixels = mMetricsBoundary.widthPixels - boundary;
            // Together with the line above, this gives the far edges as screen size minus
            // boundary; e.g. width 1080 and a 45px boundary give a right limit of 1035.
            mMetricsBoundary.heightPixels = mMetricsBoundary.heightPixels - boundary;

            // フローティングアイコン作成
            rl = new RelativeLayout(this);
            if (Constants.IS_DEBUG_ICON) {
                // Debug builds colour the layout so the window's real bounds are visible around
                // the icon.
                rl.setBackgroundColor(Color.parseColor("#bc3493"));
            }
            // MATCH_PARENT fills the overlay window, which mWmParams already sizes to the icon, so
            // the layout and image take the icon size.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MP, MP);
            rl.setLayoutParams(layoutParams);

            // ICON
            FloatImageView floatImageView = new FloatImageView(this, d);
            floatImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            floatImageView.setLayoutParams(new ViewGroup.LayoutParams(MP, MP));
            rl.addView(floatImageView);
            // Adding the layout to the WindowManager is what makes the icon appear; if it throws,
            // the outer catch logs it and mView stays null, so onDestroy skips removal.
            mWm.addView(rl, mWmParams);
            // mView is the handle onDestroy uses to remove the overlay.
            mView = rl;
            mFloatImageView = floatImageView;

            // タップ時の処理
            mViewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only the first tap in this service instance is handled; nothing in this
                        // class resets the flag, so later taps do nothing.
                        if (mIsClicked == false) {
                            // 多重クリック防止
                            mIsClicked = true;
                            // Without network, a retry dialog is shown and the service stops;
                            // onDestroy then removes the icon and saves its offset.
                            if (!Tools.isNetworkConnected(OrcaCore.getContext())) {
                                // ネットワーク切断
                                DebugTools.d(TAG, "isNetworkConnected");
                                OrcaCore.getInstance().alertRetryDialog(DialogActivity.TYPE_NETWORK_DISABLE);
                                stopSelf();
                            } else {
                                // タップイベントを通知
                                JSONObject jsonObj = new JSONObject();          // JSONObject生成
                                // Payload sent to the engine callback, e.g.
                                // {"type":"tap_float","page_id":...}.
                                jsonObj.put("type", "tap_float");             // TAPイベントであることを通知
                                jsonObj.put("page_id", OrcaCore.getInstance().getFloatParams().getPageId());     // 対象のpage_idを設定

                                // miideleware判定・各ミドルウェア専用関数を呼び出す
                                int middlewareType = OrcaCore.getInstance().getMiddlewareType();
                                DebugTools.d(TAG, "middlewareType:" + middlewareType);
                                // Chooses the callback by engine type; a type matching none of the
                                // four constants sends no tap event but still opens the scene
                                // below.
                                if (middlewareType == Constants.MIDDLEWARE_UNITY) {
                                    // Unity対応
                                    String objectName = OrcaCore.getInstance().getUnityCallbackObjectName(); // 反応先オブジェクト名(ゲーム側:GameObject名に依存)
                                    DebugTools.d(TAG, objectName + "[Callback] for Unity:param=" + jsonObj.toString());
                                    // Unity gets the message only when a callback object name is
                                    // set; an empty or null name skips it.
                                    if (objectName != null && objectName.length() != 0) {
                                        UnityPlayer.UnitySendMessage(objectName, "OnOrcaCallback", jsonObj.toString());  // 通知
                                    }
                                } else if (middlewareType == Constants.MIDDLEWARE_COCOS) {
                                    // cocos2dx対応
                                    DebugTools.d(TAG, "[Callback] for Cocos2d-x: param=" + jsonObj.toString());
                                    OrcaCocos2dx.cocos2dxCallback(jsonObj.toString());   // 通知
                                } else if (middlewareType == Constants.MIDDLEWARE_UNREAL) {
                                    //Unreal対応
                                    DebugTools.d(TAG, "[Callback] for unreal: param=" + jsonObj.toString());
                                    OrcaUnreal.unrealCallback(jsonObj.toString());     // 通知
                                } else if (middlewareType == Constants.MIDDLEWARE_NATVIE) {
                                    // Native
                                    DebugTools.d(TAG, "[Callback] for Native: param=" + jsonObj.toString());
                                    OrcaCore.getInstance().orcaCallback(jsonObj.toString());
                                }

                                // シーンを開く
                                if (OrcaCore.getInstance().getMultiSceneFlg() == true) {
                                    // マルチシーンタイプのランチャーを起動
                                    Intent intent = new Intent(OrcaCore.getContext(), ContentsActivity.class);
                                    // NEW_TASK lets the activity start from OrcaCore's context
                                    // even when that context is not an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    OrcaCore.getContext().startActivity(intent);
                                } else {
                                    // シングルシーンタイプのランチャーを起動(/show_recommend_page)
                                    String sceneId = OrcaCore.getInstance().getRequestSceneId();
                                    // The single-scene page opens only when checkCache reports the
                                    // scene ready.
                                    if (OrcaCore.getInstance().checkCache(sceneId) == Constants.RESULT_CHECK_READY_OK) {
                                        if (middlewareType == Constants.MIDDLEWARE_UNITY) {
                                            // Each middleware branch here makes the same
                                            // showRecommendPage call with sceneId and the float
                                            // params' clear info and optional data.
                                            Orca.showRecommendPage(
                                                    sceneId,
                                                    OrcaCore.getInstance().getFloatParams().getClearInfo(),
                                                    OrcaCore.getInstance().getFloatParams().getOptionalData()
                                            );
                                        } else if (middlewareType == Constants.MIDDLEWARE_COCOS) {
                                            Orca.showRecommendPage(
                                                    sceneId,
                                                    OrcaCore.getInstance().getFloatParams().getClearInfo(),
                                                    OrcaCore.getInstance().getFloatParams().getOptionalData()
                                            );
                                        } else if (middlewareType == Constants.MIDDLEWARE_UNREAL) {
                                            Orca.showRecommendPage(
                                                    sceneId,
                                                    OrcaCore.getInstance().getFloatParams().getClearInfo(),
                                                    OrcaCore.getInstance().getFloatParams().getOptionalData()
                                            );
                                        } else if (middlewareType == Constants.MIDDLEWARE_NATVIE) {
                                            Orca.showRecommendPage(
                                                    sceneId,
                                                    OrcaCore.getInstance().getFloatParams().getClearInfo(),
                                                    OrcaCore.getInstance().getFloatParams().getOptionalData()
                                            );
                                        } else {
                                            Orca.showRecommendPage(
                                                    sceneId,
                                                    OrcaCore.getInstance().getFloatParams().getClearInfo(),
                                                    OrcaCore.getInstance().getFloatParams().getOptionalData()
                                            );
                                        }
                                    } else {
                                        // Cache not ready: an error dialog is shown and the
                                        // service stops, returning before the save below;
                                        // onDestroy still stores the offset.
                                        OrcaCore.getInstance().alertRetryDialog(DialogActivity.TYPE_CACHE_ERROR);
                                        stopSelf();
                                        return;
                                    }
                                }

                                // 現在のアイコン位置を保存
                                IconPoint point = new IconPoint(iconW, iconH);
                                // Stores the current centre-origin offset so a later start in
                                // bmode 4 puts the icon back here.
                                point.x = mWmParams.x;
                                point.y = mWmParams.y;
                                OrcaCore.getInstance().setPoint(point);
                            }
                        }
                    } catch (Exception e) {
                        // A failure is only logged and mIsClicked stays true, so the icon then
                        // ignores taps.
                        DebugTools.e(TAG, "Got exception Floating Icon onClick.", e);
                    }
                }
            };

            mViewTouchListener = new View.OnTouchListener() {
                // Window offset and raw screen touch at ACTION_DOWN; moves apply deltas from these
                // so the icon follows the finger without jumping.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                // elapsedRealtime of the press, used on release to decide between tap and hold.
                private long downTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downTime = SystemClock.elapsedRealtime();
                                initialX = mWmParams.x;
                                initialY = mWmParams.y;
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                // Consuming DOWN is what makes the view receive the following MOVE
                                // and UP events.
                                return true;
                            case MotionEvent.ACTION_UP:
                                long currentTime = SystemClock.elapsedRealtime();
                                // Releases under 200ms count as a tap however far the finger
                                // moved.
                                if ((currentTime - downTime) < 200) {
                                    v.performClick();
                                }
                                //TAP判定の余裕を持たせる
                                if ((currentTime - downTime) > 800) {
                                    // Holds over 800ms still count as a tap when the finger ends
                                    // less than 20px from the press on both axes; e.g. down at x
                                    // 300, up at 315 clicks, up at 320 does not. Releases from 200
                                    // to 800ms never click.
                                    if ((initialTouchX + 20 <= event.getRawX()) ||
                                            (initialTouchX - 20 >= event.getRawX()) ||
                                            (initialTouchY + 20 <= event.getRawY()) ||
                                            (initialTouchY - 20 >= event.getRawY())) {
                                    } else {
                                        v.performClick();
                                    }
                                } else {
                                    updateViewLocation();
                                }

                                // 画面端まで移動したらアイコンを閉じる
                                if ((event.getRawX() > mMetricsBoundary.widthPixels) ||
                                        (event.getRawX() < boundary) ||
                                        (event.getRawY() > mMetricsBoundary.heightPixels) ||
                                        (event.getRawY() < boundary)
                                    ) {
                                    // Releasing within boundary px of any screen edge plays the
                                    // close animation, whose end stops the service; onDestroy then
                                    // removes the window and saves the offset.
                                    hideFloatAnimation();
                                }
                                return true;

                            case MotionEvent.ACTION_MOVE:
                                // e.g. initialX -200 and a finger moved from raw x 500 to 560 give
                                // mWmParams.x -140.
                                mWmParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                                mWmParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                                // Moves the overlay window itself, since the window is only icon
                                // sized.
                                mWm.updateViewLayout(mView, mWmParams);
                                return true;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        DebugTools.e(TAG, "Got exception onTouch()", e);
                        // Any error during touch handling stops the service, which removes the
                        // icon in onDestroy.
                        stopSelf();
                    }
                    // Other actions, such as CANCEL, are left unconsumed.
                    return false;
                }

                private void updateViewLocation() {
                }

                // Shrinks the icon's height from full to zero around its centre over 500ms,
                // keeping the width, then stops the service.
                private void hideFloatAnimation() {
                    ScaleAnimation anime = new ScaleAnimation(
                            1f, 1f, 1f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                    );
                    anime.setDuration(500);
                    anime.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            // Stopping only after the animation keeps the window in place until
                            // the shrink is visible.
                            stopSelf();
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    mFloatImageView.startAnimation(anime);
                }
            };

            // Clicks reach this listener only through performClick in the touch listener, because
            // that listener consumes the events before the view's own click handling.
            rl.setOnClickListener(mViewClickListener);
            mView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    DebugTools.d(TAG, "onClickListener()");
                    return false;
                }
            });
            rl.setOnTouchListener(mViewTouchListener);

        } catch (Exception e) {
            // Setup errors are only logged; START_STICKY is returned either way, asking the system
            // to recreate the service if its process is killed.
            DebugTools.e(TAG, "Got exception onStartCommand()", e);
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * 前回のフローティングアイコン座標を引き継ぐ
     */
    private IconPoint convContinuePoint(IconPoint point,
                                        DisplayMetrics metrics,
                                        Integer initIconX,
                                        Integer initIconY,
                                        int iconH,
                                        int iconW
    ) {
        // 画面中央を原点とする座標系から左上原点の座標系に戻す
        {
            // Half the usable width, truncated by int division before it becomes a double; e.g.
            // width 1080, margin 0 give 540, and the floor/ceil steps leave it unchanged.
            double dx = (metrics.widthPixels - margin) / 2;
            if (dx > 0) {
                dx =  Double.valueOf(Math.floor(dx)).intValue();
            } else {
                dx =  Double.valueOf(Math.ceil(dx)).intValue();
            }
            double dy = (metrics.heightPixels - margin) / 2;
            if (dy > 0) {
                dy =  Double.valueOf(Math.floor(dy)).intValue();
            } else {
                dy =  Double.valueOf(Math.ceil(dy)).intValue();
            }

            // 前回位置をオフセット
            initIconX = (int) (point.x + dx);
            // The centre-origin point plus half the screen gives a top-left position; e.g. x -200
            // on width 1080 becomes 340.
            initIconY = (int) (point.y + dy);
        }
        // initIconX/initIconY are non-null here, so this call never takes the null shortcut and
        // always clamps the position to the screen.
        point = convPlatformBasePoint(point, metrics, initIconX, initIconY, iconH, iconW);
        return point;
    }

    /**
     * フローティングアイコンの位置をプラットフォーム(origin)に合わせる
     */
    private IconPoint convPlatformBasePoint(IconPoint point,
                                            DisplayMetrics metrics,
                                            Integer initIconX,
                                            Integer initIconY,
                                            int iconH,
                                            int iconW
    ) {
        // アイコン設定がnullの場合
        if (initIconX == null || initIconY == null) {
            // With either value null, the point comes back unchanged, keeping the getPosition
            // anchor without clamping.
            DebugTools.d(TAG, "Null initIconX/initIconY / point.x=" + point.x + "/point.y=" + point.y
                    + "initIconX=" + initIconX
                    + "/initIconY=" + initIconY
            );;
            return point;
        }

        // 表示を許諾する範囲にオフセット
        int iconW_h = Double.valueOf(Math.ceil(iconW / 2)).intValue();
        int iconH_h = Double.valueOf(Math.ceil(iconH / 2)).intValue();
        // Clamps the icon centre so the whole icon stays on screen; with iconW 150 (half 75) and
        // width 1080, initX lies in 75..1005, e.g. 20 becomes 75. Because min runs after max, a
        // screen narrower than the icon ends at width minus half. The incoming point's coordinates
        // are overwritten here; only the object is reused.
        Integer initX = Math.max(initIconX, iconW_h);
        Integer initY = Math.max(initIconY, iconH_h);
        initX = (int) Math.min(initX, metrics.widthPixels  - iconW_h);
        initY = (int) Math.min(initY, metrics.heightPixels - iconH_h);

        // 画面中央を原点とする座標系に合わせる
        {
            double dx = (metrics.widthPixels - margin) / 2;
            if (dx > 0) {
                dx =  Double.valueOf(Math.floor(dx)).intValue();
            } else {
                dx =  Double.valueOf(Math.ceil(dx)).intValue();
            }
            double dy = (metrics.heightPixels - margin) / 2;
            if (dy > 0) {
                dy =  Double.valueOf(Math.floor(dy)).intValue();
            } else {
                dy =  Double.valueOf(Math.ceil(dy)).intValue();
            }

            // 位置情報をオフセット
            point.x = initX - (int) dx;
            // Shifts the result to centre origin; e.g. initX 75 with dx 540 gives point.x -465.
            point.y = initY - (int) dy;
            DebugTools.d(TAG, "point.x=" + point.x + "/point.y=" + point.y
                    + "/initX=" + initX
                    + "/initY=" + initY
                    + "/w=" + metrics.widthPixels
                    + "/h=" + metrics.heightPixels
                    + "/iconH=" + iconH
                    + "/iconW=" + iconW
                    + "/iconW_h=" + iconW_h
                    + "/iconH_h=" + iconH_h
            );
        }

        return point;
    }

    /**
     * Maps the fipos anchor to a centre-origin offset that puts the icon centre on a screen edge,
     * corner or the centre. With w 1080 and h 1920, x is -540, 0 or 540 and y is -960, 0 or 960.
     * fipos 0 and 3, and any value outside 0..9, give the top-right corner (540, -960).
     */
    private IconPoint getPosition(int fipos, DisplayMetrics metrics, int iconH, int iconW) throws Exception {

        // The returned point also carries the icon size in px.
        IconPoint point = new IconPoint(iconW, iconH);

        int w = metrics.widthPixels - margin;      // 幅
        int h = metrics.heightPixels - margin;     // 高さ
        switch (fipos) {
            case 0: // 右上
                point.x = w /2;
                point.y = h /2 - h;
                break;
            case 1: // 左上
                point.x = w /2 - w;
                point.y = h /2 - h;
                break;
            case 2: // 中央上
                point.x = margin;
                point.y = h /2 - h;
                break;
            case 3: // 右上
                point.x = w /2;
                point.y = h /2 - h;
                break;
            case 4: // 左中央
                point.x = w /2 - w;
                point.y = margin;
                break;
            case 5: // 中央
                point.x = margin;
                point.y = margin;
                break;
            case 6: // 右中央
                point.x = w /2;
                point.y = margin;
                break;
            case 7: // 左下
                point.x = w /2 - w;
                point.y = h /2;
                break;
            case 8: // 中央下
                point.x = margin;
                point.y = h /2;
                break;
            case 9: // 右下
                point.x = w /2;
                point.y = h /2;
                break;
            default: // 右上
                point.x = w /2;
                point.y = h /2 - h;
                break;
        }

        return point;
    }

    /**
     * Runs after each stopSelf call in this class. It removes the overlay and saves its last
     * offset with the icon size to OrcaCore for the next start.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugTools.d(TAG, "onDestroy()");
        if (mWm != null) {
            if (mView != null) {
                mWm.removeView(mView);
                IconPoint point = new IconPoint(iconSizeW, iconSizeH);
                point.x = mWmParams.x;
                point.y = mWmParams.y;
                OrcaCore.getInstance().setPoint(point);
            }
        }
    }

    /**
     * The layout added to mWm; it is set only after addView succeeds, which is why onDestroy
     * checks it.
     */
    private View mView;
    private View.OnTouchListener mViewTouchListener;
    private View.OnClickListener mViewClickListener;
    /**
     * Set to 0 in onStartCommand; it is subtracted from the screen size before halving in all
     * three position helpers.
     */
    private int margin;
    /**
     * Icon size in px, copied in onStartCommand so onDestroy can rebuild an IconPoint after the
     * listener's final values are out of reach.
     */
    private int iconSizeW = 0;
    private int iconSizeH = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static native void cocos2dxCallback(int ret);

}
