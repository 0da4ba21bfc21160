package net.daldanor.sdk.http;

import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import net.daldanor.sdk.OrcaPreference;
import net.daldanor.sdk.entity.CommonParams;
import net.daldanor.sdk.entity.InitInfo;
import net.daldanor.sdk.util.Constants;

/**
 * 各APIのリクエストパラメータ生成
 * 共通項目（クライアント・アプリ・端末・セッション）は OrcaPreference と端末情報から付与する
 * 引数の値は呼び出し側でエンコード済み
 */
public class ParamsUtil {

    public static RequestParams getInitParams(String clientId, String appId, int initType) {
        RequestParams params = getCommonParams();
        params.put(CommonParams.CLIENT, clientId);
        params.put(CommonParams.APP, appId);
        params.put(CommonParams.TYPE, initType);
        return params;
    }

    public static RequestParams getSceneInfoParams(String sceneIds, String userLevel, String userExperience, String userCharacter, String optionalData) {
        RequestParams params = getCommonParams();
        params.put(CommonParams.SCENE, sceneIds);
        params.put(CommonParams.LEVEL, userLevel);
        params.put(CommonParams.EXP, userExperience);
        params.put(CommonParams.CHARA, userCharacter);
        params.put(CommonParams.OPTIONAL, optionalData);
        return params;
    }

    public static RequestParams getSceneInfoParams(String sceneIds, String pageId, String userLevel, String userExperience, String userCharacter, String optionalData) {
        RequestParams params = getSceneInfoParams(sceneIds, userLevel, userExperience, userCharacter, optionalData);
        params.put(CommonParams.PAGE, pageId);
        return params;
    }

    public static RequestParams getVideoTrackingParams(String sceneId, String rpId, String videoId, int trackingType, int trackingTime) {
        RequestParams params = getSceneParams(sceneId, rpId, videoId, null);
        params.put(CommonParams.TTYPE, trackingType);
        params.put(CommonParams.TTIME, trackingTime);
        return params;
    }

    public static RequestParams getEvaluationParams(String sceneId, String rpId, String videoId, String siteId, int eval) {
        RequestParams params = getSceneParams(sceneId, rpId, videoId, siteId);
        params.put(CommonParams.EVAL, eval);
        return params;
    }

    public static RequestParams getShowParams(String sceneId, String rpId, int creativeId, String videoId, String siteId, int clearInfo, String optionalData) {
        RequestParams params = getSceneParams(sceneId, rpId, videoId, siteId);
        params.put(CommonParams.CREATIVE, creativeId);
        params.put(CommonParams.SCOMP, clearInfo);
        params.put(CommonParams.OPTIONAL, optionalData);
        return params;
    }

    public static RequestParams getEventParams(String sceneId, String rpId, String videoId, String siteId, int eventType, String stayTime) {
        RequestParams params = getSceneParams(sceneId, rpId, videoId, siteId);
        params.put(CommonParams.EVENT, eventType);
        params.put(CommonParams.INFO, stayTime);
        return params;
    }

    public static RequestParams getPageInfoParams(String pageId) {
        RequestParams params = getCommonParams();
        params.put(CommonParams.PAGE, pageId);
        return params;
    }

    public static RequestParams getContentsSiteListParams(String rpIds) {
        RequestParams params = getCommonParams();
        params.put(CommonParams.RPS, rpIds);
        return params;
    }

    private static RequestParams getSceneParams(String sceneId, String rpId, String videoId, String siteId) {
        RequestParams params = getCommonParams();
        params.put(CommonParams.SCENE, sceneId);
        params.put(CommonParams.RP, rpId);
        params.put(CommonParams.VIDEO, videoId);
        params.put(CommonParams.SITE, siteId);
        return params;
    }

    private static RequestParams getCommonParams() {
        RequestParams params = new RequestParams();
        params.put(CommonParams.CLIENT, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_CLIENT_ID, ""));
        params.put(CommonParams.APP, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_APP_ID, ""));
        params.put(CommonParams.PAGE, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_PAGE_ID, ""));
        params.put(CommonParams.XUNIQ, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_XUNIQ, ""));
        params.put(CommonParams.ADID, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_ADID, ""));
        params.put(CommonParams.ADDS, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_ADID_DIS, "0"));
        params.put(CommonParams.TSES, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_TRACK_ID, ""));
        params.put(CommonParams.PLATFORM, InitInfo.PLATFORM_ANDROID);
        params.put(CommonParams.DEVICE, Uri.encode(Build.MODEL));
        params.put(CommonParams.OSVER, Uri.encode(Build.VERSION.RELEASE));
        params.put(CommonParams.SDKVER, Constants.SDK_VERSION);
        String language = Locale.getDefault().getLanguage();
        params.put(CommonParams.LANG, "ja".equals(language) ? InitInfo.LANGUAGE_JA
                : "en".equals(language) ? InitInfo.LANGUAGE_EN : InitInfo.LANGUAGE_OTHER);
        return params;
    }
}
