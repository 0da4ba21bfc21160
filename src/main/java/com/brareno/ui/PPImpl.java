/*
 * Implements the PP facade as a process-wide singleton created by initialize, sitting between game
 * code and PPCore. Most methods either check PPCore's login state and start an SDK Activity with
 * extras, or issue an asynchronous PPCore request and turn its result into a JSON string through
 * JSONManager for a PPCallback or the registered delegate. CallbackManager slots (login, SNS
 * OAuth, logout, invitations, policy check) hold a caller's callback while a screen-driven flow
 * runs, and a second call while a slot is held is dropped without any callback. setProperties
 * turns a JSON string into a map that rebuilds PPConfig, then schedules a crack-tool check, an
 * environment toast and install-referrer uploads on PPCore's handler. The interactive login passes
 * an inspection check, a device-used lookup and then UIHelper's login flow, while the SNS, guest
 * and token logins finish in loginPostProcessWithGlobal for push registration, the purchase retry
 * and the invitation-referrer upload.
 */
package com.brareno.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.ReferrerReceiver;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.google.android.gcm.GCMRegistrar;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPInspection;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.login.GamePlayLogin;
import com.brareno.ui.activity.login.GamePlayLogin_DMQ;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.activity.login.PPLogin;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.CheckDeviceContacts;
import com.brareno.ui.internal.ExtendedToastInfo;
import com.brareno.ui.internal.GoogleplayUtil;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.sns.login.PPSnsOAuth;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class PPImpl implements PP {
	/**
	 * Result codes exposed as public constants for callers to compare against. The three values
	 * are consecutive, so they stay distinct from each other.
	 */
	public static final int RESULT_OK_ALREADY_PURCHASED = 1123899;
	public static final int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900;
    public static final int RESULT_CODE_ERR_MOBILE_GAMEAUTH = 1123901;
	/**
	 * Set to true by _login and never reset anywhere in this class, so after the first login
	 * attempt it stays true for the life of the process.
	 */
	public static boolean loginAPICalled = false;
	/**
	 * Set to true by openDashboard only when the dashboard actually opens. Like loginAPICalled,
	 * this class never clears it.
	 */
	public static boolean dashboardAPICalled = false;
    /**
     * Process-wide switch that setPropertiesToCore overwrites when the
     * "enable_camera_gallery_profile" key is present. It defaults to true when the key is never
     * sent.
     */
    public static boolean enableCameraGalleryProfile = true;
	
	/**
	 * Written only by initialize. It stays null until the first initialize, and each later
	 * initialize replaces it with a fresh object.
	 */
	private static PP instance;
	/**
	 * Filled by the first successful inspection check and cleared only in the constructor.
	 * Inspection state is therefore fetched from the server at most once per initialize, unless
	 * the fetch fails.
	 */
	private static Inspection inspectionCache;
	/**
	 * Filled by the first successful listCrackApps response and never cleared in this class. Every
	 * later check in the process reuses that first list.
	 */
	private static List<String> crackAppListCache;
	/**
	 * Starts null. It is set only through setMainDelegate, which also hands the delegate to PPCore
	 * as its status listener.
	 */
	private PPDelegate delegate;
	
	/**
	 * Collects the store application ids that setPropertiesToCore merges in. initializePurchase
	 * replaces the whole map, so ids merged by an earlier setProperties are lost if
	 * initializePurchase runs afterwards.
	 */
	private Map<String, Object> purchaseInitMap = new HashMap<String, Object>();


	/**
	 * Returns whatever initialize last stored, with no validity check, so callers see null before
	 * initialize. Several methods cast the result to PPImpl, which depends on initialize being the
	 * only writer.
	 */
	public static synchronized PP getInstanceIfValid() {
		return instance;
	}

    /**
     * Builds the ID by appending a random int from 0 to 999 to the decimal nanoTime. For example,
     * nanoTime 5000123 with random 42 gives "500012342". The random part is not zero-padded, so it
     * may be one to three digits long.
     */
    public String generateTransactionID() {
        return "" + System.nanoTime()
                + (int)(Math.random() * 1000);

    }

    @Override
	public boolean openDashboard(Activity act, int tabId) {
		// When nobody is logged in it returns false and shows nothing, and dashboardAPICalled is
		// left untouched.
		if (! PPCore.getInstance().isLoggedIn()) {

			return false;

		} else {
			dashboardAPICalled = true;
			UIHelper.openDashboard(act);
			return true;
		}
	}

	/**
	 * Only forwards PPCore's login state. It makes no server call.
	 */
	public boolean isLogin(){
		// 로그인 여부 확인
		if (PPCore.getInstance().isLoggedIn() == true) {
			return true;
		}else {
			return false;
		}

	}

	public PPDelegate getDelegate() {
		return delegate;
	}


	/**
	 * Private so that only initialize can build an instance. The Unity workaround is posted first.
	 * PPCore is then initialized with a default QA config and app id 1, which setPropertiesToCore
	 * later uses for any key the caller omits. The delegate passed here is whatever the field
	 * holds at construction, which is null.
	 */
	private PPImpl( Context ctx, Handler handler) {
		Log.i("pplus_ui", String.format("PP-Ui initialize, Version : %s", "1.8 170626"));
		errorHandlingForUnity();

		PPConfig.OptionalConfig opConfig = new PPConfig.OptionalConfig();
		PPConfig defaultConfig = new PPConfig(1L, "test_app_key", "test_app_secret", PPConfig.ApiServer.QA, false , opConfig);
		PPCore.init(ctx, defaultConfig, handler, delegate);
		// ResourceUtil is initialized after PPCore and receives the same context.
		ResourceUtil.init(ctx);
		
		// Clearing the static cache forces a fresh inspection fetch after every re-initialize.
		inspectionCache = null;
	}

	public void initializePurchase(Map<String, Object> map) {
		// Keeps the caller's map object itself as the new purchase map, replacing earlier entries,
		// including store ids added by setPropertiesToCore.
		purchaseInitMap = map;
	}
	
	public Map<String, Object> getPurchaseInitMap() {
		return purchaseInitMap;
	}

	@Override
	public boolean purchase(Activity act, String storeInAppId) {

		// The two-argument form is the same as passing isFirstPay = false.
		return purchase(act, storeInAppId, false);
	}
	
	@Override
	public boolean purchase(Activity act, String storeInAppId, boolean isFirstPay) {
		// The store flow runs only for a logged-in member. Otherwise the failure is logged and
		// false is returned, with no callback.
		if (! PPCore.getInstance().isLoggedIn()) {

			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			return false;

		} else {

			// A true return means only that PPPurchaseActivity was started with the product id and
			// first-pay flag as extras. It does not mean the purchase succeeded.
			Intent i = new Intent(act, PPPurchaseActivity.class);
			i.putExtra("INAPP_ID", storeInAppId);
			i.putExtra("FIRST_PAY_YN", isFirstPay);
			act.startActivity(i);
			return true;
		}
	}

	@Override
	public boolean purchase(Activity act, String storeInAppId, String userPayload) {
		// Same login gate as the other purchase overloads.
		if (! PPCore.getInstance().isLoggedIn()) {

			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			return false;

		} else {

			Intent i = new Intent(act, PPPurchaseActivity.class);
			i.putExtra("INAPP_ID", storeInAppId);
			// In this overload the first-pay flag is always false, and the caller's payload
			// travels under USER_PAYLOAD.
			i.putExtra("FIRST_PAY_YN", false);
			i.putExtra("USER_PAYLOAD", userPayload);
			act.startActivity(i);
			return true;
		}
	}

	@Override
	public boolean purchase(Activity act, String storeInAppId, boolean isFirstPay, String userPayload, String ci, String ciIssueDate) {
		// Same login gate as the other purchase overloads.
		if (! PPCore.getInstance().isLoggedIn()) {

			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			return false;
		} else {

			Intent i = new Intent(act, PPPurchaseActivity.class);
			i.putExtra("INAPP_ID", storeInAppId);
			i.putExtra("FIRST_PAY_YN", isFirstPay);
			i.putExtra("USER_PAYLOAD", userPayload);
			// Adds the ci value and its issue date to the extras the other overloads send. Null
			// values are put as given.
			i.putExtra("ci", ci);
			i.putExtra("ci_issue_date", ciIssueDate);
			act.startActivity(i);
			return true;
		}
	}

	@Override
	@Deprecated
	public void finishPurchase(String purchaseId) {
		// Passes a null payId. The two-argument method throws only when both ids are empty, so an
		// empty purchaseId still throws IllegalArgumentException here.
		this.finishPurchase(purchaseId, null);
	}

	@Override
	public void retryUnfinishedPurchase(PPCallback callback) {
        // callback is optional
		if ( callback == null ) {
			// A null callback selects Utility's overload that takes no callback. This is the form
			// loginProcess and loginPostProcessWithGlobal use.
			Utility.checkUnfinishedTransaction();
		} else {
			Utility.checkUnfinishedTransaction(callback);
		}
	}

    @Override
    @Deprecated
    public boolean openPromotionBanner(Activity act, String selectionByKeyword) {
        // This deprecated form stores no payload, so _openPromotionBanner sends whatever payload
        // Utility already holds. It goes through the inspection check with loginAction false, and
        // it returns true even when no banner is shown later.
        checkInspection(act, false, selectionByKeyword);
        return true;
    }

    @Override
    public boolean openPromotionBanner(Activity act, String selectionByKeyword, String payload) {
        // The payload is stored before the inspection check because _openPromotionBanner reads it
        // back from Utility only after the check passes.
        Utility.setPromotionBannerPayload(payload);
        checkInspection(act, false, selectionByKeyword);
        return true;
    }

	/**
	 * Runs only after the inspection check allows it. A null activity returns false at once.
	 * Otherwise true is returned immediately, and the banner list arrives later through the
	 * callback.
	 */
	public boolean _openPromotionBanner(final Activity act, final String selectionByKeyword) {
        if (act == null) {
            PPLog.d("pplus", "act is null in openPromotionBanner");
            return false;
        } else {
            PPCore.getInstance().listPromotionBanners(new ApiCallbackAdapter< List<AppBanner> >() {

                @Override
                public void onError(Throwable e) {
                    // A failed banner fetch still calls invokeOnViewClose(1), so the caller hears
                    // that the banner view is closed even though nothing opened.
                    JSONManager.invokeOnViewClose(1);
                    PPLog.e("[openPromotionBanner]. cannot load banners.", e);
                }

                @Override
                public void onSuccess(List<AppBanner> appBannerList) {
                    processPromotionBanner(act, appBannerList, selectionByKeyword);
                }
            }, Utility.getPromotionBannerPayload());
            return true;
        }
	}

    /**
     * A null or empty list closes with code 1. A keyword is mapped to a banner index by
     * UIHelper.getKeywordBannerIdx, and a negative index means no match, which also closes. With
     * no keyword, no APPBANNER_IDX extra is added.
     */
    private void processPromotionBanner(Activity act, List<AppBanner> appBannerList, String selectionByKeyword) {
        if (appBannerList != null && appBannerList.size() != 0) {
                Intent i;
                // Intent construction is guarded so that any exception still sends the close
                // notification before returning.
                try {
                    i = new Intent(act, PPPromotionBanner.class);
                } catch (Exception e) {
                    PPLog.w("in processPromotionBanner : " + e.toString());
                    JSONManager.invokeOnViewClose(1);
                    return;
                }
                if (selectionByKeyword != null && selectionByKeyword.length() > 0) {
                    int targetId = UIHelper.getKeywordBannerIdx(act, selectionByKeyword);
                    if (targetId < 0) {
                        JSONManager.invokeOnViewClose(1);
                        PPLog.w("[openPromotionBanner]. there isn't matched banner.");
                        return;
                    }
                    i.putExtra("APPBANNER_IDX", targetId);
                }
                // The banner screen starts only after every check above has passed, and every
                // failure path above it ends in invokeOnViewClose(1).
                act.startActivity(i);
            } else {
                JSONManager.invokeOnViewClose(1);
                PPLog.w("[openPromotionBanner]. there isn't banner.");
            }
    }


	@Override
	public boolean openCustomerCenter(Activity act) {
		// FLAG_ACTIVITY_SINGLE_TOP reuses the customer-center screen if it is already on top
		// instead of stacking a second copy. The method always returns true.
		Intent intent = new Intent(act, PPCustomerCenter.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.startActivity(intent);
		return true;
	}

	@Override
	public void resetDevice() {
		PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;

		// The reset runs only on non-REAL, non-REAL_GLOBAL servers, or when PPLog reports forced
		// debug mode. On the REAL servers the call does nothing and reports nothing.
		if( !(targetServer == PPConfig.ApiServer.REAL || targetServer == PPConfig.ApiServer.REAL_GLOBAL) || PPLog.checkForcedDebugMode()) {
			// The publisher-policy agreement is cleared before the core reset, so the policy
			// screen is required again on the reset device.
			Utility.setAgreePublisherPolicy(false);
			PPCore.getInstance().resetDevice();
		}
	}

	public void registerDeviceTokenToPushServer(String regiId, ApiCallback<RegisterTokenResult> callback) {
		// With no callback, a default one saves the server's push-allow flag locally and ignores
		// errors. The caller's callback gets no such save.
		if (callback == null ) {
			callback = new ApiCallbackAdapter<RegisterTokenResult>() {

				@Override
				public void onError(Throwable e) {
				}

				@Override
				public void onSuccess(RegisterTokenResult result) {
					//save Push ability
					Utility.savePushAllow(result.isC2dmNotificationYn());
				}
			};
		}
		// The callback is passed to registerGCM together with the flag value true.
		PPCore.getInstance().registerGCM(regiId, true, callback);
	}

	public void startGCMService(Context context) {
		// Push registration runs only when optionalConfig.gcmSenderId is non-empty, which the
		// "android_gcm_sender_id" property sets.
		if (! TextUtils.isEmpty(PPCore.getInstance().getConfig().optionalConfig.gcmSenderId) ) {
			doGCMService(context);
		} else {
			Log.v("pplus", "GCM: senderID is null");
		}
	}

	/**
	 * Repeats the sender-id check so that direct callers are guarded too. An empty registration id
	 * is treated as not registered and starts GCM registration with the sender id. An existing id
	 * is uploaded again to the SDK server, and the push-allow flag from the reply is saved.
	 */
	public void doGCMService(Context context) {

		if ( !TextUtils.isEmpty(PPCore.getInstance().getConfig().optionalConfig.gcmSenderId) ) {

			String senderId;
			try {
				GCMRegistrar.checkDevice(context);
				String regId = GCMRegistrar.getRegistrationId(context);
				PPLog.d("pplus", "reg ID." +regId);
				if (regId.equals("")) {
					senderId = PPCore.getInstance().getConfig().optionalConfig.gcmSenderId;
					GCMRegistrar.register(context, senderId);
				} else {
					Log.v("pplus", "GCM: Already registered : " + regId);
					registerDeviceTokenToPushServer(GCMRegistrar.getRegistrationId(context), new ApiCallbackAdapter<RegisterTokenResult>() {
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onSuccess(RegisterTokenResult result) {
                            PPLog.d("register token : " + result.toString());
                            Utility.savePushAllow(result.isC2dmNotificationYn());
                        }
                    });
				}
			} catch (UnsupportedOperationException e) {
				Log.v("pplus", "GCM: Check Device");
			} catch (IllegalStateException e) {
				Log.v("pplus", "GCM: Check Manifest");
			} catch (Exception e) {
				Log.v("pplus", "GCM: do you include GCM jar to the project classpath?");
			}

		} else {
			Log.v("pplus", "GCM: if you want use GCM, set Sender ID");
		}
	}


	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}


	@Override
	public long exportContacts(final PPCallback callback) {
		// Returns PPCore's long result at once, and the later outcome reaches the PPCallback
		// through JSONManager.
		return PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnExportContactsFail(e, callback);
			}

			@Override
			public void onSuccess(Long result) {
				JSONManager.invokeOnExportContacts(result, callback);
			}
		});
	}

	@Override
    public void request(final String path, final String jsonParam, final String method, boolean requireAccessToken, final String extraInfo, final PPCallback callback) {
        // The JSON string parameter is turned into a map for PPCore. path and extraInfo are passed
        // back to the callback in both outcomes, so a caller can match each response to its
        // request.
        Map<String, Object> param = Utility.convertJSONStrimg(jsonParam);

		PPCore.getInstance().request(path, param, method, requireAccessToken, extraInfo, new ApiCallbackAdapter<String>() {

			@Override
			public void onError(Throwable e) {
				JSONManager.invokeOnRequestFail(path, extraInfo, e, callback);
			}

			@Override
			public void onSuccess(String result) {
				JSONManager.invokeOnRequest(path, extraInfo, result, callback);
			}
		});

    }

	@Override
	public Bitmap getContactsProfileImage(String profileImageId) {
		return PPCore.getInstance().getContactsProfileImage(profileImageId);
	}

	/**
	 * Static, so it can run before initialize. The "request_timeout" property reaches the same
	 * PPCore setting.
	 */
	public static void setRequestTimeout(int timeout) {
		PPCore.setRequestTimeout(timeout);
	}

	/**
	 * Runs the action that the inspection check was holding back: the interactive login when
	 * loginAction is true, otherwise the banner with its keyword.
	 */
	private void doActionByCheckInspection(Activity act, boolean loginAction, String bannerKeyword) {
		if (loginAction == true) {
			_login(act);
		} else {
			_openPromotionBanner(act, bannerKeyword);
		}
	}

	private void checkInspection(final Activity act, final boolean loginAction, final String bannerKeyword) {
		// A cached inspection is reused without a network call.
		if (inspectionCache != null) {
			checkInspection(act, loginAction, bannerKeyword, inspectionCache);
		} else {
			PPCore.getInstance().inspectionCheck(new ApiCallbackAdapter<Inspection>() {

                @Override
                public void onSuccess(Inspection result) {
                    // The assignment inside the argument stores the fetched inspection in the
                    // static cache before it is evaluated.
                    checkInspection(act, loginAction, bannerKeyword, inspectionCache = result);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed inspection fetch is treated as "no inspection", so the action runs
                    // anyway and nothing is cached, which makes the next call retry the fetch.
                    doActionByCheckInspection(act, loginAction, bannerKeyword);
                }
			});
		}
	}

	/**
	 * The app id becomes a decimal string to match isDisableApps and isNonKillApps. For example,
	 * app id 42 is compared as "42".
	 */
	private void checkInspection(final Activity act, final boolean loginAction, String bannerKeyword, Inspection inspection) {
		String appId = "" + PPCore.getInstance().getConfig().appId;
		try {
			// The inspection screen opens only when inspection is open (Y) and this app is not in
			// the disabled list. Then the method returns without running the action, and
			// PPInspection receives the action flag and keyword as extras.
			if (inspection.getOpenYn() == YN.Y && inspection.isDisableApps(appId) == false) {
				Intent intent = new Intent(act, PPInspection.class);
				intent.putExtra("BUNDLE_KEY_INSPECTION_LOGIN_ACTION", loginAction);
				intent.putExtra("BUNDLE_KEY_INSPECTION_BANNER_KEYWORD", bannerKeyword);
				intent.putExtra("BUNDLE_KEY_INSPECTION_NOTI_URL", inspection.getNotiUrl());
				intent.putExtra("BUNDLE_KEY_INSPECTION_NON_KILL", inspection.isNonKillApps(appId));
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				act.startActivity(intent);
				return;
			}
		} catch (Exception e) {
			PPLog.d("inspectionCheck error:" + e);
		}
		doActionByCheckInspection(act, loginAction, bannerKeyword);
	}


	/**
	 * The permission check comes first and calls callback.onError directly, so the callback must
	 * be non-null. If the LOGIN slot is already held, the call is dropped with no callback.
	 */
	@Override
	public void login(Activity activity, final PPCallback callback) {
		// API의 경우 이미 public API로 호출된 것이라서 delegate를 이용하지 않고 onSuccess 인자로 넘겨줌.

		if (!hasPermission(activity, Manifest.permission.GET_ACCOUNTS)) {
			// Code 900 carries a map naming the missing permission, so the caller can request it.
			callback.onError(JSONManager.composeDelegateMsg(900,
					Util.<String, Object>newMap("permission", Manifest.permission.GET_ACCOUNTS)));
		} else if ( ! CallbackManager.inUse(CallbackManager.LOGIN)) {
			CallbackManager.put(CallbackManager.LOGIN, callback);

			// When VMs are disallowed and Util.isVM reports one, a confirm dialog is shown, and
			// both its button and cancelling it kill the process. The LOGIN slot filled just
			// before this stays held.
			if (PPCore.getInstance().getConfig().optionalConfig.allowVm == false && Util.isVM() == true) {
				Dialog confirm = UIHelper.makeConfirmDiag(activity, "[비정상 접속 안내]\n정상적인 접근 경로로 접속하세요.", false,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, R.string.pp_close);
				confirm.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});

				confirm.show();
				return;
			} else {
                // With loginAction true, the check ends in _login unless an inspection screen
                // takes over.
                checkInspection(activity, true, null);
			}
		}
	}

	/**
	 * Sets loginAPICalled first. An external session id set through the
	 * "external_platform_session_id" property switches to autoLoginExternal and skips the
	 * device-used logic.
	 */
	public void _login(final Activity act) {
		loginAPICalled = true;
		String externalSessionId = PPCore.getInstance().getExternalSessionId();
		if ( externalSessionId != null && externalSessionId.length() > 0 ) {
			((PPImpl)getInstanceIfValid()).autoLoginExternal(act);
		} else {
			// The caller activity is saved so that later asynchronous steps, such as the
			// adult-auth screen, can start Activities from it.
			LoginControllerDataStore.saveLoginCallerActivity(act);

			// A locally stored device-used flag skips the server lookup and goes straight to
			// UIHelper's login flow as a used device.
			if (Utility.isDeviceUsed()) {
				PPCore.getInstance().setUsedDevice(true);
				PPLog.d("pplus_login", "will be autoLogin()");
				UIHelper.loginFlow();

			} else {
				PPLog.d("pplus_login", "getDeviceUsed");

				// Without the local flag, the server decides through getDeviceUsed. On error the
				// device is marked unused and the failure goes to the delegate.
				PPCore.getInstance().getDeviceUsed(
				new ApiCallbackAdapter<DeviceUsed>() {
					@Override
					public void onError(Throwable e) {
						PPCore.getInstance().setUsedDevice(false);
						PPLog.d("pplus_login", "will be onLoginFail()");
						callDelegateLoginFail(e);
					}

					@Override
					public void onSuccess(DeviceUsed result) {
						loginProcess(act, result);
					}
				});
			}
		}
	}

	/**
	 * process login.
	 * @param act
	 * @param result
	 */
	private void loginProcess(Activity act, DeviceUsed result) {
		
		// Copies the server's anonymous-register permission into PPCore, where the login flow
		// reads it.
		if (result.getAllowAnonymousRegister() == YN.Y) {
			PPCore.getInstance().setAllowAnonymous(true);
			PPLog.d("pplus_login", "PPWelcome with anonymous signup button");
		} else {
			PPCore.getInstance().setAllowAnonymous(false);
			PPLog.d("pplus_login", "PPWelcome without anonymous signup button");
		}

		// The IMEI flag is only lowered here. It is raised again only when the user accepts the
		// restore dialog below.
		if (result.getImeiUsed() == YN.N) {
			PPCore.getInstance().setImeiUsed(false);
		}

		// The restore dialog is asked only in this case: anonymous signup allowed, the device not
		// yet used, and the IMEI already known.
		if (result.getAllowAnonymousRegister() == YN.Y &&
				result.getUsed() == YN.N &&
				result.getImeiUsed() == YN.Y) {

			//ask whether to restore the existing anonymous account
			Dialog Alert = UIHelper.makeConfirmDiag(act, act.getString(R.string.pp_login_restore_used_info), true,
                    new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
						// The positive button restores by setting imeiUsed before the login flow.
						// Any other button marks the device unused, so a fresh login starts. Both
						// paths end in UIHelper.loginFlow.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							PPCore.getInstance().setImeiUsed(true);
							PPLog.d("pplus_login", "will be add imei autoLogin()");
							UIHelper.loginFlow();
						break;

                        default:
                            // if user canceled restoring, PPLogin starts and original data will not be restored.
                            PPCore.getInstance().setUsedDevice(false);
                            PPLog.d("pplus_login", "will be PPLogin()");
                            UIHelper.loginFlow();
						break;
						}

					}}, R.string.pp_confirm);
			// The dialog cannot be dismissed by outside touch or back, so one of the two button
			// paths always runs.
			Alert.setCanceledOnTouchOutside(false);
			Alert.setCancelable(false);
			Alert.show();

		} else {
			// A used device is also remembered locally, so the next _login skips getDeviceUsed. An
			// unused device is not stored, so each later login asks the server again.
			if (result.getUsed() == YN.Y) {
				Utility.setDeviceUsed(true);
				PPCore.getInstance().setUsedDevice(true);
				PPLog.d("pplus_login", "will be autoLogin()");
			} else {
				PPCore.getInstance().setUsedDevice(false);
				PPLog.d("pplus_login", "will be PPLogin()");
			}
			UIHelper.loginFlow();
		}
	}

	/**
	 * Saves the caller activity before the permission check. A missing GET_ACCOUNTS permission is
	 * reported as code 900 through JSONManager's login-failure path rather than through a
	 * callback.
	 */
	public void autoLogin(final Activity activity) {
		LoginControllerDataStore.saveLoginCallerActivity(activity);

        if (!hasPermission(activity, Manifest.permission.GET_ACCOUNTS)) {
			JSONManager.invokeOnLoginFail(JSONManager.composeDelegateMsg(900, null));
			return;
		}

        PPCore.getInstance().autoLogin(new AutologinCallback() {

            /**
             * on Login success
             * @param result Member object.
             */
            @Override
            public void onLoginSuccess(Member result) {
                UIHelper.loginMemberAuthFlow();
            }

            /**
             * on Login fail
             * in this method, reopen the login screen or show the error message contained in Throwable.
             * @param e Throwable that cause login fail.
             */
            @Override
            public void onFail(Throwable e) {
                // For an auth access-token or auth-member error, PPLogin reopens with the error
                // text. Other API errors that carry detail text show an alert that reports the
                // failure. All remaining cases go straight to the delegate.
                if (e instanceof ApiFailException) {
                    ApiFailException ae = (ApiFailException) e;
                    String errorStr = ae.getErrorMessageDetail();
                    if (ae.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)
                            || ae.resultCode.equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) {
                        // A null detail falls back to a string resource, so the login screen
                        // always gets some text.
                        if (errorStr == null) {
                            errorStr = activity.getString(R.string.pp_pmang_error_msg_auto_login_auth_member);
                        }
                        // Newlines are flattened only when there are at least two. For example,
                        // "a\nb\nc" becomes "a b c", while "a\nb" is kept as it is.
                        int idx = errorStr.indexOf("\n");
                        if (idx != -1 && errorStr.indexOf("\n", idx + 1) != -1) {
                            errorStr = errorStr.replace("\n", " ");
                        }
                        // The extras tell PPLogin which error to show, that a user cancel should
                        // still fire the callback, and that it was reached from the login flow.
                        Intent intent = new Intent(activity, PPLogin.class);
                        intent.putExtra("auto_login_error_str", errorStr);
                        intent.putExtra("must_login_user_cancel_callback", "true");
                        intent.putExtra("PREV_ACTIVITY", "login");
                        UIHelper.goNextHistory(activity, PPLogin.class, intent);
                        return;
                    } 
                    if (errorStr != null && errorStr.length() > 0) {
                    	UIHelper.showAlertDialogInvokeLoginFail(activity, e, errorStr);
                    	return;
                    }
                }
                callDelegateLoginFail(e);
            }

            /**
             * on Adult auth required
             * in this case, open AdultAuth screen user must do auth.
             * @param result Member object
             */
            @Override
            public void onAdultAuthRequired(final Member result) {
            	// Uses the activity stored in LoginControllerDataStore, which is the one saved at
            	// the start of autoLogin unless another flow saved a newer one.
            	Activity act = LoginControllerDataStore.getLoginCallerActivity();
                Intent i = new Intent(act, PPMemberApprove.class);
                act.startActivity(i);
            }
                

        }, UIHelper.getSDKVersion());

	}
	
	@Override
	public void checkPublisherPolicy(final Activity activity, PPCallback callback)
	{
		// When every EULA is already agreed, the callback gets code 0 with "true" at once and no
		// screen opens.
		if(Utility.isAgreeAllEula())
		{
			if(callback != null)
			{
				callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
			}
		}
		else
		{
			if(callback != null)
			{
				// If a policy check is already pending, this call returns without opening another
				// screen and without registering its callback.
				if(CallbackManager.inUse(CallbackManager.CHECK_TERM_AND_POLICY))
				{
					return;
				}
				CallbackManager.put(CallbackManager.CHECK_TERM_AND_POLICY, callback);
			}
	
			// A null callback still opens the policy screen, but no callback is registered to hear
			// its result.
			Intent i = new Intent(activity, PPPublisherPolicy.class);
			activity.startActivity(i);	
		}
	}

	@Override
	public void setPublisherPolicy(boolean agree) {
		// Writes only the mobile-privacy agreement through Utility, with no server call.
		Utility.setAgreePolicyMobilePrivacy(agree);
	}

	/**
	 * Same start as autoLogin, but every failure goes straight to the delegate. On
	 * adult-auth-required it only logs an error and opens no screen, so the caller gets no success
	 * or failure callback.
	 */
	private void autoLoginExternal(final Activity activity) {
		LoginControllerDataStore.saveLoginCallerActivity(activity);

        if (!hasPermission(activity, Manifest.permission.GET_ACCOUNTS)) {
			JSONManager.invokeOnLoginFail(JSONManager.composeDelegateMsg(900, null));
			return;
		}

		PPCore.getInstance().autoLogin(new AutologinCallback() {

                /**
                 * on Login success
                 * @param result Member object.
                 */
                @Override
                public void onLoginSuccess(Member result) {
                    UIHelper.loginMemberAuthFlow();
                }

                /**
                 * on Login fail
                 * in this method, report the failure to the delegate.
                 * @param e Throwable that cause login fail.
                 */
                @Override
                public void onFail(Throwable e) {
                    callDelegateLoginFail(e);
                }

                /**
                 * on Adult auth required
                 * in this case, the member is only logged.
                 * @param result Member object
                 */
                @Override
                public void onAdultAuthRequired(final Member result) {
                    PPLog.e("pplus", "autoLoginExternal onAdultAuthRequired! member:" + result);
                }

            }, UIHelper.getSDKVersion());
	}

	@Override
	public void loginByExternProvider(String provider, String providerUserSrl, String providerAccessToken, String ci, String ciIssueDate, final PPCallback callback) {
		// The locally stored advertising consents are read now and sent with the provider login
		// request.
		boolean agreeAD = Utility.isAdvertiseTerm();
		boolean agreeADNight = Utility.isAdvertiseNightTerm();
		PPCore.getInstance().loginByExternProvider(new ApiCallbackAdapter<Member>() {

			@Override
			public void onSuccess(Member result) {
                PPLog.d("pplus_login", "loginByExternPovider api call success!");
                // The success JSON wraps PPCore's stored login-result string with code 0.
                // Post-login setup runs even when the callback is null, but never on error.
                if( callback != null) {
                    String value = PPCore.getInstance().getJsonLoginResult();
                    String jsonString = JSONManager.composeDelegateMsgWithValue(0, value);
                    callback.onSuccess(jsonString);
                }
                loginPostProcessWithGlobal();
			}

			@Override
			public void onError(Throwable e) {
                PPLog.d("pplus_login", "loginByExternPovider api call fail!");
                if( callback != null) {
                    String jsonString = JSONManager.composeDelegateMsg(e, null);
                    callback.onError(jsonString);
                }
			}


		
		}, UIHelper.getSDKVersion(), provider, providerUserSrl, providerAccessToken, ci, ciIssueDate, agreeAD, agreeADNight);
	}

	@Override
	public void logoutByExternProvider(String provider, final PPCallback callback) {
		// The policy and push flags are reset before the server call, so they stay reset even if
		// the logout request fails.
		Utility.setAgreeAllPolicy(false);
		Utility.savePushAllow(true);
		Utility.saveLocalPushAllow(true);
		
		PPCore.getInstance().logoutByExternProvider(provider,
				new ApiCallbackAdapter<Boolean>() {

					@Override
					public void onError(Throwable e) {
						if (callback != null) {
							callback.onError(JSONManager.composeDelegateMsg(e, null));
						}
					}

					@Override
					public void onSuccess(Boolean result) {
						if (callback != null) {
							callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, result ? "true" : "false"));
						}
					}
				});
	}

	@Override
	public void unregisterMemberByExternProvider(final String provider, final PPCallback callback) {
		// On success it chains into logoutByExternProvider with the same callback, so the caller
		// receives the logout result rather than a separate unregister result.
		PPCore.getInstance().unregisterMemberByExternProvider(provider, new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                // The adapter's super methods run before the caller is notified, keeping whatever
                // default handling ApiCallbackAdapter provides.
                super.onError(e);
                if (callback != null) {
                    callback.onError(JSONManager.composeDelegateMsg(e, null));
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                logoutByExternProvider(provider, callback);
            }
        });
		
	}

    @Override
    public void revokeMemberByExternProvider(String provider, final PPCallback callback) {
        PPCore.getInstance().revokeMemberByExternProvider(provider,
                new ApiCallbackAdapter<Boolean>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onError(JSONManager.composeDelegateMsg(e, null));
                        }
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        super.onSuccess(result);
                        if (callback != null) {
                            // The boolean result is sent as the text "true" or "false" with code
                            // 0.
                            callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, result ? "true" : "false"));
                        }
                    }
                });
	}

	/**
	 * Post-login setup runs before invokeOnLogin, so push registration and referrer upload are
	 * already started when the caller hears of the login.
	 */
	public void callDelegateLoginSuccess() {
		loginProcess();
		JSONManager.invokeOnLogin();
	}

    /**
     * Differs from loginPostProcessWithGlobal only in its first steps: it clears the
     * intentional-logout flag and calls clearFacebookCookie for the logged-in member before the
     * shared push, purchase-retry and referrer steps.
     */
    private void loginProcess() {
        PPCore.getInstance().setIntentionalLogout(false);
        Member member = PPCore.getInstance().getLoginMember();
        UIHelper.clearFacebookCookie(PPCore.getInstance().getCtx(), member);
        ((PPImpl)getInstanceIfValid()).startGCMService(PPCore.getInstance().getCtx());
        if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin) {
            getInstanceIfValid().retryUnfinishedPurchase(null);
        }
        invitationReferrer();
    }

    public void welcomeToast() {
		Member member = PPCore.getInstance().getLoginMember();
		// The welcome toast is shown only when no external platform session is set. The profile
		// image URL is passed, so showToast waits for the image to load.
		if ( PPCore.getInstance().getExternalSessionId() == null ) {
			// show notification
			showToast( new ExtendedToastInfo(
	                R.drawable.pp_user_icon_small
	                , PPCore.getInstance().getCtx().getString(R.string.pp_login_success, member.getNickname())
	                , member.getProfileImgUrl()
	                , true
	                ));
		}
	}

	/**
	 * A non-empty timestamp in the invitation preference file means a referrer is waiting to be
	 * sent. After a successful upload the whole file is cleared, so it is sent once. After a
	 * failed upload it is kept for the next login.
	 */
	private void invitationReferrer() {
		SharedPreferences pref = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference_for_invitation", Context.MODE_PRIVATE);
        String timestamp = pref.getString("timestamp", "");
        if ( timestamp.length() > 0 ) {
            String referrer = pref.getString("referrer", "");
            PPLog.d("invitation referrer: " + referrer + ", timestamp: " + timestamp);
            PPCore.getInstance().sendInvitationReferrer(referrer, new ApiCallbackAdapter<String>() {

				@Override
				public void onError(Throwable e) {
					PPLog.e("saving invitation referrer failed", e);
				}

				@Override
				public void onSuccess(String result) {
					PPLog.d("saving invitation referrer success: " + result);
					SharedPreferences pref = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference_for_invitation", Context.MODE_PRIVATE);
		        	SharedPreferences.Editor editor = pref.edit();
		        	editor.clear();
		        	editor.commit();
				}
            	
            });
        }
	}

	public void callDelegateLoginFail(Throwable e) {
		JSONManager.invokeOnLoginFail(e);
	}
	
	@Override
    public void setMainDelegate(final PPDelegate delegate) {
		// Stores the delegate and also registers it as PPCore's status listener. The constructor
		// had passed null, so this is how PPCore gets the delegate.
		this.delegate = delegate;
		PPCore.getInstance().setStatusListener(delegate);
    }

	private void errorHandlingForUnity() {
		// The Runnable is posted to the main looper, so the class load below happens on the main
		// thread whatever thread called initialize.
		Handler m_Handler = new Handler(Looper.getMainLooper());
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				//AsyncTask issue
				int SDK_VERSION_JELLYBEAN = 16;
				// Only below API 16. On those versions AsyncTask's static handler was bound to the
				// thread that first loaded the class, so loading it here ties it to the main
				// thread.
				if( android.os.Build.VERSION.SDK_INT < SDK_VERSION_JELLYBEAN) {
					try {
						Class.forName("android.os.AsyncTask");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Every call builds a new PPImpl, which initializes PPCore again and clears the inspection
	 * cache. Screen orientation is reset before that construction.
	 */
	public static synchronized PP initialize(Context ctx, Handler handler) {

		UIHelper.resetScreenOrientation();

		instance = new PPImpl(ctx, handler);
		return instance;
	}


	private void checkCrackApps(final Context context, final Handler handler) {
		// A cached list is checked straight away. On a fetch error nothing is checked and nothing
		// is cached, so the next call fetches again.
		if (crackAppListCache != null) {
			checkCrackApps(context, handler, crackAppListCache);
		} else {
			PPCore.getInstance().listCrackApps(new ApiCallbackAdapter<List<String>>() {
				@Override
				public void onSuccess(List<String> crackApps) {
					super.onSuccess(crackApps);
					PPLog.d("pplus", "App : " + crackApps);
					checkCrackApps(context, handler, (crackAppListCache = crackApps));
				}
				@Override
				public void onError(Throwable e) {
					super.onError(e);
				}
			});
		}
	}

	/**
	 * Each entry is a package name, and a non-null launch intent means that package is installed
	 * and launchable. The first match shows a toast, kills the process 5000 ms later, and stops
	 * the loop, so at most one toast is shown.
	 */
	private void checkCrackApps(final Context context, final Handler handler, List<String> crackApps) {
		PackageManager pkgMgr = context.getPackageManager();

		for (String crackApp : crackApps ) {
			Intent intent = pkgMgr.getLaunchIntentForPackage(crackApp);
			if ( intent != null ) {
				Toast.makeText(context, crackApp + " " + context.getString(R.string.pp_error_crackapp), Toast.LENGTH_LONG).show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						android.os.Process.killProcess(android.os.Process.myPid());
					}

				}, 5000);
				break;
			}
		}
	}


	@Override
	public void setProperties(String jsonString) {
		PPLog.d("pplus", "setProperties : " + jsonString);

		Map<String, Object> map = new HashMap<String, Object>();

		try {
			JSONObject jobj = new JSONObject(jsonString);
			Iterator<String> iterKey = jobj.keys();
			while(iterKey.hasNext()) {
				String key = iterKey.next();
				Object value = jobj.get(key);
				value = Utility.checkEnumProperties(key, value);

				map.put(key, value);
			}
		} catch (final JSONException e) {
			PPLog.e("setProperties exception : ", e);
		}
		// Runs before the config is rebuilt. A RuntimeException thrown there leaves setProperties
		// without applying any of the map.
		checkReferrerReceiver(map);
		setPropertiesToCore(map);
		// Runs after the new config is set, so a changed "android_screen_orientation" takes effect
		// here.
		UIHelper.resetScreenOrientation();

		// The 300 ms delay runs on PPCore's handler and reads checkCrackTools from the config just
		// built, so "android_check_crack_tools" in this same call already counts.
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (PPCore.getInstance().getConfig().optionalConfig.checkCrackTools) {
					checkCrackApps(PPCore.getInstance().getCtx(), PPCore.getInstance().getHandler());
				}				
			}

		}, 300);
	}

	private void checkReferrerReceiver(Map<String, Object> map) {
		// A true value for "android_disable_referrer_receiver_check" skips the manifest check
		// entirely.
		if ( map.containsKey("android_disable_referrer_receiver_check") ) {
			Boolean value = (Boolean) map.get("android_disable_referrer_receiver_check");
			if ( value == true ) {
				return;
			}
		}

		Class<?> clazz = ReferrerReceiver.class;
		Context context = PPCore.getInstance().getCtx();

		ComponentName receiverName = new ComponentName(context, clazz);
		PackageManager pm = context.getPackageManager();

		ActivityInfo receiverInfo;
		try {
			// A declared but non-exported ReferrerReceiver throws RuntimeException, which reaches
			// setProperties' caller. An undeclared receiver raises NameNotFoundException, which is
			// only logged.
			receiverInfo = pm.getReceiverInfo(receiverName, 0);
			if ( !receiverInfo.exported ) {
				throw new RuntimeException(clazz.getName() + " doesn't have android:exported attribute or android:exported = false");
			}
		} catch (PackageManager.NameNotFoundException e) {
			PPLog.e("Install Referrer Receiver check : " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void setPropertiesToCore(Map<String, Object> map) {
		//========== Config value ==========//
		//여기서 default값을 지정한다.(값이 맵에 없는 경우 기존 config값을 사용하게됨)
		PPConfig oldConfig = PPCore.getInstance().getConfig();
		long appId = oldConfig.appId;
		String appKey = oldConfig.appKey;
		String appSecret = oldConfig.appSecret;
		PPConfig.ApiServer targetServer = oldConfig.targetServer;
		boolean adultAuthRequired = oldConfig.adultAuthRequired;

		if (map.containsKey("app_id")) {
			// Requires an Integer, which is then widened to long.
			appId = (Integer) map.get("app_id");
		}
		if (map.containsKey("app_key")) {
			appKey = (String)map.get("app_key");
		}
		if (map.containsKey("app_secret")) {
			appSecret = (String)map.get("app_secret");
		}
		if (map.containsKey("target_server")) {
			targetServer = (PPConfig.ApiServer)map.get("target_server");
		}
		if (map.containsKey("require_age_verification")) {
			adultAuthRequired = (Boolean)map.get("require_age_verification");
		}


		//========== Optional Config value ==========//
		//여기서 default값을 지정한다.(값이 맵에 없는 경우 기존 config값을 사용하게됨)
		PPConfig.OptionalConfig opConfig = oldConfig.optionalConfig;

		if (map.containsKey("log_level")) {
			opConfig.logLevel = (LogLevel)map.get("log_level");
		}

		if (map.containsKey("android_screen_orientation")) {
			opConfig.screenOrientation = (PPConfig.ScreenOrientation)map.get("android_screen_orientation");
			// SENSOR_LANDSCAPE is not available below API 9, so on those versions it falls back to
			// plain LANDSCAPE.
			if (opConfig.screenOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE && Build.VERSION.SDK_INT < 9) {
				opConfig.screenOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
			}
		}

		if (map.containsKey("allow_vm")) {
			opConfig.allowVm = (Boolean)map.get("allow_vm");
		}

		if (map.containsKey("share_udid")) {
			opConfig.shareUdid = (Boolean)map.get("share_udid");
		}
		
		if (map.containsKey("use_analytics")) {
			opConfig.useAnalytics = (Boolean)map.get("use_analytics");
		}
		
		if (map.containsKey("use_imei")) {
			opConfig.useImei = (Boolean)map.get("use_imei");
		}

		// An explicit csboard orientation wins and gets the same API 9 fallback. Otherwise the
		// csboard copies the screen orientation, but only when that key is in this same map. For
		// example, sending only android_screen_orientation = PORTRAIT sets both to PORTRAIT.
		if (map.containsKey("android_csboard_orientation")) {
			opConfig.csboardOrientation = (PPConfig.ScreenOrientation)map.get("android_csboard_orientation");
			if (opConfig.csboardOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE && Build.VERSION.SDK_INT < 9) {
				opConfig.csboardOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
			}
		} else if (map.containsKey("android_screen_orientation")){
			opConfig.csboardOrientation = opConfig.screenOrientation;
		}

		if (map.containsKey("android_gcm_sender_id")) {
			opConfig.gcmSenderId = (String)map.get("android_gcm_sender_id");
		}

        if (map.containsKey("android_target_market")) {
            opConfig.pg = (PPConfig.PG)map.get("android_target_market");
        }

        // The three store application ids are merged into purchaseInitMap instead of the config,
        // where getPurchaseInitMap hands them on.
        if (map.containsKey("android_tstore_application_id")) {
            purchaseInitMap.put("android_tstore_application_id", map.get("android_tstore_application_id"));
        }

        if (map.containsKey("android_olleh_application_id")) {
            purchaseInitMap.put("android_olleh_application_id", map.get("android_olleh_application_id"));
        }
		
        if (map.containsKey("android_oz_application_id")) {
            purchaseInitMap.put("android_oz_application_id", map.get("android_oz_application_id"));
        }
		
        // A session id set here switches later _login calls to the external auto-login path.
        if (map.containsKey("external_platform_session_id")) {
            PPCore.getInstance().setExternalSessionId((String) map.get("external_platform_session_id"));
        }
        if (map.containsKey("external_platform_code")) {
            PPCore.getInstance().setExternalPlatformCode((PlatformCode) map.get("external_platform_code"));
        }
        if (map.containsKey("external_access_token")) {
            PPCore.getInstance().setExternalAccessToken((String) map.get("external_access_token"));
        }
        if (map.containsKey("external_nickname")) {
            PPCore.getInstance().setExternalNickName((String) map.get("external_nickname"));
        }
        if (map.containsKey("external_profile_img_url")) {
            PPCore.getInstance().setExternalProfileImgUrl((String) map.get("external_profile_img_url"));
        }

		// Uses the same PPCore setting as setRequestTimeout and expects an Integer.
		if (map.containsKey("request_timeout")) {
			PPCore.setRequestTimeout((Integer)map.get("request_timeout"));
		}

		if (map.containsKey("display_sdk_version")) {
			UIHelper.displaySDKVersion((Boolean)map.get("display_sdk_version"));
		}

        if (map.containsKey("extra_session_info")) {
			PPCore.getInstance().setSessionExtraString((String)map.get("extra_session_info"));
		}

        if (map.containsKey("android_check_crack_tools")) {
			opConfig.checkCrackTools = (Boolean) map.get("android_check_crack_tools");
		}
        if (map.containsKey("use_retry_unfinished_purchase_onlogin")) {
			opConfig.useRetryUnfinishedPurchaseOnlogin = (Boolean) map.get("use_retry_unfinished_purchase_onlogin");
		}
        if (map.containsKey("enable_camera_gallery_profile")) {
            enableCameraGalleryProfile = (Boolean)map.get("enable_camera_gallery_profile");
        }

		if (map.containsKey("develop_env_server_host")) {
			opConfig.developEnvServerHost = (String) map.get("develop_env_server_host");
		}
		if (map.containsKey("develop_env_server_port")) {
			opConfig.developEnvServerPort = (Integer) map.get("develop_env_server_port");
		}
		if (map.containsKey("develop_env_server_urlprefix")) {
			opConfig.developEnvUrlPrefix = (String) map.get("develop_env_server_urlprefix");
		}

		// Only the rebuilt config is installed. The core fields come from locals, while opConfig
		// is the mutated shared object.
		PPConfig newConfig = new PPConfig(appId, appKey, appSecret, targetServer, adultAuthRequired, opConfig);
		PPCore.getInstance().setConfig(newConfig);

		// Copied into a final local so that the delayed Runnable can read it.
		final PPConfig.ApiServer targetServerTemp = targetServer;

		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The environment toast appears only for servers other than REAL and REAL_GLOBAL.
				if (targetServerTemp != PPConfig.ApiServer.REAL && targetServerTemp != PPConfig.ApiServer.REAL_GLOBAL)
				Toast.makeText(PPCore.getInstance().getCtx(), "pplus " + String.valueOf(targetServerTemp) + " environment", Toast.LENGTH_LONG).show();
			}

		}, 300);
		// Logs one line that joins the SDK version with spaces and dots removed, the server name
		// and the log level.
		Log.d("pplus", "135A" + UIHelper.getSDKVersion().replace(" ", "").replace(".", "") + targetServer.name() + opConfig.logLevel + "ED");
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The first install-referrer attempt runs 5000 ms after configuration, with a try
				// count of 1.
				sendReferrer(1);				
			}

		}, 5000);
	}

	/**
	 * A non-empty timestamp in the referrer preference file means a referrer is stored. With
	 * nothing stored, it retries every 5000 ms until tryCount reaches 5, so the checks run at 5,
	 * 10, 15, 20 and 25 seconds after setProperties. A failed upload is not retried within the
	 * same cycle.
	 */
	private void sendReferrer(final int tryCount) {
		SharedPreferences pref = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE);
        String timestamp = pref.getString("timestamp", "");
        if (timestamp.length() > 0) {
        	PPLog.d("got install referrer");
            String referrer = pref.getString("referrer", "");
            PPLog.d("referrer: " + referrer + ", timestamp: " + timestamp);
            PPCore.getInstance().sendReferrer(referrer, timestamp, new ApiCallbackAdapter<String>() {

				@Override
				public void onError(Throwable e) {
					PPLog.e("saving install referrer failed", e);
				}

				@Override
				public void onSuccess(String result) {
					// Success clears the whole referrer_shared_preference file, which also holds
					// the googleplay_huddle flag written by SetGamePlayPopup.
					PPLog.d("saving install referrer success: " + result);
					SharedPreferences pref = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE);
		        	SharedPreferences.Editor editor = pref.edit();
		        	editor.clear();
		        	editor.commit();
				}
            	
            });
        } else {
        	PPLog.d("no install referrer");
        	if ( tryCount < 5 ) {
        		PPCore.getInstance().getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
						sendReferrer(tryCount+1);				
					}

				}, 5000);
        	}
        }
	}

	//====================================
	// 전방 공시 사일런트 토스트 사양
	//====================================

	public void showToast(ExtendedToastInfo info) {
		Context ctx = PPCore.getInstance().getCtx();
		View welcomeView = LayoutInflater.from(ctx).inflate(R.layout.pp_noti_welcome, null);
		TextView txtView = (TextView)welcomeView.findViewById(R.id.pp_noti_welcome_text);

		PPConfig.ApiServer targetServer = PPCore.getInstance().getConfig().targetServer;
		// On REAL servers the message is shown as given. Elsewhere it is prefixed with the server
		// and app id, for example "[QA, 1] Welcome".
		if (targetServer == PPConfig.ApiServer.REAL || targetServer == PPConfig.ApiServer.REAL_GLOBAL) {
			txtView.setText(info.msg);
		} else {
			txtView.setText("[" + targetServer.name() + ", " + PPCore.getInstance().getConfig().appId + "] " + info.msg);
		}

		ImageView profile = (ImageView)welcomeView.findViewById(R.id.pp_noti_welcome_img);
		// The drawable resource is set first, so the toast has an image even before any remote
		// image loads.
		profile.setImageDrawable(ctx.getResources().getDrawable(info.imgRes));

		Toast toast = new Toast(ctx);

		// TOP gravity with zero offsets. The spacing comes from the padded LinearLayout wrapper
		// built below.
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);

		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(welcomeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		int sidePadding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_side_padding);
		int upperPadding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_top_padding);
		ll.setPadding(sidePadding, upperPadding, sidePadding, 0);
		toast.setView(ll);


		// With an image URL, the toast is shown only from onLoad after the bitmap replaces the
		// icon. Without a URL it is shown at once.
		if (info.imgUrl != null) {
			ImageCallbackAdapter callback = new ImageCallbackAdapter() {

				@Override
                public void onLoad(Bitmap content) {
					profile.setImageBitmap(content);
					toast.show();
				}

			};
			ImageGetter.getImage(callback, info.imgUrl, true);
		} else {
			toast.show();
		}

	}



	@Override
	public String getGcmRegistrationId() {
		// Reads the id from GCMRegistrar using PPCore's context.
		return GCMRegistrar.getRegistrationId(PPCore.getInstance().getCtx());
	}



	@Override
	public void sendInvitation(Activity activity, String PhoneNumber, String snsUserSrl, String rewardId, boolean isReview, final PPCallback callback) {
        // Needs READ_CONTACTS. A failure calls callback.onError directly, so the callback must be
        // non-null. A held SEND_INVITATION slot drops the call.
        if (!hasPermission(activity, Manifest.permission.READ_CONTACTS)) {
			callback.onError(JSONManager.composeDelegateMsg(900, null));
		} else if ( ! CallbackManager.inUse(CallbackManager.SEND_INVITATION)) {
			CallbackManager.put(CallbackManager.SEND_INVITATION, callback);
			Utility.sendInvitation(activity, PhoneNumber, snsUserSrl, rewardId, isReview);
		}
	}



	public void changeOrientation(PPConfig.ScreenOrientation newOrientation) {
		// Changes the live config in place and does not reset the screen orientation itself.
		PPCore.getInstance().getConfig().optionalConfig.screenOrientation = newOrientation;
	}



	@Override
	public void shareInvitation(Activity activity, boolean isReview, final PPCallback callback) {
		// No permission check here. The call is dropped if SHARE_INVITATION is already held.
		if ( !CallbackManager.inUse(CallbackManager.SHARE_INVITATION) ) {
			CallbackManager.put(CallbackManager.SHARE_INVITATION, callback);
			Utility.shareInvitation(activity, isReview);
		}
	}


	@Override
	public boolean checkSMSEnable(Activity activity) {
        // Without READ_PHONE_STATE it reports false without asking Utility.
        if (!hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
			return false;
		} else {
			return Utility.checkSMSEnabled(activity);
		}
	}


	@Override
	public int checkNetworkStatus(){
		return Utility.checkNetworkStatus();
	}


	@Override
	public void registerAlarm(int alarmId, long intervalTime, String jsonMessage) {
		PPCore core = PPCore.getInstance();

		// The alarm is registered only when PPCore has an instance, using its context.
		if( core != null ){
			Utility.registerAlarm(core.getCtx(), alarmId, intervalTime, jsonMessage);
		}
	}


	@Override
	public void cancelAlarm(int alarmId) {
		Utility.cancelAlarm(alarmId);
	}

	@Override
	public void vibratePattern(long[] pattern, int repeatParam) {
		Utility.vibratePattern(pattern, repeatParam);
	}

	@Override
	public void vibrate(long vTime) {
		Utility.vibrate(vTime);

	}

	@Override
	public void vibrateCancel() {
		Utility.vibrateCancel();
	}



	@Override
	public void setPushAllow(boolean allow) {
		PPLog.d("setPushAllow " +Boolean.toString(allow));

		// The local flag is saved before the server call, and a server failure is only logged, so
		// the local value can differ from the server's.
		Utility.savePushAllow(allow);
		PPCore.getInstance().setPushAllow(
				new ApiCallbackAdapter<String>() {
					@Override
					public void onSuccess(String result) {
						return;
					}

					@Override
					public void onError(Throwable e) {
						PPLog.e("setAllow request failed" + e.toString());
						return;
					}
				}, allow);

	}

	@Override
	public boolean isPushAllow(){
		return Utility.isPushAllow();
	}

	@Override
	public void setLocalPushAllow(boolean allow) {
		PPLog.d("setLocalPushAllow " + Boolean.toString(allow));
		// Local only. No server request is made, unlike setPushAllow.
		Utility.saveLocalPushAllow(allow);

		return;
	}

	@Override
	public boolean isLocalPushAllow() {
		return Utility.isLocalPushAllow();
	}

	@Override
	public void openProfile(Context ctx, String profileType, final PPCallback callback) {
		// When nobody is logged in, the call only logs, and the callback is never invoked. A held
		// OPEN_PROFILE slot also drops the call.
		if (!PPCore.getInstance().isLoggedIn()) {
			PPLog.e("pplus", "you should log in brareno first, to call PP api");
		} else if (!CallbackManager.inUse(CallbackManager.OPEN_PROFILE)) {
			UIHelper.openProfile(ctx, profileType, callback);
		}

	}

	@Override
	public void getProfile(String profileType, final PPCallback callback) {

		// An empty profile type throws IllegalArgumentException before any request is made.
		if(TextUtils.isEmpty(profileType)) {
			throw new IllegalArgumentException("profileType must required.");
		}

		Utility.getProfile(profileType, callback);

	}
	
	@Override
	public void getProfileAll(final PPCallback callback) {
		Utility.getProfileAll(callback);
	}
	
	@Override
	public void openFriendBlock(Context context){
		UIHelper.openFriendBlock(context);
	}


	@Override
	public void openTermsAndPolicy(Activity activity) {
		// Orientation is reset before the terms screen starts.
		UIHelper.resetScreenOrientation();
		Intent i = new Intent(activity, PPTermsAndPolicy.class);
		activity.startActivity(i);
	}

	@Override
	public void openMergeToPmangID(Activity activity) {

		// A missing login is reported as API_ERR_CONDITION through the login-failure path. A
		// member who is already non-anonymous gets an alert built from the same error code.
		if (!PPCore.getInstance().isLoggedIn()) {
			ApiFailException e = new ApiFailException(ErrorCode.API_ERR_CONDITION.code, ErrorCode.API_ERR_CONDITION.name(), null, "");
			JSONManager.invokeOnLoginFail(e);
		} else if( PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N) {//pmangID가 이미 존재하는 경우
			ApiFailException e = new ApiFailException(ErrorCode.API_ERR_CONDITION.code, ErrorCode.API_ERR_CONDITION.name(), null, "");
			UIHelper.showAlertDialogInvokeLoginFail(activity, e, activity.getString(R.string.pp_pmang_error_msg_already_pmang_loggedin));
		} else {
			// get merge_auth_info and start activity
			PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {

				@Override
				public void onError(Throwable e) {
					JSONManager.invokeOnLoginFail(e);
				}

				@Override
				public void onSuccess(AuthInfo result) {
					Intent intent = new Intent(activity, PPMemberMerge.class);
					intent.putExtra("merge_auth_info", result);
					intent.putExtra("PREV_ACTIVITY", "apicall");
					activity.startActivity(intent);
				}
			});
		}
	}

	@Override
	public void checkDeviceContacts(Activity act) {
		CheckDeviceContacts.run(act);
	}

	@Override
	public void openMemberApprove(Activity act){
		Intent i = new Intent(act, PPMemberApprove.class);
		// The "custom" state extra marks this call as the direct API entry, unlike the adult-auth
		// start in autoLogin, which sends no extras.
		i.putExtra("state", "custom");
		act.startActivity(i);
	}


	@Override
	public void logout(PPCallback callback) {
		Utility.logout(callback);
	}


	@Override
	public String getInfoFromDevice(String itemKey) {

		// Throws on an empty key. Keys match without regard to case, so "UDID" and "udid" both
		// work, and any key other than udid, imei or phone returns null.
		if(TextUtils.isEmpty(itemKey)){
			throw new IllegalArgumentException("itemKey must required.");
		}

		return itemKey.equalsIgnoreCase("udid")?
				PPCore.getInstance().getUdid():
				itemKey.equalsIgnoreCase("imei")?
						PPCore.getInstance().getTelephonyDeviceId():
						itemKey.equalsIgnoreCase("phone")?
								PPCore.getInstance().getPhoneNumber():null;
	}


	@Override
	public String getTimeZoneOffset() {
		// getRawOffset excludes daylight saving and is in milliseconds. Dividing by 1000 gives
		// seconds, so UTC+9 returns "32400" and UTC-3:30 returns "-12600".
		TimeZone timezone = TimeZone.getDefault();
		PPLog.d("pplus","[getTimeZoneOffset] timezone:" +
				timezone.getDisplayName() +",offset(in " +
				"seconds):" + timezone.getRawOffset()/1000+",offset(in hours):" +
				timezone.getRawOffset()/1000/3600);

		return Long.toString(timezone.getRawOffset()/1000);
	}

	@Override
	public void unregisterAnonymousUser(final PPCallback callback) {
		// The device-used state, policy agreement and push flags are reset before the server call,
		// so they stay reset even if unregistering fails.
		Utility.unsetDeviceUsed();
		PPCore.getInstance().setUsedDevice(false);
		Utility.setAgreeAllPolicy(false);
		Utility.savePushAllow(true);
		Utility.saveLocalPushAllow(true);

		PPCore.getInstance().unRegisterUserData( new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.onError(JSONManager.composeDelegateMsg(e, null));
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                // Only after a successful unregister is the member logged out locally, and then
                // code 0 is reported.
                PPCore.getInstance().logout();
                if (callback != null) {
                    callback.onSuccess(JSONManager.composeDelegateMsg(0, null));
                }
            }

        });

	}

	@Override
	public void finishPurchase(String transactionId, String payId) {
        PPLog.w("pplus", "called finishPurchase transaction_id: " + transactionId + ", pay_id:" + payId);
		// Throws only when both ids are empty, so either one alone is accepted.
		if (TextUtils.isEmpty(transactionId) && TextUtils.isEmpty(payId)) {
			throw new IllegalArgumentException("Transaction id or payId must required.");
		}
		
		PPCore core = PPCore.getInstance();
		if (core ==  null) {
			PPLog.w("pplus", "PPCore is null");
			return;
		}
		
		// The configured store decides the completion path. Google Play gets both ids, T-store and
		// Olleh remove the stored transaction by transactionId only, and any other store does
		// nothing.
		switch (core.getConfig().optionalConfig.pg) {
		case GOOGLEPLAY:
			GoogleplayUtil.finishPurchase(transactionId, payId);
			break;

        case TSTORE:
        case OLLEHMARKET:
			Utility.removeTransaction(transactionId);
			break;
		default:
			break;
		}
	}

	@Override
	public void setExternReferrer(Activity activity) {
		// The referrer class is found by reflection, so the call is a no-op when that optional
		// class is absent from the build.
		Class<?> ExternReferrerClass = loadClass("com.brareno.sns.ExternReferrer");
		if (ExternReferrerClass != null) {
			try {
				Method method = ExternReferrerClass.getMethod("setExternReferrer", Activity.class);
				if (method != null) {
					// The null target is there because setExternReferrer is called as a static
					// method. Any reflection or invocation error is only printed.
					method.invoke(null, activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
    public void setAdvertisePolicy(final boolean adTermsAgree, final boolean adNightAgree) {
        // Night-time consent cannot hold without general ad consent. For example, (false, true) is
        // stored and sent as (false, false).
        final boolean _adNightAgree = (adTermsAgree) ? adNightAgree : false;
        // Local storage and the confirmation toast happen only after the server accepts. There is
        // no onError override, so a failure gets only the adapter's default handling.
        PPCore.getInstance().setAdvertisePolicy(adTermsAgree, _adNightAgree, new ApiCallbackAdapter<Boolean>() {
            public void onSuccess(Boolean result) {
                Utility.setAgreeAdvertise(adTermsAgree, _adNightAgree, System.currentTimeMillis()/1000);
                UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), adTermsAgree, _adNightAgree);
            }
        });
    }

    @Override
    public void setAdvertisePolicyLocal(final boolean adTermsAgree, final boolean adNightAgree) {
        final boolean _adNightAgree = (adTermsAgree) ? adNightAgree : false;
        // Stored locally at once, with the time in seconds. The toast is posted to the main looper
        // because this may be called from another thread.
        Utility.setAgreeAdvertiseLocal(adTermsAgree, _adNightAgree, System.currentTimeMillis()/1000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), adTermsAgree, _adNightAgree);
            }
        });
    }

    @Override
    public boolean isAdvertiseTerm() {
        return Utility.isAdvertiseTerm();
    }

    @Override
    public boolean isAdvertiseNightTerm() {
        return Utility.isAdvertiseNightTerm();
    }

    /**
     * Returns null instead of throwing when the class is missing.
     */
    private Class<?> loadClass(String name) {
		Class<?> c = null;
		try {
			c = Class.forName(name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			c = null;
		}
		return c;
	}
    
    @Override
    public void autologinWithSNS(Activity activity, final PPCallback callback) {
        // The callback is used without a null check in both outcomes, so it must be non-null.
        PPCore.getInstance().autoLoginWithSNS(new ApiCallbackAdapter<Member>() {

            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "autologinWithSNS api call success!");
                String value = PPCore.getInstance().getJsonLoginResult();
                String jsonString = JSONManager.composeDelegateMsgWithValue(0, value);
                callback.onSuccess(jsonString);
                // login processing 
                loginPostProcessWithGlobal();
            }
 
            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "autologinWithSNS api call fail!");
                String jsonString = JSONManager.composeDelegateMsg(e, null);
                callback.onError(jsonString);
            }
        }, UIHelper.getSDKVersion()
        );

    }
    @Override
    public void autologinWithSNS_share(Activity activity, final PPCallback callback) {
        // On failure this does not report the error. It falls back to the game-play-id login and
        // then the guest login, and the callback hears only the outcome of that chain.
        PPCore.getInstance().autologinWithSNS_share(new ApiCallbackAdapter<Member>() {

            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "autologinWithSNS api call success!");
                String value = PPCore.getInstance().getJsonLoginResult();
                String jsonString = JSONManager.composeDelegateMsgWithValue(0, value);
                callback.onSuccess(jsonString);
                // login processing 
                loginPostProcessWithGlobal();
            }
 
            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "autologinWithSNS api call fail!");
                JSONManager.composeDelegateMsg(e, null);
                // fall back to game play id / guest login
                loginByGamePlayIdGuest(activity, callback);
            }
        }, UIHelper.getSDKVersion()
        );
    }
    @Override
    public void loginByGuest_share(Activity activity, final PPCallback callback) {
        // The four agreement flags are read from local storage and sent with the guest login.
        boolean agreeMobileService = Utility.isAgreeMobileServiceEula();
        boolean agreePrivacy = Utility.isAgreePrivacyEula();
        boolean agreeAD = Utility.isAdvertiseTerm();
        boolean agreeADNight = Utility.isAdvertiseNightTerm();
        PPCore.getInstance().loginByGuest_share(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest_share] ");
                // Storing "guest" as the provider makes isAvailableGuestLogin return false from
                // then on.
                Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());
                String value = PPCore.getInstance().getJsonLoginResult();
                String jsonString = JSONManager.composeDelegateMsgWithValue(0, value);
                callback.onSuccess(jsonString);

                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest_share]");
                String jsonString = JSONManager.composeDelegateMsg(e, null);
                callback.onError(jsonString);
            }
        }, UIHelper.getSDKVersion(), agreeMobileService, agreePrivacy, agreeAD, agreeADNight);
    }
    
    @Override
    public void loginByGuest_share_tq(Activity activity, final PPCallback callback) {
        // Same pattern as loginByGuest_share, but it calls PPCore's loginByGuest_share_tq, which
        // loginByGamePlayIdGuest_DMQ uses as its fallback.
        boolean agreeMobileService = Utility.isAgreeMobileServiceEula();
        boolean agreePrivacy = Utility.isAgreePrivacyEula();
        boolean agreeAD = Utility.isAdvertiseTerm();
        boolean agreeADNight = Utility.isAdvertiseNightTerm();
        PPCore.getInstance().loginByGuest_share_tq(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest_share_tq]");
                Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());
                String value = PPCore.getInstance().getJsonLoginResult();
                String jsonString = JSONManager.composeDelegateMsgWithValue(0, value);
                callback.onSuccess(jsonString);

                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest_share_tq]");
                String jsonString = JSONManager.composeDelegateMsg(e, null);
                callback.onError(jsonString);
            }
        }, UIHelper.getSDKVersion(), agreeMobileService, agreePrivacy, agreeAD, agreeADNight);
    }

    @Override
    public void loginByGuest(Activity activity, final PPCallback callback) {
        // Same pattern as the shared guest logins, using PPCore's plain loginByGuest.
        boolean agreeMobileService = Utility.isAgreeMobileServiceEula();
        boolean agreePrivacy = Utility.isAgreePrivacyEula();
        boolean agreeAD = Utility.isAdvertiseTerm();
        boolean agreeADNight = Utility.isAdvertiseNightTerm();
        PPCore.getInstance().loginByGuest(new ApiCallbackAdapter<Member>() {

            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest]");
                Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());
                String value = PPCore.getInstance().getJsonLoginResult();
                String jsonString = JSONManager.composeDelegateMsgWithValue(0, value);
                callback.onSuccess(jsonString);

                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest]");
                String jsonString = JSONManager.composeDelegateMsg(e, null);
                callback.onError(jsonString);
            }
        }, UIHelper.getSDKVersion(), agreeMobileService, agreePrivacy, agreeAD, agreeADNight);
    }
    
    @Override
    public void loginByMemberChoice(Activity activity, Long targetMemberId, final PPCallback callback) {
    	// Needs the provider and access token stored by the token form of loginBySNS. If either is
    	// missing, it fails at once with API_ERR_AUTH_SSN_PROVIDER_FAULT and no request is made.
    	String provider = Utility.getSnsOAuthProvider("snsOAuthProvider");
    	String providerAccessToken = Utility.getSnsOAuthProvider("snsOAuthProviderAccessToken");
    	
    	if (provider != null && providerAccessToken != null) {
    		PPCore.getInstance().loginByMemberChoice(new ApiCallbackAdapter<Member>() {

                @Override
                public void onSuccess(Member result) {
                    PPLog.d("pplus_login", "registerWithSNS api call success! [loginByMemberChoice]");
                    String value = PPCore.getInstance().getJsonLoginResult();
                    String jsonString = JSONManager.composeDelegateMsgWithValue(0, value);
                    callback.onSuccess(jsonString);

                    loginPostProcessWithGlobal();
                }

                @Override
                public void onError(Throwable e) {
                    PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByMemberChoice]");
                    String jsonString = JSONManager.composeDelegateMsg(e, null);
                    callback.onError(jsonString);
                }
            }, UIHelper.getSDKVersion(), provider, providerAccessToken, targetMemberId);
    	} else {
            PPLog.d("pplus_login", "fail to call loginByMemberChoice: no provider or provider access token!");
    		String jsonString = JSONManager.composeDelegateMsg(new ApiFailException(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT), null);
    		callback.onError(jsonString);
    	}
    }
    
    @Override
    public void loginBySNS(Activity activity, String provider, PPCallback callback) {
    	// GET_ACCOUNTS is required only for the "google" provider. The callback must be non-null
    	// on this path.
    	if ("google".equals(provider) && !hasPermission(activity, Manifest.permission.GET_ACCOUNTS)) {
			String jsonString = JSONManager.composeDelegateMsg(900, Util.<String, Object> newMap("permission", Manifest.permission.GET_ACCOUNTS));
			callback.onError(jsonString);
			return;
		}
    	
        // The OAuth screen is started with action "register" only when no SNS OAuth is pending.
        // Otherwise the call is dropped.
        if ( !CallbackManager.inUse(CallbackManager.SNS_OAUTH)) {
            CallbackManager.put(CallbackManager.SNS_OAUTH, callback);

            Intent i = new Intent(activity, PPSnsOAuth.class);
            i.putExtra("SNS_PROVIDER", provider);
            i.putExtra("SNS_ACTION", "register");
            activity.startActivity(i);
        }
    }
    
    @Override
    public void loginBySNS_share(Activity activity, String provider, PPCallback callback) {
    	// Uses the same permission rule, slot and extras as loginBySNS.
    	if ("google".equals(provider) && !hasPermission(activity, Manifest.permission.GET_ACCOUNTS)) {
			String jsonString = JSONManager.composeDelegateMsg(900, Util.<String, Object> newMap("permission", Manifest.permission.GET_ACCOUNTS));
			callback.onError(jsonString);
			return;
		}
    	
        if ( !CallbackManager.inUse(CallbackManager.SNS_OAUTH)) {
            CallbackManager.put(CallbackManager.SNS_OAUTH, callback);

            Intent i = new Intent(activity, PPSnsOAuth.class);
            i.putExtra("SNS_PROVIDER", provider);
            i.putExtra("SNS_ACTION", "register");
            activity.startActivity(i);
        }
    }
    
    @Override
    public void loginBySNS(Activity activity, String provider, String accessToken, final PPCallback callback) {
		PPLog.d("pplus_login", "loginBySNS with access token! provider:"+ provider);
    	
		// Provider and token are stored before the request, so they stay stored even if the login
		// fails, and loginByMemberChoice can use them afterwards.
		Utility.setSnsOAuthProvider("snsOAuthProvider", provider);
		Utility.setSnsOAuthProvider("snsOAuthProviderAccessToken", accessToken);
		
        boolean agreeMobileService = Utility.isAgreeMobileServiceEula();
        boolean agreePrivacy = Utility.isAgreePrivacyEula();
        boolean agreeAD = Utility.isAdvertiseTerm();
        boolean agreeADNight = Utility.isAdvertiseNightTerm();
    	PPCore.getInstance().loginWithSNS(new ApiCallbackAdapter<Member>() {
            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "registerWithSNS api call success!");
                if( callback != null) {
                    String value = PPCore.getInstance().getJsonLoginResult();
                    String jsonString = JSONManager.composeDelegateMsgWithValue(0, value);
                    callback.onSuccess(jsonString);
                }
                loginPostProcessWithGlobal();
            }

            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus_login", "registerWithSNS api call fail!");
                if( callback != null) {
                    String jsonString = JSONManager.composeDelegateMsg(e, null);
                    callback.onError(jsonString);
                }
            }
        }, UIHelper.getSDKVersion(), provider, accessToken, agreeMobileService, agreePrivacy, agreeAD, agreeADNight);
    }
    
    @Override 
    public void loginByAccessToken(String accessToken, final PPCallback callback) {
    	// Same result handling as loginBySNS with a token, minus the agreement flags. Post-login
    	// setup runs on success even when the callback is null.
    	PPCore.getInstance().loginByAccessToken(new ApiCallbackAdapter<Member>() {

			@Override
			public void onSuccess(Member result) {
                PPLog.d("pplus_login", "loginByAccessToken api call success!");
                if( callback != null) {
                    String value = PPCore.getInstance().getJsonLoginResult();
                    String jsonString = JSONManager.composeDelegateMsgWithValue(0, value);
                    callback.onSuccess(jsonString);
                }
                loginPostProcessWithGlobal();
			}

			@Override
			public void onError(Throwable e) {
                PPLog.d("pplus_login", "loginByAccessToken api call fail!");
                if( callback != null) {
                    String jsonString = JSONManager.composeDelegateMsg(e, null);
                    callback.onError(jsonString);
                }
			}
		
		}, UIHelper.getSDKVersion(), accessToken);
    }
    
    @Override
    public void logoutWithSNS(Activity activity, PPCallback callback) {
        // The push flags are reset and the token removed even when the LOGOUT slot is held. The
        // stored provider name is kept, so isAvailableGuestLogin still returns false.
        Utility.savePushAllow(true);
        Utility.saveLocalPushAllow(true);
        Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");

        if ( !CallbackManager.inUse(CallbackManager.LOGOUT)) {
    		CallbackManager.put(CallbackManager.LOGOUT, callback);
    		
        	// Results go through JSONManager's logout notifications instead of the callback
        	// directly. The callback is held in the LOGOUT slot.
        	PPCore.getInstance().logoutWithSNS(new ApiCallbackAdapter<Boolean>() {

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
    }
    
    @Override
    public void logoutWithGooglePlay(final Activity activity, PPCallback callback) {
        Utility.savePushAllow(true);
        Utility.saveLocalPushAllow(true);
        Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");

        if ( !CallbackManager.inUse(CallbackManager.LOGOUT)) {		// 함수 호출시 로그아웃 결과 콜백(onLogout or onLogoutFail) 전달을 위해 결과 콜백이 전달되어져야 함
    		CallbackManager.put(CallbackManager.LOGOUT, callback);
			
        	// Same steps as logoutWithSNS. After a successful logout it also opens GamePlayLogin
        	// with "loginout" set to "logout".
        	PPCore.getInstance().logoutWithGooglePlay(new ApiCallbackAdapter<Boolean>() {

				@Override
				public void onError(Throwable e) {
					JSONManager.invokeOnLogoutFail(e);
				}

				@Override
				public void onSuccess(Boolean result) {
					JSONManager.invokeOnLogout();
					Intent intent = new Intent(activity, GamePlayLogin.class);
					intent.putExtra("loginout", "logout");
					activity.startActivity(intent);
				}

			});
    	}
    }
    
	@Override
	public void unregisterBySNS(final PPCallback callback) {
		// The token is removed before the server call, so it is gone even if unregistering fails.
		Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");		
		PPCore.getInstance().unregisterBySNS(new ApiCallbackAdapter<Boolean>() {

			@Override
			public void onError(Throwable e) {
				if (callback != null) {
					callback.onError(JSONManager.composeDelegateMsg(e, null));
				}
			}

			@Override
			public void onSuccess(Boolean result) {
				if (callback != null) {
					callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, result ? "true" : "false"));
				}
			}
		});
	}
	
	@Override
	public void revokeBySNS(final PPCallback callback) {
		// Same reporting as unregisterBySNS, but it leaves the stored token in place.
		PPCore.getInstance().revokeBySNS(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(JSONManager.composeDelegateMsg(e, null));
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, result ? "true" : "false"));
                }
            }
        });
	}
	@Override
    public boolean isAvailableGuestLogin() {
    	// Guest login counts as available only while no SNS provider, including "guest", is
    	// stored.
    	if (Utility.getSnsOAuthProvider("snsOAuthProvider") == null) return true;
    	else return false;
    }
    @Override
    public void SetGamePlayPopup(boolean popupOff){
    	// The flag is written into the install-referrer preference file. The two branches together
    	// amount to storing popupOff itself.
    	SharedPreferences pref = PPCore.getInstance().getCtx().getSharedPreferences("referrer_shared_preference", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
    	if (popupOff == false) {
    		editor.putBoolean("googleplay_huddle", false);
    		editor.commit();
    		Log.d("googleplay_huddle", "google-play huddle : false");
    	}
    	if (popupOff == true) {
    		editor.putBoolean("googleplay_huddle", true);
    		editor.commit();
    		Log.d("googleplay_huddle", "google-play huddle : true");
    	}
    }
	
	@Override
	public void checkOldMember(String memberid, String memberpw, final PPCallback callback) {
		// Unlike the login methods, success passes the raw server string on without wrapping it in
		// a delegate message.
		PPCore.getInstance().checkOldMember(new ApiCallbackAdapter<String>() {

			@Override
			public void onSuccess(String result) {
                PPLog.d("pplus_login", "checkOldMember api call success!");
                if( callback != null) {
                    callback.onSuccess(result);
                }
			}

			@Override
			public void onError(Throwable e) {
                PPLog.d("pplus_login", "checkOldMember api call fail!");
                if( callback != null) {
                    String jsonString = JSONManager.composeDelegateMsg(e, null);
                    callback.onError(jsonString);
                }
			}
		
		}, memberid, memberpw);
	}

	@Override
	public void loginByGamePlayIdGuest_DMQ(Activity activity, final PPCallback callback) {
		// The device is marked used before trying, and stays marked even if both logins fail. A
		// game-play failure falls back to loginByGuest_share_tq with the original callback.
		Utility.setDeviceUsed(true);
		loginByGamePlayId_DMQ(activity, new PPCallback(){

			@Override
			public void onSuccess(String jsonString) {
				Log.d(getClass().getSimpleName(), "Login success check. :" + jsonString);
				callback.onSuccess(jsonString);
				return;
			}

			@Override
			public void onError(String jsonString) {
				Log.d(getClass().getSimpleName(), "Login failed. :" + jsonString);
				loginByGuest_share_tq(activity, callback);
			}

		});

	}
	
	@Override
	public void loginByGamePlayIdGuest(Activity activity, final PPCallback callback) {
		// Same pattern as the DMQ variant, but it falls back to loginByGuest_share.
		Utility.setDeviceUsed(true);
		loginByGamePlayId(activity, new PPCallback(){

			@Override
			public void onSuccess(String jsonString) {
				Log.d(getClass().getSimpleName(), "Login success check. :" + jsonString);
				callback.onSuccess(jsonString);
				return;
			}

			@Override
			public void onError(String jsonString) {
				Log.d(getClass().getSimpleName(), "Login failed. :" + jsonString);
				loginByGuest_share(activity, callback);
			}

		});

	}

	@Override
	public void loginByGamePlayId_DMQ(Activity activity, PPCallback callback) {
		// Uses the LOGIN slot, so a slot still held by login() or by another game-play login makes
		// this call do nothing.
		if ( !CallbackManager.inUse(CallbackManager.LOGIN)) {
			CallbackManager.put(CallbackManager.LOGIN, callback);
				
				Intent intent = new Intent(activity, GamePlayLogin_DMQ.class);
				intent.putExtra("loginout", "login");
				activity.startActivity(intent);

			}
		
	}

	@Override
	public void loginByGamePlayId(Activity activity, PPCallback callback) {
		// Same slot rule as loginByGamePlayId_DMQ. It starts GamePlayLogin instead of the DMQ
		// screen.
		if ( !CallbackManager.inUse(CallbackManager.LOGIN)) {
			CallbackManager.put(CallbackManager.LOGIN, callback);
				
				Intent intent = new Intent(activity, GamePlayLogin.class);
				intent.putExtra("loginout", "login");
				activity.startActivity(intent);

			}
		
	}
	
	@Override
    public void loginPostProcessWithGlobal() {
        PPLog.d("pplus_login", "loginPostProcessWithGlobal called!");
        ((PPImpl)getInstanceIfValid()).startGCMService(PPCore.getInstance().getCtx());
        if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin) {
            getInstanceIfValid().retryUnfinishedPurchase(null);
        }
        invitationReferrer();
    }

	private boolean hasPermission(Activity activity, String permission) {
		// Below API 23 permissions are granted at install time, so the check always passes there.
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
	    return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void logTrackingEvent(String category, String action) {
		// An empty category is only logged. Otherwise the work runs on a new background thread, so
		// the caller never waits on it.
		if (TextUtils.isEmpty(category)) {
			PPLog.d("pplus", "logTrackingEvent no category");
			return;
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						PPCore core = PPCore.getInstance();
						
						JSONObject params = new JSONObject();
						
						String adid = core.getAdid();
						
						// Without an advertising id nothing is sent and nothing is logged.
						if (TextUtils.isEmpty(adid)) {
							return;
						}
						
						params.put("tracking_id", adid);
						params.put("app_id", core.getConfig().appId);
						params.put("category", category);
						params.put("action", action);
						params.put("imei", core.getTelephonyDeviceId());

						// Sent through this class's generic request method, using an access token
						// only when someone is logged in. Any exception on the thread is logged
						// and dropped.
						PPImpl.getInstanceIfValid().request("/members/analytics/referrer/ANDROID", params.toString(), "POST", core.isLoggedIn(), null, new PPCallback() {

							@Override
							public void onSuccess(String result) {
								PPLog.d("pplus", "logTrackingEvent success:" + result);
							}

							@Override
							public void onError(String e) {
								PPLog.d("pplus", "logTrackingEvent fail:" + e);
							}
							
						});
					} catch (Exception e) {
						PPLog.e("pplus", "logTrackingEvent exception:" + e.getMessage());
					}
				}
			}).start();
		}
	}
	
}
