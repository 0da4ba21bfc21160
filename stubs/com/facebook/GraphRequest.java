/*
 * Stand-in for the Facebook SDK's Graph API request (Facebook's server is not rebuilt here).
 * The "me" request answers on the main thread with the requested fields (id, name, picture) of the user
 * signed in on the device, or with no object when the token is not that user's.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        if (mAccessToken == null || !mAccessToken.getToken().equals(FacebookSdk.sToken)) {
            return null;
        }
        try {
            JSONObject me = new JSONObject();
            for (String field : mParameters.getString("fields", "id,name").split(",")) {
                if (field.equals("id")) {
                    me.put("id", FacebookSdk.sUserId);
                } else if (field.equals("name")) {
                    me.put("name", FacebookSdk.sUserName);
                } else if (field.equals("picture")) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", FacebookSdk.sPictureUrl)));
                }
            }
            return me;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
