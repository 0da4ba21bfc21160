package com.brareno.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;

/**
 * Google Play games sign-in ("loginout" = "login") or sign-out ("logout"). A signed-in account logs into the
 * platform through the global game-play login, and the LOGIN callback gets the answer (onLogin / onLoginFail).
 * When the game turned the sign-in popup off (SetGamePlayPopup(true)), an account that is not signed in fails
 * at once instead of asking.
 */
public class GamePlayLogin extends Activity {
	private static final int REQUEST_SIGN_IN = 1123310;
	private GoogleApiClient client;
	private boolean login;
	private boolean resolving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}
		login = !"logout".equals(getIntent().getStringExtra("loginout"));
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
			fail(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT));
			return;
		}
		client = new GoogleApiClient.Builder(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle hint) {
						if (login) {
							loginToPlatform(Plus.AccountApi.getAccountName(client));
						} else {
							Plus.AccountApi.revokeAccessAndDisconnect(client).setResultCallback(new ResultCallback<Status>() {
								@Override
								public void onResult(Status status) {
									finish();
								}
							});
						}
					}

					@Override
					public void onConnectionSuspended(int cause) {
						client.connect();
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						if (!login) {
							finish();
						} else if (resolving || isPopupOff()) {
							fail(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT));
						} else {
							resolving = true;
							try {
								result.startResolutionForResult(GamePlayLogin.this, REQUEST_SIGN_IN);
							} catch (Exception e) {
								fail(e);
							}
						}
					}
				}).build();
		client.connect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SIGN_IN) {
			return;
		}
		if (resultCode == RESULT_OK) {
			client.connect();
		} else {
			finish();
			JSONManager.invokeOnLoginFailByCancel();
		}
	}

	private boolean isPopupOff() {
		return getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE).getBoolean("googleplay_huddle", false);
	}

	/** The DMQ variant logs in at the DMQ endpoint. */
	protected boolean isDmq() {
		return false;
	}

	private void loginToPlatform(final String account) {
		PPLog.d("pplus_login", "game play account signed in: " + account);
		ApiCallbackAdapter<Member> callback = new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				finish();
				Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.google.name());
				JSONManager.invokeOnLogin();
				((PPImpl) PPImpl.getInstanceIfValid()).loginPostProcessWithGlobal();
			}

			@Override
			public void onError(Throwable e) {
				fail(e);
			}
		};
		PPCore core = PPCore.getInstance();
		String sdk = UIHelper.getSDKVersion();
		boolean ms = Utility.isAgreeMobileServiceEula(), privacy = Utility.isAgreePrivacyEula();
		boolean ad = Utility.isAdvertiseTerm(), adNight = Utility.isAdvertiseNightTerm();
		if (isDmq()) {
			core.loginByGamePlayId_DMQ(callback, sdk, account, ms, privacy, ad, adNight);
		} else {
			core.loginByGamePlayId(callback, sdk, account, ms, privacy, ad, adNight);
		}
	}

	private void fail(Throwable e) {
		finish();
		JSONManager.invokeOnLoginFail(e);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (client != null && client.isConnected()) {
			client.disconnect();
		}
	}
}
