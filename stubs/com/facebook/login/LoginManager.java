/*
 * Stand-in for the Facebook SDK's login manager (the Facebook sign-in service is not rebuilt here).
 * The login screen returns to the activity's onActivityResult on the main thread: RESULT_OK with the signed-in
 * user's token when FacebookSdk.sToken is set, else RESULT_CANCELED (the user cancelled).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.lang.reflect.Method;
import java.util.Collection;

public class LoginManager {

    private static final int REQUEST_CODE_LOGIN = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager mCallbackManager;
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        mCallback = callback;
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final int resultCode = FacebookSdk.sToken != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE_LOGIN, resultCode, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE_LOGIN || callbackManager != mCallbackManager || mCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            AccessToken accessToken = new AccessToken(FacebookSdk.sToken);
            AccessToken.setCurrentAccessToken(accessToken);
            mCallback.onSuccess(new LoginResult(accessToken));
        } else {
            mCallback.onCancel();
        }
        return true;
    }
}
