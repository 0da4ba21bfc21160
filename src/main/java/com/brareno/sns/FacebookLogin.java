/*
 * An activity that runs a Facebook login and returns the user's access token to its caller through
 * setResult, plus the profile picture URL when one is available. onCreate picks a path from the
 * action extra: "login" reuses a cached token when one exists, and "register" logs out first. Any
 * path without a cached token starts an interactive login, whose result comes back through
 * onActivityResult into the callback manager. Every token obtained goes through a Graph "me"
 * request, and then the activity finishes with RESULT_OK. Failures finish with RESULT_FAILED and
 * an error detail extra. The extra key fields are static and are not given values here.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends Activity {
	public static final String TAG = "pplus_FacebookLogin";
	public static String BUNDLE_KEY_ACCESS_TOKEN;
    /**
     * When this key stays null, the profile URL is left out of the result.
     */
    public static String BUNDLE_KEY_PROFILE_IMG_URL = null;
    public static String BUNDLE_KEY_SNS_ACTION = null;
    public static String BUNDLE_KEY_ERROR_DETAIL;
	/**
	 * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_FAILED = -2;
	public static boolean DEBUG = false;
	public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
	public final static List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");

	/**
	 * Set only on the interactive path. The cached-token branch in onCreate returns before this
	 * assignment.
	 */
	private CallbackManager callbackManager;

	/**
	 * Finishes the activity. The URL extra is added only when both the URL and its key are
	 * non-null.
	 */
	private void setAccessToken(String accessToken, String profileImageUrl) {
		Intent i = new Intent();
		i.putExtra(BUNDLE_KEY_ACCESS_TOKEN, accessToken);
		if (profileImageUrl != null && BUNDLE_KEY_PROFILE_IMG_URL != null) {
			i.putExtra(BUNDLE_KEY_PROFILE_IMG_URL, profileImageUrl);
		}
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	/**
	 * A null message is not logged and is reported as "Unknown".
	 */
	private void setError(String message) {
		if (message != null) {
			Log.e(TAG, "facebook sdk error:" + message);
		}
		Intent i = new Intent();
		i.putExtra(BUNDLE_KEY_ERROR_DETAIL, message == null ? "Unknown" : message);
		setResult(RESULT_FAILED, i);
		finish();
	}

    public static final boolean isAvailable(Context context) {
        return isFacebookAvailable(context);
    }

    /**
     * True when the application ID metadata reads as non-null. Any exception while reading it
     * counts as unavailable.
     */
    private static boolean isFacebookAvailable(Context context) {
        boolean result =false;
        try {
            if (Utility.getMetadataApplicationId(context)!=null) result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

	/**
	 * Runs asynchronously, and either outcome ends the activity. A null JSON object reports an
	 * error, while a missing picture field still returns the token, just with a null URL.
	 */
	private void requestMe(final AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject jsonObject, GraphResponse response) {
				if (jsonObject == null) {
					setError("facebook graph request failed!");
					return;
				}
				Log.i(TAG, "facebook graph request success! result:" + jsonObject.toString());

				String profileImgUrl = null;
				try {
					// Walks the nested picture.data.url path returned for the fields requested
					// below. Any missing level throws JSONException.
					profileImgUrl = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
					Log.i(TAG, "facebook user profile image url:" + profileImgUrl);
				} catch (JSONException ex) {
					Log.e(TAG, "fail to parse facebook jsonobject! message:" + ex.getMessage());
					ex.printStackTrace();
				}
				setAccessToken(accessToken.getToken(), profileImgUrl);
			}
		});

		Bundle parameters = new Bundle();
		// Limits the response to these fields, and picture is included so its URL can be read
		// above.
		parameters.putString("fields", "id,name,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.i(TAG, "FacebookLogin onCreate");
		// The SDK is initialized before any AccessToken or LoginManager call in this method.
		FacebookSdk.sdkInitialize(getApplicationContext());

		String action = getIntent().getStringExtra(BUNDLE_KEY_SNS_ACTION);
		if ("register".equals(action)) {
			// Logging out makes the login below start without a current session.
			LoginManager.getInstance().logOut();
			Log.i(TAG, "facebook logout called");
		} else if ("login".equals(action)) {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken != null) {
				Log.i(TAG, "facebook get access token success!");
				requestMe(accessToken);
				// The return skips the interactive login, and the activity stays open until
				// requestMe finishes it.
				return;
			}
		}

		// Reached for "register", for "login" without a cached token, and for any other or absent
		// action.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.i(TAG, "facebook login success! loginResult:" + loginResult.toString());
				requestMe(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "facebook login cancelled!");
				// A user cancel is reported as RESULT_FAILED rather than RESULT_CANCELED.
				setError("user canceled facebokk login!");
			}

			@Override
			public void onError(FacebookException exception) {
				Log.e(TAG, "facebook login exception! message:" + exception.getMessage());
				setError("facebook login exception!");
			}
		});
		// Starts the login UI. Its outcome arrives through onActivityResult and is dispatched to
		// the callback registered above.
		LoginManager.getInstance().logInWithReadPermissions(this, PERMISSIONS);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
