package com.brareno.core.internal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.brareno.base.PPBase;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.Contacts;
import com.brareno.core.internal.model.ContactsItem;
import com.brareno.core.internal.model.ContactsItemSelf;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PersonCert;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.CustomUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.task.SingleRunningAsyncTask;
import com.brareno.core.internal.task.TaskRunner;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.PackageSurvey;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.District;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.PackageInfo;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.VerifyResult;
import com.brareno.device.PPDevice;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.sns.GoogleAdid;
import com.brareno.ui.PPDelegate;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * PP SDK의 core: 설정, 디바이스 정보, 로그인 세션과 플랫폼 API 호출.
 * 
 * 비동기 호출은 {@link TaskRunner}로 이름당 하나씩 실행되고, 결과는 init에서 받은 handler의 thread에서
 * {@link ApiCallback}으로 전달된다.
 */
public class PPCore {

	private static final String API_VERSION = "4";
	private static final String KEY_LAST_LOGIN_IDS = "pp_last_login_ids";
	private static final int MAX_LAST_LOGIN_IDS = 5;

	/** The login JSON handed to the game: the server's snake_case names, dates as epoch millis. */
	private static final Gson LOGIN_JSON = Util.getGson().newBuilder().registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
		@Override
		public JsonElement serialize(Date date, Type type, JsonSerializationContext ctx) {
			return new JsonPrimitive(date.getTime());
		}
	}).create();

	private static volatile PPCore instance;
	private static int requestTimeout = 30000;

	private final Context ctx;
	private final Handler handler;
	private PPConfig config;
	private RequestProcessor processor;
	private PPDelegate statusListener;

	// session
	private LoginResult loginResult;
	private Member loginMember;
	private String accessToken;
	private String jsonLoginResult;
	private PersonCert personCert;
	private Contact contact;
	private boolean contactRequirePhoneAuthConfirm;
	private String loginProvider;

	// device / login flow state
	private boolean allowAnonymous;
	private boolean imeiUsed = true;
	private boolean usedDevice;
	private boolean intentionalLogout;
	private String sessionExtraString;

	// external platform session
	private String externalSessionId;
	private PlatformCode externalPlatformCode;
	private String externalAccessToken;
	private String externalNickName;
	private String externalProfileImgUrl;

	private List<AppBanner> promotionBannerList;

	private PPCore(Context ctx, PPConfig config, Handler handler, PPDelegate delegate) {
		this.ctx = ctx;
		this.handler = handler;
		this.statusListener = delegate;
		setConfig(config);
	}

	// ---------------------------------------------------------------- lifecycle / config

	public static synchronized void init(Context ctx, PPConfig config, Handler handler, PPDelegate delegate) {
		PPBase.setAppContext(ctx);
		PPDataCacheManager.initialize(ctx);
		instance = new PPCore(PPBase.getAppContext(), config, handler, delegate);
	}

	public static PPCore getInstance() {
		return instance;
	}

	public static boolean isLoggable(LogLevel level) {
		PPCore core = instance;
		return core != null && core.config != null && level.logLevel >= core.config.optionalConfig.logLevel.logLevel;
	}

	public static void setRequestTimeout(int timeout) {
		requestTimeout = timeout;
	}

	public PPConfig getConfig() {
		return config;
	}

	public void setConfig(PPConfig config) {
		this.config = config;
		PPConfig.OptionalConfig op = config.optionalConfig;
		if (config.targetServer == PPConfig.ApiServer.DEV) {
			processor = new RequestProcessor(op.developEnvServerHost, op.developEnvUrlPrefix, op.developEnvServerPort);
		} else {
			processor = new RequestProcessor(config.targetServer);
		}
		PPDevice.setShareUdid(op.shareUdid);
	}

	public Context getCtx() {
		return ctx;
	}

	public Handler getHandler() {
		return handler;
	}

	public TelephonyManager getTeleponyManager() {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void setStatusListener(PPDelegate listener) {
		this.statusListener = listener;
	}

	public void setSessionExtraString(String extra) {
		this.sessionExtraString = extra;
	}

	public void setExternalSessionId(String externalSessionId) {
		this.externalSessionId = externalSessionId;
	}

	public String getExternalSessionId() {
		return externalSessionId;
	}

	public void setExternalPlatformCode(PlatformCode code) {
		this.externalPlatformCode = code;
	}

	public String getExternalPlatformCode() {
		return externalPlatformCode == null ? null : externalPlatformCode.platformCode;
	}

	public void setExternalAccessToken(String token) {
		this.externalAccessToken = token;
	}

	public void setExternalNickName(String nickName) {
		this.externalNickName = nickName;
	}

	public void setExternalProfileImgUrl(String url) {
		this.externalProfileImgUrl = url;
	}

	// ---------------------------------------------------------------- device

	public String getUdid() {
		return PPDevice.getUdid();
	}

	/** The IMEI sent as pp-imei; empty when the config or the device-used answer says not to use it. */
	public String getTelephonyDeviceId() {
		return config.optionalConfig.useImei && imeiUsed ? PPDevice.getDeviceId() : "";
	}

	public String getPhoneNumber() {
		return PPDevice.getPhoneNumber();
	}

	/** The advertising id; call it off the main thread. */
	public String getAdid() {
		try {
			return GoogleAdid.getIdSync(ctx);
		} catch (Exception e) {
			PPLog.w("pplus", "no adid: " + e);
			return null;
		}
	}

	public YN isRootedDevice() {
		return YN.getYN(Util.isRootedDevice());
	}

	/** Forgets this device's uuids (test servers only), so that the next udid is a new one. */
	public void resetDevice() {
		UuidManager.deleteUuidFile(ctx);
		PPDeviceUtil.clearAloneUuid_test();
		boolean share = config.optionalConfig.shareUdid;
		PPDevice.setShareUdid(!share);
		PPDevice.setShareUdid(share);
	}

	// ---------------------------------------------------------------- session

	public boolean isLoggedIn() {
		return accessToken != null && loginMember != null;
	}

	public Member getLoginMember() {
		return loginMember;
	}

	public long getMemerId() {
		return loginMember == null ? 0L : loginMember.getMemberId();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getJsonLoginResult() {
		return jsonLoginResult;
	}

	public void updataJsonLoginResult(String json) {
		jsonLoginResult = json;
		try {
			if (loginResult != null) {
				loginResult.setRequireAdultAuth(new JSONObject(json).optBoolean("require_adult_auth"));
			}
		} catch (Exception e) {
			PPLog.w("pplus", "updataJsonLoginResult: " + e);
		}
	}

	public String getAppPublisher() {
		return loginResult == null ? null : loginResult.getAppPublisher();
	}

	public boolean isRequireAdultAuth() {
		return loginResult != null && loginResult.isRequireAdultAuth();
	}

	public boolean isExpireAdultAuth() {
		return loginResult != null && loginResult.isExpireAdultAuth();
	}

	public PersonCert getPersonCert() {
		return personCert;
	}

	public void setPersonCert(PersonCert personCert) {
		this.personCert = personCert;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public boolean isContactRequirePhoneAuthConfirm() {
		return contactRequirePhoneAuthConfirm;
	}

	public void setContactRequirePhoneAuthConfirm(boolean confirm) {
		this.contactRequirePhoneAuthConfirm = confirm;
	}

	public ArrayList<String> getLastLoginIds() {
		ArrayList<String> ids = Util.getGson().fromJson(PPDataCacheManager.getString(KEY_LAST_LOGIN_IDS, "[]"),
				new TypeToken<ArrayList<String>>() {
				}.getType());
		return ids == null ? new ArrayList<String>() : ids;
	}

	private void addLastLoginId(String loginId) {
		ArrayList<String> ids = getLastLoginIds();
		ids.remove(loginId);
		ids.add(0, loginId);
		while (ids.size() > MAX_LAST_LOGIN_IDS) {
			ids.remove(ids.size() - 1);
		}
		PPDataCacheManager.putString(KEY_LAST_LOGIN_IDS, Util.getGson().toJson(ids));
	}

	public void setAllowAnonymous(boolean allow) {
		this.allowAnonymous = allow;
	}

	public boolean isAllowAnonymous() {
		return allowAnonymous;
	}

	public void setImeiUsed(boolean used) {
		this.imeiUsed = used;
	}

	public void setUsedDevice(boolean used) {
		this.usedDevice = used;
	}

	/** Whether this device was used for a login before: auto login instead of the login screens. */
	public boolean isUsedDevice() {
		return usedDevice;
	}

	public void setIntentionalLogout(boolean intentional) {
		this.intentionalLogout = intentional;
	}

	/** A TOKEN_AUTH call was answered "120": the session is over. */
	public void notifyTokenExpired() {
		PPLog.w("pplus", "access token expired");
		logout();
	}

	/** Clears the local session. */
	public void logout() {
		loginResult = null;
		loginMember = null;
		accessToken = null;
		jsonLoginResult = null;
		personCert = null;
		contact = null;
		contactRequirePhoneAuthConfirm = false;
		if (loginProvider != null) {
			notifySnsStatus(loginProvider, false);
			loginProvider = null;
		}
	}

	private void setLoginResult(LoginResult result, String provider) {
		loginResult = result;
		loginMember = result.getMember();
		accessToken = result.getAccessToken();
		personCert = result.getPersonCert();
		contact = result.getContact();
		contactRequirePhoneAuthConfirm = result.isContactRequirePhoneAuthConfirm();
		jsonLoginResult = LOGIN_JSON.toJson(result);
		loginProvider = provider;
		if (provider != null) {
			notifySnsStatus(provider, true);
		}
		if (config.optionalConfig.useAnalytics) {
			PackageInfo pkg = PackageSurvey.getPackageListWithHash(ctx);
			if (pkg != null) {
				exec("analytics", RequestFactory.SET_MEMBER_ANALYTICS, new ApiCallbackAdapter<Boolean>(),
						"pkg_list", pkg.pkgList, "pkg_hash", pkg.pkgHash);
			}
		}
	}

	private void notifySnsStatus(String provider, boolean connected) {
		if (statusListener == null) {
			return;
		}
		for (SnsService sns : SnsService.values()) {
			if (sns.name().equals(provider)) {
				statusListener.onSnsConnectStatusChanged(sns, connected);
			}
		}
	}

	// ---------------------------------------------------------------- request engine

	/** Runs req with the params (name, value pairs) as the single running task of that name. */
	private <T> SingleRunningAsyncTask<T, Map<String, Object>> exec(String name, UrlRequest<T, ?> req, ApiCallback<T> cb,
			Object... params) {
		return execMap(name, req, cb, Util.newMap(params));
	}

	private <T> SingleRunningAsyncTask<T, Map<String, Object>> execMap(final String name, final UrlRequest<T, ?> req,
			ApiCallback<T> cb, Map<String, Object> params) {
		final RequestProcessor proc = processor;
		return TaskRunner.requestAndExec(handler, new SingleRunningAsyncTask<T, Map<String, Object>>(cb, requestTimeout) {
			@Override
			protected T doWork(Map<String, Object> p) throws Throwable {
				return proc.execV2(req, p);
			}

			@Override
			public String getTaskName() {
				return name;
			}
		}, params);
	}

	/** Stores the login session, then hands the member on. */
	private ApiCallback<LoginResult> loginCallback(ApiCallback<Member> cb, final String provider) {
		return new ConvertingApiCallback<LoginResult, Member>(cb) {
			@Override
			protected Member convert(LoginResult result) {
				setLoginResult(result, provider);
				return result.getMember();
			}
		};
	}

	/** Params every login request carries: device, agent, session extra, then the given pairs. */
	private Map<String, Object> loginParams(String sdk, String udid, Object... params) {
		Map<String, Object> m = Util.newMap(params);
		m.put("udid", udid);
		m.put(RequestProcessor.PARAM_USER_AGENT, Util.makeUserAgentInfo(sdk));
		if (sessionExtraString != null) {
			m.put("extra_session_info", sessionExtraString);
		}
		return m;
	}

	private static String yn(boolean b) {
		return YN.getYN(b).name();
	}

	/** Ends the local session once the server has ended it. */
	private ApiCallback<Boolean> endSession(ApiCallback<Boolean> cb) {
		return new WrappedApiCallback<Boolean, Boolean>(cb) {
			@Override
			public void onSuccess(Boolean result) {
				logout();
				super.onSuccess(result);
			}
		};
	}

	// ---------------------------------------------------------------- login / account

	public void autoLogin(final AutologinCallback cb, String sdk) {
		ApiCallback<LoginResult> acb = new ApiCallbackAdapter<LoginResult>() {
			@Override
			public void onError(Throwable e) {
				cb.onFail(e);
			}

			@Override
			public void onSuccess(LoginResult result) {
				setLoginResult(result, null);
				Member m = result.getMember();
				if (result.isRequireAdultAuth() || (config.adultAuthRequired && m.getAdultAuthYn() != YN.Y)) {
					cb.onAdultAuthRequired(m);
				} else {
					cb.onLoginSuccess(m);
				}
			}
		};
		if (externalSessionId != null && externalSessionId.length() > 0) {
			execMap("login", RequestFactory.EXTERN_AUTO_LOGIN, acb, loginParams(sdk, getUdid(),
					"external_session_id", externalSessionId, "external_platform_code", getExternalPlatformCode(),
					"external_access_token", externalAccessToken, "external_nickname", externalNickName,
					"external_profile_img_url", externalProfileImgUrl));
		} else {
			execMap("login", RequestFactory.AUTO_LOGIN, acb, loginParams(sdk, getUdid(), "version", API_VERSION));
		}
	}

	public void autoLoginWithSNS(ApiCallback<Member> cb, String sdk) {
		execMap("login", RequestFactory.AUTO_LOGIN_WITH_SNS, loginCallback(cb, null), loginParams(sdk, getUdid()));
	}

	public void autologinWithSNS_share(ApiCallback<Member> cb, String sdk) {
		execMap("login", RequestFactory.AUTO_LOGIN_WITH_SNS, loginCallback(cb, null), loginParams(sdk, PPDevice.getUdid_share()));
	}

	/** E-mail login; merge=true also joins the account to this app (ACCT_MERGE). */
	public AsyncTask<?, Integer, ?> login(boolean merge, ApiCallback<Member> cb, final String loginId, String passwd, String sdk) {
		ApiCallback<Member> saveId = new WrappedApiCallback<Member, Member>(cb) {
			@Override
			public void onSuccess(Member result) {
				addLastLoginId(loginId);
				super.onSuccess(result);
			}
		};
		Map<String, Object> p = loginParams(sdk, getUdid(), "x_auth_username", loginId, "x_auth_password", passwd);
		if (merge) {
			p.put("version", API_VERSION);
			return execMap("login", RequestFactory.ACCT_MERGE, loginCallback(saveId, SnsService.pmang.name()), p);
		}
		return execMap("login", RequestFactory.LOGIN, loginCallback(saveId, SnsService.pmang.name()), p);
	}

	public AsyncTask<?, Integer, ?> captchaLogin(ApiCallback<Member> cb, String loginId, String passwd, String captcha, String sdk) {
		return execMap("login", RequestFactory.CAPTCHAR_LOGIN, loginCallback(cb, SnsService.pmang.name()),
				loginParams(sdk, getUdid(), "x_auth_username", loginId, "x_auth_password", passwd, "captcha", captcha));
	}

	public AsyncTask<?, Integer, ?> register(ApiCallback<RegisterResult> cb, String email, String nickname, String passwd,
			boolean autoLogin, boolean agreeMobileService, boolean agreePmangEula, boolean agreePrivacy) {
		ApiCallback<LoginResult> rcb = new ConvertingApiCallback<LoginResult, RegisterResult>(cb) {
			@Override
			protected RegisterResult convert(LoginResult result) {
				setLoginResult(result, SnsService.pmang.name());
				RegisterResult r = new RegisterResult(result.getMember());
				r.setApps(result.getApps());
				return r;
			}
		};
		return exec("login", RequestFactory.REGISTER, rcb, "version", API_VERSION, "email", email, "nickname", nickname,
				"passwd", passwd, "auto_login_yn", yn(autoLogin), "udid", getUdid(),
				"mobile_service_eula_yn", yn(agreeMobileService), "pmang_eula_yn", yn(agreePmangEula),
				"privacy_eula_yn", yn(agreePrivacy));
	}

	public AsyncTask<?, Integer, ?> loginAndSetSSO(ApiCallback<Member> cb, YN sso, String accountSrl, String passwd,
			String provider, String providerClientId, String accessToken, String refreshToken, String offline, String sdk) {
		return execMap("login", RequestFactory.LOGIN_SET_SSO, loginCallback(cb, provider), loginParams(sdk, getUdid(),
				"sso_yn", sso.name(), "account_srl", accountSrl, "passwd", passwd, "provider", provider,
				"provider_client_id", providerClientId, "provider_access_token", accessToken,
				"provider_refresh_token", refreshToken, "offline", offline));
	}

	public AsyncTask<?, Integer, ?> loginByAuthCode(ApiCallback<Member> cb, YN sso, String authCode, String accountSrl, String sdk) {
		return execMap("login", RequestFactory.LOGIN_AUTHCODE, loginCallback(cb, null),
				loginParams(sdk, getUdid(), "sso_yn", sso.name(), "code", authCode, "account_srl", accountSrl));
	}

	public void loginByExternProvider(ApiCallback<Member> cb, String sdk, String provider, String providerUserSrl,
			String providerAccessToken, String ci, String ciIssueDate, boolean agreeAD, boolean agreeADNight) {
		execMap("login", RequestFactory.EXTERN_PROVIDER_LOGIN, loginCallback(cb, null), loginParams(sdk, getUdid(),
				"provider", provider, "provider_user_srl", providerUserSrl, "provider_access_token", providerAccessToken,
				"ci", ci, "ci_issue_date", ciIssueDate, "ad_terms_agree_yn", yn(agreeAD), "ad_night_agree_yn", yn(agreeADNight)));
	}

	public void loginWithSNS(ApiCallback<Member> cb, String sdk, String provider, String accessToken, boolean agreeMobileService,
			boolean agreePrivacy, boolean agreeAD, boolean agreeADNight) {
		execMap("login", RequestFactory.LOGIN_WITH_SNS, loginCallback(cb, provider), loginParams(sdk, getUdid(),
				"provider", provider, "provider_access_token", accessToken, "mobile_service_eula_yn", yn(agreeMobileService),
				"privacy_eula_yn", yn(agreePrivacy), "ad_terms_agree_yn", yn(agreeAD), "ad_night_agree_yn", yn(agreeADNight)));
	}

	public void loginByAccessToken(ApiCallback<Member> cb, String sdk, String accessToken) {
		execMap("login", RequestFactory.LOGIN_WITH_SNS_ACCESS_TOKEN, loginCallback(cb, null),
				loginParams(sdk, getUdid(), "access_token", accessToken));
	}

	public void loginByGuest(ApiCallback<Member> cb, String sdk, boolean agreeMobileService, boolean agreePrivacy,
			boolean agreeAD, boolean agreeADNight) {
		guestLogin(RequestFactory.LOGIN_BY_GUEST, getUdid(), cb, sdk, agreeMobileService, agreePrivacy, agreeAD, agreeADNight);
	}

	public void loginByGuest_share(ApiCallback<Member> cb, String sdk, boolean agreeMobileService, boolean agreePrivacy,
			boolean agreeAD, boolean agreeADNight) {
		guestLogin(RequestFactory.LOGIN_BY_GUEST_SHARE, PPDevice.getUdid_share(), cb, sdk, agreeMobileService, agreePrivacy,
				agreeAD, agreeADNight);
	}

	public void loginByGuest_share_tq(ApiCallback<Member> cb, String sdk, boolean agreeMobileService, boolean agreePrivacy,
			boolean agreeAD, boolean agreeADNight) {
		guestLogin(RequestFactory.LOGIN_BY_GUEST_SHARE_TQ, PPDevice.getUdid_share(), cb, sdk, agreeMobileService, agreePrivacy,
				agreeAD, agreeADNight, "old_udid", PPDevice.getUdid_forDmq());
	}

	/** Login with a Google Play games account (GamePlayLogin). */
	public void loginByGamePlayId(ApiCallback<Member> cb, String sdk, String gamePlayId, boolean agreeMobileService,
			boolean agreePrivacy, boolean agreeAD, boolean agreeADNight) {
		guestLogin(RequestFactory.LOGIN_BY_GAME_PLAY_ID, PPDevice.getUdid_share(), cb, sdk, agreeMobileService, agreePrivacy,
				agreeAD, agreeADNight, "game_play_id", gamePlayId);
	}

	/** Login with a Google Play games account on the DMQ endpoint (GamePlayLogin_DMQ). */
	public void loginByGamePlayId_DMQ(ApiCallback<Member> cb, String sdk, String gamePlayId, boolean agreeMobileService,
			boolean agreePrivacy, boolean agreeAD, boolean agreeADNight) {
		guestLogin(RequestFactory.LOGIN_BY_GAME_PLAY_ID_TQ, PPDevice.getUdid_share(), cb, sdk, agreeMobileService, agreePrivacy,
				agreeAD, agreeADNight, "game_play_id", gamePlayId, "old_udid", PPDevice.getUdid_forDmq());
	}

	/** Guest-style logins of the device: the udid, the consents and the extra pairs. */
	private void guestLogin(UrlRequest<LoginResult, ?> req, String udid, ApiCallback<Member> cb, String sdk,
			boolean agreeMobileService, boolean agreePrivacy, boolean agreeAD, boolean agreeADNight, Object... extra) {
		Map<String, Object> p = loginParams(sdk, udid, extra);
		p.putAll(Util.newMap("mobile_service_eula_yn", yn(agreeMobileService), "privacy_eula_yn", yn(agreePrivacy),
				"ad_terms_agree_yn", yn(agreeAD), "ad_night_agree_yn", yn(agreeADNight)));
		SnsService provider = p.containsKey("game_play_id") ? SnsService.google : SnsService.guest;
		execMap("login", req, loginCallback(cb, provider.name()), p);
	}

	public void loginByMemberChoice(ApiCallback<Member> cb, String sdk, String provider, String providerAccessToken,
			Long targetMemberId) {
		execMap("login", RequestFactory.LOGIN_BY_MEMBER_CHOICE, loginCallback(cb, provider), loginParams(sdk, getUdid(),
				"provider", provider, "provider_access_token", providerAccessToken, "target_member_id", targetMemberId));
	}

	/** Checks an old (DMQ) member's id and password; the value is the server's answer. */
	public void checkOldMember(ApiCallback<String> cb, String memberId, String memberPw) {
		exec("checkOldMember", RequestFactory.CHECK_OLD_MEMBERID, cb, "member_id", memberId, "passwd", memberPw);
	}

	public void resetConfirmPassword(ApiCallback<Boolean> cb, String token, String loginId, String newPassword) {
		exec("resetPassword", RequestFactory.RESET_PASSWD, cb, "check_token", token, "login_id", loginId, "passwd", newPassword);
	}

	public void checkDuplicate(ApiCallback<MemberAttirbuteDupCheckResult> cb, MemberAttribute attr, String value) {
		if (attr == MemberAttribute.NICKNAME) {
			exec("checkDuplicate", RequestFactory.ACCT_NICK_CHECK_DUP, cb, "version", API_VERSION, "nickname", value);
		} else {
			exec("checkDuplicate", RequestFactory.ACCT_EMAIL_CHECK_DUP, cb, "version", API_VERSION, "email", value);
		}
	}

	public void getDeviceUsed(ApiCallback<DeviceUsed> cb) {
		exec("getDeviceUsed", RequestFactory.GET_DEVICE_USED, cb, "version", API_VERSION, "udid", getUdid());
	}

	public void requireAuthInfo(ApiCallback<AuthInfo> cb) {
		exec("requireAuthInfo", RequestFactory.GET_AUTH_INFO, cb);
	}

	public void logoutWithSNS(ApiCallback<Boolean> cb) {
		exec("logout", RequestFactory.LOGOUT_WITH_SNS, endSession(cb));
	}

	public void logoutWithGooglePlay(ApiCallback<Boolean> cb) {
		exec("logout", RequestFactory.LOGOUT_WITH_GOOGLEPLAY, endSession(cb));
	}

	public void logoutForDashboard(ApiCallback<Boolean> cb) {
		exec("logout", RequestFactory.LOGOUT, endSession(cb));
	}

	public void unregisterBySNS(ApiCallback<Boolean> cb) {
		exec("logout", RequestFactory.UNREGISTER_BY_SNS, endSession(cb));
	}

	public void revokeBySNS(ApiCallback<Boolean> cb) {
		exec("logout", RequestFactory.REVOKE_BY_SNS, endSession(cb));
	}

	/** Unregisters the (anonymous) member on the server; the caller then ends the local session. */
	public void unRegisterUserData(ApiCallback<Boolean> cb) {
		exec("unregister", RequestFactory.UNREGISTER_USER, cb, "version", API_VERSION);
	}

	public void logoutByExternProvider(String provider, ApiCallback<Boolean> cb) {
		exec("logout", RequestFactory.EXTERN_PROVIDER_LOGOUT, endSession(cb), "provider", provider);
	}

	public void unregisterMemberByExternProvider(String provider, ApiCallback<Boolean> cb) {
		exec("unregister", RequestFactory.EXTERN_PROVIDER_UNREGISTER, cb, "provider", provider);
	}

	public void revokeMemberByExternProvider(String provider, ApiCallback<Boolean> cb) {
		exec("logout", RequestFactory.EXTERN_PROVIDER_REVOKE, endSession(cb), "provider", provider);
	}

	// ---------------------------------------------------------------- member / profile / app

	public void getAppInfo(ApiCallback<App> cb) {
		exec("getAppInfo", RequestFactory.APP_INFO, cb, "app_id", config.appId);
	}

	/** memberId 0 is the login member. */
	public void getMember(ApiCallback<MemberInfo> cb, long memberId) {
		exec("getMember", RequestFactory.MEMBER_INFO, cb, "member_id", memberId == 0 ? "@self" : memberId);
	}

	/** memberId below 1 is the login member. */
	public void getMemberAppList(ApiCallback<PagingList<App>> cb, long memberId, PagingParam paging) {
		exec("getMemberAppList", RequestFactory.MEMBER_APPS, cb, "member_id", memberId < 1 ? "@self" : memberId,
				"start", paging.start, "size", paging.size);
	}

	public void updateFeeling(ApiCallback<Boolean> cb, final String feeling) {
		exec("updateFeeling", RequestFactory.UPDATE_FEELING, new WrappedApiCallback<Boolean, Boolean>(cb) {
			@Override
			public void onSuccess(Boolean result) {
				if (loginMember != null) {
					loginMember.setFeeling(feeling);
				}
				super.onSuccess(result);
			}
		}, "feeling", feeling);
	}

	public void executeCompositeReq(ApiCallback<Map<String, CompositeRespItem>> cb, CompositeUrlRequest req,
			Map<String, Object> params) {
		execMap("composite", req, cb, params == null ? Util.<String, Object>newMap() : params);
	}

	public void getProfileNickname(ApiCallback<HashMap<String, String>> cb) {
		exec("getProfileNickname", RequestFactory.GET_PROFILE_NICKNAME, cb);
	}

	public void setProfileNickname(ApiCallback<Boolean> cb, final String nickname) {
		exec("setProfileNickname", RequestFactory.SET_PROFILE_NICKNAME, new WrappedApiCallback<Boolean, Boolean>(cb) {
			@Override
			public void onSuccess(Boolean result) {
				if (loginMember != null) {
					loginMember.setNickname(nickname);
				}
				super.onSuccess(result);
			}
		}, "nickname", nickname);
	}

	public void getProfileGender(ApiCallback<HashMap<String, String>> cb) {
		exec("getProfileGender", RequestFactory.GET_PROFILE_GENDER, cb);
	}

	public void setProfileGender(ApiCallback<Boolean> cb, String gender) {
		exec("setProfileGender", RequestFactory.SET_PROFILE_GENDER, cb, "gender", gender);
	}

	public void getProfileArea(ApiCallback<MyArea> cb) {
		exec("getProfileArea", RequestFactory.GET_PROFILE_AREA, cb);
	}

	public void setProfileArea(ApiCallback<Boolean> cb, long districtSrl, long countySrl) {
		exec("setProfileArea", RequestFactory.SET_PROFILE_AREA, cb, "district_srl", districtSrl, "county_srl", countySrl);
	}

	public void listProfileArea(ApiCallback<List<AreaItem>> cb, int depth, long parentCode) {
		exec("listProfileArea", RequestFactory.LIST_PROFILE_AREA, cb, "depth", depth, "parent_code", parentCode);
	}

	public void getProfileImageList(ApiCallback<List<String>> cb) {
		exec("getProfileImageList", RequestFactory.GET_PROFILE_IMAGES, cb);
	}

	public void setProfileImageUrl(ApiCallback<Boolean> cb, final String url) {
		exec("setProfileImageUrl", RequestFactory.SET_PROFILE_IMAGE, new WrappedApiCallback<Boolean, Boolean>(cb) {
			@Override
			public void onSuccess(Boolean result) {
				if (loginMember != null) {
					loginMember.setProfileImgUrl(url);
				}
				super.onSuccess(result);
			}
		}, "img_url", url);
	}

	/** The first level of areas (RequestFactory's names are swapped). */
	public void listDistrict(ApiCallback<List<District>> cb) {
		exec("listDistrict", RequestFactory.MISC_LIST_COUNTY, cb);
	}

	public void listCounty(ApiCallback<List<District>> cb, int districtSrl) {
		exec("listCounty", RequestFactory.MISC_LIST_DISTRICT, cb, "district_srl", districtSrl);
	}

	public void setAdvertisePolicy(boolean adTerms, boolean adNight, ApiCallback<Boolean> cb) {
		exec("setAdvertisePolicy", RequestFactory.SET_POLICY_ADVERTISE, cb, "appId", config.appId,
				"ad_terms_agree_yn", yn(adTerms), "ad_night_agree_yn", yn(adNight));
	}

	// ---------------------------------------------------------------- friends / contacts

	/** Sends the device's address book; returns the number of contacts sent, the server answers how many it took. */
	public long exportContacts(ApiCallback<Long> cb) {
		Contacts contacts = new Contacts();
		contacts.friend = new ArrayList<ContactsItem>();
		String myEmail = PPDevice.getEmail();
		contacts.my = new ContactsItemSelf(PPDeviceUtil.getCountryISO(ctx), PPDevice.getPhoneNumber(),
				loginMember == null ? null : loginMember.getNickname(), "", myEmail);
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null,
					null, null);
			while (c != null && c.moveToNext()) {
				contacts.friend.add(new ContactsItem(c.getString(0), c.getString(1), "", null));
			}
		} catch (Exception e) {
			PPLog.w("pplus", "reading contacts failed: " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		exec("exportContacts", RequestFactory.CONTACTS_IMPORT, cb, "contacts", Util.getGson().toJson(contacts));
		return contacts.friend.size();
	}

	public void listFriendAll(ApiCallback<ContactPagingList<ContactFriend>> cb, PagingParam paging) {
		exec("listFriendAll", RequestFactory.LIST_FRIEND_ALL, cb, "start", paging.start, "size", paging.size);
	}

	public void setFriendBlock(ApiCallback<Boolean> cb, long memberId, boolean block) {
		exec("setFriendBlock", RequestFactory.SET_BLOCK, cb, "member_id", memberId, "block_yn", yn(block));
	}

	public void setRegisterPhoneContact(ApiCallback<String> cb, String udid, boolean agree) {
		exec("setRegisterPhoneContact", RequestFactory.REGISTER_PHONE_CONTACT, cb, "udid", udid, "agree_yn", yn(agree));
	}

	public void restorePhoneContact(ApiCallback<String> cb) {
		exec("restorePhoneContact", RequestFactory.RESTORE_FRIENDS_CONTACT, cb);
	}

	public void deleteFriendsByType(ApiCallback<String> cb, boolean gameFriends, boolean contactFriends) {
		exec("deleteFriendsByType", RequestFactory.DELETE_FRIENDS_BY_TYPE, cb, "game_friends_yn", yn(gameFriends),
				"contact_friends_yn", yn(contactFriends));
	}

	/** The photo of a device contact, or null. */
	public Bitmap getContactsProfileImage(String profileImageId) {
		ContentResolver cr = ctx.getContentResolver();
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(profileImageId));
		InputStream is1 = null;
		InputStream is2 = null;
		try {
			is1 = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
			is2 = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
			return is1 == null ? null : ImageGetter.decodeStream(is1, is2);
		} catch (Exception e) {
			PPLog.w("pplus", "contact photo failed: " + e);
			return null;
		} finally {
			Util.closeQuietly(is1);
			Util.closeQuietly(is2);
		}
	}

	// ---------------------------------------------------------------- purchase

	public void getPayLimit(ApiCallback<PayLimitResult> cb, String storeInAppId, boolean isFirstPay) {
		exec("getPayLimit", RequestFactory.GET_PAY_LIMIT, cb, "store_product_id", storeInAppId, "first_pay_yn", yn(isFirstPay));
	}

	public void getPayLimitCi(ApiCallback<PayLimitResult> cb, String storeInAppId, boolean isFirstPay, String ci,
			String ciIssueDate) {
		exec("getPayLimit", RequestFactory.GET_CI_PAY_LIMIT, cb, "store_product_id", storeInAppId, "first_pay_yn",
				yn(isFirstPay), "ci", ci, "ci_issue_date", ciIssueDate);
	}

	public void getGoogleIAPRequestInfoV3(String storeInAppId, String tid, String userPayload, ApiCallback<GoogleIAPRequest> cb) {
		exec("getGoogleIAPRequestInfo", RequestFactory.GOOG_IAP_GENERATE_PAYLOAD_V3, cb, "storeId", storeInAppId, "tid", tid,
				"user_payload", userPayload);
	}

	/** orders: {"orders":[...]} of the store's purchase data and signatures. */
	public void registerProductOfGooglePlayMarketV3(String orders, ApiCallback<List<GoogleIAPResult>> cb) {
		exec("registerProduct", RequestFactory.GOOG_IAP_VERIFY_PURCHASE_V3, cb, "orders", orders);
	}

	public void finishPurchase(String payId, ApiCallback<Boolean> cb) {
		exec("finishPurchase " + payId, RequestFactory.FINISH_PURCHASE, cb, "pay_id", payId);
	}

	public void verifyTStore(String storeInAppId, String storeTransactionId, String time, String applicationId, String txid,
			String receipt, ApiCallback<VerifyResult> cb) {
		exec("verifyTStore", RequestFactory.VERIFY_TSTORE, cb, "storeProductId", storeInAppId, "transaction_id",
				storeTransactionId, "time", time, "application_id", applicationId, "txid", txid, "receipt", receipt);
	}

	// ---------------------------------------------------------------- push / referrer / misc

	public void registerGCM(String regId, boolean register, ApiCallback<RegisterTokenResult> cb) {
		exec("registerGCM", RequestFactory.GCM_REGISTER, cb, "app_id", config.appId, "registration_id", regId,
				"register_yn", yn(register));
	}

	public void setPushAllow(ApiCallback<String> cb, boolean allow) {
		exec("setPushAllow", RequestFactory.PUSH_ALLOW, cb, "app_id", config.appId, "allow_yn", yn(allow));
	}

	public void sendReferrer(String referrer, String timestamp, ApiCallback<String> cb) {
		exec("sendReferrer", RequestFactory.SAVE_REFERRER, cb, "referrer", referrer, "timestamp", timestamp, "udid", getUdid());
	}

	public void sendInvitationReferrer(String referrer, ApiCallback<String> cb) {
		exec("sendInvitationReferrer", RequestFactory.INVITATION_REFERRER, cb, "referrer", referrer);
	}

	public void inspectionCheck(ApiCallback<Inspection> cb) {
		exec("inspectionCheck", RequestFactory.CHECK_INSPECTION, cb);
	}

	public void listCrackApps(ApiCallback<List<String>> cb) {
		exec("listCrackApps", RequestFactory.CRACK_TOOLS, cb);
	}

	public void listPromotionBanners(ApiCallback<List<AppBanner>> cb, String payload) {
		exec("listPromotionBanners", RequestFactory.BANNER_INFO, new WrappedApiCallback<List<AppBanner>, List<AppBanner>>(cb) {
			@Override
			public void onSuccess(List<AppBanner> result) {
				promotionBannerList = result;
				super.onSuccess(result);
			}
		}, "app_id", config.appId, "payload", payload);
	}

	/** The banners of the last listPromotionBanners. */
	public List<AppBanner> getPromotionBannerList() {
		return promotionBannerList;
	}

	/** Any API path; the value handed on is the whole answer's text. */
	public void request(String path, Map<String, Object> params, String method, boolean requireAccessToken, String extraInfo,
			ApiCallback<String> cb) {
		CustomUrlRequest req = new CustomUrlRequest(RequestScheme.HTTPS, HttpMethod.valueOf(method.toUpperCase()), path,
				requireAccessToken ? ApiAuthType.TOKEN_AUTH : ApiAuthType.APP_AUTH);
		execMap("request " + method + " " + path + " " + extraInfo, req, cb,
				params == null ? Util.<String, Object>newMap() : params);
	}
}
