/*
 * Acts as the process-wide SDK core: one eager singleton whose state lives mostly in static fields
 * (application context, a scene cache keyed by scene ID, the current scene, the last server
 * responses, the floating-icon parameters, intent and icon). configure stores the IDs in
 * OrcaPreference, then a worker thread resolves XUNIQ and the advertising ID and calls sendInit,
 * whose successful reply sets Constants.IS_SET_CONFIGURE; most public entry points do nothing
 * until that flag is true. getRecommendPage leads to sendSceneInfo, which rebuilds the scene cache
 * that checkRecommendPage, showRecommendPage and the tracking senders read. The floating icon runs
 * page info, then scene info, then starts FloatService, and pause and resume stop and restart that
 * service. Stay time is kept in the preference keys eventinfo and eventinfo_value between sendShow
 * and the close event.
 */
package net.daldanor.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.entity.ContentsPathInfo;
import net.daldanor.sdk.entity.EventInfo;
import net.daldanor.sdk.entity.InitInfo;
import net.daldanor.sdk.entity.InitResponse;
import net.daldanor.sdk.entity.PageInfo;
import net.daldanor.sdk.entity.PageResponse;
import net.daldanor.sdk.entity.SceneInfo;
import net.daldanor.sdk.entity.SceneInfoResponse;
import net.daldanor.sdk.floating.FloatParams;
import net.daldanor.sdk.floating.FloatService;
import net.daldanor.sdk.http.HttpUtil;
import net.daldanor.sdk.http.ParamsUtil;
import net.daldanor.sdk.http.RequestParams;
import net.daldanor.sdk.http.ResponseHandler;
import net.daldanor.sdk.util.AdvertisingId;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.FileUtil;
import net.daldanor.sdk.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class OrcaCore {
    /**
     * Log tag: the "[ORCA] " prefix plus the simple class name, shared by Log and DebugTools
     * output.
     */
    private final String TAG = "[ORCA] " + this.getClass().getSimpleName();
    /**
     * Eager singleton; the private constructor leaves getInstance as the only way in, and most
     * state is static, so every caller sees the same values.
     */
    private final static OrcaCore sOrcaCore = new OrcaCore();
    /**
     * Holds the application context set by configure; null until configure gets a non-null
     * context, yet many methods dereference it directly, so configure must run first.
     */
    private static Context mContext;
    private static String sPrePageId = "";
    /**
     * Set only by showRecommendPage when the scene is cached; getSceneInfoFromHashMap,
     * writeSD2ReviewHistory, sendVideoTracking and sendEvalution use it as their cache key.
     */
    private static String sCurrentSceneId;
    /**
     * Scene cache keyed by scene ID. configure and each successful scene-info reply replace it
     * with a new map, and only scenes with a non-empty rp are put in.
     */
    private static HashMap<String, SceneInfo> sOrcaCoreMap = new HashMap<>();
    /**
     * These response holders are overwritten by each successful init, page or scene reply.
     */
    private static InitResponse mInitResponse = new InitResponse();
    private static PageResponse mPageResponse = new PageResponse();
    private static SceneInfoResponse mSceneResponse = new SceneInfoResponse();
    /**
     * Filled inside the lock by the floating-icon worker thread just before
     * showFloatIcon(FloatParams) reads it.
     */
    private static FloatParams mFloatParams = new FloatParams();

    /**
     * Resume mode: pause sets Constants.RESUME_APP, showFloatIconImpl and a completed resume set
     * RESUME_NON, and resume acts only on RESUME_APP or RESUME_ACTIVITY.
     */
    private static int shouldResume;
    private static Point point;
    /**
     * Stored and returned by setGetRpListener and getSceneListener only; sendSceneInfo uses its
     * own listener parameter, which shadows this field.
     */
    private GetRpListener getRpListener;
    private OrcaCallback orcaCallback;

    /**
     * First set to the caller's scene IDs by showFloatIconImpl, then replaced by sendSceneInfo
     * with the reply's scene IDs joined by "|" in sort order.
     */
    private static String mRequestSceneIds;
    /**
     * True when the last scene-info reply held more than one scene.
     */
    private static Boolean multiSceneFlg = false;
    
    // Unity固有情報格納用メンバ変数
    private static String mIconHash = "";
    private static Drawable mIconDrawable;
    private static String unityCallbackObjectName;
    private static int middlewareType;

    /**
     * Intent for FloatService built by showFloatIconImpl; it is null when pageId or sceneIds was
     * empty, and pause and resume skip the service when it is null.
     */
    private static Intent mFloatingIntent;
    /**
     * Serialises the floating-icon worker threads so two calls cannot fill mFloatParams and start
     * the page request at the same time.
     */
    private static Object lock = new Object();
    /**
     * API level 23, from which runtime storage permission and the overlay permission are checked.
     */
    private static final int MASHMALLOW_SDK = 23;

    private OrcaCore() {
        DebugTools.d(TAG, "Called OrcaCore Constructor");
    }

    /** 配信サーバのベースURL（システムプロパティ orca.host で別のサーバに向けられる） */
    private static String deliverHost() { return System.getProperty("orca.host", "https://deliver.service.example/"); }

    public static OrcaCore getInstance() {
        return sOrcaCore;
    }

    public static Context getContext() {
        return mContext;
    }

    public InitResponse getInitResponse() {
        return mInitResponse;
    }

    public PageResponse getPageResponse() {
        return mPageResponse;
    }

    public FloatParams getFloatParams() {
        return mFloatParams;
    }

    /**
     * Returns the live map, not a copy; after the next scene-info reply replaces the map, a
     * reference obtained earlier no longer sees updates.
     */
    public HashMap<String, SceneInfo> getOrcaCoreMap() {
        return sOrcaCoreMap;
    }

    public String getCurrentSceneId() {
        return sCurrentSceneId;
    }

    public String getPrePageId() {
        return sPrePageId;
    }

    public void setPrePageId(String pageId) {
        sPrePageId = pageId;
    }

    /**
     * Lets a caller pick the resume mode, for example Constants.RESUME_ACTIVITY, so resume
     * restarts the icon without sending a resume init.
     */
    public void setShouldResume(int resume) {
        shouldResume = resume;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point p) {
        point = p;
    }

    public String getRequestSceneId() {
        return mRequestSceneIds;
    }

    public Boolean getMultiSceneFlg() {
        return multiSceneFlg;
    }

    public String getIconHash() {
        return mIconHash;
    }

    public void setIconHash(String iconHash) {
        mIconHash = iconHash;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public void setIconDrawable(Drawable drawable) {
        mIconDrawable = drawable;
    }

    /**
     * Returns an object name of Unity callback
     *
     * @return object name
     */
    public String getUnityCallbackObjectName() {
        return unityCallbackObjectName;
    }

    /**
     * Sets an object name of Unity callback
     *
     * @param unityCallbackObjectName
     *            object name
     */
    public void setUnityCallbackObjectName(String unityCallbackObjectName) {
        OrcaCore.unityCallbackObjectName = unityCallbackObjectName;
    }

    /**
     * Returns an middleware type
     *
     * @return middleware type
     */
    public int getMiddlewareType() {
        return middlewareType;
    }

    /**
     * Sets an middleware type
     *
     * @param middlewareType
     *            middleware type
     */
    public void setMiddlewareType(int middlewareType) {
        OrcaCore.middlewareType = middlewareType;
    }

    /**
     * Builds "|"-joined rp values for the given "|"-separated scene IDs in input order, skipping
     * IDs missing from the cache. For example, "a | b|c" with only a and c cached gives "rpA|rpC",
     * and no hits give "". sceneIds must be non-null.
     */
    public String getRpIdsFromCache(String sceneIds) {
        // Both ASCII spaces and full-width spaces are removed before splitting, so "a | b" yields
        // the tokens "a" and "b".
        StringTokenizer st = new StringTokenizer(sceneIds.replace(" ", "").replace("　", ""), "|");
        String rpIds = "";
        while (st.hasMoreTokens()) {
            String sceneId = st.nextToken();
            if (OrcaCore.getInstance().getOrcaCoreMap().containsKey(sceneId)) {
                SceneInfo sceneObj = OrcaCore.getInstance().getOrcaCoreMap().get(sceneId);

                // The separator is added only once something has been collected, so the result
                // never starts with "|".
                if (!TextUtils.isEmpty(rpIds)) {
                    rpIds = rpIds.concat("|");
                }
                rpIds = rpIds.concat(sceneObj.getRp());
            }
        }
        return rpIds;
    }

    @SuppressLint("NewApi")
    public void configure(Context context, String clientId, String applicationId, final Integer initType) throws Exception {
        Log.d(TAG, "[configure]");
        if (context == null) {
            Log.d(TAG, "context is null");
        } else {
            // Keeps the application context, not the caller's one, because the reference is static
            // and outlives any Activity.
            mContext = context.getApplicationContext();
            // Preferences must be initialised before the putString calls that follow.
            OrcaPreference.initPreferences(context);
            OrcaPreference.putString("clientid", clientId);
            OrcaPreference.putString("appid", applicationId);
            // The stored page ID is reset on every configure; showFloatIcon writes it again after
            // a successful page request.
            OrcaPreference.putString("pageid", "");

            // ネットワーク接続状態の判定
            if (!Tools.isNetworkConnected(context)) {
                // Offline, the IDs are stored but no init is sent, so Constants.IS_SET_CONFIGURE
                // keeps its previous value and an empty clientId or applicationId is not rejected.
                Log.d(TAG, "its not connected to any network");
            } else {
                if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(applicationId)) {
                    throw new Exception("parameter error: clientId, applicationId is null or empty");
                }

                // トラッキングセッションIDの生成、イベント発生日時の削除
                OrcaCore.getInstance().setSpTrackingSessionId();
                OrcaPreference.remove("eventinfo");
                OrcaPreference.remove("eventinfo_value");
                // ネットワークに接続されている場合、レビュー保存ファイルを削除
                String path = Tools.getAppRootDir(mContext.getApplicationContext(), "/Orca/") + OrcaCore.getInstance().getSpApplicationDir();

                // On API 23 and above, the directory is deleted only when write-storage permission
                // is granted; otherwise the step is skipped silently.
                if (Build.VERSION.SDK_INT >= MASHMALLOW_SDK) {
                    if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        FileUtil.del(path);
                    }
                } else {
                    // ネットワークに接続されている場合、レビュー保存ファイルを削除
                    FileUtil.del(path);
                }

                // Cacheの初期化
                sOrcaCoreMap = new HashMap<>();

                // Both branches run on a worker thread because getXuniq can sleep up to ten
                // seconds and the advertising ID lookup blocks. Play services does not allow that
                // lookup on the main thread.
                if (!AdvertisingId.isSupportedEnv()) {

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OrcaCore.getInstance().getXuniq();
                            // Without advertising ID support, an empty ID with disable flag "0" is
                            // stored before init.
                            OrcaPreference.putString("adid", "");
                            OrcaPreference.putString("adiddis", "0");
                            try {
                                // Init is sent only when this XUNIQ preference check passes, so a
                                // failed XUNIQ lookup leaves the SDK unconfigured.
                                if (OrcaPreference.isString("xuniq", "")) {
                                    OrcaCore.getInstance().sendInit(initType);
                                }
                            } catch (Exception e) {
                                DebugTools.e(TAG, "Got exception sendInit.", e);
                            }
                        }
                    });
                    thread.start();

                } else {

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // SDCARDに永久に保持するXUNIQの取得
                            OrcaCore.getInstance().getXuniq();
                            String adid = "";
                            String adidDisable = "0";
                            try {

                                adid = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
                                boolean limitAdTracking = AdvertisingIdClient.getAdvertisingIdInfo(mContext).isLimitAdTrackingEnabled();
                                // When the user has limited ad tracking, the ID is blanked and the
                                // disable flag becomes "1".
                                if (limitAdTracking) {
                                    adid = "";
                                    adidDisable = "1";
                                } else {
                                    adidDisable = "0";
                                }

                            } catch (IllegalStateException e) {
                                DebugTools.e(TAG, "Got IllegalStateException.", e);
                            } catch (GooglePlayServicesRepairableException e) {
                                DebugTools.e(TAG, "Got GooglePlayServicesRepairableException.", e);
                            } catch (IOException e) {
                                DebugTools.e(TAG, "Got IOException.", e);
                            } catch (GooglePlayServicesNotAvailableException e) {
                                DebugTools.e(TAG, "Got GooglePlayServicesNotAvailableException.", e);
                            } finally {
                                // Runs even when the lookup throws, storing the defaults "" and
                                // "0", so init still depends only on the XUNIQ check.
                                OrcaPreference.putString("adid", adid);
                                OrcaPreference.putString("adiddis", adidDisable);
                                try {
                                    if (OrcaPreference.isString("xuniq", "")) {
                                        OrcaCore.getInstance().sendInit(initType);
                                    }
                                } catch (Exception e) {
                                    DebugTools.e(TAG, "Got exception sendInit.", e);
                                }
                            }

                        }
                    });
                    thread.start();
                }
            }
        }
    }

    // 設定アプリ用取得メソッド（全シーン）
    public void getRecommendPage(String sceneIds, String userLevel, String userExperience, String userCharacter, GetRpListener getRpListener) throws Exception {
        DebugTools.d(TAG, "[getRecommendPage] sceneIds=" + sceneIds);
        if (!Constants.IS_SET_CONFIGURE) {
            DebugTools.d(TAG, "configure has not been Called");
        } else {
            if (TextUtils.isEmpty(sceneIds)) {
                DebugTools.d(TAG, "parameter error: sceneId is null or empty");
            } else {

                String userLevel_utf8 = URLEncoder.encode(userLevel, "UTF-8");
                String userExperience_utf8 = URLEncoder.encode(userExperience, "UTF-8");
                String userCharacter_utf8 = URLEncoder.encode(userCharacter, "UTF-8");

                // Caps each encoded field at 128 characters by re-encoding a shortened source
                // string instead of cutting the encoded text, so no percent escape is split.
                if (userLevel_utf8.length() > 128) {
                    userLevel_utf8 = encodeLimited(userLevel, 128);
                }
                if (userExperience_utf8.length() > 128) {
                    userExperience_utf8 = encodeLimited(userExperience, 128);
                }
                if (userCharacter_utf8.length() > 128) {
                    userCharacter_utf8 = encodeLimited(userCharacter, 128);
                }

                // 全シーンを要求するため、シーンIDは空で送信する
                String requestSceneIds = "";
                String pageId = "";
                String userOptionalData = "";

                sendSceneInfo(requestSceneIds, pageId, userLevel_utf8, userExperience_utf8, userCharacter_utf8, userOptionalData, getRpListener);
            }
        }
    }

    // フロートアイコン用取得メソッド（全シーン）
    public void getRecommendPage( String sceneIds, String pageId, String userLevel, String userExperience, String userCharacter, String userOptionalData, GetRpListener getRpListener) throws Exception {
        DebugTools.d(TAG, "[getRecommendPage] sceneIds=" + sceneIds);
        if (!Constants.IS_SET_CONFIGURE) {
            DebugTools.d(TAG, "configure has not been Called");
        } else {
            if (TextUtils.isEmpty(sceneIds)) {
                DebugTools.d(TAG, "parameter error: sceneId is null or empty");
            } else {

                String userLevel_utf8 = URLEncoder.encode(userLevel, "UTF-8");
                String userExperience_utf8 = URLEncoder.encode(userExperience, "UTF-8");
                String userCharacter_utf8 = URLEncoder.encode(userCharacter, "UTF-8");
                String userOptionalData_utf8 = URLEncoder.encode(userOptionalData, "UTF-8");

                if (userLevel_utf8.length() > 128) {
                    userLevel_utf8 = encodeLimited(userLevel, 128);
                }
                if (userExperience_utf8.length() > 128) {
                    userExperience_utf8 = encodeLimited(userExperience, 128);
                }
                if (userCharacter_utf8.length() > 128) {
                    userCharacter_utf8 = encodeLimited(userCharacter, 128);
                }

                // 全シーンを要求するため、シーンIDは空で送信する
                String requestSceneIds = "";

                sendSceneInfo(requestSceneIds, pageId, userLevel_utf8, userExperience_utf8,userCharacter_utf8, userOptionalData_utf8, getRpListener);
            }
        }
    }

    // エンコード後の長さがmax以下になるよう文字単位で切り詰めてエンコードする
    private static String encodeLimited(String value, int max) throws IOException {
        String encoded = URLEncoder.encode(value, "UTF-8");
        int end = value.length();
        while (encoded.length() > max && end > 0) {
            end = value.offsetByCodePoints(end, -1);
            encoded = URLEncoder.encode(value.substring(0, end), "UTF-8");
        }
        return encoded;
    }

    // 設定アプリ用判定メソッド
    public int checkRecommendPage(String sceneId) throws Exception {
        DebugTools.d(TAG, "[checkRecommendPage] sceneId = " + sceneId);
        int errorcode = Constants.RESULT_CHECK_FAIL;
        if (!Constants.IS_SET_CONFIGURE) {
            DebugTools.d(TAG, "configure has not been Called");
        } else {
            if (!Tools.isSupportedJSI()) {
                DebugTools.d(TAG, "parameter error: sceneId is null or empty");
            } else {
                errorcode = checkCache(sceneId);

            }
        }
        return errorcode;
    }

    /**
     * Reports READY_OK only for a cached scene whose expire value passes Tools.expirationCheck; a
     * missing or expired scene gives READY_NG. It never triggers a refetch.
     */
    public int checkCache(String sceneId) throws Exception {
        int errorcode = Constants.RESULT_CHECK_READY_NG;
        if (sOrcaCoreMap.containsKey(sceneId)) {
            SceneInfo sceneObj = sOrcaCoreMap.get(sceneId);
            if (Tools.expirationCheck(sceneObj.getExpire())) {
                errorcode = Constants.RESULT_CHECK_READY_OK;
            } else {
                DebugTools.d(TAG, "expire over time");
            }
        } else {
            DebugTools.d(TAG, "scene-cache is empty");
        }

        return errorcode;
    }

    // ダイアログ表示処理呼び出しメソッド
    public void alertRetryDialog(int type) throws Exception {
        Intent intent = new Intent(OrcaCore.getContext(), DialogActivity.class);
        intent.putExtra(DialogActivity.class.getSimpleName(), type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OrcaCore.getContext().startActivity(intent);
    }

    // 設定アプリ用表示メソッド
    public Boolean showRecommendPage(String sceneId, int clearInfo, String optionalData) throws Exception {
        DebugTools.d(TAG, "[showRecommendPage] sceneId = " + sceneId);

        Boolean flg = false;

        if (!Constants.IS_SET_CONFIGURE) {
            DebugTools.d(TAG, "configure has not been Called");
        } else {

            if (!Tools.isNetworkConnected(mContext)) {
                DebugTools.d(TAG, "its not connected to any network");
            } else {
                if (TextUtils.isEmpty(sceneId)) {
                    DebugTools.d(TAG, "isEmpty");
                    flg = false;
                } else {
                    if (sOrcaCoreMap.containsKey(sceneId)) {

                        sCurrentSceneId = sceneId;

                        ContentsPathInfo.setReviewHistoryPath(Tools.getAppRootDir(mContext, "/Orca/")+ getSpApplicationId() + ".his");

                        String optionalData_utf8 = "";
                        // A null or empty optional value is sent as "".
                        if(!TextUtils.isEmpty(optionalData)) {
                            optionalData_utf8 = URLEncoder.encode(optionalData, "UTF-8");
                        }

                        try {
                            sendShow(sceneId, clearInfo, optionalData_utf8);
                        } catch (Exception e) {
                            DebugTools.e(TAG, "Got exception sendShow.", e);
                        }
                        flg = true;
                    } else {
                        DebugTools.d(TAG, "HashMap is null.");
                        Intent intent = new Intent(OrcaCore.getContext(), DialogActivity.class);
                        intent.putExtra(DialogActivity.class.getSimpleName(), DialogActivity.TYPE_MAINTENANCE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        OrcaCore.getContext().startActivity(intent);
                    }
                }
            }
        }
        return flg;
    }

    public void showFloatIcon(String pageId, String sceneIds, String userLevel, String userExperience, String userCharacter, String optionalData ) throws Exception {
        // Without initial coordinates, null positions are passed on in FloatParams.
        showFloatIconImpl(pageId,sceneIds,userLevel,userExperience,userCharacter,optionalData,null,null);
    }

    public void showFloatIcon(String pageId, String sceneIds, String userLevel, String userExperience, String userCharacter, String optionalData, int initIconX, int initIconY) throws Exception {
        showFloatIconImpl(pageId,sceneIds,userLevel,userExperience,userCharacter,optionalData, initIconX, initIconY);
    }

    /**
     * Order matters: overlay permission first (this may show the dialog), then the requested IDs
     * and resume mode are recorded even if configure has not run. Only button modes 2, 3 or 4 are
     * accepted; the default 3 applies when no mode was stored. Any other mode means the built-in
     * button. A running icon service is stopped before a new intent is built.
     */
    private void showFloatIconImpl(final String pageId, final String sceneIds, final String userLevel, final String userExperience, final String userCharacter, final String optionalData, final Integer initIconX, final Integer initIconY) throws Exception {
        // Overlayは権限が必要のため、ここで権限をチェックして、無い場合は権限のダイアログを表示
        if (canDrawOverLay()) {

            DebugTools.d(TAG, "[showFloatIcon] pageId = " + pageId + ":sceneId = " + sceneIds);
            mRequestSceneIds = sceneIds;
            shouldResume = Constants.RESUME_NON;
            if (!Constants.IS_SET_CONFIGURE) {
                DebugTools.d(TAG, "configure has not been Called");
            } else {
                int bmode = OrcaPreference.getInt("bmode", 3);
                if (bmode == 2 || bmode == 3 || bmode == 4) {
                    // FloatアイコンServiceがすでにアクティブ状態であれば、破棄する
                    Boolean isFloatService = Tools.isServiceRunning(mContext, FloatService.class);
                    if (isFloatService == true) {
                        DebugTools.d(TAG, "Hide Float Icon");
                        // Stops the service with the intent kept from the previous call.
                        mContext.stopService(mFloatingIntent);
                    }
                    // With an empty page or scene ID no new icon is requested and the intent is
                    // cleared, so later pause and resume calls leave the service alone.
                    if (!TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(sceneIds)) {
                        mFloatingIntent = new Intent(mContext.getApplicationContext(), FloatService.class);

                        // The lock covers only filling mFloatParams and issuing the page request;
                        // the replies arrive later through the response handlers.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    try {
                                        // FloatParamをメンバ変数に一旦保持
                                        mFloatParams.setAll(pageId, sceneIds, userLevel, userExperience, userCharacter, optionalData, initIconX, initIconY);
                                        showFloatIcon(mFloatParams);
                                    } catch (Exception e) {
                                        DebugTools.e(TAG, "Got Exception Show Float Icon", e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        thread.start();

                    } else {
                        mFloatingIntent = null;
                    }
                } else {
                    DebugTools.d(TAG, "can not execute. button mode is built-in");
                }

            }
        }
    }

    /**
     * Chains page info, then storing the page ID, then the all-scenes request, and starts
     * FloatService on onSuccess or onCache of the scene listener. Any failure along the way only
     * logs, so the icon simply does not appear. The inner getRecommendPage does nothing unless
     * Constants.IS_SET_CONFIGURE is already true.
     */
    public void showFloatIcon(final FloatParams floatParams) throws Exception {


        sendPageInfo(floatParams.getPageId(), new GetRpListener() {
            @Override
            public void onSuccess() {
                try {
                    OrcaPreference.putString("pageid", floatParams.getPageId());
                    // フロートアイコン表示
                    getRecommendPage(floatParams.getSceneIds(), floatParams.getPageId(), floatParams.getUserLevel(), floatParams.getUserExperience(), floatParams.getUserCharacter(), floatParams.getOptionalData(), new GetRpListener() {
                        @Override
                        public void onSuccess() {
                            DebugTools.d(TAG, "[onSuccess] Show Float Icon");
                            startService();
                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onCache() {
                            DebugTools.d(TAG, "[onCache] Show Float Icon");
                            startService();
                        }
                    });
                }catch (Exception e){
                    DebugTools.e(TAG, "Got Exception Show Float Icon");
                }
            }

            @Override
            public void onFailure() {
                // アイコン表示失敗
                DebugTools.d(TAG, "[onFailure] Show Float Icon");

            }

            @Override
            public void onCache() {

            }
        });
    }

    /**
     * Starts FloatService with mFloatingIntent only when it is not already running, so repeated
     * success callbacks do not start it twice.
     */
    public void startService(){

        Boolean isFloatService = Tools.isServiceRunning(mContext, FloatService.class);
        if (isFloatService == false) {
            mContext.startService(mFloatingIntent);
        }

    }
    // レビューページの滞在時間を計算
    public void sendReviewPageStayTime(String sceneId, int eventType) throws Exception {
        if (!Constants.IS_SET_CONFIGURE) {
            DebugTools.d(TAG, "configure has not been Called");
        } else {
            if (TextUtils.isEmpty(sceneId)) {
                DebugTools.d(TAG, "parameter error: sceneId is null or empty");
            } else {
                long startTime = OrcaPreference.getLong("eventinfo", 0);
                long beforeStayTime = OrcaPreference.getLong("eventinfo_value", 0);
                long currentTime = System.currentTimeMillis();
                if (eventType == Constants.EVENT_TYPE_WEBVIEW_PAUSE) {

                    if (startTime != 0) {
                        OrcaPreference.putLong("eventinfo_value", ((currentTime - startTime) + beforeStayTime));
                    }
                } else if (eventType == Constants.EVENT_TYPE_WEBVIEW_RESUME) {

                    // A resume restarts the clock only after a pause has stored a non-zero total.
                    if (beforeStayTime != 0) {
                        OrcaPreference.putLong("eventinfo", currentTime);
                    }
                } else if (eventType == Constants.EVENT_TYPE_WEBVIEW_CLOSE) {
                    if (startTime != 0) {
                        // Integer division truncates to whole seconds; under one second gives 0,
                        // so the keys are cleared but no event is sent.
                        long stayTime = ((currentTime - startTime) + beforeStayTime) / 1000;
                        OrcaPreference.remove("eventinfo");
                        OrcaPreference.remove("eventinfo_value");

                        if (stayTime > 0) {
                            try {
                                sendEvent(sceneId, String.valueOf(stayTime));
                            } catch (Exception e) {
                                DebugTools.e(TAG, "Got exception sendEvent.", e);
                            }
                        }
                    }
                }
            }
        }
    }

    public GetRpListener getSceneListener() {
        return getRpListener;
    }

    public void setGetRpListener(GetRpListener getRpListener) {
        this.getRpListener = getRpListener;
    }

    public OrcaCallback getOrcaCallback() {
        return orcaCallback;
    }

    public void setOrcaCallback(OrcaCallback callback) {
        this.orcaCallback = callback;
    }

    /**
     * Forwards the string to the registered callback; it does nothing when none is set.
     */
    public void orcaCallback(String param) {
        if (orcaCallback != null) {
            orcaCallback.onOrcaCallback(param);
        }
    }

    /**
     * ActivityからのOrcaへのライフサイクル通知処理
     * 親Activityがpauseになった場合、こちらにも通知し、resume時に再度、実行させる
     * その間のfloaticonの表示を停止
     */
    public void pause() throws Exception {
        DebugTools.d(TAG, "Called OrcaCore pause");
        try {
            if (mFloatingIntent != null && mContext != null) {
                Boolean isFloatService = Tools.isServiceRunning(mContext, FloatService.class);
                if (isFloatService == true) {
                    mContext.stopService(mFloatingIntent);
                }
            }
            shouldResume = Constants.RESUME_APP;
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception onPause", e);
        }
    }

    public void resume() throws Exception {
        DebugTools.d(TAG, "Called OrcaCore resume");
        try {
            // RESUME_NON, set after a completed resume or a new showFloatIcon, makes resume do
            // nothing.
            if (shouldResume == Constants.RESUME_APP || shouldResume == Constants.RESUME_ACTIVITY) {
                if (!Constants.IS_SET_CONFIGURE) {
                    // When init never succeeded, configure is rerun with the stored IDs.
                    // shouldResume is left unchanged, so a later resume retries.
                    configure(mContext, getSpClientId(), getSpApplicationId(), InitInfo.INIT_TYPE_NORM);
                } else {
                    if(shouldResume == Constants.RESUME_APP){
                        sendInit(InitInfo.INIT_TYPE_RESUME);
                    }

                    if (mFloatingIntent != null && mContext != null) {
                        Boolean isFloatService = Tools.isServiceRunning(mContext, FloatService.class);
                        // The service is stopped before starting, so a running icon is restarted
                        // with the current intent. shouldResume is reset only when an intent
                        // exists.
                        if (isFloatService == true) {
                            mContext.stopService(mFloatingIntent);
                        }
                        mContext.startService(mFloatingIntent);
                        shouldResume = Constants.RESUME_NON;
                    }
                }
            }
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception onResume", e);
        }
    }

    /** セッションIDの作成 */
    @SuppressLint("SimpleDateFormat")
    private void setSpTrackingSessionId() {
      String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String rnd = UUID.randomUUID().toString();
        String cmbStr = ts + rnd;//タイムスタンプと乱数を文字列結合
        String trackingSessionId = Tools.Md5(cmbStr);//md5変換

        OrcaPreference.putString("trackid", trackingSessionId);
    }

    /**
     * 初期化通信を送信するclientIdをSPから返す
     *
     * @return SharedPreferencesに格納されたclientId
     * @see configure()メソッドでセットしたclientIdをSharedPreferencesから返す<br>
     *      下記sendInit()呼び出す時の引数として使用
     */
    private String getSpClientId() {
      // Empty string when configure has not stored a client ID.
      return OrcaPreference.getString("clientid", "");
    }

    /**
     * 初期化通信を送信するapplicationIdをSPから返す
     *
     * @return SharedPreferencesに格納されたapplicationId
     * @see configure()メソッドでセットしたapplicationIdをSharedPreferencesから返す<br>
     *      下記sendInit()呼び出す時の引数として使用
     */
    private String getSpApplicationId() {
      return OrcaPreference.getString("appid", "");
    }

    /**
     * 各アプリ内で一意のIDを返す
     *
     * @return String 各アプリ内で一意のID
     */
    public String getSpApplicationDir() {
        String applicationId = OrcaPreference.getString("appid", "");
        String dirName = applicationId + "/";
        return dirName;
    }

    /**
     * アプリ再インストール時でも共通の一意のID（XUNIQ）を取得し、SharedPreferencesに保存する
     * なければ新たに作成する
     */
    @SuppressLint("NewApi")
    private void getXuniq() {

        try {
            String xuniq = "";
            // Android M対応 permission追加
            // ***以下、SDFileの読み込み、書き込みはandroid Mでも別途ユーザーから許可を得ないといけない
            if (Build.VERSION.SDK_INT >= MASHMALLOW_SDK
                    && mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                DebugTools.d(TAG, "STORAGE permission is disabled.");
                // android Mに対応
                // SP上にマナパレ参照XUNIQがなければORCA-XUNIQを作って保存する
                if (TextUtils.isEmpty(OrcaPreference.getString("xuniq", ""))) {
                    // ランダムなUUIDを作って、"orca-"プレフィックスをつける
                    DebugTools.d(TAG, "generate orca xuniq");
                    xuniq = "orca-" + UUID.randomUUID().toString();
                    setXuniq(xuniq);
                }
            } else {
                String directoryName = mContext.getPackageName();
                // マナパレファイル名
                String fileName = "__FOX_XUNIQ__";
                // マナパレファイルに設定されたアプリＩＤ
                int foxAppId = 0;

                ApplicationInfo appliInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (appliInfo.metaData != null) {
                    // マナパレファイル保存先フォルダ名
                    String idDir = appliInfo.metaData.getString("APPADFORCE_ID_DIR");
                    // Without meta-data overrides, the directory is the package name and the file
                    // is "__FOX_XUNIQ__".
                    if (!TextUtils.isEmpty(idDir)) directoryName = idDir;
                    // マナパレファイル名
                    String idFile = appliInfo.metaData.getString("APPADFORCE_ID_FILE");
                    if (!TextUtils.isEmpty(idFile)) fileName = idFile;
                    // マナパレ用パラメータ
                    foxAppId = appliInfo.metaData.getInt("APPADFORCE_APP_ID");
                }

                // 1.マナパレ読み込みファイルフルパス
                String xuniqPath = Tools.getAppRootDirWithFile(mContext, directoryName, fileName);
                // ファイルの存在確認
                if (FileUtil.isFileExist(xuniqPath)) {
                    // マナパレのファイルがすでに存在する場合
                    // マナパレがインストールされている
                    // 読み込んでおく
                    xuniq = FileUtil.getXuniqFromFOX(xuniqPath);
                    setXuniq(xuniq);
                } else {
                    // ファイルがまだ存在してないので返答待ち
                    if (foxAppId != 0) {
                        // ユーザーがマナパレユーザーなら
                        if (!OrcaPreference.isString("xuniq", "")) {
                            // SPをしておりまだ持ってないので、レスポンスを待つ
                            // 10回ループして1秒ずつ待つ
                            for (int i = 0; i < 10; i++) {
                                if (FileUtil.isFileExist(xuniqPath)) {
                                    // マナパレファイルがすでに存在する
                                    xuniq = FileUtil.getXuniqFromFOX(xuniqPath);
                                    DebugTools.d(TAG, "\"__FOX_XUNIQ__\" file is ready!");
                                    break;

                                } else {
                                    // 一秒待つ
                                    DebugTools.d(TAG, "Waiting for \"__FOX_XUNIQ__\" file to generate...");
                                    Thread.sleep(1000);
                                }
                            }
                        } else {
                            xuniq = OrcaPreference.getString("xuniq", "");
                        }
                    } else {
                        // マナパレ以外のユーザーの処理
                        // ORCA-XUNIQ
                        // 3.ORCA読み込みファイルフルパス
                        xuniqPath = Tools.getAppRootDir(mContext, "/Orca/")
                                + getSpApplicationDir()
                                + "__ORCA_XUNIQ__";
                        // A blank or missing per-app file gets a new "orca-"+UUID written back, so
                        // later configures reuse it.
                        xuniq = FileUtil.readLineSdFile(xuniqPath);
                        if (TextUtils.isEmpty(xuniq)) {
                            // ランダムなUUIDを作って、"orca-"プレフィックスをつける
                            xuniq = "orca-" + UUID.randomUUID().toString();
                            // マナパレファイルおよびORCAファイル両方ともが見つからない場合、保存する
                            FileUtil.write2SDFromBytes(xuniqPath, xuniq.getBytes());
                        }

                    }
                }
                DebugTools.d(TAG, "xuniq=" + xuniq);
                // Every branch of this path ends here, so the preference always holds what was
                // resolved, even "".
                setXuniq(xuniq);
            }

        } catch (Exception e){
            DebugTools.e(TAG, "Got exception xuniq.", e);
        }
    }

    /**
     * Stores under "xuniq", the key that configure's worker threads check before sending init.
     */
    private void setXuniq(String xuniq) {
        // 取得したXUNIQをSharedPreferencesに保存
        OrcaPreference.putString("xuniq", xuniq);
    }

    /**
     * HashMapに登録されているクリエイティブタイプの値を返す
     *
     * @param sceneId HashMapを判断するキー シーンID (key)
     * @param key 未使用
     * @return String クリエイティブの種類を返す
     */
    public String getCreativeTypeFromHashMap(String sceneId, String key) {
        String value = "";
        if (sOrcaCoreMap.containsKey(sceneId)) {
            SceneInfo sceneObj = sOrcaCoreMap.get(sceneId);
            value = sceneObj.getCreative(); // クリエイティブの種類
        }
        return value;
    }

    /**
     * HashMapに登録されている現在のシーン情報の値を返す
     *
     * @param key 取得する項目名
     * @return String key値ごとに取得したシーン情報を返す
     */
    public String getSceneInfoFromHashMap(String key) {
        String value = "";
        if (sOrcaCoreMap.containsKey(sCurrentSceneId)) {
            SceneInfo sceneObj = sOrcaCoreMap.get(sCurrentSceneId);
            if (key.equals("scene")) {
                value = sceneObj.getScene();		//シーンID
            } else if (key.equals("rp")) {
                value = sceneObj.getRp();			//レコメンドリンクパス
            } else if (key.equals("creative")) {
                value = sceneObj.getCreative();		//クリエイティブの種類
            } else if (key.equals("site")) {
                value = sceneObj.getSite();			//サイトID
            } else if (key.equals("hcontents")) {
                value = sceneObj.getHcontents();
            } else if (key.equals("vcontents")) {
                value = sceneObj.getVcontents();	//動画データURL
            } else if (key.equals("scontents")) {
                value = sceneObj.getScontents();
            } else if (key.equals("review")) {
                value = sceneObj.getReview();		//レビュー済フラグ
            } else if (key.equals("rcontents")) {
                value = sceneObj.getRcontents();
            } else if (key.equals("expire")) {
                value = sceneObj.getExpire();		//キャッシュ有効期限
            } else if (key.equals("visited")) {
                value = sceneObj.getVisited();
            } else if (key.equals("header")) {
                value = sceneObj.getHeader();
            }
        }
        DebugTools.d(TAG, "[getSceneInfoFromHashMap] value = " + value);
        return value;
    }

    /**
     * Appends one record per review to "<root>/Orca/<appid>.his": a leading newline, then scene,
     * site and creative joined by commas, then a yyyyMMddHHmmss stamp. If the scene is not cached,
     * site and creative are written as "null". On API 23+ without storage permission nothing is
     * written.
     */
    @SuppressLint({ "SimpleDateFormat", "NewApi" })
    public void writeSD2ReviewHistory() {
        String siteId = null;
        String creative = null;

        try {
            if (Build.VERSION.SDK_INT >= MASHMALLOW_SDK ) {
                if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // ファイルへの書き出し
                    String path = Tools.getAppRootDir(mContext, "/Orca/") + getSpApplicationId() + ".his";
                    if (OrcaCore.getInstance().getOrcaCoreMap().containsKey(sCurrentSceneId)) {
                        SceneInfo sceneObj = OrcaCore.getInstance().getOrcaCoreMap().get(sCurrentSceneId);
                        siteId = sceneObj.getSite();
                        creative = sceneObj.getCreative();
                    }
                    String reviewDateTimeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                    String history = "\n" + sCurrentSceneId + "," + siteId + "," + creative + "," + reviewDateTimeStr;
                    FileUtil.writeFileText(path, history, true);
                    DebugTools.d(TAG, "review history : " + history);
                }

            } else{
                String path = Tools.getAppRootDir(mContext, "/Orca/") + getSpApplicationId() + ".his";
                if (OrcaCore.getInstance().getOrcaCoreMap().containsKey(sCurrentSceneId)) {
                    SceneInfo sceneObj = OrcaCore.getInstance().getOrcaCoreMap().get(sCurrentSceneId);
                    siteId = sceneObj.getSite();
                    creative = sceneObj.getCreative();
                }
                String reviewDateTimeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                String history = "\n" + sCurrentSceneId + "," + siteId + "," + creative + "," + reviewDateTimeStr;
                FileUtil.writeFileText(path, history, true);
                DebugTools.d(TAG, "review history : " + history);
            }

        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception write to file.", e);
        }
    }

    /**
     * アクセス統計データの生成<br/>
     * 引数情報を下記のgetInitParams()メソッドに入れて、sendInit()する
     */
    public void sendInit(int initType) throws Exception {

      if (Tools.isSupportedJSI()) {

        RequestParams params = ParamsUtil.getInitParams(getSpClientId(), getSpApplicationId(), initType);

        HttpUtil.request((byte) 0, deliverHost() + "v10/init", params, new ResponseHandler(mContext, false) {
          @Override
          public void onSuccess(int statusCode, byte[] responseBody) {
            super.onSuccess(statusCode, responseBody);
            String jsonData = new String(responseBody);
            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                String status = jsonObj.getString("status");
                String errorCode = jsonObj.getString("errorCode");
                String errorMessage = jsonObj.getString("errorMessage");

                if (!TextUtils.isEmpty(status) && status.equals("OK")) {
                    if (errorCode.equals(String.valueOf(0))) {

                        DebugTools.d(TAG, "sendInit SUCCESS");

                        /* get \results Json Object */
                        JSONObject jsonResult = jsonObj.getJSONObject("result");
                        InitInfo result = new InitInfo();
                        result.setAll(jsonResult);
                        mInitResponse.setResult(result);

                        Boolean isAvailable = true;

                        // This can only switch debug logging on; a later reply with debug 0 does
                        // not switch it off.
                        if (mInitResponse.getResult().getDebug() == 1) {
                            DebugTools.setDebugLog(true);
                        }

                        // When the server disallows the advertising ID, it is cleared and marked
                        // disabled, whatever configure stored.
                        if (mInitResponse.getResult().getAdav() == 0) {
                            OrcaPreference.putString("adid", "");
                            OrcaPreference.putString("adiddis", "1");
                        }

                        // サービスが利用可能なバージョンかをチェック
                        if (mInitResponse.getResult().getOScompver() > Build.VERSION.SDK_INT) {
                            isAvailable = false;
                        }

                        // blackフラグが1の場合はそもそも動かないようにする
                        if (mInitResponse.getResult().getBlack() == 1) {
                            // ブラックリストとして利用不可にする
                            isAvailable = false;
                        }

                        // The mode preferences are written even when the SDK is blocked; btype is
                        // stored under "browser".
                        OrcaPreference.putInt("bmode", jsonResult.getInt("bmode"));
                        OrcaPreference.putInt("browser", jsonResult.getInt("btype"));
                        OrcaPreference.putInt("wvfooter", jsonResult.getInt("wvfooter"));

                        // Only sets the flag; nothing in this reply handling resets it to false,
                        // so an earlier success stays in force.
                        if (isAvailable) {
                            Constants.IS_SET_CONFIGURE = true;
                        }

                    } else {
                        DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                    }
                } else if (status != null && status.equals("NG")) {
                DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                } else {
                    DebugTools.e(TAG, "status is null or invalid");
                }
            } catch (JSONException e) {
                DebugTools.e(TAG, "Got JSONException.", e);
            }
          }
        });

      }

    }

    /**
     * シーン情報を取得する<br/>
     * ・pageIdが空の場合はpageIdなしのパラメータで送信する<br>
     * ・レスポンスの各シーンのうちrpがあるものをHashMapに格納する<br>
     * ・sort順に並べたシーンIDを"|"区切りで保持し、複数シーンかどうかを判定する<br>
     * ・完了後にgetRpListenerのonSuccess()を呼び出す
     */
    public void sendSceneInfo(String sceneIds, String pageId, String userLevel, String userExperience, String userCharacter, String userOptionalData, GetRpListener getRpListener) throws Exception {

        RequestParams params;
        if(TextUtils.isEmpty(pageId)) {
            params = ParamsUtil.getSceneInfoParams(sceneIds.replace(".", "%2E").replace("|", "%7C"), userLevel, userExperience, userCharacter, userOptionalData);
        }else{
            params = ParamsUtil.getSceneInfoParams(sceneIds.replace(".", "%2E").replace("|", "%7C"), pageId, userLevel, userExperience, userCharacter, userOptionalData);
        }

        HttpUtil.request((byte) 0, deliverHost() + "v10/sceneInfo", params, new ResponseHandler(mContext, false) {
            @Override
            public void onSuccess(int statusCode, byte[] responseBody) {
                super.onSuccess(statusCode, responseBody);
                String jsonData = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    String status = jsonObj.getString("status");
                    String errorCode = jsonObj.getString("errorCode");
                    String errorMessage = jsonObj.getString("errorMessage");

                    if (status != null && !status.equals("OK")) {
                        DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                    }

                    if (errorCode.equals(String.valueOf(0))) {
                        DebugTools.d(TAG, "receiveSceneInfo SUCCESS");
                        JSONObject jsonResult = new JSONObject(jsonData).getJSONObject("result");
                        List<JSONObject> jsons = new ArrayList<>();
                        StringBuffer currentSceneId = new StringBuffer();
                        Boolean doneCallback = true;

                        // Replaced wholesale: scenes missing from this reply disappear, and scenes
                        // with an empty rp are not cached but still take part in the ordering
                        // below.
                        sOrcaCoreMap = new HashMap<>();

                        // 各シーンでの取得処理
                        Iterator<?> it = jsonResult.keys();
                        while (it.hasNext()) {
                            SceneInfo result = new SceneInfo();
                            String key = (String) it.next();
                            JSONObject jsonObjSingle = jsonResult.getJSONObject(key);
                            jsons.add(jsonObjSingle);
                            if (!TextUtils.isEmpty(jsonObjSingle.getString("rp"))) {

                                result.setAll(jsonObjSingle);
                                sOrcaCoreMap.put(jsonObjSingle.getString("scene"), result);
                                // Each cached scene overwrites the response holder, so it ends
                                // with the last one visited.
                                mSceneResponse.setResult(result);

                                // ヘッダー用画像ファイルダウンロードログ
                                if (TextUtils.isEmpty(result.getHcontents())) {
                                    DebugTools.d(TAG, "Header file is null or empty");
                                }
                            }
                        }
                        // sort順に並べ替え
                        Collections.sort(jsons, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject obj1, JSONObject obj2) {
                                String key1 = null;
                                String key2 = null;
                                try {
                                    key1 = obj1.getString("sort");
                                    key2 = obj2.getString("sort");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return key1.compareTo(key2);
                            }
                        });

                        // Joins all returned scene IDs in sort order, including those without rp,
                        // for example "s1|s2|s3".
                        for (JSONObject json : jsons) {
                            if (!TextUtils.isEmpty(currentSceneId)) {
                                currentSceneId.append("|");
                            }
                            currentSceneId.append(json.getString("scene"));
                        }

                        mRequestSceneIds = currentSceneId.toString();

                        StringTokenizer st = new StringTokenizer(mRequestSceneIds, "|");

                        // The token count of the joined list, for example "s1|s2" gives 2, so the
                        // flag becomes true.
                        int countMS = st.countTokens();

                        // シーンが複数あるかどうかを保持
                        if (countMS > 1) {
                            multiSceneFlg = true;

                        } else
                            multiSceneFlg = false;

                        // doneCallback is always true here, so a non-null listener gets onSuccess
                        // once per successful reply. A non-zero error code or an exception calls
                        // no listener method at all.
                        if (getRpListener != null && doneCallback) {
                            DebugTools.d(TAG, "json2map is done");
                            getRpListener.onSuccess();
                            doneCallback = false;
                        }

                    } else {
                        DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                    }

                } catch (JSONException e) {
                    DebugTools.e(TAG, "Got JSONException.", e);
                } catch (Exception e) {
                    DebugTools.e(TAG, "Got Exception.", e);
                }
            }
        });

    }

    /**
     * 動画計測トラッキング
     * @param trackingType トラッキング種別
     * @param trackingTime トラッキング時間
     */
    public void sendVideoTracking(int trackingType, int trackingTime) throws Exception {
        String rpId = null;
        String videoId = null;
        if (OrcaCore.getInstance().getOrcaCoreMap().containsKey(OrcaCore.getInstance().getCurrentSceneId())) {
            SceneInfo sceneObj = OrcaCore.getInstance().getOrcaCoreMap().get(OrcaCore.getInstance().getCurrentSceneId());
            rpId = sceneObj.getRp();
            videoId = sceneObj.getVideo();
        }

        RequestParams params = ParamsUtil.getVideoTrackingParams(sCurrentSceneId, rpId, videoId, trackingType, trackingTime);

        HttpUtil.request((byte) 0, deliverHost() + "v10/vTrack", params, new ResponseHandler(mContext, false) {
            @Override
            public void onSuccess(int statusCode, byte[] responseBody) {
                super.onSuccess(statusCode, responseBody);
                String jsonData = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    String status = jsonObj.getString("status");
                    String errorCode = jsonObj.getString("errorCode");
                    String errorMessage = jsonObj.getString("errorMessage");

                    if (status != null && status.equals("OK")) {
                        if (errorCode.equals(String.valueOf(0))) {
                            DebugTools.d(TAG, "sendVideoTracking SUCCESS");
                        } else {
                            DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                        }
                    } else if (status != null && status.equals("NG")) {
                        DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                    } else {
                        DebugTools.e(TAG, "status is null or invalid");
                    }
                } catch (JSONException e) {
                    DebugTools.e(TAG, "Got JSONException.", e);
                }
            }
        });
    }

    /**
     * 評価入力イベント処理
     * @param eval 評価入力された星の数
     * @param reviewType レビュー種別
     */
    public void sendEvalution(BigDecimal eval, int reviewType) throws Exception {
        String videoId = null;
        String siteId = null;
        String rpId = null;
        if (OrcaCore.getInstance().getOrcaCoreMap().containsKey(OrcaCore.getInstance().getCurrentSceneId())) {
            SceneInfo sceneObj = OrcaCore.getInstance().getOrcaCoreMap().get(OrcaCore.getInstance().getCurrentSceneId());
            rpId = sceneObj.getRp();
            siteId = sceneObj.getSite();
            videoId = sceneObj.getVideo();
        }
        RequestParams params = ParamsUtil.getEvaluationParams(sCurrentSceneId, rpId, videoId, siteId, eval.intValue());

        HttpUtil.request((byte) 0, deliverHost() + "v10/eval", params, new ResponseHandler(mContext, false) {
            @Override
            public void onSuccess(int statusCode, byte[] responseBody) {
                super.onSuccess(statusCode, responseBody);
                String jsonData = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    String status = jsonObj.getString("status");
                    String errorCode = jsonObj.getString("errorCode");
                    String errorMessage = jsonObj.getString("errorMessage");

                    if (status != null && status.equals("OK")) {
                        if (errorCode.equals(String.valueOf(0))) {
                            DebugTools.d(TAG, "sendEvalution SUCCESS");
                        } else {
                            DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                        }
                    } else if (status != null && status.equals("NG")) {
                        DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                    } else {
                        DebugTools.e(TAG, "status is null or invalid");
                    }
                } catch (JSONException e) {
                    DebugTools.e(TAG, "Got JSONException.", e);
                }
            }
        });
    }

    /**
     * Show（初回表示）を計測するメソッド
     * @param clearInfo クリア情報
     * @param optionalData 計測時に送信する任意の文字列
     */
    public void sendShow(String sceneId,int clearInfo, String optionalData) throws Exception {
        String videoId = null;
        String siteId = null;
        String rpId = null;
        String creativeType = null;

        if (OrcaCore.getInstance().getOrcaCoreMap().containsKey(sceneId)) {
            SceneInfo sceneObj = OrcaCore.getInstance().getOrcaCoreMap().get(sceneId);
            rpId = sceneObj.getRp();
            creativeType = sceneObj.getCreative();
            videoId = sceneObj.getVideo();
            siteId = sceneObj.getSite();

        }
        // Integer.parseInt throws NumberFormatException when the scene is not cached (creativeType
        // stays null) or the creative value is not numeric. showRecommendPage calls this only for
        // cached scenes and catches it.
        int creativeId = Integer.parseInt(creativeType);

        RequestParams params = ParamsUtil.getShowParams(sceneId, rpId, creativeId, videoId, siteId, clearInfo, optionalData);

        HttpUtil.request((byte) 0, deliverHost() + "v10/show", params, new ResponseHandler(mContext, false) {
            @Override
            public void onSuccess(int statusCode, byte[] responseBody) {
                super.onSuccess(statusCode, responseBody);
                String jsonData = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    String status = jsonObj.getString("status");
                    String errorCode = jsonObj.getString("errorCode");
                    String errorMessage = jsonObj.getString("errorMessage");

                    if (status != null && status.equals("OK")) {
                        if (errorCode.equals(String.valueOf(0))) {
                            DebugTools.d(TAG, "sendShow SUCCESS");
                            // Show完了を計測してタイムスタンプを記録
                            OrcaPreference.putLong("eventinfo", System.currentTimeMillis());
                        } else {
                            DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                        }
                    } else if (status != null && status.equals("NG")) {
                        DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                    } else {
                        DebugTools.e(TAG, "status is null or invalid");
                    }
                } catch (JSONException e) {
                    DebugTools.e(TAG, "Got JSONException.", e);
                }
            }
        });
    }
    
    /**
     * 滞在時間計測
     * @param stayTime 滞在時間（秒）
     */
    public void sendEvent(String sceneId, String stayTime) throws Exception {

      String videoId = null;
      String siteId = null;
      String rpId = null;

      if (OrcaCore.getInstance().getOrcaCoreMap().containsKey(sceneId)) {
        SceneInfo sceneObj = OrcaCore.getInstance().getOrcaCoreMap().get(sceneId);
        rpId = sceneObj.getRp();
        videoId = sceneObj.getVideo();
        siteId = sceneObj.getSite();
      }
      
      RequestParams params = ParamsUtil.getEventParams(sceneId, rpId, videoId, siteId, EventInfo.EVENT_TYPE_WEBVIEW, stayTime);

        HttpUtil.request((byte) 0, deliverHost() + "v10/event", params, new ResponseHandler(mContext, false) {
          @Override
          public void onSuccess(int statusCode, byte[] responseBody) {
            super.onSuccess(statusCode, responseBody);
          }
        });
    }

    /**
     * ページ情報を取得するAPI
     *
     * @param pageId （clientIdなどと並ぶ）リクエストする画面独自のID
     */
    public void sendPageInfo(String pageId, final GetRpListener getPageListener) throws Exception {

        RequestParams params = ParamsUtil.getPageInfoParams(pageId);

        HttpUtil.request((byte) 0, deliverHost() + "v10/page", params, new ResponseHandler(OrcaCore.getContext(), false) {
            @Override
            public void onSuccess(int statusCode, byte[] responseBody) {
                super.onSuccess(statusCode, responseBody);
                String jsonData = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    String status = jsonObj.getString("status");
                    String errorCode = jsonObj.getString("errorCode");
                    String errorMessage = jsonObj.getString("errorMessage");

                    if (status != null && !status.equals("OK")) {
                        DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                    }

                    if (!errorCode.equals(String.valueOf(0))) {
                        DebugTools.d(TAG, "status = " + status + ", errorMessage = " + errorMessage);
                    } else {
                        DebugTools.d(TAG, "receive PageInfo SUCCESS");

                        /* get \results Json Object */
                        JSONObject jsonResult = jsonObj.getJSONObject("result");
                        PageInfo result = new PageInfo();
                        result.setAll(jsonResult);
                        mPageResponse.setResult(result);

                        if (TextUtils.isEmpty(result.getFiurl())) {
                            getPageListener.onFailure();
                        } else {
                            // File.getName takes the text after the last "/", so "icons/star.png"
                            // and "cdn/icons/star.png" count as the same icon.
                            File file = new File(result.getFiurl());
                            if (!file.getName().equals(mIconHash)) {
                                DebugTools.d(TAG, "getFloatIcon  url=" + result.getFiurl());
                                // api response を保持し アイコンのURLからダウンロード
                                Drawable drawable = getFloatIcon(result.getFiurl());
                                if (drawable == null) {
                                    DebugTools.d(TAG, "Float Icon file download failure");
                                    // ダウンロード失敗のイベント通知
                                    setIconDrawable(null);
                                    // Clearing the hash makes the next page reply download the
                                    // icon again.
                                    setIconHash(null);
                                    getPageListener.onFailure();

                                } else {
                                    setIconDrawable(drawable);
                                    setIconHash(file.getName());
                                    getPageListener.onSuccess();
                                }
                            } else {
                                // キャッシュのアイコンと変わらない場合は、ダウンロードをしない
                                getPageListener.onSuccess();
                            }
                        }
                    }
                } catch (JSONException je) {
                    DebugTools.e(TAG, "Got JSONException.", je);
                    getPageListener.onFailure();
                } catch (Exception e) {
                    DebugTools.e(TAG, "Got Exception.", e);
                    getPageListener.onFailure();
                }
            }
        });
    }

    /**
     * 与えられたURLからFloatアイコンをダウンロード
     *
     * @param url
     * @return ダウンロードした画像イメージDrawable
     */
    public Drawable getFloatIcon(String url) throws Exception {
        URL icon_url = new URL(url); //画像のURL
        //HttpURLConnectionの取得
        HttpURLConnection conn = (HttpURLConnection)icon_url.openConnection();
        //一時的にコネクトする
        conn.connect();

        final double MAXSIZE = 1048576;
        long filesize = conn.getContentLength();
        Bitmap img;
        BitmapDrawable bmpDrawable = null;
        // 最大ファイルサイズ1MB
        if (filesize > MAXSIZE) {
            // 1MB超えたら、アイコンを取得しない
            DebugTools.d(TAG, "file size is large=" + filesize);
        } else {
            InputStream is = conn.getInputStream(); //InputStreamの取得
            img = BitmapFactory.decodeStream(is);    //InputStreamを使ってBitmapを取得する
            bmpDrawable = new BitmapDrawable(mContext.getResources(), img);
            is.close(); //InputStreamを閉じる
        }
        return bmpDrawable;
    }

    /**
     * Below API 23 this always returns true. Otherwise it returns the overlay permission, and when
     * that is denied and the "overlaydialog" preference (default true) allows it, it opens the
     * permission dialog; showFloatIconImpl then does nothing.
     */
    private Boolean canDrawOverLay(){
        Boolean granted = true;
        if (Build.VERSION.SDK_INT >= MASHMALLOW_SDK) {
            granted = checkOverlayPermission();
            boolean showDialog = OrcaPreference.getBoolean("overlaydialog", true);

            // 権限が無い場合、ユーザーに権限を付与するようダイアログを表示
            if (!granted && showDialog){
                Intent intent = new Intent(OrcaCore.getContext(), DialogActivity.class);
                intent.putExtra(DialogActivity.class.getSimpleName(), DialogActivity.TYPE_OVERLAY_DIALOG);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OrcaCore.getContext().startActivity(intent);

            }
        }
        return granted;
    }

    /**
     * android M用オーバーレイ権限チェックメソッド
     * @return true/false(boolean)
     */
    @TargetApi(MASHMALLOW_SDK)
    private Boolean checkOverlayPermission() {
        // Settings.canDrawOverlays exists only from API 23, which canDrawOverLay ensures before
        // calling.
        return Settings.canDrawOverlays(mContext);
    }

    /**
     * Result callbacks for the page and scene requests; none of this class's requests call
     * onCache, though the floating-icon chain starts the service from it as well.
     */
    public interface GetRpListener {
        void onSuccess();
        void onFailure();
        void onCache();
    }

    /**
     * Single-string callback that orcaCallback(String) forwards when one is registered.
     */
    public interface OrcaCallback {
        void onOrcaCallback(String param);
    }
}
