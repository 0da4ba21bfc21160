/*
 * Bridges a Unity game to the object that PPImpl.initialize returns. Callers invoke the methods
 * here, which forward their arguments to that object, and results travel back to Unity as text
 * through UnityPlayer.UnitySendMessage. Replies to a specific call are tagged with the caller's
 * requestKey, while events raised without a request arrive through PPDelegateImpl and are tagged
 * "main". Long payloads are cut into numbered parts so they can be put back together. initialize
 * must run before any other instance method, because it creates the handler, the SDK object and
 * the delegate, and stores the activity that UI calls and the permission fragment use.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PPFacade {
	/**
	 * Bound to the main looper. Once it is non-null it also marks that initialize has already run,
	 * so later initialize calls on this instance do nothing.
	 */
	private Handler m_Handler = null;
	private static final String MESSAGE_SPLIT = "|";
	/**
	 * Maximum number of body characters per message sent to Unity. The header (key, method and
	 * part numbers) is added on top, so a full message is longer than this.
	 */
	private static final int MESSAGE_LIMIT_LENGTH = 850; 
	
	public static String sFunc = ""; 
	public static String sMsg  = "";
	
	private PPDelegateImpl delegate = null;
	private PP ppSDK;
	/**
	 * Static, so every facade instance and the static GrantPermissionFragment share it. The most
	 * recent initialize that actually ran decides its value.
	 */
	private static Activity m_Activity = null;
	
	private static GrantPermissionFragment m_Fragment = null;    //Fragmant개체도 activity의 객체(m_Activity)를 이용하기에 메모리 누수가 자동으로 발생함. (주의)
	public static int REQUEST_PERMISSION_CODE = 100;
	
	/**
	 * All facade logging goes through PPLog under one tag, so the bridge's lines can be filtered
	 * together.
	 */
	public static void loge(String msg) {
		PPLog.e("pplus_unity", msg);
	}
	
	public static void logd(String msg) {
		PPLog.d("pplus_unity", msg);
	}
		
	// Splits the message into chunks of at most MESSAGE_LIMIT_LENGTH characters
	private static List<String> makeUnityMsgBody(String msg){
		// Null is treated like an empty string. An empty string yields an empty list, so a caller
		// that needs a message even for an empty body must send it itself, as UnityMessage does.
		if (TextUtils.isEmpty(msg)) {
			msg = "";
		}
		
		String baseMsg = msg;
		List<String> unityMsgBodyList = new ArrayList<>();
		
		// Cuts fixed 850-character slices from the front. For example, a 2000-character message
		// gives a slice leaving 1150, then another leaving 300, and the loop stops; 300 is added
		// below, making three parts.
		while(baseMsg.length() > MESSAGE_LIMIT_LENGTH ) {
			unityMsgBodyList.add(baseMsg.substring(0, MESSAGE_LIMIT_LENGTH));
			baseMsg = baseMsg.substring(MESSAGE_LIMIT_LENGTH);
		}
		
		// Tests the original length, not baseMsg. After the loop baseMsg holds the 1 to 850
		// remaining characters. For a message of exactly 850 characters the loop never runs and
		// the whole text becomes the single part.
		if(msg.length() > 0)
			unityMsgBodyList.add(baseMsg);
		
		return unityMsgBodyList;
	}
	
	private static void sendUnitySplitsMessage(String unityMsgHead, List<String> unityMsgBodyList) {
		for(int msgNo = 0; msgNo < unityMsgBodyList.size(); msgNo++){
			// Each part carries its 1-based index and the total count. The second of three parts
			// reads requestKey|method|2|3|body, so the parts can be ordered and counted on
			// arrival.
			String unitySplitsMsg = unityMsgHead + (msgNo + 1) + MESSAGE_SPLIT + unityMsgBodyList.size() + MESSAGE_SPLIT + unityMsgBodyList.get(msgNo);
			logd("[UnitySplitMessage]" + unitySplitsMsg);
			// Every part, like every reply in this class, goes to the same game object and method.
			// Replies are told apart only by the header fields.
			UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", unitySplitsMsg);
		}		
	}
	
	// Message format: requestKey|method|partNo|partCount|body
	private static void UnityMessage(String requestKey, String method, String msg){
		
		String unityMsgHead = requestKey + MESSAGE_SPLIT + method + MESSAGE_SPLIT;
		if (TextUtils.isEmpty(msg)){
			// An empty or null body still produces exactly one message, key|method|1|1| with
			// nothing after the last separator. makeUnityMsgBody would return no parts for it, so
			// this branch is needed.
			String unitySplitsMsg = unityMsgHead + 1 + MESSAGE_SPLIT + 1 + MESSAGE_SPLIT;
			UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", unitySplitsMsg);
		} else {
			List<String> unityMsgBodyList = makeUnityMsgBody(msg);
			sendUnitySplitsMessage(unityMsgHead, unityMsgBodyList);
		}
	}
	
	/**
	 * Used for events not tied to a caller's request, which Unity receives under the fixed key
	 * "main".
	 */
	public static void UnityMessageToMain(String method, String msg) {
		UnityMessage("main", method, msg);
	}

	/**
	 * The body runs only once per instance, guarded by m_Handler. It sets the static activity and
	 * fragment and creates the SDK object and delegate that every other method relies on, so
	 * calling anything else first meets null fields.
	 */
	public void initialize(Activity activity) {
		logd("initialize");

		if (m_Handler == null) {
			m_Handler = new Handler(Looper.getMainLooper());
			// A null activity falls back to the activity Unity currently shows.
			m_Activity = (activity == null) ? UnityPlayer.currentActivity : activity;

			// This first fragment is later replaced by the one grantPermissions creates for each
			// request.
			m_Fragment = new GrantPermissionFragment();
			m_Activity.onAttachFragment(m_Fragment);

			// The SDK gets the application context and the main-thread handler. Activity-bound
			// calls pass m_Activity separately later.
			ppSDK = PPImpl.initialize(m_Activity.getApplicationContext(), m_Handler);
			delegate = new PPDelegateImpl();
			// Registers the delegate that turns events raised by the SDK itself into "main"
			// messages.
			ppSDK.setMainDelegate(delegate);
		}
	}

	/**
	 * Passes the JSON text straight through. No reply is sent to Unity.
	 */
	void setProperties(final String jsonString) {
		logd("setProperties");
		ppSDK.setProperties(jsonString);
	}

	void login(final String requestKey) {
		logd("login");
		// Unlike most methods here, the login call is posted to the main thread, so this method
		// returns before login starts. The result reaches Unity under requestKey as onLogin or
		// onLoginFail.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				ppSDK.login(m_Activity, new PPCallback() {
					@Override
					public void onError(String jsonString) {
						UnityMessage(requestKey, "onLoginFail", jsonString);
					}

					@Override
					public void onSuccess(String jsonString) {
						UnityMessage(requestKey, "onLogin", jsonString);
					}
				});
			}
		});
	}

	void loginByExternProvider(final String requestKey, final String provider, final String providerUserSrl,
			final String providerAccessToken, final String ci, final String ciIssueDate) {
		logd("loginByExternProvider");
		// Also posted to the main thread. All of its arguments are captured as finals, so they are
		// read when the runnable runs.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				ppSDK.loginByExternProvider(provider, providerUserSrl, providerAccessToken, ci, ciIssueDate,
						new PPCallback() {
							@Override
							public void onError(String jsonString) {
								UnityMessage(requestKey, "onLoginFail", jsonString);
							}

							@Override
							public void onSuccess(String jsonString) {
								UnityMessage(requestKey, "onLogin", jsonString);
							}
						});
			}
		});
	}

	public void logoutByExternProvider(final String requestKey, final String provider) {
		logd("logoutByExternProvider");
		// Called directly on the caller's thread, with no handler post. The outcome uses onLogout
		// and onLogoutFail, the same names as the other logout paths, so Unity can tell them apart
		// only by requestKey.
		ppSDK.logoutByExternProvider(provider, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLogoutFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogout", jsonString);
			}
		});
	}

	public void unregisterMemberByExternProvider(final String requestKey, final String provider) {
		logd("unregisterMemberByExternProvider");
		// Reports onUnregister or onUnregisterFail, the same names unregisterBySNS uses.
		ppSDK.unregisterMemberByExternProvider(provider, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onUnregisterFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onUnregister", jsonString);
			}
		});
	}

	public void revokeMemberByExternProvider(final String requestKey, final String provider) {
		logd("revokeMemberByExternProvider");
		// Reports onRevoke or onRevokeFail, the same names revokeBySNS uses.
		ppSDK.revokeMemberByExternProvider(provider, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onRevokeFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onRevoke", jsonString);
			}
		});
	}

	void logout(final String requestKey) {
		logd("logout");
		ppSDK.logout(new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLogoutFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogout", jsonString);
			}
		});
	}

	/**
	 * The boolean comes straight from the SDK call, and no message is sent to Unity.
	 */
	boolean openDashboard(int selectedTabId) {
		logd("openDashboard");
		return ppSDK.openDashboard(m_Activity, selectedTabId);
	}

	boolean openPromotionBanner(String selectionByKeyword) {
		logd("openPromotionBanner(deprecated)");
		return ppSDK.openPromotionBanner(m_Activity, selectionByKeyword);
	}

	boolean openPromotionBanner(String selectionByKeyword, String payload) {
		logd("openPromotionBanner");
		return ppSDK.openPromotionBanner(m_Activity, selectionByKeyword, payload);
	}

	boolean openCustomerCenter() {
		logd("openCustomerCenter");
		return ppSDK.openCustomerCenter(m_Activity);
	}
	
	boolean purchase(String storeInAppId) {
		logd("purchase");
		
		// Returns false before touching the SDK when PPCore reports no logged-in user, and no
		// message goes to Unity in that case. A true return only means the purchase was handed to
		// the SDK. No callback is registered here; the purchase outcome names shown in this class
		// come through PPDelegateImpl under "main".
		if (!PPCore.getInstance().isLoggedIn()) {
			return false;
		}
		else {
			ppSDK.purchase(m_Activity, storeInAppId);
			return true;
		}
	}
	
	boolean purchase(String storeInAppId, boolean isFirstPay) {
		logd("purchase with first pay");
		
		// Same logged-in gate as the single-argument overload; isFirstPay is passed on unchanged.
		if (!PPCore.getInstance().isLoggedIn()) {
			return false;
		}
		else {
			ppSDK.purchase(m_Activity, storeInAppId, isFirstPay);
			return true;
		}
	}
	
	boolean purchase(String storeInAppId, String userPayload) {
		logd("purchase with first pay and userPayload");
		
		// Same logged-in gate; userPayload is passed on unchanged.
		if (!PPCore.getInstance().isLoggedIn()) {
			return false;
		}
		else {
			ppSDK.purchase(m_Activity, storeInAppId, userPayload);
			return true;
		}
	}
	
	boolean purchase(String storeInAppId, boolean isFirstPay, String userPayload, String ci,
			String ciIssueDate) {
		logd("purchase with first pay and userPayload");
		
		// Same logged-in gate; the extra fields are forwarded in the order given.
		if (!PPCore.getInstance().isLoggedIn()) {
			return false;
		}
		else {
			ppSDK.purchase(m_Activity, storeInAppId, isFirstPay, userPayload, ci, ciIssueDate);
			return true;
		}
	}
	
	void finishPurchase(String purchaseId) {
		logd("finishPurchase");
		ppSDK.finishPurchase(purchaseId);
	}
	
	/**
	 * This overload also passes payId. Neither finishPurchase overload checks login or registers a
	 * callback.
	 */
	void finishPurchase(String purchaseId, String payId) {
		logd("finishPurchaseV2");
		ppSDK.finishPurchase(purchaseId, payId);
	}

	void retryUnfinishedPurchase(final String requestKey) {
		logd("retryUnfinishedPurchase");
		// Replies under requestKey as onRetryUnfinishedPurchase or its Fail form. PPDelegateImpl
		// separately forwards the start, end and item-count events under "main", independent of
		// this key.
		ppSDK.retryUnfinishedPurchase(new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onRetryUnfinishedPurchaseFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onRetryUnfinishedPurchase", jsonString);
			}
		});
	}

	long exportContacts(final String requestKey) {
		logd("exportContacts");
		// The SDK's long return value is handed back unchanged, while the callback's text is sent
		// to Unity under requestKey.
		long ret = ppSDK.exportContacts(new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onExportContactsFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onExportContacts", jsonString);
			}
		});
		return ret;
	}

	void request(String path, String jsonParam, String method, boolean requireAccessToken, String extraInfo,
			final String requestKey) {
		logd("request");
		// Every request shares the names onRequest and onRequestFail, so concurrent requests are
		// told apart only by requestKey. The delegate also forwards the same names under "main".
		ppSDK.request(path, jsonParam, method, requireAccessToken, extraInfo, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onRequestFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onRequest", jsonString);
			}
		});
	}

	void resetDevice() {
		logd("resetDevice");
		ppSDK.resetDevice();
	}

	void sendInvitation(String phoneNumber, String snsUserSrl, String rewardId, boolean isReview,
			final String requestKey) {
		logd("sendInvitation");
		ppSDK.sendInvitation(m_Activity, phoneNumber, snsUserSrl, rewardId, isReview, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onSendInvitationFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onSendInvitation", jsonString);
			}
		});
	}

	void shareInvitation(boolean isReview, final String requestKey) {
		logd("shareInvitation");
		ppSDK.shareInvitation(m_Activity, isReview, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onShareInvitationFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onShareInvitation", jsonString);
			}
		});
	}

	void openFriendBlock() {
		logd("openFriendBlock");
		ppSDK.openFriendBlock(m_Activity);
	}
	
	void openProfile(final String profileType, final String requestKey) {
		logd("openProfile:" + profileType);
		// openProfile and getProfile report with the same onProfile and onProfileFail names.
		ppSDK.openProfile(m_Activity, profileType, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onProfileFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onProfile", jsonString);
			}
		});
	}
	
	void getProfile(String profileType, final String requestKey) {
		logd("getProfile:" + profileType);
		ppSDK.getProfile(profileType, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onProfileFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onProfile", jsonString);
			}
		});
	}

	void getProfileAll(final String requestKey) {
		logd("getProfileAll");
		// Uses its own onProfileAll names, separate from the single-profile replies.
		ppSDK.getProfileAll(new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onProfileAllFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onProfileAll", jsonString);
			}
		});
	}

	int checkNetworkStatus() {
		logd("checkNetworkStatus");
		return ppSDK.checkNetworkStatus();
	}
	
	void vibratePattern(long[] pattern, int repeat) {
		logd("vibrateDevice");
		ppSDK.vibratePattern(pattern, repeat);
	}

	void vibrate(long vTime) {
		logd("vibrateDeviceOnce");
		ppSDK.vibrate(vTime);
	}
	
	void vibrateCancel() {
		logd("vibrateCancel");
		ppSDK.vibrateCancel();
	}
	
	void registerAlarm(int id, long time, String contentData) {
		logd("registerAlarm");
		ppSDK.registerAlarm(id, time, contentData);
	}
	
	void cancelAlarm(int id) {
		logd("cancelAlarm");
		ppSDK.cancelAlarm(id);
	}
	
	void openTermsAndPolicy() {
		logd("openTermsAndPolicy");
		ppSDK.openTermsAndPolicy(m_Activity);
	}
	
	void openMergeToPmangID() {
		logd("openMergeToPmangID");
		ppSDK.openMergeToPmangID(m_Activity);
	}

	void checkDeviceContacts() {
		logd("checkDeviceContacts");
		ppSDK.checkDeviceContacts(m_Activity);
	}

	void openMemberApprove() {
		logd("openMemberApprove");
		ppSDK.openMemberApprove(m_Activity);
	}
	
	boolean checkSMSEnable() {
		logd("checkSMSEnable");
		return ppSDK.checkSMSEnable(m_Activity);
	}
	
	String getInfoFromDevice(String key) {
		logd("getInfoFromDevice:" + key);
		return ppSDK.getInfoFromDevice(key);
	}
	
	void setExternReferrer() {
		ppSDK.setExternReferrer(m_Activity);
	}
	
	void setAdvertisePolicy(boolean bTerm, boolean bNight) {
		ppSDK.setAdvertisePolicy(bTerm, bNight);
	}

	void setAdvertisePolicyLocal(boolean bTerm, boolean bNight) {
		ppSDK.setAdvertisePolicyLocal(bTerm, bNight);
	}

	boolean isAdvertiseTerm() {
		return ppSDK.isAdvertiseTerm();
	}

	boolean isAdvertiseNightTerm() {
		return ppSDK.isAdvertiseNightTerm();
	}

	void unregisterAnonymousUser(final String requestKey) {
		logd("unregisterAnonymousUser");
		ppSDK.unregisterAnonymousUser(new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onUnregisterAnonymousUserFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onUnregisterAnonymousUser", jsonString);
			}
		});
	}

	void checkPublisherPolicy(final String requestKey) {
		logd("checkPublisherPolicy");
		ppSDK.checkPublisherPolicy(m_Activity, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onCheckPublisherPolicyFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onCheckPublisherPolicy", jsonString);
			}
		});
	}

	void setPublisherPolicy(boolean bAllow) {
		logd("setPublisherPolicy");
		ppSDK.setPublisherPolicy(bAllow);
	}
	
	void autologinWithSNS(final String requestKey) {
		logd("autologinWithSNS");
		// This and the other login variants below all answer with onLogin or onLoginFail, so the
		// reply name alone does not show which login path ran.
		ppSDK.autologinWithSNS(m_Activity, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLoginFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogin", jsonString);
			}
		});
	}

	void loginByGuest(final String requestKey) {
		logd("loginByGuest");
		ppSDK.loginByGuest(m_Activity, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLoginFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogin", jsonString);
			}
		});
	}
	
	void loginByMemberChoice(final String requestKey, long targetMemberId) {
		logd("loginByMemberChoice target member_id:" + targetMemberId);
		ppSDK.loginByMemberChoice(m_Activity, targetMemberId, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLoginFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogin", jsonString);
			}
		});
	}
	
	void loginBySNS(final String requestKey, String sns) {
		logd("loginBySNS");
		ppSDK.loginBySNS(m_Activity, sns, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLoginFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogin", jsonString);
			}
		});
	}

	void loginBySNS(final String requestKey, String sns, String access_token) {
		logd("loginBySNS with provider access token");
		ppSDK.loginBySNS(m_Activity, sns, access_token, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLoginFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogin", jsonString);
			}
		});
	}
	void loginByAccessToken(final String requestKey, String access_token) {
		logd("loginByAccessToken with access token");
		ppSDK.loginByAccessToken(access_token, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLoginFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogin", jsonString);
			}
		});
	}

	void logoutWithSNS(final String requestKey) {
		logd("logoutWithSNS");
		ppSDK.logoutWithSNS(m_Activity, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLogoutFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogout", jsonString);
			}
		});
	}
	
	void unregisterBySNS(final String requestKey) {
		logd("unregisterBySNS");
		ppSDK.unregisterBySNS(new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onUnregisterFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onUnregister", jsonString);
			}
		});
	}
	
	void revokeBySNS(final String requestKey) {
		logd("revokeBySNS");
		ppSDK.revokeBySNS(new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onRevokeFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onRevoke", jsonString);
			}
		});
	}

	boolean isAvailableGuestLogin() {
		return ppSDK.isAvailableGuestLogin();
	}
	
	void loginByGamePlayId(final String requestKey) {
		// The GamePlay login methods skip the logd call that most methods here make.
		ppSDK.loginByGamePlayId(m_Activity, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLoginFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogin", jsonString);
			}
		});
	}
	
	void checkOldMember(final String requestKey, String memberId, String memberPwd) {
		ppSDK.checkOldMember(memberId, memberPwd, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				// Reply names use the exact spelling onCheckmemberid and onCheckmemberidFail.
				UnityMessage(requestKey, "onCheckmemberidFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onCheckmemberid", jsonString);
			}
		});
	}
	
	void loginByGamePlayIdGuest(final String requestKey) {
		ppSDK.loginByGamePlayIdGuest(m_Activity, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLoginFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogin", jsonString);
			}
		});
	}

	void loginByGamePlayIdGuest_DMQ(final String requestKey) {
		ppSDK.loginByGamePlayIdGuest_DMQ(m_Activity, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLoginFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogin", jsonString);
			}
		});
	}
	
	void logoutWithGooglePlay(final String requestKey){
		logd("logoutWithGooglePlay");
		// Reports with the shared onLogout and onLogoutFail names.
		ppSDK.logoutWithGooglePlay(m_Activity, new PPCallback() {
			@Override
			public void onError(String jsonString) {
				UnityMessage(requestKey, "onLogoutFail", jsonString);
			}

			@Override
			public void onSuccess(String jsonString) {
				UnityMessage(requestKey, "onLogout", jsonString);
			}
		});
	}
	
	void SetGamePlayPopup(boolean popupOff){
		logd("setGamePlayPopup : " + popupOff);
		ppSDK.SetGamePlayPopup(popupOff);
	}
	
	boolean isPushAllow() {
		logd("isPushAllow");
		return ppSDK.isPushAllow();
	}
	
	void setPushAllow(boolean bAllow) {
		logd("setPushAllow : " + bAllow);
	    ppSDK.setPushAllow(bAllow);
	}

	boolean isLocalPushAllow() {
		logd("isLocalPushAllow");
		return ppSDK.isLocalPushAllow();
	}

	void setLocalPushAllow(boolean bAllow) {
		logd("setLocalPushAllow : " + bAllow);
		ppSDK.setLocalPushAllow(bAllow);
	}

	void grantPermissions(String requestKey, String permissionString) {
		logd("grantPermissions : " + permissionString);

		// Runtime permissions start at API 23 (M), so below it success (code 0) is reported at
		// once. This early reply and the failure below go out under "main", not under requestKey,
		// whereas the fragment's replies use requestKey.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			UnityMessageToMain("onGrantPermissions", JSONManager.composeDelegateMsg(0, null));
			return;
		}

		// Permissions arrive as one colon-separated string.
		// "android.permission.CAMERA:android.permission.READ_CONTACTS", for example, becomes two
		// entries.
		String[] permissions = permissionString.split(":");
		if (permissions.length <= 0) {
			UnityMessageToMain("onGrantPermissionsFail", JSONManager.composeDelegateMsg(500, null));
			return;
		}

		// A new fragment is created per request and replaces the static reference. It holds
		// requestKey and the list until its onResume asks for them.
		m_Fragment = new GrantPermissionFragment();
		m_Fragment.setGrantPermissions(requestKey, permissions);
		FragmentManager fragmentManager = m_Activity.getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Container id 0 adds the fragment without a view, so it only serves to receive the
		// permission result. commit is applied asynchronously, and the request itself happens
		// later, in the fragment's onResume.
		fragmentTransaction.add(0, m_Fragment);
		fragmentTransaction.commit();
	}

	boolean hasPermission(String permission) {
		logd("hasPermission : " + permission);

		// Below API 23 every permission counts as held. From M on, the answer comes from the
		// stored activity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		return m_Activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	public void logTrackingEvent(String category, String action) {
		logd("logTrackingEvent category:" + category + ",action:" + action);
		ppSDK.logTrackingEvent(category, action);
	}
	
	/**
	 * Forwards each event the SDK raises on its own under the method name it arrived as, tagged
	 * "main". The JSON text passes through unchanged and is split into parts when long.
	 */
	public class PPDelegateImpl implements PPDelegate {

		@Override
		public void onLogin(String jsonString) {
			UnityMessageToMain("onLogin", jsonString);
		}

		@Override
		public void onLoginFail(String jsonString) {
			UnityMessageToMain("onLoginFail", jsonString);
		}

		@Override
		public void onLogout(String jsonString) {
			UnityMessageToMain("onLogout", jsonString);
		}
		
		@Override
		public void onLogoutFail(String jsonString) {
			UnityMessageToMain("onLogoutFail", jsonString);
		}
		
		@Override
		public void onRetryPurchase(String jsonString) {
			UnityMessageToMain("onRetryPurchase", jsonString);
		}

		@Override
		public void onProfileChange(String jsonString) {
			UnityMessageToMain("onProfileChange", jsonString);
		}

		@Override
		public void onViewClose(String jsonString) {
			UnityMessageToMain("onViewClose", jsonString);
		}

		@Override
		public void onPurchase(String jsonString) {
			UnityMessageToMain("onPurchase", jsonString);
		}

		@Override
		public void onPurchaseFail(String jsonString) {
			UnityMessageToMain("onPurchaseFail", jsonString);
		}

		@Override
		public void onRequest(String jsonString) {
			UnityMessageToMain("onRequest", jsonString);
		}

		@Override
		public void onRequestFail(String jsonString) {
			UnityMessageToMain("onRequestFail", jsonString);
		}

		@Override
		public void onRetryUnfinishedPurchaseStart() {
			// The empty body still yields one message, main|onRetryUnfinishedPurchaseStart|1|1|,
			// through the empty branch of UnityMessage.
			UnityMessageToMain("onRetryUnfinishedPurchaseStart", "");
		}

		@Override
		public void onRetryUnfinishedPurchaseEnd() {
			UnityMessageToMain("onRetryUnfinishedPurchaseEnd", "");
		}

		@Override
		public void onUnfinishedPurchaseItemCount(long itemCount) {
			// The count is sent as decimal text, so 3 becomes the body "3".
			UnityMessageToMain("onUnfinishedPurchaseItemCount", "" + itemCount);
		}

		@Override
		public void onExportContacts(String jsonString) {
			UnityMessageToMain("onExportContacts", jsonString);
		}
		
		@Override
		public void onExportContactsFail(String jsonString) {
			UnityMessageToMain("onExportContactsFail", jsonString);
		}

		@Override
		public void onReceiveNotification(String jsonString) {
			UnityMessageToMain("onReceiveNotification", jsonString);
			// Besides the per-part logd in sendUnitySplitsMessage, this writes the whole payload
			// once with the platform logger.
			Log.d("onReceiveNotification",jsonString);
		}
		
		@Override
		public void onSendInvitation(String jsonString) {
			UnityMessageToMain("onSendInvitation", jsonString);
		}

		@Override
		public void onSendInvitationFail(String jsonString) {
			UnityMessageToMain("onSendInvitationFail", jsonString);
		}

		@Override
		public void onShareInvitation(String jsonString) {
			UnityMessageToMain("onShareInvitation", jsonString);
		}

		@Override
		public void onShareInvitationFail(String jsonString) {
			UnityMessageToMain("onShareInvitationFail", jsonString);
		}

		@Override
		public void onProfile(String jsonString) {
			UnityMessageToMain("onProfile", jsonString);
		}

		@Override
		public void onProfileFail(String jsonString) {
			UnityMessageToMain("onProfileFail", jsonString);
		}

		@Override
		public void onProfileAll(String jsonString) {
			UnityMessageToMain("onProfileAll", jsonString);
		}

		@Override
		public void onProfileAllFail(String jsonString) {
			UnityMessageToMain("onProfileAllFail", jsonString);
		}
		
		@Override
		public void onCheckDeviceContacts(String jsonString) {
			UnityMessageToMain("onCheckDeviceContacts", jsonString);
		}

		@Override
		public void onCheckDeviceContactsFail(String jsonString) {
			UnityMessageToMain("onCheckDeviceContactsFail", jsonString);
		}

		@Override
		public void onMemberApproved(String jsonString) {
			UnityMessageToMain("onMemberApproved", jsonString);
		}
		
		@Override
		public void onMemberApprovedFail(String jsonString) {
			UnityMessageToMain("onMemberApprovedFail", jsonString);
		}
		
		@Override
		public void onSnsConnectStatusChanged(SnsService sns, boolean status){

		}
	}

	/**
	 * Headless fragment that requests runtime permissions when it resumes, reports the outcome to
	 * Unity under its requestKey, then removes itself. Being static, it holds no facade instance
	 * and reaches UnityMessage and REQUEST_PERMISSION_CODE through the outer class's statics.
	 */
	public static class GrantPermissionFragment extends Fragment {

		private String[] permissions;
		private String requestKey;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			PPLog.d("GrantPermissionFragment", "onRequestPermissionsResult : " + requestCode);

			// Only results for REQUEST_PERMISSION_CODE become Unity messages: all granted gives
			// code 0, anything else code 900. Other codes go to the default handler, and in every
			// case the fragment removes itself afterward.
			if (requestCode == REQUEST_PERMISSION_CODE) {
				if (isAllGranted(grantResults)) {
					UnityMessage(requestKey, "onGrantPermissions", JSONManager.composeDelegateMsg(0, null));
				} else {
					UnityMessage(requestKey, "onGrantPermissionsFail", JSONManager.composeDelegateMsg(900, null));
				}
			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}

			finishTransaction();
		}

		/**
		 * Every entry must be PERMISSION_GRANTED and the array must be non-empty. An empty array,
		 * which the platform can deliver when the request is interrupted, counts as failure.
		 */
		private static boolean isAllGranted(int[] grantResults) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return grantResults.length > 0;
		}

		/**
		 * Must be called before the fragment is committed, because onResume reads permissions to
		 * decide whether to ask.
		 */
		public void setGrantPermissions(String requestKey, String[] permissions) {
			this.requestKey = requestKey;
			this.permissions = permissions;
		}

		private void finishTransaction() {
			// Clearing the list first means a later onResume of this same instance finds nothing
			// to ask and only removes the fragment, instead of requesting again.
			permissions = null;

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.remove(this);
			fragmentTransaction.commit();
		}

		@Override
		public void onResume() {
			super.onResume();
			PPLog.d("GrantPermissionFragment", "onResume");

			// If onResume runs again after a result was handled, permissions is already null, so
			// the fragment is removed rather than asking twice. A fragment added without
			// setGrantPermissions is also removed here at once.
			if (permissions != null && permissions.length > 0) {
				requestPermissions(permissions, REQUEST_PERMISSION_CODE);
			} else {
				finishTransaction();
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			PPLog.d("GrantPermissionFragment", "onPause");
		}
	}
}
