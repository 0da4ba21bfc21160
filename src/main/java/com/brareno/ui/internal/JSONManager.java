/*
 * Turns SDK results and failures into JSON strings and delivers them either to a PPCallback or to
 * the delegate held by the PPImpl instance. Most messages are an envelope of response_code plus
 * value. Failures map exception types to codes: 100 timeout, 200 request failure, 300 API failure,
 * 400 market failure, 600 anything else, and callers pass 500 for user cancel. Login, logout and
 * invitation flows take their callback from CallbackManager with getAndRemove, so each stored
 * callback fires at most once and the delegate is the fallback. Some envelopes come from
 * JSONObject, others from string concatenation that inserts caller strings verbatim.
 */
package com.brareno.ui.internal;

import android.widget.Toast;

import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper: every member is static and reads the delegate from PPImpl on each call.
 */
public class JSONManager {

	// -- result key

	private static final String PP_KEY_RESPONSE_CODE = "response_code";
	/**
	 * Top-level envelope keys; response_code carries the numeric outcome and value carries the
	 * payload or error details.
	 */
	private static final String PP_KEY_VALUE = "value";

	/**
	 * Error detail keys, filled from ApiFailException getters in getErrorParamsFromAE and the
	 * request-failure composer.
	 */
	public static final String PP_KEY_ERR_HOST = "error_host";
	public static final String PP_KEY_ERR_TIMESTAMP = "error_timestamp";
	public static final String PP_KEY_ERR_MESSAGE = "error_message";
	public static final String PP_KEY_ERR_PARAMS = "error_params";
	public static final String PP_KEY_RESULT_MSG = "result_msg";
	public static final String PP_KEY_RESULT_CODE = "result_code";

	public static final String KEY_VIEW_KIND = "view_kind";

	/**
	 * Purchase payload keys, shared by invokeOnPurchase, invokeOnRetryPurchase and
	 * makePurchaseItem so single and batched purchase items have the same shape.
	 */
	public static final String KEY_DEVELOPER_PAYLOAD = "developer_payload";
	public static final String KEY_USER_PAYLOAD = "user_payload";
	public static final String KEY_STORE_PRODUCT_TYPE = "store_product_type";
	public static final String KEY_STORE_INAPP_ID = "store_product_id";
	public static final String KEY_PURCHASE_TOKEN = "purchase_token";
	public static final String KEY_TRANSACTION_ID = "transaction_id";
	public static final String KEY_PAY_ID = "pay_id";
	public static final String KEY_PURCHASED_TIME = "purchased_time";
	public static final String KEY_PAY_LIMIT = "pay_limit";
	public static final String KEY_PAY_REMAINING_AMOUNT = "pay_remaining_amount";
	public static final String KEY_EXTRA_INFO = "extra_info";
	public static final String KEY_IS_ALREADY_PURCHASED = "is_already_purchased";

	public static final String KEY_PATH = "path";

	/**
	 * Gate used by the invoke methods: true only when PPImpl reports a valid instance and that
	 * instance has a non-null delegate.
	 */
	private static boolean isMainDelegateValid() {
		return PPImpl.getInstanceIfValid() != null && ((PPImpl) PPImpl.getInstanceIfValid()).getDelegate() != null;
	}

	/**
	 * Precondition: isMainDelegateValid() returned true; otherwise the cast of a null instance or
	 * the null delegate causes a NullPointerException at the caller.
	 */
	private static PPDelegate getMainDelegate() {
		return ((PPImpl) PPImpl.getInstanceIfValid()).getDelegate();
	}

	/**
	 * A null argument becomes the quoted text "null" via String.valueOf, not a JSON null literal.
	 */
	private static String quoteString(String value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Three keys mapped to null; because JSONObject.put with a null value removes the key,
	 * makeData turns this map into an empty object {}.
	 */
	private static Map<String, Object> makeDefaultErrorData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(PP_KEY_ERR_PARAMS, null);
		map.put(PP_KEY_RESULT_CODE, null);
		map.put(PP_KEY_RESULT_MSG, null);
		return map;
	}

	/**
	 * Map values become nested JSONObjects and other values are stored as-is. Null values are
	 * dropped (put with null removes the key). The try wraps the whole loop, so a JSONException,
	 * for example from a NaN double, stops at that entry and returns the keys added so far.
	 */
	private static JSONObject makeData(Map<String, Object> params) {
		JSONObject innerValues = new JSONObject();
		try {

			final Set<String> keys = params.keySet();

			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = params.get(key);
				if (value != null && value instanceof Map) {
					innerValues.put(key, new JSONObject((Map) value));
				} else {
					innerValues.put(key, value);
				}
			}
		} catch (JSONException e) {
			PPLog.e("JSONException in makeData. e:", e + ", params:" + params.toString());
		}
		return innerValues;
	}

	/**
	 * Wraps the converted params as {"error_params":{...}}; returns null only if that outer put
	 * throws.
	 */
	public static JSONObject makeErrorParams(Map<String, Object> params) {
		JSONObject object;
		try {
			object = new JSONObject();
			JSONObject errorParams = makeData(params);
			object.put(PP_KEY_ERR_PARAMS, errorParams);
		} catch (JSONException e) {
			PPLog.w("makeErrorParams", e);
			object = null;
		}
		return object;
	}

	/**
	 * Picks the code from the exception type, then composes via composeDelegateMsg(int, Map).
	 * Example: a TimeoutException with makeDefaultErrorData() gives
	 * {"response_code":100,"value":{}}, since all three copied entries are null and get dropped.
	 */
	public static String composeDelegateMsg(Throwable e, Map<String, Object> params) {

		int respCode = 600;

		// A null map becomes empty so the three get() calls below yield nulls instead of throwing.
		if (params == null) {
			params = Util.newMap();
		}
		// Only these three keys survive from params; any other entries the caller passed are
		// discarded for the non-API branches.
		Map<String, Object> resultMap = Util.newMap(PP_KEY_ERR_PARAMS, params.get(PP_KEY_ERR_PARAMS), PP_KEY_RESULT_CODE, params.get(PP_KEY_RESULT_CODE), PP_KEY_RESULT_MSG, params.get(PP_KEY_RESULT_MSG));

		if (e instanceof TimeoutException || e instanceof java.util.concurrent.TimeoutException) {
			respCode = 100;
		} else if (e instanceof RequestFailException || e instanceof UnknownHostException) {
			respCode = 200;
		} else if (e instanceof MarketFailException) {
			respCode = 400;
			resultMap = getErrorParamsFromAE(e, params);
		} else if (e instanceof ApiFailException) {
			respCode = 300;
			resultMap = getErrorParamsFromAE(e, params);
		}

		return composeDelegateMsg(respCode, resultMap);
	}

	/**
	 * Precondition: e must be an ApiFailException, or the cast throws ClassCastException. Error
	 * params already supplied by the caller, such as those built in invokeOnPurchaseFail, win over
	 * the exception's own; the stored entry must be a JSONObject or null for the cast on the next
	 * line.
	 */
	private static Map<String, Object> getErrorParamsFromAE(Throwable e, Map<String, Object> params) {
		final ApiFailException ae = (ApiFailException) e;
		Object errorParams = (JSONObject) params.get(PP_KEY_ERR_PARAMS);
		if (errorParams == null) {
			errorParams = ae.getErrorParams();
		}

		return Util.newMap(PP_KEY_ERR_PARAMS, errorParams, PP_KEY_ERR_HOST, ae.getErrorHost(), PP_KEY_ERR_TIMESTAMP, ae.getErrorTimestamp(), PP_KEY_ERR_MESSAGE, ae.getErrorMessage(), PP_KEY_RESULT_CODE, ae.resultCode, PP_KEY_RESULT_MSG, ae.resultMsg);
	}

	/**
	 * A null map gives "value":null; otherwise makeData converts it, dropping null entries. The
	 * indented toString(4) is only for the log; the compact form is returned.
	 */
	public static String composeDelegateMsg(int respCode, Map<String, Object> params) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(PP_KEY_RESPONSE_CODE, respCode);

			if (params == null) {
				jsonObject.put(PP_KEY_VALUE, JSONObject.NULL);
			} else {
				jsonObject.put(PP_KEY_VALUE, makeData(params));
			}
			PPLog.i("compose result :  \n" + jsonObject.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}

		return jsonObject.toString();
	}

	/**
	 * The array is stored as-is; a null array removes the value key, leaving only response_code.
	 */
	public static String composeDelegateArrayMsg(int respCode, JSONArray value) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(PP_KEY_RESPONSE_CODE, respCode);
			jsonObject.put(PP_KEY_VALUE, value);
			PPLog.i("compose result :  \n" + jsonObject.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}

		return jsonObject.toString();
	}

	/**
	 * "true"/"false" in any case become a JSON boolean; any other string must parse as a JSON
	 * object. If parsing fails, for example for "[1]" or plain text, the exception is logged and
	 * the result holds only response_code.
	 */
	public static String composeDelegateMsgWithValue(int respCode, String value) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(PP_KEY_RESPONSE_CODE, respCode);
			if (value == null) {
				jsonObject.put(PP_KEY_VALUE, JSONObject.NULL);

			} else if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
				jsonObject.put(PP_KEY_VALUE, "true".equalsIgnoreCase(value));

			} else {
				JSONObject objValue = new JSONObject(value);
				jsonObject.put(PP_KEY_VALUE, objValue);

			}
			PPLog.i("compose result :  \n" + jsonObject.toString(4));
		} catch (JSONException e) {
			PPLog.w("composeDeleageMessage", e);
		}

		return jsonObject.toString();
	}

	/**
	 * Success shorthand: response_code 0 with the converted map as value.
	 */
	public static String composeDelegateMsg(Map<String, Object> params) {

		return composeDelegateMsg(0, params);
	}

	/**
	 * Assembled by hand with response_code fixed at 0; a null extraInfo is written as the bare
	 * literal null. The "value" member of result is inserted verbatim. Example: result
	 * {"value":{"a":1}} yields ...,"value":{"a":1}}. If result is not a JSON object or has no
	 * value key, the catch appends the whole result raw and returns early, skipping the success
	 * log.
	 */
	public static String composeDelegateMsgForRequest(String path, String extraInfo, String result) {

		StringBuilder sb = new StringBuilder();

		sb.append("{\"" + PP_KEY_RESPONSE_CODE + "\":" + 0 + ",").append("\"" + KEY_PATH + "\":" + quoteString(path) + ",");
		if (extraInfo != null) {
			sb.append("\"" + KEY_EXTRA_INFO + "\":" + quoteString(extraInfo) + ",");
		} else {
			sb.append("\"" + KEY_EXTRA_INFO + "\":" + null + ",");
		}

		try {
			JSONObject value = new JSONObject(result);
			sb.append("\"" + PP_KEY_VALUE + "\":" + value.getString(PP_KEY_VALUE) + "}");
		} catch (JSONException e) {
			// Value가 array인 경우
			sb.append("\"" + PP_KEY_VALUE + "\":" + result + "}");
			return sb.toString();
		}

		PPLog.i("[composeDelegateMsgForRequest_success]\n" + sb.toString());

		return sb.toString();
	}

	/**
	 * Unlike composeDelegateMsg(Throwable, Map), API and market failures are matched by exact
	 * class, so a subclass of either falls through to 600, and UnknownHostException is not mapped
	 * to 200 here.
	 */
	public static String composeDelegateMsgForRequest(Throwable e, String path, String extraInfo) {

		int respCode = 600;

		Map<String, Object> map = null;

		Object resultCode = null;
		Object resultMsg = null;

		Object errorHost = null;
		Object errorTimestamp = null;
		Object errorMessage = null;

		if (e instanceof TimeoutException || e instanceof java.util.concurrent.TimeoutException) {
			respCode = 100;
		} else if (e instanceof RequestFailException) {
			respCode = 200;
		} else if (e.getClass().equals(ApiFailException.class)) {
			respCode = 300;
			ApiFailException ae = (ApiFailException) e;
			map = ae.getErrorParams();
			resultCode = ae.resultCode;
			resultMsg = ae.resultMsg;

			errorHost = ae.getErrorHost();
			errorTimestamp = ae.getErrorTimestamp();
			errorMessage = ae.getErrorMessage();
		} else if (e.getClass().equals(MarketFailException.class)) {
			respCode = 400;
			ApiFailException ae = (ApiFailException) e;
			map = ae.getErrorParams();
			resultCode = ae.resultCode;
			resultMsg = ae.resultMsg;
		}

		StringBuilder sb = new StringBuilder();

		sb.append("{\"" + PP_KEY_RESPONSE_CODE + "\":" + respCode + ",").append("\"" + KEY_PATH + "\":" + quoteString(path) + ",");
		if (extraInfo != null) {
			sb.append("\"" + KEY_EXTRA_INFO + "\":" + quoteString(extraInfo) + ",");
		} else {
			sb.append("\"" + KEY_EXTRA_INFO + "\":" + null + ",");
		}

		// Each of the six keys is written with JSONObject.NULL when absent, so the value object
		// always has all six keys, unlike makeData, which drops nulls.
		JSONObject value = new JSONObject();

		try {
			value.put(PP_KEY_ERR_PARAMS, map == null ? JSONObject.NULL : makeData(map));
			value.put(PP_KEY_RESULT_CODE, resultCode == null ? JSONObject.NULL : resultCode);
			value.put(PP_KEY_RESULT_MSG, resultMsg == null ? JSONObject.NULL : resultMsg);
			value.put(PP_KEY_ERR_HOST, errorHost == null ? JSONObject.NULL : errorHost);
			value.put(PP_KEY_ERR_TIMESTAMP, errorTimestamp == null ? JSONObject.NULL : errorTimestamp);
			value.put(PP_KEY_ERR_MESSAGE, errorMessage == null ? JSONObject.NULL : errorMessage);
			sb.append("\"" + PP_KEY_VALUE + "\":" + value);
			sb.append("}");

		} catch (JSONException ex) {
			PPLog.e("[composeDelegateMsgForRequest]", e);
		}

		PPLog.i("[composeDelegateMsgForRequest_fail]\n" + sb.toString());

		return sb.toString();
	}

	/**
	 * Each key has its own try, so one bad entry skips just that key. A null map throws
	 * NullPointerException, and null values are left out of the output.
	 */
	public static String makeParams(Map<String, Object> params) {
		JSONObject jsonParams = new JSONObject();
		Set<String> keys = params.keySet();

		for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
			String key = iter.next();
			try {
				jsonParams.put(key, params.get(key));
			} catch (JSONException e) {
				PPLog.e("[makeParams]", e);
			}
		}
		return jsonParams.toString();
	}

	/**
	 * Example: kind 2 is delivered as {"response_code":0,"value":{"view_kind":2}}.
	 */
	public static void invokeOnViewClose(int kind) {

		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(Util.newMap(KEY_VIEW_KIND, kind));
			getMainDelegate().onViewClose(jsonString);
		}
	}

	/**
	 * Only one change is reported. A non-null nickname wins even if feeling is also given; feeling
	 * is used only when nickname is null; when both are null the image is flagged as changed. The
	 * unchanged fields come from the logged-in member, which must be non-null.
	 */
	public static void invokeOnProfileChange(String nickname, String feeling, boolean profileImageChanged) {
		if (isMainDelegateValid()) {
			final Member member = PPCore.getInstance().getLoginMember();
			String newNickname = member.getNickname();
			String newFeeling = member.getFeeling();
			String newProfileImageChanged = "false";
			if (nickname != null) {
				newNickname = nickname;
			} else if (feeling != null) {
				newFeeling = feeling;
			} else {
				newProfileImageChanged = "true";
			}
			StringBuffer sb = new StringBuffer(512);
			sb.append("{\"").append(PP_KEY_RESPONSE_CODE).append("\":");
			sb.append("0");
			sb.append(",\"").append(PP_KEY_VALUE).append("\":{");
			sb.append("\"nickname\":");
			sb.append(quoteString(newNickname)).append(",");
			sb.append("\"feeling\":");
			sb.append(quoteString(newFeeling)).append(",");
			sb.append("\"profile_image_changed\":");
			sb.append(newProfileImageChanged);
			sb.append("}}");
			String jsonString = sb.toString();

			getMainDelegate().onProfileChange(jsonString);
		}
	}

	public static void invokeOnLogin() {

		if (isMainDelegateValid() == false) {
			return;
		}

		// The stored login result string is inserted verbatim as the value, so it must already be
		// valid JSON for the envelope to parse.
		final String value = PPCore.getInstance().getJsonLoginResult();

		StringBuffer sb = new StringBuffer(512);
		sb.append("{\"").append(PP_KEY_RESPONSE_CODE).append("\":");
		sb.append("0");
		sb.append(",\"").append(PP_KEY_VALUE).append("\":");
		sb.append(value);
		sb.append("}");
		PPLog.d("pplus", "jsonLoginResult composed");

		PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;
		// Only on non-REAL servers, the access_token is shown in a Toast for checking. A parse
		// failure shows a different Toast and is logged, but delivery below still goes ahead.
		final boolean isNotRealServer = targetServer != PPConfig.ApiServer.REAL && targetServer != PPConfig.ApiServer.REAL_GLOBAL;
		if (isNotRealServer) {
			try {
				JSONObject obj = new JSONObject(value);
				PPLog.d("pplus_login", "onLogin verify....");

				Toast.makeText(PPCore.getInstance().getCtx(), "access_token\n" + obj.getString("access_token"), Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				PPLog.e("pplus_login", "login result json parsing error... " + e);
				Toast.makeText(PPCore.getInstance().getCtx(), "access_token parsing fail...\n show logcat", Toast.LENGTH_LONG).show();
			}
		}

		final String jsonString = sb.toString();

		// callback
		final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback == null) {
			getMainDelegate().onLogin(jsonString);
		} else {
			callback.onSuccess(jsonString);
		}
	}

	public static void invokeOnLoginFail(Throwable e) {

		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(e, makeDefaultErrorData());

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
			if (callback == null) {
				getMainDelegate().onLoginFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	/**
	 * Builds the same string as invokeOnLoginFail(Throwable) without delivering it or checking the
	 * delegate, so it can be passed later to invokeOnLoginFail(String).
	 */
	public static String getLoginFailString(Throwable e) {
		String jsonString = composeDelegateMsg(e, makeDefaultErrorData());
		return jsonString;
	}

	/**
	 * Forwards a prebuilt error string unchanged, consuming the login callback in the same way as
	 * the other login failure paths.
	 */
	public static void invokeOnLoginFail(String jsonErrorString) {

		if (isMainDelegateValid()) {
			String jsonString = jsonErrorString;

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
			if (callback == null) {
				getMainDelegate().onLoginFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	public static void invokeOnLoginFailByCancel() {

		if (isMainDelegateValid()) {
			// User cancel: produces {"response_code":500,"value":{}}.
			String jsonString = composeDelegateMsg(500, makeDefaultErrorData());

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
			if (callback == null) {
				getMainDelegate().onLoginFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	public static void invokeOnLoginFailByUnknownError() {

		if (isMainDelegateValid()) {
			// Reports 300 with an empty value, unlike an ApiFailException path, which also fills
			// host, timestamp and message fields.
			String jsonString = composeDelegateMsg(300, makeDefaultErrorData());

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
			if (callback == null) {
				getMainDelegate().onLoginFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	public static void invokeOnLogout() {

		if (isMainDelegateValid()) {
			// JSONObject.NULL concatenates as the text null, giving
			// {"response_code":0,"value":null}.
			String jsonString = "{\"response_code\":" + 0 + ",\"value\":" + JSONObject.NULL + "}";

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
			if (callback == null) {
				getMainDelegate().onLogout(jsonString);
			} else {
				callback.onSuccess(jsonString);
			}
		}
	}

	public static void invokeOnLogoutFail(Throwable e) {
		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(e, makeDefaultErrorData());

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
			if (callback == null) {
				getMainDelegate().onLogoutFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	/**
	 * Forwards a prebuilt error string, consuming the logout callback like
	 * invokeOnLogoutFail(Throwable).
	 */
	public static void invokeOnLogoutfail(String jsonErrorString) {

		if (isMainDelegateValid()) {
			String jsonString = jsonErrorString;

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
			if (callback == null) {
				getMainDelegate().onLogoutFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	/**
	 * The callback comes from the caller here rather than from CallbackManager, so nothing is
	 * removed from it.
	 */
	public static void invokeOnRequest(String path, String extraInfo, String result, PPCallback callback) {
		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsgForRequest(path, extraInfo, result);
			if (callback == null) {
				getMainDelegate().onRequest(jsonString);
			} else {
				callback.onSuccess(jsonString);
			}
		}
	}

	public static void invokeOnRequestFail(String path, String extraInfo, Throwable e, PPCallback callback) {

		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsgForRequest(e, path, extraInfo);
			if (callback == null) {
				getMainDelegate().onRequestFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	public static void invokeOnExportContacts(final long result, PPCallback callback) {
		if (isMainDelegateValid()) {
			// %d formats the long directly; e.g. result 12 gives {"response_code":0,"value":12}.
			String jsonString = String.format("{\"%s\":%d,\"%s\":%d}", PP_KEY_RESPONSE_CODE, 0, PP_KEY_VALUE, result);
			if (callback == null) {
				getMainDelegate().onExportContacts(jsonString);
			} else {
				callback.onSuccess(jsonString);
			}
		}
	}

	public static void invokeOnExportContactsFail(Throwable e, PPCallback callback) {
		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(e, makeDefaultErrorData());
			if (callback == null) {
				getMainDelegate().onExportContactsFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	public static void invokeOnProfile(String profileType, String value, PPCallback callback) {
		if (isMainDelegateValid()) {
			// value is inserted raw and must be valid JSON; profileType is quoted.
			String jsonString = "{\"response_code\":" + 0 + ",\"profile_type\":" + quoteString(profileType) + ",\"value\":" + value + "}";
			if (callback == null) {
				getMainDelegate().onProfile(jsonString);
			} else {
				callback.onSuccess(jsonString);
			}
		}
	}

	public static void invokeOnProfileFail(String profileType, boolean isUserCancel, Throwable e, PPCallback callback) {
		if (isMainDelegateValid()) {
			Map<String, Object> map = makeDefaultErrorData();
			String strTemp;
			if (isUserCancel)
				strTemp = composeDelegateMsg(500, map);
			else
				strTemp = composeDelegateMsg(e, map);
			// Drops the leading '{' of the composed envelope and prefixes profile_type. Example:
			// {"response_code":500,"value":{}} becomes
			// {"profile_type":"x","response_code":500,"value":{}}.
			String strTemp2 = strTemp.substring(1);
			String jsonString = "{\"profile_type\":" + quoteString(profileType) + "," + strTemp2;
			if (callback == null) {
				getMainDelegate().onProfileFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	public static void invokeOnProfileAll(String value, PPCallback callback) {
		if (isMainDelegateValid()) {
			String jsonString = "{\"response_code\":" + 0 + ",\"value\":" + value + "}";
			if (callback == null) {
				getMainDelegate().onProfileAll(jsonString);
			} else {
				callback.onSuccess(jsonString);
			}
		}
	}

	public static void invokeOnProfileAllFail(Throwable e, PPCallback callback) {
		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(e, makeDefaultErrorData());

			if (callback == null) {
				getMainDelegate().onProfileAllFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	/**
	 * Delivered only to the delegate; no callback path exists for a purchase success.
	 */
	public static void invokeOnPurchase(String storeInAppId, String tid, String productType, String payId, String developerPayload, String userPayload, String token, long purchasedTime, boolean isAlreadyPurchase) {
		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(Util.newMap(KEY_STORE_INAPP_ID, storeInAppId, KEY_PURCHASE_TOKEN, token, KEY_TRANSACTION_ID, tid, KEY_STORE_PRODUCT_TYPE, productType, KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD, developerPayload, KEY_USER_PAYLOAD, userPayload,
					KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED, isAlreadyPurchase));
			getMainDelegate().onPurchase(jsonString);
		}
	}

	/**
	 * Does not check the delegate and does nothing without a callback. A null list gives
	 * {"response_code":0,"value":[]}; each map becomes one array element through makeData.
	 */
	public static void invokeOnRetryPurchase(List<Map<String, Object>> result, PPCallback callback) {
		if (callback != null) {
			JSONArray itemList = new JSONArray();
			if (result != null) {
				for (Map<String, Object> mapItem : result) {
					itemList.put(makeData(mapItem));
				}
			}

			callback.onSuccess(composeDelegateArrayMsg(0, itemList));
		}
	}

	/**
	 * Builds one item in the same shape as invokeOnPurchase, for the list passed to
	 * invokeOnRetryPurchase(List, PPCallback).
	 */
	public static Map<String, Object> makePurchaseItem(String storeInAppId, String tid, String productType, String payId, String developerPayload, String userPayload, String token, long purchasedTime, boolean isAlreadyPurchase) {
		return Util.newMap(KEY_STORE_INAPP_ID, storeInAppId, KEY_PURCHASE_TOKEN, token, KEY_TRANSACTION_ID, tid, KEY_STORE_PRODUCT_TYPE, productType, KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD, developerPayload, KEY_USER_PAYLOAD, userPayload, KEY_PURCHASED_TIME, purchasedTime,
				KEY_IS_ALREADY_PURCHASED, isAlreadyPurchase);
	}

	public static void invokeOnRetryPurchase(String storeInAppId, String tid, String productType, String payId, String developerPayload, String userPayload, String token, long purchasedTime, boolean isAlreadyPurchase) {
		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(Util.newMap(KEY_STORE_INAPP_ID, storeInAppId, KEY_PURCHASE_TOKEN, token, KEY_TRANSACTION_ID, tid, KEY_STORE_PRODUCT_TYPE, productType, KEY_PAY_ID, payId, KEY_DEVELOPER_PAYLOAD, developerPayload, KEY_USER_PAYLOAD, userPayload,
					KEY_PURCHASED_TIME, purchasedTime, KEY_IS_ALREADY_PURCHASED, isAlreadyPurchase));
			getMainDelegate().onRetryPurchase(jsonString);
		}
	}

	public static void invokeOnPurchaseFail(String storeInApp, long purchasedTime, Throwable e) {
		if (isMainDelegateValid()) {
			// Error params are prebuilt as a JSONObject so the cast in getErrorParamsFromAE
			// succeeds and these values take precedence over the exception's own. For timeout or
			// request failures they are copied through unchanged as error_params.
			Map<String, Object> err = Util.newMap(PP_KEY_ERR_PARAMS, makeData(Util.newMap(KEY_STORE_INAPP_ID, storeInApp, KEY_PURCHASED_TIME, purchasedTime)));

			String jsonString = composeDelegateMsg(e, err);

			getMainDelegate().onPurchaseFail(jsonString);
		}
	}

	public static void invokeOnPurchaseFailPayLimit(String storeInApp, long purchasedTime, long payLimit, long remainingLimit, Throwable e) {
		if (isMainDelegateValid()) {
			// Same as invokeOnPurchaseFail, with the pay limit and remaining amount added to the
			// error params.
			Map<String, Object> err = Util.newMap(PP_KEY_ERR_PARAMS, makeData(Util.newMap(KEY_STORE_INAPP_ID, storeInApp, KEY_PURCHASED_TIME, purchasedTime, KEY_PAY_LIMIT, payLimit, KEY_PAY_REMAINING_AMOUNT, remainingLimit)));

			String jsonString = composeDelegateMsg(e, err);

			getMainDelegate().onPurchaseFail(jsonString);
		}
	}

	public static void invokeOnSendInvitation() {
		if (isMainDelegateValid()) {
			String jsonString = "{\"response_code\":" + 0 + ",\"value\":" + JSONObject.NULL + "}";

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
			if (callback == null) {
				getMainDelegate().onSendInvitation(jsonString);
			} else {
				callback.onSuccess(jsonString);
			}
		}
	}

	public static void invokeOnSendInvitationFailByCancel() {
		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(500, makeDefaultErrorData());

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
			if (callback == null) {
				getMainDelegate().onSendInvitationFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	public static void invokeOnSendInvitationFail(Throwable e) {
		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(e, makeDefaultErrorData());

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
			if (callback == null) {
				getMainDelegate().onSendInvitationFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	public static void invokeOnSendInvitationFail(int errorcode) {
		if (isMainDelegateValid()) {
			// Only response_code is sent; this failure message has no value key.
			String jsonString = "{\"response_code\":" + errorcode + "}";

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SEND_INVITATION);
			if (callback == null) {
				getMainDelegate().onSendInvitationFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	public static void invokeOnShareInvitation() {
		if (isMainDelegateValid()) {
			String jsonString = "{\"response_code\":" + 0 + ",\"value\":" + JSONObject.NULL + "}";

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
			if (callback == null) {
				getMainDelegate().onShareInvitation(jsonString);
			} else {
				callback.onSuccess(jsonString);
			}
		}
	}

	public static void invokeOnShareInvitationFail(Throwable e) {
		if (isMainDelegateValid()) {
			String jsonString = composeDelegateMsg(e, makeDefaultErrorData());

			// callback
			final PPCallback callback = CallbackManager.getAndRemove(CallbackManager.SHARE_INVITATION);
			if (callback == null) {
				getMainDelegate().onShareInvitationFail(jsonString);
			} else {
				callback.onError(jsonString);
			}
		}
	}

	/**
	 * @param value 연락처 Array
	 * @param canceled 연락처 Array를 조회하다가 중간에 사용자가 취소 했는가?
	 */
	public static void invokeOnCheckDeviceContacts(String value, boolean canceled) {
		if (isMainDelegateValid()) {
			// %b writes the flag as true or false; value is inserted raw, so it must be valid
			// JSON, such as a contact array.
			String result = "{\"response_code\":" + 0 + String.format(",\"cancel_code\":%b", canceled) + ",\"value\":" + value + "}";
			PPLog.d("invokeOnCheckDeviceContacts onSuccess: " + result);
			getMainDelegate().onCheckDeviceContacts(result);
		}
	}

	/**
	 * @param e 연락처 조회하다가 난 error
	 */
	public static void invokeOnCheckDeviceContactsFail(Throwable e) {
		if (isMainDelegateValid()) {
			// Same content as makeDefaultErrorData(); all three nulls are dropped, so value ends
			// up as an exception-derived object or {}.
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("error_params", null);
			map.put("result_msg", null);
			map.put("result_code", null);

			String result = composeDelegateMsg(e, map);
			getMainDelegate().onCheckDeviceContactsFail(result);
		}
	}

	/**
	 * 회원 승인 결과 callback
	 */
	public static void invokeonMemberApproved(boolean success) {
		if (isMainDelegateValid()) {
			// return 된 boolean 값
			int responseCode;
			// Success maps to 0 and refusal to 500; the flag is also echoed as the boolean value.
			if (success) {
				responseCode = 0;
			} else {
				responseCode = 500;
			}

			final String result = "{\"response_code\":" + responseCode + ",\"value\":" + success + "}";

			getMainDelegate().onMemberApproved(result);
		}
	}

	/**
	 * 회원 승인 실패 callback
	 */
	public static void invokeonMemberApprovedFail(String value) {
		if (isMainDelegateValid()) {

			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("error_params", null);
			map.put("result_msg", value);
			map.put("result_code", null);

			// Always reported as 300. A non-null value appears as result_msg, e.g. "denied" gives
			// {"response_code":300,"value":{"result_msg":"denied"}}; a null value leaves value as
			// {}.
			String jsonString = composeDelegateMsg(300, map);

			getMainDelegate().onMemberApprovedFail(jsonString);
		}
	}

	/**
	 * 회원 승인 실패 callback
	 */
	public static void invokeonMemberApprovedFail(Throwable e) {
		if (isMainDelegateValid()) {

			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("error_params", null);
			map.put("result_msg", null);
			map.put("result_code", null);

			// Codes follow the exception mapping in composeDelegateMsg(Throwable, Map), so this
			// can report 100 to 600, not only 300.
			String jsonString = composeDelegateMsg(e, map);

			getMainDelegate().onMemberApprovedFail(jsonString);
		}
	}
}
