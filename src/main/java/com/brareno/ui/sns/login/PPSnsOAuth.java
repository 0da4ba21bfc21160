package com.brareno.ui.sns.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.sns.FacebookLogin;
import com.brareno.sns.GoogleLogin;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.activity.login.PPLoginSNSDup;
import com.brareno.ui.activity.login.PPMemberMergeConfirm;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.Map;

/**
 * Logs in with an SNS account: the provider's sign-in screen (sns.GoogleLogin or sns.FacebookLogin) gives a token,
 * PPCore.loginWithSNS logs in with it, and the SNS_OAUTH callback gets the answer. An e-mail that a PMANG id already
 * holds goes on to PPLoginSNSDup, a required merge to PPMemberMergeConfirm; both end through the LOGIN callback.
 */
public class PPSnsOAuth extends Activity {
	private static final int REQUEST_SNS_LOGIN = 1123300;
	private String provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}
		provider = getIntent().getStringExtra("SNS_PROVIDER");
		Class<?> signIn = SnsService.google.name().equals(provider) ? GoogleLogin.class
				: SnsService.facebook.name().equals(provider) ? FacebookLogin.class : null;
		if (signIn == null) {
			answer(false, JSONManager.composeDelegateMsg(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT), null));
			return;
		}
		GoogleLogin.BUNDLE_KEY_ACCESS_TOKEN = FacebookLogin.BUNDLE_KEY_ACCESS_TOKEN = "access_token";
		GoogleLogin.BUNDLE_KEY_PROFILE_IMG_URL = FacebookLogin.BUNDLE_KEY_PROFILE_IMG_URL = "profile_img_url";
		GoogleLogin.BUNDLE_KEY_SNS_ACTION = FacebookLogin.BUNDLE_KEY_SNS_ACTION = "sns_action";
		GoogleLogin.BUNDLE_KEY_ERROR_DETAIL = FacebookLogin.BUNDLE_KEY_ERROR_DETAIL = "error_detail";
		Intent i = new Intent(this, signIn);
		i.putExtra("sns_action", getIntent().getStringExtra("SNS_ACTION"));
		startActivityForResult(i, REQUEST_SNS_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SNS_LOGIN) {
			return;
		}
		if (resultCode == RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			login(data.getStringExtra("access_token"));
		} else if (resultCode == RESULT_CANCELED) {
			answer(false, JSONManager.composeDelegateMsg(500, null));
		} else {
			String detail = data == null ? null : data.getStringExtra("error_detail");
			answer(false, JSONManager.composeDelegateMsg(600, Util.newMap("error_detail", detail)));
		}
	}

	private void login(final String accessToken) {
		Utility.setSnsOAuthProvider("snsOAuthProvider", provider);
		Utility.setSnsOAuthProvider("snsOAuthProviderAccessToken", accessToken);
		PPCore.getInstance().loginWithSNS(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				answer(true, JSONManager.composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult()));
				((PPImpl) PPImpl.getInstanceIfValid()).loginPostProcessWithGlobal();
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof ApiFailException && goOnWithPmangId((ApiFailException) e, accessToken)) {
					return;
				}
				answer(false, JSONManager.composeDelegateMsg(e, null));
			}
		}, UIHelper.getSDKVersion(), provider, accessToken, Utility.isAgreeMobileServiceEula(), Utility.isAgreePrivacyEula(),
				Utility.isAdvertiseTerm(), Utility.isAdvertiseNightTerm());
	}

	/** A taken e-mail or a required merge continues on the login screens, which answer through the LOGIN callback. */
	private boolean goOnWithPmangId(ApiFailException ae, String accessToken) {
		boolean dupEmail = ErrorCode.API_ERR_REGISTER_DUP_EMAIL.code.equals(ae.resultCode) || ErrorCode.API_ERR_REQ_DUP_EMAIL.code.equals(ae.resultCode);
		boolean merge = ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE.code.equals(ae.resultCode);
		if (!dupEmail && !merge || CallbackManager.inUse(CallbackManager.LOGIN)) {
			return false;
		}
		PPLog.d("pplus_login", "sns login goes on with the PMANG id: " + ae.resultCode);
		Map<String, Object> params = ae.getErrorParams();
		Activity act = LoginControllerDataStore.getLoginCallerActivity() != null ? LoginControllerDataStore.getLoginCallerActivity() : this;
		LoginControllerDataStore.saveLoginCallerActivity(act);
		CallbackManager.put(CallbackManager.LOGIN, CallbackManager.getAndRemove(CallbackManager.SNS_OAUTH));

		Intent i = new Intent(act, dupEmail ? PPLoginSNSDup.class : PPMemberMergeConfirm.class);
		i.putExtra("PREV_ACTIVITY", "login");
		i.putExtra("SNS_PROVIDER", provider);
		i.putExtra("SNS_ACCESTOKEN", accessToken);
		i.putExtra("SNS_ACCOUNT_SRL", param(params, "account_srl"));
		i.putExtra("SNS_USERID", param(params, "userid"));
		i.putExtra("SNS_PROVIDER_CLIENT_ID", param(params, "provider_client_id"));
		i.putExtra("SNS_REFRESHTOKEN", param(params, "provider_refresh_token"));
		i.putExtra("SNS_OFFLINE", param(params, "offline"));
		if (merge) {
			LoginControllerDataStore.saveMergedApps(param(params, "apps"));
			i.putExtra("SNS_MERGE", "login");
			i.putExtra("AUTH_CODE", param(params, "code"));
			i.putExtra("MEMBER_NAME", param(params, "nickname"));
		} else {
			i.putExtra("SNS_LOGIN_TYPE", provider);
		}
		finish();
		UIHelper.goNextHistory(act, dupEmail ? PPLoginSNSDup.class : PPMemberMergeConfirm.class, i);
		return true;
	}

	private static String param(Map<String, Object> params, String key) {
		Object value = params == null ? null : params.get(key);
		return value == null ? null : value.toString();
	}

	private void answer(boolean success, String json) {
		finish();
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SNS_OAUTH);
		if (callback == null) {
			return;
		}
		if (success) {
			callback.onSuccess(json);
		} else {
			callback.onError(json);
		}
	}
}
