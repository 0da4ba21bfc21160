package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPGCMGatewayActivity;
import com.brareno.ui.activity.PPPurchasePopActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's stored flags (SharedPreferences through PPDataCacheManager), property conversion, profile and
 * invitation calls, purchase helpers, alarms, device checks and small view helpers.
 */
public class Utility {
	public static Typeface PP_DEFAULT_FONT = Typeface.DEFAULT;

	private static final String KEY_DEVICE_USED = "pp_device_used";
	private static final String KEY_AGREE_MOBILE_SERVICE = "pp_agree_mobile_service_eula";
	private static final String KEY_AGREE_PRIVACY = "pp_agree_privacy_eula";
	private static final String KEY_AD_TERM = "pp_agree_ad_term";
	private static final String KEY_AD_NIGHT = "pp_agree_ad_night";
	private static final String KEY_AD_AGREE_TIME = "pp_agree_ad_time";
	private static final String KEY_PUSH_ALLOW = "pp_push_allow";
	private static final String KEY_LOCAL_PUSH_ALLOW = "pp_local_push_allow";
	private static final String KEY_CERT_INFO = "pp_member_approve_cert_info";
	private static final String PREF_BANNER = "pp_promotion_banner_user_set";
	private static final String PREF_TSTORE = "pp_tstore_transaction";
	private static final String ACTION_ALARM = "com.brareno.ui.ALARM";

	private static String promotionBannerPayload = "";

	public static boolean checkValidInstance(boolean requireLogin) {
		if (PPImpl.getInstanceIfValid() == null || PPCore.getInstance() == null) {
			PPLog.w("pplus", "PP instance is not valid. call initialize first");
			return false;
		}
		return !requireLogin || PPCore.getInstance().isLoggedIn();
	}

	// ---------- login state ----------

	public static boolean isDeviceUsed() {
		return PPDataCacheManager.getBoolean(KEY_DEVICE_USED, false);
	}

	public static void setDeviceUsed(boolean used) {
		PPDataCacheManager.putBoolean(KEY_DEVICE_USED, used);
	}

	public static void unsetDeviceUsed() {
		PPDataCacheManager.remove(KEY_DEVICE_USED);
	}

	public static void logout(final PPCallback callback) {
		if (CallbackManager.inUse(CallbackManager.LOGOUT)) {
			return;
		}
		CallbackManager.put(CallbackManager.LOGOUT, callback);
		PPCore.getInstance().logoutForDashboard(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnLogoutFail(e);
			}

			@Override
			public void onSuccess(Boolean result) {
				JSONManager.invokeOnLogout();
			}
		});
	}

	public static void setSnsOAuthProvider(String key, String value) {
		PPDataCacheManager.putString(key, value);
	}

	public static String getSnsOAuthProvider(String key) {
		return PPDataCacheManager.getString(key, null);
	}

	public static void removeSnsOAuthProvider(String key) {
		PPDataCacheManager.remove(key);
	}

	// ---------- consents ----------

	public static boolean isAgreeMobileServiceEula() {
		return PPDataCacheManager.getBoolean(KEY_AGREE_MOBILE_SERVICE, false);
	}

	public static boolean isAgreePrivacyEula() {
		return PPDataCacheManager.getBoolean(KEY_AGREE_PRIVACY, false);
	}

	public static boolean isAgreeAllEula() {
		return isAgreeMobileServiceEula() && isAgreePrivacyEula();
	}

	/** The publisher's policy is the mobile-service and privacy consent pair. */
	public static void setAgreePolicyMobilePrivacy(boolean agree) {
		PPDataCacheManager.putBoolean(KEY_AGREE_MOBILE_SERVICE, agree);
		PPDataCacheManager.putBoolean(KEY_AGREE_PRIVACY, agree);
	}

	public static void setAgreePublisherPolicy(boolean agree) {
		setAgreePolicyMobilePrivacy(agree);
	}

	/** All consents; withdrawing them also withdraws the advertising consent. */
	public static void setAgreeAllPolicy(boolean agree) {
		setAgreePolicyMobilePrivacy(agree);
		if (!agree) {
			setAgreeAdvertise(false, false, System.currentTimeMillis() / 1000);
		}
	}

	public static boolean isAdvertiseTerm() {
		return PPDataCacheManager.getBoolean(KEY_AD_TERM, false);
	}

	public static boolean isAdvertiseNightTerm() {
		return PPDataCacheManager.getBoolean(KEY_AD_NIGHT, false);
	}

	public static void setAgreeAdvertise(boolean term, boolean night, long agreeTimeSec) {
		PPDataCacheManager.putBoolean(KEY_AD_TERM, term);
		PPDataCacheManager.putBoolean(KEY_AD_NIGHT, term && night);
		PPDataCacheManager.putLong(KEY_AD_AGREE_TIME, agreeTimeSec);
	}

	public static void setAgreeAdvertiseLocal(boolean term, boolean night, long agreeTimeSec) {
		setAgreeAdvertise(term, night, agreeTimeSec);
	}

	// ---------- push ----------

	public static boolean isPushAllow() {
		return PPDataCacheManager.getBoolean(KEY_PUSH_ALLOW, true);
	}

	public static void savePushAllow(boolean allow) {
		PPDataCacheManager.putBoolean(KEY_PUSH_ALLOW, allow);
	}

	public static boolean isLocalPushAllow() {
		return PPDataCacheManager.getBoolean(KEY_LOCAL_PUSH_ALLOW, true);
	}

	public static void saveLocalPushAllow(boolean allow) {
		PPDataCacheManager.putBoolean(KEY_LOCAL_PUSH_ALLOW, allow);
	}

	// ---------- member approve ----------

	public static String getMemberApproveCertInfo() {
		return PPDataCacheManager.getString(KEY_CERT_INFO, null);
	}

	public static void setMemberApproveCertInfo(String certInfo) {
		PPDataCacheManager.putString(KEY_CERT_INFO, certInfo);
	}

	// ---------- properties ----------

	/** Turns the enum-valued properties of setProperties from their names into the enums; other values pass. */
	public static Object checkEnumProperties(String key, Object value) {
		try {
			if ("android_screen_orientation".equals(key) || "android_csboard_orientation".equals(key)) {
				for (PPConfig.ScreenOrientation o : PPConfig.ScreenOrientation.values()) {
					if (o.name().equalsIgnoreCase(String.valueOf(value)) || value.equals(o.configOrientation)) {
						return o;
					}
				}
			} else if ("target_server".equals(key)) {
				return PPConfig.ApiServer.valueOf(value.toString().toUpperCase(Locale.US));
			} else if ("log_level".equals(key)) {
				return LogLevel.valueOf(value.toString().toUpperCase(Locale.US));
			} else if ("android_target_market".equals(key)) {
				return PPConfig.PG.valueOf(value.toString().toUpperCase(Locale.US));
			} else if ("external_platform_code".equals(key)) {
				for (PlatformCode code : PlatformCode.values()) {
					if (code.name().equalsIgnoreCase(value.toString()) || code.platformCode.equals(value.toString())) {
						return code;
					}
				}
			}
		} catch (IllegalArgumentException e) {
			PPLog.e("pplus", "unknown value of " + key + ": " + value);
		}
		return value;
	}

	public static Map<String, Object> convertJSONStrimg(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json == null || json.trim().length() == 0) {
			return map;
		}
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = obj.get(key);
				map.put(key, value == JSONObject.NULL ? null : value);
			}
		} catch (JSONException e) {
			PPLog.e("convertJSONStrimg", e);
		}
		return map;
	}

	// ---------- profile ----------

	public static void getProfile(final String profileType, final PPCallback callback) {
		PPCore core = PPCore.getInstance();
		if ("nickname".equals(profileType)) {
			core.getProfileNickname(new ProfileCallback<HashMap<String, String>>(profileType, callback));
		} else if ("gender".equals(profileType)) {
			core.getProfileGender(new ProfileCallback<HashMap<String, String>>(profileType, callback));
		} else if ("area".equals(profileType)) {
			core.getProfileArea(new ProfileCallback<MyArea>(profileType, callback));
		} else if ("image".equals(profileType) && core.isLoggedIn()) {
			JSONObject value = new JSONObject();
			try {
				value.put("profile_img_url", core.getLoginMember().getProfileImgUrl());
			} catch (JSONException ignored) {
			}
			JSONManager.invokeOnProfile(profileType, value.toString(), callback);
		} else {
			JSONManager.invokeOnProfileFail(profileType, false, new ApiFailException(ErrorCode.API_ERR_REQ_WRONG), callback);
		}
	}

	private static class ProfileCallback<T> extends ApiCallbackAdapter<T> {
		private final String type;
		private final PPCallback callback;

		ProfileCallback(String type, PPCallback callback) {
			this.type = type;
			this.callback = callback;
		}

		@Override
		public void onSuccess(T result) {
			JSONManager.invokeOnProfile(type, Util.getGson().toJson(result), callback);
		}

		@Override
		public void onError(Throwable e) {
			JSONManager.invokeOnProfileFail(type, false, e, callback);
		}
	}

	public static void getProfileAll(final PPCallback callback) {
		PPCore.getInstance().request("/members/profile/selectAll", null, "GET", true, null, new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String body) {
				try {
					JSONObject result = new JSONObject(body);
					JSONManager.invokeOnProfileAll(String.valueOf(result.opt("value")), callback);
				} catch (JSONException e) {
					onError(e);
				}
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnProfileAllFail(e, callback);
			}
		});
	}

	// ---------- invitations ----------

	/** Asks the server for the invitation text, then hands it on to the one who asks for it. */
	private static void getInvitationMessage(boolean isReview, final ApiCallbackAdapter<String> next) {
		Map<String, Object> params = Util.newMap("is_review", isReview ? "Y" : "N");
		String path = "/contact/invitations/" + PPCore.getInstance().getConfig().appId + "/message";
		PPCore.getInstance().request(path, params, "POST", true, null, new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String body) {
				try {
					JSONObject result = new JSONObject(body);
					JSONObject value = result.optJSONObject("value");
					next.onSuccess(value == null ? result.optString("value") : value.optString("message"));
				} catch (JSONException e) {
					next.onError(e);
				}
			}

			@Override
			public void onError(Throwable e) {
				next.onError(e);
			}
		});
	}

	public static void sendInvitation(final Activity activity, final String phoneNumber, final String snsUserSrl, final String rewardId,
			boolean isReview) {
		getInvitationMessage(isReview, new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String message) {
				try {
					SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
				} catch (Exception e) {
					JSONManager.invokeOnSendInvitationFail(e);
					return;
				}
				String path = "/contact/invitations/" + PPCore.getInstance().getConfig().appId + "/send/CONTACT";
				PPCore.getInstance().request(path, Util.newMap("phone_number", phoneNumber, "sns_user_srl", snsUserSrl, "reward_id", rewardId),
						"POST", true, null, new ApiCallbackAdapter<String>() {
							@Override
							public void onSuccess(String result) {
								JSONManager.invokeOnSendInvitation();
							}

							@Override
							public void onError(Throwable e) {
								JSONManager.invokeOnSendInvitationFail(e);
							}
						});
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnSendInvitationFail(e);
			}
		});
	}

	public static void shareInvitation(final Activity activity, boolean isReview) {
		getInvitationMessage(isReview, new ApiCallbackAdapter<String>() {
			@Override
			public void onSuccess(String message) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, message);
				activity.startActivity(Intent.createChooser(share, null));
				JSONManager.invokeOnShareInvitation();
			}

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnShareInvitationFail(e);
			}
		});
	}

	// ---------- purchase ----------

	private static PPDelegate getDelegate() {
		PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
		return impl == null ? null : impl.getDelegate();
	}

	public static void callDelegateOnRetryUnfinishedPurchaseEnd() {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRetryUnfinishedPurchaseEnd();
		}
	}

	/** Retries the purchases that were paid but not yet delivered, reporting to the main delegate. */
	public static void checkUnfinishedTransaction() {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRetryUnfinishedPurchaseStart();
		}
		switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
		case GOOGLEPLAY:
			GoogleplayUtil.retryUnfinishedTransaction();
			return;
		case TSTORE:
			List<String> tids = savedTransactionIds();
			if (delegate != null) {
				delegate.onUnfinishedPurchaseItemCount(tids.size());
			}
			for (String tid : tids) {
				verifyStoreAfterPurchase(tid);
			}
			break;
		default:
			break;
		}
		callDelegateOnRetryUnfinishedPurchaseEnd();
	}

	public static void checkUnfinishedTransaction(PPCallback callback) {
		switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
		case GOOGLEPLAY:
			GoogleplayUtil.retryUnfinishedTransaction(callback);
			break;
		case TSTORE:
			for (String tid : savedTransactionIds()) {
				verifyStoreAfterPurchase(tid);
			}
			JSONManager.invokeOnRetryPurchase(null, callback);
			break;
		default:
			JSONManager.invokeOnRetryPurchase(null, callback);
			break;
		}
	}

	/** The orders body of the Google verification call: {"orders":[{"signedData":…,"signature":…}]}, or "" on error. */
	public static String convertToGoogleOrder(String signedData, String signature) {
		try {
			JSONObject orders = new JSONObject();
			orders.put("orders", getAccArrayParamsOne(null, signedData, signature));
			return orders.toString();
		} catch (JSONException e) {
			PPLog.e("convertToGoogleOrder", e);
			return "";
		}
	}

	public static JSONArray getAccArrayParamsOne(JSONArray acc, String originalJson, String signature) {
		JSONArray array = acc == null ? new JSONArray() : acc;
		try {
			JSONObject order = new JSONObject();
			order.put("signedData", originalJson);
			order.put("signature", signature);
			array.put(order);
		} catch (JSONException e) {
			PPLog.e("getAccArrayParamsOne", e);
		}
		return array;
	}

	/** A T store payment as PPPurchasePopActivity verifies it. */
	public static TreeMap<String, String> generateTransaction(TreeMap<String, String> params) {
		TreeMap<String, String> transaction = new TreeMap<String, String>();
		transaction.put("inapp_id", params.get("inapp_id"));
		transaction.put("transaction_id", params.get("tid"));
		transaction.put("time", params.get("current_time"));
		transaction.put("application_id", params.get("application_id"));
		transaction.put("txid", params.get("txid"));
		transaction.put("receipt", params.get("receipt"));
		transaction.put("user_payload", params.get("user_payload"));
		return transaction;
	}

	private static SharedPreferences transactions() {
		return PPCore.getInstance().getCtx().getSharedPreferences(PREF_TSTORE, Context.MODE_PRIVATE);
	}

	public static void saveTransaction(String tid, TreeMap<String, String> transaction) {
		transactions().edit().putString(tid, new JSONObject(transaction).toString()).commit();
	}

	public static void removeTransaction(String tid) {
		transactions().edit().remove(tid).commit();
	}

	private static List<String> savedTransactionIds() {
		return new ArrayList<String>(transactions().getAll().keySet());
	}

	public static void verifyStoreAfterPurchase(String tid) {
		String saved = transactions().getString(tid, null);
		if (saved == null) {
			PPLog.e("pplus", "no saved transaction " + tid);
			return;
		}
		try {
			JSONObject t = new JSONObject(saved);
			Intent i = new Intent(PPCore.getInstance().getCtx(), PPPurchasePopActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("inapp_id", t.optString("inapp_id"));
			i.putExtra("transaction_id", t.optString("transaction_id"));
			i.putExtra("time", Long.parseLong(t.optString("time", "0")));
			i.putExtra("application_id", t.optString("application_id"));
			i.putExtra("txid", t.optString("txid"));
			i.putExtra("receipt", t.optString("receipt"));
			PPCore.getInstance().getCtx().startActivity(i);
		} catch (Exception e) {
			PPLog.e("verifyStoreAfterPurchase", e);
		}
	}

	// ---------- promotion banner ----------

	public static void setPromotionBannerPayload(String payload) {
		promotionBannerPayload = payload == null ? "" : payload;
	}

	public static String getPromotionBannerPayload() {
		return promotionBannerPayload;
	}

	/** Days since the epoch in this device's time zone. */
	public static long getTotalDays() {
		long now = System.currentTimeMillis();
		return (now + TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000);
	}

	/** Forgets the "don't show" choices whose days have passed. */
	public static void initPromotionBannerUserSet(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_BANNER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
			if (!(entry.getValue() instanceof Long) || (Long) entry.getValue() < getTotalDays()) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}

	public static void savePromotionBannerUserSet(Context context, Object bannerId, long hiddenUntil) {
		context.getSharedPreferences(PREF_BANNER, Context.MODE_PRIVATE).edit().putLong(String.valueOf(bannerId), hiddenUntil).commit();
	}

	public static boolean canPopupBanner(Context context, Object bannerId) {
		long hiddenUntil = context.getSharedPreferences(PREF_BANNER, Context.MODE_PRIVATE).getLong(String.valueOf(bannerId), -1);
		return getTotalDays() > hiddenUntil;
	}

	// ---------- device ----------

	/** 0: no network, 1: Wi-Fi, 2: mobile, 3: another kind. */
	public static int checkNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) PPCore.getInstance().getCtx().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
	}

	public static boolean checkSMSEnabled(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isDomesticIP() {
		return "KR".equalsIgnoreCase(PPDeviceUtil.getCountryISO(PPCore.getInstance().getCtx()));
	}

	public static void vibratePattern(long[] pattern, int repeat) {
		PPDeviceUtil.vibratePattern(PPCore.getInstance().getCtx(), pattern, repeat);
	}

	public static void vibrate(long time) {
		PPDeviceUtil.vibrate(PPCore.getInstance().getCtx(), time);
	}

	public static void vibrateCancel() {
		PPDeviceUtil.vibrateCancel(PPCore.getInstance().getCtx());
	}

	private static PendingIntent alarmIntent(Context context, int alarmId, String json) {
		Intent i = new Intent(context, AlarmReceiver.class).setAction(ACTION_ALARM + alarmId);
		i.putExtra("alarm_id", alarmId);
		i.putExtra("extra_info", json);
		return PendingIntent.getBroadcast(context, alarmId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** A local notification after intervalMillis; tapping it opens PPGCMGatewayActivity as an ALARM. */
	public static void registerAlarm(Context context, int alarmId, long intervalMillis, String json) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, alarmIntent(context, alarmId, json));
	}

	public static void cancelAlarm(int alarmId) {
		Context context = PPCore.getInstance().getCtx();
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context, alarmId, null));
	}

	/** Posts the notification of an alarm that went off (declared in the manifest). */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PPDataCacheManager.initialize(context);
			if (!isLocalPushAllow()) {
				return;
			}
			int alarmId = intent.getIntExtra("alarm_id", 0);
			String json = intent.getStringExtra("extra_info");
			JSONObject content = new JSONObject();
			try {
				content = new JSONObject(json);
			} catch (Exception ignored) {
			}
			String title = content.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
			String text = content.optString("content", content.optString("message", ""));

			Intent open = new Intent(context, PPGCMGatewayActivity.class);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			open.putExtra("gcm_noti", true);
			open.putExtra("gcm_type", PPGCMGatewayActivity.MSGTYPE.ALARM);
			open.putExtra("gcm_title", title);
			open.putExtra("gcm_content", text);
			open.putExtra("extra_info", json);
			open.putExtra("gcm_noti_id", String.valueOf(alarmId));
			PendingIntent tap = PendingIntent.getActivity(context, alarmId, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.gcm_notification_icon).setContentTitle(title)
					.setContentText(text).setAutoCancel(true).setContentIntent(tap).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(alarmId, n);
		}
	}

	// ---------- views ----------

	public static void clearWebView(WebView view) {
		view.stopLoading();
		view.clearHistory();
		view.loadUrl("about:blank");
	}

	public static void showSSLErrorPopup(Activity activity, SslError error, DialogInterface.OnClickListener listener) {
		int msg;
		switch (error.getPrimaryError()) {
		case SslError.SSL_EXPIRED:
			msg = R.string.pp_ssl_error_expired_message;
			break;
		case SslError.SSL_IDMISMATCH:
			msg = R.string.pp_ssl_error_id_miss_match_message;
			break;
		case SslError.SSL_NOTYETVALID:
			msg = R.string.pp_ssl_error_not_yet_valid_message;
			break;
		case SslError.SSL_UNTRUSTED:
			msg = R.string.pp_ssl_error_untrusted_message;
			break;
		case SslError.SSL_DATE_INVALID:
			msg = R.string.pp_ssl_error_not_date_message;
			break;
		default:
			msg = R.string.pp_ssl_error_default_message;
			break;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.pp_ssl_error_title)
				.setMessage(activity.getString(msg) + "\n" + activity.getString(R.string.pp_ssl_error_continue_message))
				.setPositiveButton(R.string.pp_confirm, listener).setNegativeButton(R.string.pp_cancel, listener).setCancelable(false).show();
	}

	public static int convertDpToPx(float dp, Resources res) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

	public static BitmapDrawable getBitmapDrawable(int resId, Resources res) {
		return new BitmapDrawable(res, BitmapFactory.decodeResource(res, resId));
	}

	public static int[] getBigProfileImageCoord(Resources res) {
		int size = res.getDimensionPixelSize(R.dimen.pp_img_profile_big);
		return new int[] { size, size };
	}

	public static String getResourceSafely(Resources res, int resId) {
		try {
			return res.getString(resId);
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}

	public static String getAreaNameTxt(Resources res) {
		return res.getConfiguration().locale.getDisplayCountry();
	}

	public static void setGlobalFont(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(PP_DEFAULT_FONT);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setGlobalFont(group.getChildAt(i));
			}
		}
	}

	public static void setListViewHeightBasedOnChildren(ListView listView, boolean sameRowHeight) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.UNSPECIFIED);
			if (sameRowHeight) {
				height = item.getMeasuredHeight() * adapter.getCount();
				break;
			}
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** The message for the sign-up and profile errors the user can act on; null for the others. */
	public static String getLoginErrorString(Context context, ApiFailException e) {
		int res;
		switch (ErrorCode.getErrorCode(e.resultCode)) {
		case API_ERR_AUTH_MEMBER: res = R.string.pp_pmang_error_msg_auth_member; break;
		case API_ERR_AUTH_REGISTER_REQUIRE: res = R.string.pp_pmang_error_msg_auth_register_require; break;
		case API_ERR_REGISTER_DUP_EMAIL:
		case API_ERR_REQ_DUP_EMAIL: res = R.string.pp_pmang_error_msg_dup_email; break;
		case API_ERR_REQ_INVALID_NICKNAME: res = R.string.pp_pmang_error_msg_invalid_nickname; break;
		case API_ERR_SLEEP_ACCOUNT: res = R.string.pp_pmang_error_msg_sleep_account; break;
		case API_ERR_UNREGISTER_ACCOUNT: res = R.string.pp_pmang_error_msg_unregister_account; break;
		case API_ERR_SUSPENDED_ACCOUNT: res = R.string.pp_pmang_error_msg_suspended_account; break;
		case API_ERR_EXTRA_PASSWORD_ACCOUNT: res = R.string.pp_pmang_error_msg_extra_password_account; break;
		case API_ERR_FRAUD_CHILD_ACCOUNT: res = R.string.pp_pmang_error_msg_fraud_child_account; break;
		case API_ERR_FRAUD_ACCOUNT: res = R.string.pp_pmang_error_msg_fraud_account; break;
		case API_ERR_BLOCK_GAME_ACCOUNT: res = R.string.pp_pmang_error_msg_block_game_account; break;
		case API_ERR_REQ_RESTRICTED_EMAIL: res = R.string.pp_pmang_error_msg_restricted_userid; break;
		case API_ERR_REQ_ILLEGAL_EMAIL: res = R.string.pp_pmang_error_msg_illegal_email; break;
		case API_ERR_REQ_ILLEGAL_EMAIL_MIN: res = R.string.pp_pmang_error_msg_illegal_email_min; break;
		case API_ERR_REQ_ILLEGAL_EMAIL_MAX: res = R.string.pp_pmang_error_msg_illegal_email_max; break;
		case API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED: res = R.string.pp_pmang_error_msg_wrong_password_count_exceeded; break;
		case API_ERR_REQ_ILLEGAL_PASSWORD: res = R.string.pp_pmang_error_msg_illegal_password; break;
		case API_ERR_REQ_ILLEGAL_PASSWORD_MIN: res = R.string.pp_pmang_error_msg_illegal_password_min; break;
		case API_ERR_REQ_ILLEGAL_PASSWORD_MAX: res = R.string.pp_pmang_error_msg_illegal_password_max; break;
		case API_ERR_REQ_ILLEGAL_PASSWORD_NSEQUENCE: res = R.string.pp_pmang_error_msg_illegal_password_nsequence; break;
		case API_ERR_REQ_ILLEGAL_PASSWORD_NREPEAT: res = R.string.pp_pmang_error_msg_illegal_password_nrepeat; break;
		case API_ERR_REQ_ILLEGAL_NICKNAME: res = R.string.pp_pmang_error_msg_illegal_nickname; break;
		case API_ERR_REQ_ILLEGAL_NICKNAME_MIN: res = R.string.pp_pmang_error_msg_illegal_nickname_min; break;
		case API_ERR_REQ_ILLEGAL_NICKNAME_MAX: res = R.string.pp_pmang_error_msg_illegal_nickname_max; break;
		case API_ERR_REQ_ILLEGAL_NICKNAME_NNUM: res = R.string.pp_pmang_error_msg_illegal_nickname_nnum; break;
		case API_ERR_REQ_ILLEGAL_NICKNAME_NNUMREPEAT: res = R.string.pp_pmang_error_msg_illegal_nickname_nnumrepeat; break;
		case API_ERR_REQ_ILLEGAL_NICKNAME_NCONSONANT_VOWEL: res = R.string.pp_pmang_error_msg_illegal_nickname_nsonsonant_vowel; break;
		case API_ERR_NICKNAME_CHANGE_EXCEEDED: res = R.string.pp_pmang_error_msg_nickname_change_exceeded; break;
		default: return null;
		}
		return context.getString(res);
	}
}
