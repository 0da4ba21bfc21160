/*
 * Declares the REST endpoints the core layer calls as static, prebuilt BasicJsonUrlRequest
 * constants. Each one pairs a scheme, an HTTP method, a path template, the JSON result type and an
 * ApiAuthType. All of them are created once, during class initialization, through two
 * package-private factories: newBasicURLRequest for the common case, and newBasicURLRequestExt,
 * which adds an isStatic flag and is used only by CRACK_TOOLS and CHECK_INSPECTION. The Gson
 * TypeToken given to each factory fixes the generic payload type, so a field's declared type and
 * its token must agree or the file does not compile. Static fields initialize top to bottom, so
 * the shared booleanToken has to be declared before any constant that reuses it.
 */
package com.brareno.core.internal.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.OAuthAuthorizeResult;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.ContactInvitation;
import com.brareno.core.model.District;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.SMSMessage;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.VerifyResult;

import java.util.HashMap;
import java.util.List;

/**
 * 모든 REST API 호출은 한 클래스에서 담당할 수 있도록 한다.
 *
 */
public class RequestFactory {

    /**
     * Shared token for endpoints whose result is JsonResult<Boolean>. RESET_PASSWD, the SSO
     * register and unregister pair, UPDATE_FEELING and the logout, unregister and revoke fields
     * reuse it instead of each building its own anonymous TypeToken. The other Boolean fields
     * still build their own tokens, which produce the same Type.
     */
    static TypeToken<JsonResult<Boolean>> booleanToken = new TypeToken<JsonResult<Boolean>>() {
    };

    /**
     * The empty braces create an anonymous TypeToken subclass. Gson reads the type argument from
     * that subclass's generic superclass, so getType() yields JsonResult<LoginResult> intact
     * despite erasure. The {version} segment is stored literally in the path string, and nothing
     * in this class fills it in.
     */
    public static final BasicJsonUrlRequest<LoginResult> AUTO_LOGIN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/{version}/auto_login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Same result type, method and APP_AUTH as AUTO_LOGIN, but the path has no {version} segment,
     * so the stored string has no braced token at all.
     */
    public static final BasicJsonUrlRequest<LoginResult> EXTERN_AUTO_LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/extern_auto_login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * First of four /accounts/extern/{provider}/1/ endpoints. Only this login uses APP_AUTH and
     * returns LoginResult; the logout, unregister and revoke entries below use TOKEN_AUTH and
     * return Boolean.
     */
    public static final BasicJsonUrlRequest<LoginResult> EXTERN_PROVIDER_LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/extern/{provider}/1/login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Builds its own Boolean token rather than reusing booleanToken. Both produce the Type for
     * JsonResult<Boolean>, so the factory receives the same Type either way.
     */
    public static final BasicJsonUrlRequest<Boolean> EXTERN_PROVIDER_LOGOUT = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/extern/{provider}/1/logout",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Differs from the logout entry above only in its last path segment; scheme, method, auth type
     * and result type all match.
     */
    public static final BasicJsonUrlRequest<Boolean> EXTERN_PROVIDER_UNREGISTER = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/extern/{provider}/1/unregister",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );


    /**
     * Revoke entry of the extern provider group. Like the logout and unregister entries, it sends
     * TOKEN_AUTH and expects JsonResult<Boolean>.
     */
    public static final BasicJsonUrlRequest<Boolean> EXTERN_PROVIDER_REVOKE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/extern/{provider}/1/revoke",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );


    /**
     * SNS auto login under the v2 path, with a fixed 2 segment. Every field in this file typed
     * with LoginResult is built with APP_AUTH, and this one follows that pattern.
     */
    public static final BasicJsonUrlRequest<LoginResult> AUTO_LOGIN_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/v2/sns/2/auto_login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Shares the /accounts/v2/sns/2/ prefix with AUTO_LOGIN_WITH_SNS, LOGIN_BY_GUEST and
     * LOGIN_BY_MEMBER_CHOICE; only the trailing segments tell these requests apart.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v2/sns/2/login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Guest variant: the path appends /guest to the LOGIN_WITH_SNS path, with identical scheme,
     * method, result type and auth settings.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v2/sns/2/login/guest",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Takes the same arguments as LOGIN_BY_GAME_PLAY_ID below, yet each factory call builds its
     * own object. Code that compares requests by reference will therefore see two different
     * endpoints.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Ends in login_dmq instead of login, otherwise matching LOGIN_BY_GUEST_SHARE. Its arguments
     * are identical to those of LOGIN_BY_GAME_PLAY_ID_TQ, argument for argument.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE_TQ = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/login_dmq",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Member-choice login: the path appends /login/choice under the v2 SNS prefix and keeps the
     * LoginResult and APP_AUTH pairing.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_MEMBER_CHOICE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v2/sns/2/login/choice",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * 액세스 토큰을 이용해 어카운트 정보를 얻어내는 동시에 로그인 처리를 합니다.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_WITH_SNS_ACCESS_TOKEN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v2/sns/1/login/token",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Same scheme, method, path, token type and auth type as LOGIN_BY_GUEST_SHARE; both post to
     * /accounts/v3/global/login.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Counterpart of LOGIN_BY_GUEST_SHARE_TQ with identical arguments. Editing one path string
     * leaves the other untouched, because each field holds a separately built request.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID_TQ = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/login_dmq",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * The token here is JsonResult<String>, so the payload is read as a plain string, not a
     * LoginResult. This holds even though the call shares the v3 global prefix and APP_AUTH with
     * the login entries.
     */
    public static final BasicJsonUrlRequest<String> CHECK_OLD_MEMBERID = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/authorize_pmang_dmq",
            new TypeToken<JsonResult<String>>() {
            },
            ApiAuthType.APP_AUTH
    );


    /**
     * 이메일, 닉네임 기반 로그인
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/3/login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Shares its LoginResult type, POST method and APP_AUTH with LOGIN; only the path differs, and
     * it carries no version segment.
     */
    public static final BasicJsonUrlRequest<LoginResult> CAPTCHAR_LOGIN = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/captcha_login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * 계정 병합
     */
    public static final BasicJsonUrlRequest<LoginResult> ACCT_MERGE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/{version}/merge",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * 회원 가입
     */
    public static final BasicJsonUrlRequest<LoginResult> REGISTER = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/{version}/register",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * First user of booleanToken. It refers to that field by simple name, so booleanToken must
     * stay declared above it; moving it below would make this an illegal forward reference. Unlike
     * the login entries, this one uses TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<Boolean> RESET_PASSWD = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/reset_password",
            booleanToken,
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 액세스 토큰인증 결과로 서드파티 로그인 처리함
     */
    public static final BasicJsonUrlRequest<OAuthAuthorizeResult> AUTHORIZE_GPM_OAUTH = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/sns/gpmoauth/authorize",
            new TypeToken<JsonResult<OAuthAuthorizeResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Code-based login returning LoginResult with APP_AUTH; the path has no braced segment.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_AUTHCODE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/login/code",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Posts to /accounts/sns/login/sso and, like the other LoginResult entries, uses APP_AUTH.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_SET_SSO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/sns/login/sso",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Returns LoginResult, matching REGISTER's result type, but on a fixed path with no {version}
     * token.
     */
    public static final BasicJsonUrlRequest<LoginResult> REGISTER_SNS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/sns/register",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * Uses GET, unlike the other ssotoken entries, and sends TOKEN_AUTH. The result is parsed as
     * SnsSsoResult.
     */
    public static final BasicJsonUrlRequest<SnsSsoResult> GET_SNS_SSO_TOKEN = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/accounts/sns/ssotoken",
            new TypeToken<JsonResult<SnsSsoResult>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Reuses booleanToken with TOKEN_AUTH; its path is REGISTER_SNS_SSO's path with /unregister
     * appended.
     */
    public static final BasicJsonUrlRequest<Boolean> UNREGISTER_SNS_SSO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/sns/ssotoken/unregister",
            booleanToken,
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Posts to the same /accounts/sns/ssotoken path that GET_SNS_SSO_TOKEN reads with GET. The
     * HTTP method and the result type are all that separate the two.
     */
    public static final BasicJsonUrlRequest<Boolean> REGISTER_SNS_SSO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/sns/ssotoken",
            booleanToken,
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * APP 정보 얻기
     */
    public static final BasicJsonUrlRequest<App> APP_INFO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET,
            "/apps/{app_id}",
            new TypeToken<JsonResult<App>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 멤버 정보 얻기
     */
    public static final BasicJsonUrlRequest<MemberInfo> MEMBER_INFO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET,
            "/members/{member_id}",
            new TypeToken<JsonResult<MemberInfo>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 특정 멤버의 App 정보 얻기
     */
    public static final BasicJsonUrlRequest<PagingList<App>> MEMBER_APPS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET,
            "/members/{member_id}/apps",
            new TypeToken<JsonResult<PagingList<App>>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Reuses booleanToken, which is already initialized here because it is declared earlier in the
     * class.
     */
    public static final BasicJsonUrlRequest<Boolean> UPDATE_FEELING = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/feeling/update",
            booleanToken,
            ApiAuthType.TOKEN_AUTH
    );


    /**
     * 닉네임 중복 체크
     */
    public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_NICK_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTP,
            HttpMethod.GET,
            "/accounts/{version}/nickname/check",
            new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
            },
            ApiAuthType.NO_AUTH
    );

    /**
     * 이메일 중복 체크
     */
    public static final BasicJsonUrlRequest<MemberAttirbuteDupCheckResult> ACCT_EMAIL_CHECK_DUP = newBasicURLRequest(RequestScheme.HTTP,
            HttpMethod.GET,
            "/accounts/{version}/email/check",
            new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
            },
            ApiAuthType.NO_AUTH
    );

    /**
     * 닉네임 갱신
     *
     * @see #ACCT_NICK_CHECK_DUP
     */
    public static final BasicJsonUrlRequest<Boolean> ACCT_NICK_UPDATE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/{version}/nickname/update",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 이메일 갱신
     *
     * @see #ACCT_EMAIL_CHECK_DUP
     */
    public static final BasicJsonUrlRequest<Boolean> ACCT_EMAIL_UPDATE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/email/update", new TypeToken<JsonResult<Boolean>>() {
    },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 전체 지역정보 목록 가져오기
     */
    public static final BasicJsonUrlRequest<List<District>> MISC_LIST_COUNTY = newBasicURLRequest(RequestScheme.HTTP,
            HttpMethod.GET,
            "/miscs/areas",
            new TypeToken<JsonResult<List<District>>>() {
            },
            ApiAuthType.NO_AUTH
    );

    /**
     * 특정 지역정보 목록 가져오기
     *
     * @see #MISC_LIST_COUNTY
     */
    public static final BasicJsonUrlRequest<List<District>> MISC_LIST_DISTRICT = newBasicURLRequest(RequestScheme.HTTP,
            HttpMethod.GET,
            "/miscs/areas/{district_srl}",
            new TypeToken<JsonResult<List<District>>>() {
            },
            ApiAuthType.NO_AUTH
    );

    /**
     * 로그아웃
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/logout",
            booleanToken,
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 로그아웃
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_SNS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/v2/sns/2/logout",
            booleanToken,
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Declared without final, like LOGOUT, LOGOUT_WITH_SNS, UNREGISTER_BY_SNS and REVOKE_BY_SNS,
     * so the reference can be reassigned at run time. Every other request field in this class is
     * final.
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_GOOGLEPLAY = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/v3/global/logout",
            booleanToken,
            ApiAuthType.TOKEN_AUTH
    );


    /**
     * SNS 회원 탈퇴
     */
    public static BasicJsonUrlRequest<Boolean> UNREGISTER_BY_SNS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/v2/sns/1/unregister",
            booleanToken,
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * SNS 권한 해제
     */
    public static BasicJsonUrlRequest<Boolean> REVOKE_BY_SNS = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/v2/sns/1/revoke",
            booleanToken,
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * IAP payload,developer payload 생성
     */
    public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V3 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/market/v3/sid/{storeId}/payload",
            new TypeToken<JsonResult<GoogleIAPRequest>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );


    /**
     * IAP 영수증 검증 v3
     */
    public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V3 = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/market/v3/verify",
            new TypeToken<JsonResult<List<GoogleIAPResult>>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 구매완료 보고
     */
    public static final BasicJsonUrlRequest<Boolean> FINISH_PURCHASE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/market/v3/finish",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 배너 정보 얻기
     */
    public static final BasicJsonUrlRequest<List<AppBanner>> BANNER_INFO = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.GET,
            "/apps/{app_id}/banners",
            new TypeToken<JsonResult<List<AppBanner>>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * GCM 등록
     */
    public static final BasicJsonUrlRequest<RegisterTokenResult> GCM_REGISTER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/gcm/{app_id}/register/2",
            new TypeToken<JsonResult<RegisterTokenResult>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Verify Tstore
     */
    public static final BasicJsonUrlRequest<VerifyResult> VERIFY_TSTORE = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/tstore/2/sid/{storeProductId}/verify",
            new TypeToken<JsonResult<VerifyResult>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 친구가져오기
     */
    public static final BasicJsonUrlRequest<Long> CONTACTS_IMPORT = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/contact/import",
            new TypeToken<JsonResult <Long>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 등록 해지
     */
    public static final BasicJsonUrlRequest<Boolean> UNREGISTER_USER = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST,
            "/accounts/unregister/{version}/anonymous",
            new TypeToken<JsonResult <Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 기기 사용 정보 가져오기
     */
    public static final BasicJsonUrlRequest<DeviceUsed> GET_DEVICE_USED = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/device/used/{version}",
            new TypeToken<JsonResult<DeviceUsed>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * policy 상태 가져오기
     */
    public static final BasicJsonUrlRequest<PolicyStatus> GET_POLICY_STATUS = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/eula/{version}/status",
            new TypeToken<JsonResult<PolicyStatus>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * The path token is written {appId}, spelled differently from the {app_id} used by APP_INFO,
     * BANNER_INFO and the push and invitation entries. The stored string keeps exactly the form
     * written here.
     */
    public static final BasicJsonUrlRequest<Boolean> SET_POLICY_ADVERTISE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/eula/{appId}/agree" ,
            new TypeToken<JsonResult <Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * One of only two fields built through newBasicURLRequestExt, passing isStatic as true;
     * CHECK_INSPECTION is the other. It fetches a .json resource with GET and NO_AUTH, and reads
     * the result as a JsonResult wrapping a list of strings.
     */
    public static final BasicJsonUrlRequest<List<String>> CRACK_TOOLS = newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET, "/resource/rooting_app.json",
            new TypeToken<JsonResult <List<String>>>() {
            },
            ApiAuthType.NO_AUTH,
            true
    );

    /**
     * Sent as POST with TOKEN_AUTH, and the result is parsed as PayLimitResult.
     */
    public static final BasicJsonUrlRequest<PayLimitResult> GET_PAY_LIMIT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/pay/paylimit",
            new TypeToken<JsonResult <PayLimitResult>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Same result type, method and auth as GET_PAY_LIMIT; only the path differs. Both responses
     * must therefore fit the single PayLimitResult shape.
     */
    public static final BasicJsonUrlRequest<PayLimitResult> GET_CI_PAY_LIMIT = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/pay/ci_paylimit",
            new TypeToken<JsonResult <PayLimitResult>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Uses APP_AUTH, unlike INVITATION_REFERRER below, which posts with TOKEN_AUTH. Both read
     * their result as a String.
     */
    public static final BasicJsonUrlRequest<String> SAVE_REFERRER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/referrer/save",
            new TypeToken<JsonResult <String>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * 받은 초대 전달
     */
    public static final BasicJsonUrlRequest<String> INVITATION_REFERRER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/invitations/incoming",
            new TypeToken<JsonResult <String>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Fetches an SMSMessage with POST and APP_AUTH, on a path that carries an {app_id} token.
     */
    public static final BasicJsonUrlRequest<SMSMessage> GET_CONTACT_INVITATION_MESSAGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/invitations/{app_id}/message",
            new TypeToken<JsonResult <SMSMessage>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * The closing CONTACT segment is fixed text, not a braced token, so this request always posts
     * to that one path form. It returns a ContactInvitation under TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<ContactInvitation> CONTACT_INVITE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/invitations/{app_id}/send/CONTACT",
            new TypeToken<JsonResult <ContactInvitation>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Read-only GET that parses its result as AuthInfo and requires TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<AuthInfo> GET_AUTH_INFO = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/pmang/authids",
            new TypeToken<JsonResult <AuthInfo>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Shares the /gcm/{app_id}/ prefix with GCM_REGISTER but expects a String result instead of
     * RegisterTokenResult.
     */
    public static final BasicJsonUrlRequest<String> PUSH_ALLOW  = newBasicURLRequest(RequestScheme.HTTPS,
            HttpMethod.POST , "/gcm/{app_id}/setAllow" , new TypeToken<JsonResult<String>>(){
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 프로필 선택
     */
    public static final BasicJsonUrlRequest<ProfileAll> GET_PROFILE_ALL = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/selectAll",
            new TypeToken<JsonResult<ProfileAll>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 프로필 닉네임 선택
     */
    public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_NICKNAME = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/nickname/select",
            new TypeToken<JsonResult<HashMap<String, String>>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 프로필 닉네임 변경
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_NICKNAME = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/nickname/update",
            new TypeToken <JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 프로필 성별 선택
     */
    public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_GENDER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/gender/select",
            new TypeToken<JsonResult<HashMap<String, String>>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 프로필 성별 변경
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_GENDER = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/gender/update",
            new TypeToken <JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 프로필 지역 선택
     */
    public static final BasicJsonUrlRequest<MyArea> GET_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/select",
            new TypeToken<JsonResult<MyArea>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 프로필 지역 변경
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/geo/update",
            new TypeToken <JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 프로필 지역 목록
     */
    public static final BasicJsonUrlRequest<List<AreaItem>> LIST_PROFILE_AREA = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/list",
            new TypeToken<JsonResult<List<AreaItem>>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * 프로필 프리셋 가져오기
     */
    public static final BasicJsonUrlRequest<List<String>> GET_PROFILE_IMAGES = newBasicURLRequest(RequestScheme.HTTP, HttpMethod.GET, "/members/profile/imgs",
            new TypeToken<JsonResult<List<String>>>() {
            },
            ApiAuthType.APP_AUTH
    );

    /**
     * 프로필 이미지 변경
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_IMAGE = newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/img/url",
            new TypeToken <JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Lists friends with POST rather than GET. The result is a ContactPagingList of ContactFriend,
     * a separate paging type from the PagingList used by MEMBER_APPS.
     */
    public static final BasicJsonUrlRequest<ContactPagingList<ContactFriend>> LIST_FRIEND_ALL = newBasicURLRequest(RequestScheme.HTTPS,HttpMethod.POST,
            "/contact/friends/listAll",
            new TypeToken<JsonResult<ContactPagingList<ContactFriend>>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Sent as GET, while the other set-style entries in this file (policy, profile, analytics) use
     * POST. The path carries a {member_id} token and the result is Boolean.
     */
    public static final BasicJsonUrlRequest<Boolean> SET_BLOCK = newBasicURLRequest(RequestScheme.HTTPS,HttpMethod.GET,
            "/contact/friends/{member_id}/setBlock",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Posts to a fixed path with no braced token and reads back a String under TOKEN_AUTH.
     */
    public static final BasicJsonUrlRequest<String> REGISTER_PHONE_CONTACT = newBasicURLRequest(RequestScheme.HTTPS,HttpMethod.POST,
            "/contact/phone/register/udid",
            new TypeToken<JsonResult<String>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Same shape as REGISTER_PHONE_CONTACT: POST, TOKEN_AUTH and a String result, on its own path.
     */
    public static final BasicJsonUrlRequest<String> RESTORE_FRIENDS_CONTACT = newBasicURLRequest(RequestScheme.HTTPS,HttpMethod.POST,
            "/contact/friends/restore",
            new TypeToken<JsonResult<String>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * The path starts at /friends instead of the /contact/friends prefix the neighbouring friend
     * entries use; the result is read as a String.
     */
    public static final BasicJsonUrlRequest<String> DELETE_FRIENDS_BY_TYPE = newBasicURLRequest(RequestScheme.HTTPS,HttpMethod.POST,
            "/friends/delete",
            new TypeToken<JsonResult<String>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * set member analytics
     */
    public static final BasicJsonUrlRequest<Boolean> SET_MEMBER_ANALYTICS = newBasicURLRequest(RequestScheme.HTTPS,HttpMethod.POST, "/members/analytics",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH
    );

    /**
     * Second isStatic request: a GET of a .json status file with NO_AUTH, read as
     * JsonResult<Inspection>. Along with CRACK_TOOLS, it is one of only two callers of
     * newBasicURLRequestExt.
     */
    public static final BasicJsonUrlRequest<Inspection> CHECK_INSPECTION =  newBasicURLRequestExt(RequestScheme.HTTPS,
            HttpMethod.GET,
            "/inspection/status.json"
            , new TypeToken<JsonResult<Inspection>>() {
            } , ApiAuthType.NO_AUTH , true);

    /**
     * Works like newBasicURLRequest but forwards an extra isStatic flag to the six-argument
     * BasicJsonUrlRequest constructor. T is inferred from the field's declared type and must match
     * the token's JsonResult<T>. For CRACK_TOOLS, T is List<String> and the token's Type is
     * JsonResult<List<String>>.
     */
    static <T> BasicJsonUrlRequest<T> newBasicURLRequestExt(RequestScheme scheme,
                                                            HttpMethod method,
                                                            String url,
                                                            TypeToken<JsonResult<T>> typeToken,
                                                            ApiAuthType authType,
                                                            boolean isStatic)
    {
        // getType() turns the compile-time token into a java.lang.reflect.Type carrying the full
        // parameterization. That Type, not the TypeToken itself, is what the constructor receives.
        return new BasicJsonUrlRequest<T>(scheme, method, url, typeToken.getType(), authType , isStatic);
    }

    /**
     * Factory behind every field here except CRACK_TOOLS and CHECK_INSPECTION; T is inferred from
     * the assignment target and the token. For RESET_PASSWD, the target is
     * BasicJsonUrlRequest<Boolean> and booleanToken is TypeToken<JsonResult<Boolean>>. T is
     * therefore Boolean, and the constructor gets the Type for JsonResult<Boolean>. A token for a
     * different payload type fails to compile rather than mismatching at run time.
     */
    static <T> BasicJsonUrlRequest<T> newBasicURLRequest(RequestScheme scheme,
                                                         HttpMethod method,
                                                         String url,
                                                         TypeToken<JsonResult<T>> typeToken,
                                                         ApiAuthType authType)
    { return new BasicJsonUrlRequest<T>(scheme , method, url, typeToken.getType(), authType);
    }
}
