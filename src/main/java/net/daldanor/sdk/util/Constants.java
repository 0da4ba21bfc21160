/*
 * Holds the SDK's shared settings as static fields: log switches, screen-density scale factors,
 * result and type codes, endpoint URLs built by joining a host with a versioned base path,
 * JavaScript interface names, custom-scheme URLs, and Japanese messages shown to the user. Most
 * fields are compile-time constants. The three debug and test flags are non-final statics, so they
 * can be reassigned at runtime, and every later reader sees the new value.
 */
package net.daldanor.sdk.util;

public class Constants
{
    /**
     * 汎用的な定数
     */
    // SDKバージョン
    public static final String SDK_VERSION = "2.5.1";

    // ログのタグ名
    public static final String TAG = "[ORCA] ";

    // ログの表示制御用パラメータ（リリース時はfalseに変更！）
    public static boolean IS_DEBUG_LOG = true;

    //icon画像のログを出力するか
    public static boolean IS_DEBUG_ICON = false;

    // テスト実行時のデフォルトパラメータ
    public static boolean IS_SET_CONFIGURE = false;

    // 端末DPI毎の画像サイズ倍率
    public static final float MDPI_SIZE_MAGNITUDE = 1.0f;
    /**
     * Each factor is the pixel multiplier relative to the mdpi baseline. A 48-pixel mdpi image
     * becomes 72 pixels at hdpi, 96 at xhdpi and 192 at xxxhdpi.
     */
    public static final float HDPI_SIZE_MAGNITUDE = 1.5f;
    public static final float XHDPI_SIZE_MAGNITUDE = 2.0f;
    public static final float XXHDPI_SIZE_MAGNITUDE = 3.0f;
    public static final float XXXHDPI_SIZE_MAGNITUDE = 4.0f;

    // 配信ページ不正コードの値
    public static final int RESULT_CHECK_READY_OK = 1; // 配信可能
    /**
     * The three check results are the distinct codes 1 to 3, so callers can switch on them; 0 is
     * not one of them.
     */
    public static final int RESULT_CHECK_READY_NG = 2; // 配信不可能
    public static final int RESULT_CHECK_FAIL = 3; // エラー

    // 中間ウェア区別用
    public static final int MIDDLEWARE_UNITY = 1;
    /**
     * Middleware ids run from 1 to 4, one per host engine, so each engine has its own code.
     */
    public static final int MIDDLEWARE_COCOS = 2;
    public static final int MIDDLEWARE_NATVIE = 3;
    public static final int MIDDLEWARE_UNREAL = 4;

    // 通信関連
    public static final int HTTP_TIMEOUT = 5000;

    // 通信エラーメッセージ
    public static final String TITLE_NETWORK_ERROR = "通信エラー";
    public static final String MESSAGE_NETWORK_ERROR =
            "通信環境の良いところで、再度リトライしてください";
    public static final String MESSAGE_MAINTENANCE =
            "現在メンテナンス中です。";

    // キャッシュオチなどキャッシュ関連エラーメッセージ
    public static final String TITLE_CACHE_ERROR = "データ取得失敗";
    public static final String MESSAGE_CACHE_ERROR =
            "再度リトライしてください";

    // サイズ・長さの上限
    public static final int MAX_ICON_LENGTH = 1024 * 1024;
    public static final int OPTIONAL_MAX_LENGTH = 128;

    public static final String FOX_APPADFORCE_APP_ID = "APPADFORCE_APP_ID";
    public static final String FOX_APPADFORCE_ID_FILE = "APPADFORCE_ID_FILE";
    public static final String FOX_APPADFORCE_ID_DIR = "APPADFORCE_ID_DIR";
    /**
     * These three keys are names, not values. The XUNIQ file name here is the file that
     * FileUtil.getXuniqFromFOX reads, as that method's own doc comment states.
     */
    public final static String FOX_XUNIQ_FILE_NAME = "__FOX_XUNIQ__";
    public static final int FOX_XUNIQ_WAIT_SEC_MAX = 10;
    public static final String XUNIQ = "__ORCA_XUNIQ__";
    public static final String XUNIQ_PF = "orca-";

    /**
     * URL関連
     */
    // ベースパス
    public final static String HOST = "https://deliver.sdk-host.example/";
    public final static String HOST_CDN = "https://contents.sdk-host.example/";
    /**
     * URLs are joined by plain concatenation, so HOST and HOST_CDN must end in "/". For example,
     * URL_PAGE resolves to HOST followed by "v10/page".
     */
    public final static String URL_BASE = HOST + "v10/";
    /**
     * URL_CDN is BASE_URL_CDN plus "siteList"; both start from the same "v1/" path on the CDN
     * host.
     */
    public final static String URL_CDN = HOST_CDN + "v1/siteList";

    // APIエンドポイント
    public final static String URL_PAGE = URL_BASE + "page";
    public final static String URL_EVENT = URL_BASE + "event";
    public final static String URL_INIT = URL_BASE + "init";
    public final static String URL_SCENE = URL_BASE + "sceneInfo";
    public final static String URL_REVIEW = URL_BASE + "eval";
    public final static String URL_SHOW = URL_BASE + "show";
    public final static String URL_VTRACK = URL_BASE + "vTrack";

    // CDN
    public final static String BASE_URL_CDN = HOST_CDN + "v1/";

    // 文字コード系
    public final static String UTF_8 = "UTF-8";


    /**
     * ロジック系
     */
    // JavascriptInterface名
    public final static String JSI_NATIVE = "Orca"; // native
    /**
     * Each name is the identifier under which a bridge object is exposed to page JavaScript, one
     * per middleware plus one for review insertion. They must stay distinct so that scripts reach
     * the intended bridge.
     */
    public final static String JSI_UNITY = "OrcaUnity"; // unity
    public final static String JSI_COCOS2DX = "OrcaCocos2dx"; // cocos2dx
    public final static String JSI_REVIEW = "JSI"; // レビュー挿入

    // シーンID
    public final static String INTENT_NAME_SCENE_ID = "sceneId";
    // コールバックオブジェクト
    public final static String INTENT_NAME_CALLBACK_OBJECT = "callbackObject";

    // キャッシュ系
    public final static String APP_ROOT_DIR = "/Orca/";
    /**
     * The "_i" suffix matches the name pattern FileUtil.del uses to choose entries to delete, so
     * cache files named with it are removed by that method.
     */
    public final static String CACHE_SUFFIX_FLOAT = "_i";
    public final static String CACHE_SUFFIX_HISTORY = ".his";

    // ダイアログ等のサイズ(dp)
    public final static int DIALOG_SIZE_WIDTH_DP = 300;
    public final static int DIALOG_SIZE_HEIGHT_DP = 312;
    public final static int HEADER_SIZE_HEIGHT_DP = 34;
    public final static int FOOTER_SIZE_HEIGHT_DP = 35;
    public final static int VIDEO_SIZE_HEIGHT_DP = 150;

    // レビュー種別
    public final static int REVIEW_TYPE_SITE = 0; //評価サイト
    /**
     * Review types start at 0, unlike the other code groups in this class, which start at 1.
     */
    public final static int REVIEW_TYPE_VIDEO = 1; //レビュー動画

    // WebViewイベント種別
    public final static int EVENT_TYPE_WEBVIEW_START = 1;
    /**
     * Event numbers follow the WebView lifecycle order: start, pause, resume, close.
     */
    public final static int EVENT_TYPE_WEBVIEW_PAUSE = 2;
    public final static int EVENT_TYPE_WEBVIEW_RESUME = 3;
    public final static int EVENT_TYPE_WEBVIEW_CLOSE = 4;

    //日付形式
    public final static String HISTORY_DATE_PATTERN = "yyyyMMddHHmmss";
    /**
     * The history pattern produces a 14-digit year-to-second string, so such strings sort
     * chronologically as plain text. The expiration pattern adds a literal 'T' and uses zzzz, the
     * long general time-zone form in SimpleDateFormat.
     */
    public final static String EXPIRATION_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:sszzzz";

    // RESULTCODE
    public final static int RESULT_CODE_REVIEW_OK = 1;
    public final static int RESULT_CODE_REVIEW_CANCEL = 2;

    /**
     * スキーム
     */
    public final static String URLSCHEME_RELOAD = "orca://reload";
    public final static String URLSCHEME_CLOSE = "orca://close";
    public final static String URLSCHEME_BACK = "orca://back";
    public final static String URLSCHEME_FORWARD = "orca://forward";
    public final static String URLSCHEME_SHOW = "orca://showRecommendPage";

    public final static String URLSCHEME_REVIEW_SEND = "orca://review/send";
    public final static String URLSCHEME_REVIEW_LATER = "orca://review/later";
    public final static String URLSCHEME_CLOSE_REVIEW = "orca://closereview";

    /**
     * ダイアログ
     */
    // オーバーレイ許可リクエスト
    public final static String MESSAGE_OVERLAY_REQEST = "攻略情報の表示を\n許可しますか？";
    /**
     * These two labels are the permit and decline buttons for the overlay request message above.
     */
    public final static String BUTTON_OVERLAY_REQEST_PERMIT = "許可";
    public final static String BUTTON_OVERLAY_REQEST_NOT_PERMIT = "許可しない";

    /**
     * レジューム関連
     */
    //Activityはkillされていない
    public static final int RESUME_NON = 0;
    //アプリケーション復帰
    public static final int RESUME_APP = 1;
    //Activiｔy復帰
    public static final int RESUME_ACTIVITY = 2;

}
