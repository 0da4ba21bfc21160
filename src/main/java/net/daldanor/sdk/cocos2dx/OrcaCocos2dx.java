/*
 * Bridges a Cocos2d-x game to the OrcaCore singleton through static methods, which are plain
 * enough to be called from native game code. Each method wraps one OrcaCore call, takes its
 * Android context from the Cocos2d-x activity where one is needed, and catches and logs every
 * exception, so callers never see a failure. The usual order is configure, then getRecommendPage
 * or checkRecommendPage, then showRecommendPage or showFloatIcon. pause and resume forward
 * lifecycle events.
 */
package net.daldanor.sdk.cocos2dx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.OrcaPreference;
import net.daldanor.sdk.entity.InitInfo;
import net.daldanor.sdk.entity.SceneInfo;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;

public class OrcaCocos2dx {

    private static final String TAG = "[ORCA] " + OrcaCocos2dx.class.getSimpleName();

    /**
     * Marks the middleware as Cocos before configuring, so OrcaCore knows which engine it serves.
     * It uses the application context rather than the activity.
     */
    public static void configure(String clientId, String applicationId) {
        Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
        try {
            OrcaCore.getInstance().setMiddlewareType(Constants.MIDDLEWARE_COCOS);
            OrcaCore.getInstance().configure(context.getApplicationContext(), clientId, applicationId, InitInfo.INIT_TYPE_NORM);
        } catch (IOException e) {
            DebugTools.e(TAG, "Got IOException.", e);
        } catch(Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
    }

    /**
     * Same as configure but with the first-start init type, and it does not set the middleware
     * type itself.
     */
    public static void configureFirstStart(String clientId, String applicationId) {
        Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
        try {
            OrcaCore.getInstance().configure(context.getApplicationContext(), clientId, applicationId, InitInfo.INIT_TYPE_FIRST);
        } catch (IOException e) {
            DebugTools.e(TAG, "Got IOException.", e);
        } catch(Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
    }

    public static void getRecommendPage(String sceneIds, String userLevel, String userExperience, String userCharacter) {
        try {
            // The null listener means the caller gets no completion signal. Use checkRecommendPage
            // afterwards to see whether the page is ready.
            OrcaCore.getInstance().getRecommendPage(sceneIds, userLevel, userExperience, userCharacter, null);
        } catch (Exception e) {
            DebugTools.e(TAG, "Got IOException getRecommendPage.", e);
        }
    }

    /**
     * Returns OrcaCore's status code, or 0 when the call throws, so 0 also stands for a failure.
     */
    public static int checkRecommendPage(String sceneId) {
        int hasPage = 0;
        try {
            hasPage = OrcaCore.getInstance().checkRecommendPage(sceneId);
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception checkRecommendPage.", e);
        }
        return hasPage;
    }

    /**
     * Shows the page only when OrcaCore approves it for this scene. The "browser" preference then
     * picks how: 1 (the default) opens the WebView activity, 2 opens the scene's contents URL in
     * an external viewer, and any other value shows nothing.
     */
    public static void showRecommendPage(String sceneId, String optionalData, int clearInfo) {
        Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();

        try {
            Boolean canShow = OrcaCore.getInstance().showRecommendPage(sceneId, clearInfo, optionalData);
            if (canShow) {
                int browser = OrcaPreference.getInt("browser", 1);
                if (browser == 1) {
                    // WebView
                    Intent intent = new Intent(context, Cocos2dxActivity.class);
                    intent.putExtra("sceneId", sceneId);
                    context.startActivity(intent);

                } else if (browser == 2) {
                    // その他ブラウザ
                    SceneInfo sceneInfo = OrcaCore.getInstance().getOrcaCoreMap().get(sceneId);
                    Uri uri = Uri.parse(sceneInfo.getScontents());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // A new task is requested because the external viewer runs outside the game's
                    // activity stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
    }

    /**
     * Returns 0 before configure has run or when sceneId is empty. Otherwise it parses the stored
     * "creative" value for the scene as a decimal integer; for example, "2" gives 2.
     */
    public static int getCreativeType(String sceneId) {
        DebugTools.d(TAG, "[getCreativeType] sceneId = " + sceneId);
        int creativeType = 0;
        if (!Constants.IS_SET_CONFIGURE) {
            DebugTools.d(TAG, "configure has not been Called");
        } else {
            if (!TextUtils.isEmpty(sceneId)) {
                creativeType = Integer.parseInt(OrcaCore.getInstance().getCreativeTypeFromHashMap(sceneId, "creative"));
            }
        }
        return creativeType;
    }

    public static void showFloatIcon(String pageId, String sceneIds, String userLevel, String userExperience, String userCharacter, String optionalData) {
        try {
            OrcaCore.getInstance().showFloatIcon(pageId, sceneIds, userLevel, userExperience, userCharacter, optionalData);
        } catch (IOException e) {
            DebugTools.e(TAG, "Got IOException.", e);
        } catch(Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
    }

    /**
     * Same as the overload above, but it also places the icon at (initIconX, initIconY) and marks
     * the middleware as Cocos first.
     */
    public static void showFloatIcon(String pageId, String sceneIds, String userLevel, String userExperience, String userCharacter, String optionalData, int initIconX, int initIconY) {
        try {
            OrcaCore.getInstance().setMiddlewareType(Constants.MIDDLEWARE_COCOS);
            OrcaCore.getInstance().showFloatIcon(pageId, sceneIds, userLevel, userExperience, userCharacter, optionalData, initIconX, initIconY);
        } catch (IOException e) {
            DebugTools.e(TAG, "Got IOException.", e);
        } catch(Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
    }

    public static void pause() {
        DebugTools.d(TAG, "[pause]");
        try {
            OrcaCore.getInstance().pause();
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
    }

    public static void resume() {
        DebugTools.d(TAG, "[resume]");
        try {
            OrcaCore.getInstance().resume();
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
    }

    /**
     * Implemented in native code through JNI; the Java side only declares it.
     */
    public static native void cocos2dxCallback(String data);
}
