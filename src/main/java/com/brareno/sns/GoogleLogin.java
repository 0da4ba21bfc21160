/*
 * An activity that gets an OAuth access token for a Google account through a Plus API client and
 * returns it to its caller with setResult. onCreate checks Play services, then builds and connects
 * the client. A connection failure that has a resolution launches the resolution UI, and a
 * successful resolution reconnects from onActivityResult. While no failure has been recorded,
 * onConnected revokes access and reconnects. Once a failure has been recorded, it reads the
 * account name and requests a token on a background task. The activity finishes with RESULT_OK and
 * the token, RESULT_FAILED with an error detail, or RESULT_CANCELED.
 */
package com.brareno.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class GoogleLogin extends Activity {
	public static final String TAG = "pplus_GoogleLogin";
	/**
	 * Static, with no value set here.
	 */
	public static String BUNDLE_KEY_ACCESS_TOKEN;
    public static String BUNDLE_KEY_PROFILE_IMG_URL = null;
    public static String BUNDLE_KEY_SNS_ACTION = null;
    public static String BUNDLE_KEY_ERROR_DETAIL;
	public static final int RESULT_FAILED = -2;
	public static boolean DEBUG = false;
	/**
	 * Added to the client's scopes and appended to the token scope string.
	 */
	private static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Tracks at most one token task. It is cancelled when replaced and in onDestroy.
	 */
	private AsyncTask<Void, Void, String> mTask;
	/**
	 * Stays null until the first connection failure and is not reset afterwards. onConnected
	 * branches on it.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * The request code for the resolution UI, and the only code onActivityResult acts on.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

	/**
	 * Finishes at once with the token under the caller-set key.
	 */
	private void setAccessToken(String accessToken) {
		Intent i = new Intent();
		i.putExtra(BUNDLE_KEY_ACCESS_TOKEN, accessToken);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	/**
	 * A null message becomes "Unknown", while an empty string is passed through as is.
	 */
	private void setError(String message) {
        Intent i = new Intent();
        i.putExtra(BUNDLE_KEY_ERROR_DETAIL, message == null ? "Unknown" : message);
		setResult(RESULT_FAILED, i);
		finish();
	}

    /**
     * Any exception from the availability check counts as unavailable.
     */
    public static final boolean isAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        boolean result =false;
        try {
            if(googleApiAvailability.isGooglePlayServicesAvailable(context)==ConnectionResult.SUCCESS)   result= true;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode!=ConnectionResult.SUCCESS) {
            // This failure carries no error detail extra, unlike setError.
            setResult(RESULT_FAILED);
            finish();
        } else {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addScope(new Scope(SCOPE_EMAIL))
                    .addConnectionCallbacks(mConnectionCallback)
                    .addOnConnectionFailedListener(mConnectionFailed)
                    .build();

            String action = getIntent().getStringExtra(BUNDLE_KEY_SNS_ACTION);
            if ("register".equals(action)) {
                // For "register", disconnect is called before connect.
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient.connect();
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling the task keeps its onPostExecute from running. Unregistering and clearing the
        // client keep late callbacks away from a finished activity, which is why the revoke
        // callback checks for null.
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(mConnectionCallback);
            mGoogleApiClient.unregisterConnectionFailedListener(mConnectionFailed);
            mGoogleApiClient = null;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (DEBUG)
			Log.v(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
	    // Other request codes are ignored.
	    if (requestCode == REQUEST_CODE_SIGN_IN) {
	    	// Make sure the app is not already connected or attempting to connect
	    	if (resultCode == RESULT_OK && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
	            if (DEBUG) 
	            	Log.v(TAG, "onActivityResult - try to connect");
	            // The reconnect reaches onConnected with mConnectionResult already set, so it
	            // takes the token path.
	            mGoogleApiClient.connect();
	    	} else if (resultCode == RESULT_CANCELED) {
	    		// A user backing out is passed on as RESULT_CANCELED, not as a failure.
	    		setResult(RESULT_CANCELED);
	    		finish();
	    	} else {
	    		// Any other result fails with an empty error detail rather than "Unknown".
	    		setError("");
	    	}
	    } 
	}

	/* Connection callback */
	private GoogleApiClient.ConnectionCallbacks mConnectionCallback = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnectionSuspended(int cause) {
			if (DEBUG)
				Log.v(TAG, "onConnectionSuspended");
			// Reconnect by calling GooogleApiClient.connect()
			mGoogleApiClient.connect();
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			if (DEBUG)
				Log.v(TAG, "onConnected");

			// Null here means no connection failure has been seen yet.
			if (mConnectionResult == null) {
				if (DEBUG)
					Log.v(TAG, "revokeAccessAndDisconnect");
				Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {

					@Override
					public void onResult(com.google.android.gms.common.api.Status status) {
						// onDestroy may clear the client before the revoke result arrives.
						if (mGoogleApiClient == null) return;
						mGoogleApiClient.disconnect();
						mGoogleApiClient.connect();
					}
				});
			} else {
				try {
					final Context context = getApplicationContext();
					// The person is used only for debug logging.
					final Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
					final String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
					
					
					if (DEBUG) {
						String userName = person != null ? person.getDisplayName() : "Unknown";
						Log.i(TAG, "Person:" + userName);
						Log.i(TAG, "AccountName:" + accountName);
					}

					if (mTask != null) {
						// Cancel the task!!
						mTask.cancel(true);
					}
					
					// On completion the task clears mTask and finishes the activity with the
					// token, or with "Unknown" when the token is null.
					mTask = new AsyncTask<Void, Void, String>() {
						@Override
						protected void onPostExecute(String token) {
							if (DEBUG)
								Log.i(TAG, "AccessToken:" + (token!=null ? "received" : ""));
							mTask = null;
							if (token != null) {
								setAccessToken(token);
							} else {
								setError(null);
							}
						}

						@Override
						protected String doInBackground(Void... params) {
							String token = null;
							try {
								// Written as "oauth2:" followed by space-separated scopes,
								// matching the scopes added to the client.
								String scope = "oauth2:https://www.googleapis.com/auth/plus.login " + SCOPE_EMAIL;
								// A blocking network call. Any exception leaves the token null,
								// which leads to setError.
								token = GoogleAuthUtil.getToken(context, accountName, scope);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return token;
						}
					}.execute();
					
				} catch (Exception e) {
					// An exception here leaves the activity open with no result set.
					e.printStackTrace();
				}
			}
		}
	};
	
	/* Connection failed listener */
	private GoogleApiClient.OnConnectionFailedListener mConnectionFailed = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (DEBUG)
				Log.v(TAG, "onConnectionFailed");
			// Storing the result switches onConnected to the token path on the next connection.
			mConnectionResult = result;
			try {
				// Let the user resolve the connection failure
				if (mConnectionResult.hasResolution()) {
					// The outcome returns to onActivityResult under REQUEST_CODE_SIGN_IN.
					mConnectionResult.startResolutionForResult(GoogleLogin.this, REQUEST_CODE_SIGN_IN);
				} else {
					// The numeric error code is passed as a decimal string in the error detail.
					setError(String.valueOf(mConnectionResult.getErrorCode()));
				}
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				setError(e.getMessage());
			}
		}
	};
}
