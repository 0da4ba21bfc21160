/*
 * Stand-in for the game platform's API server (the REST API that com.brareno.core.internal.PPCore calls; a game's
 * server is not rebuilt here). Plain Java on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port and
 * started in-process by the tests and by the program's start; the SDK reaches it with target_server DEV and
 * develop_env_server_host/port. It answers every endpoint PPCore calls, the generic paths the UI asks for, the
 * composite request and the static crack-app list and inspection status, each with the platform's envelope
 * {result_code, result_msg, value, error_params, ...}. Every answer is computed from the request and from the state
 * it keeps in memory (accounts, tokens, devices, profiles, friends, contacts, flags, payloads and payments, and the
 * promotion banners and inspection status that a run or a test sets with addBanner and setInspection, and the
 * members of other games it adds with addMember); nothing is persisted. It checks an SNS token with the sign-in
 * stand-in that handed it out, as the real server asks the provider. It also serves the plain web pages of the SDK's
 * screens (identity verification, the game's policy, the terms); verifyIdentity is the verification service finishing
 * for a member, and answers the redirect its last page sends. The images (/imgs/) and the pages of banners, of the
 * maintenance notice and of the platform's site under a developer server's /matrix/www (the help page) show their
 * path and params. Google Play's purchase data is checked against the signature the billing stand-in gives it. The
 * newest request to each path is kept for a run or a test to read (lastRequest).
 */
package com.brareno.apiserver;

import com.android.vending.billing.InAppBillingStandIn;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PlatformApiServer {

	/** A member account. */
	static final class Acc {
		final long id;
		final long created = System.currentTimeMillis();
		String email, passwd, nickname, gender = "M", imgUrl = "", feeling = "", regPath, phone, ci, captcha;
		boolean anonymous, pushAllow = true, phoneContactAgree, gameFriendsHidden, contactFriendsHidden;
		long district, county, spent, lastLogin;
		int wrongPasswords;
		final Map<String, String> consents = new HashMap<>();
		final Set<Long> apps = new TreeSet<>();
		final Set<String> keys = new HashSet<>();
		final Set<Long> blocked = new HashSet<>();
		final Set<String> contactNumbers = new HashSet<>(), contactEmails = new HashSet<>();

		Acc(long id) {
			this.id = id;
		}
	}

	/** An error answer: the envelope's result_code and messages. */
	static final class ApiError extends Exception {
		final String code, detail;
		final Map<String, Object> params;

		ApiError(String code, String detail, Object... params) {
			super(code);
			this.code = code;
			this.detail = detail;
			this.params = map(params);
		}
	}

	/** One request: params (query and form body), headers and, with a known token, the member. */
	final class Req {
		final Map<String, String> p;
		final Map<String, String> headers;
		Acc self;
		long appId;

		Req(Map<String, String> p, Map<String, String> headers) {
			this.p = p;
			this.headers = headers;
		}

		String s(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}

		long l(String name) {
			try {
				return Long.parseLong(s(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean y(String name) {
			return "Y".equals(s(name)) || "true".equals(s(name));
		}

		String header(String name) {
			String v = headers.get(name.toLowerCase());
			return v == null ? "" : v;
		}
	}

	interface Handler {
		Object handle(Req r) throws ApiError;
	}

	/** auth: A app (app_secret), T access token, L access token or an unregistered member's, N none, O token if given. */
	private static final class Route {
		final String method;
		final Pattern pattern;
		final List<String> vars = new ArrayList<>();
		final char auth;
		final Handler handler;

		Route(String method, String path, char auth, Handler handler) {
			this.method = method;
			this.auth = auth;
			this.handler = handler;
			Matcher m = Pattern.compile("\\{(.+?)\\}").matcher(path);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				vars.add(m.group(1));
				m.appendReplacement(sb, "([^/]+)");
			}
			m.appendTail(sb);
			pattern = Pattern.compile(sb.toString());
		}
	}

	private static final int PASSWORD_TRIES = 5;
	private static final long PAY_LIMIT = 500000, PRICE = 1000, CERT_FREE_AMOUNT = 100000;
	private static final String[][] AREAS = { { "서울", "강남구", "마포구", "종로구" }, { "부산", "해운대구", "수영구" },
			{ "경기", "성남시", "수원시", "용인시" } };
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final HttpServer server;
	private final String base;
	private final List<Route> routes = new ArrayList<>();

	private long nextId = 1000, nextPay = 1;
	private final Map<Long, Acc> accs = new HashMap<>();
	private final Map<String, Long> keys = new HashMap<>(), emails = new HashMap<>(), devices = new HashMap<>(),
			imeis = new HashMap<>(), codes = new HashMap<>();
	private final Map<String, long[]> tokens = new HashMap<>();
	/** The sessions of members just unregistered, which only take the logout that follows. */
	private final Map<String, Acc> unregistered = new HashMap<>();
	/** The devices whose member logged out: no auto-login there until a login (the device's guest still plays). */
	private final Set<String> loggedOut = new HashSet<>();
	private final Map<String, Map<String, Object>> payloads = new HashMap<>(), payments = new HashMap<>();
	private final Map<String, String> pushTokens = new HashMap<>();
	private final List<Map<String, Object>> events = new ArrayList<>();
	private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
	private final List<String> crackApps = new ArrayList<>(List.of("com.chelpus.lackypatch", "com.dimonvideo.luckypatcher",
			"cc.madkite.freedom", "com.android.vending.billing.InAppBillingService.LOCK"));

	private final List<Map<String, Object>> banners = new ArrayList<>();
	private Map<String, Object> inspection = map("open_yn", "N", "disable_apps", List.of(), "non_kill_apps", List.of());

	private PlatformApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::serve);
		addRoutes();
	}

	/** Starts a new server with empty state on a free port of 127.0.0.1. */
	public static PlatformApiServer start() throws IOException {
		PlatformApiServer s = new PlatformApiServer();
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The operators' inspection (maintenance) status: open_yn, and the app ids it spares or doesn't kill ("-" none). */
	public synchronized void setInspection(String openYn, String nonKillApps, String disableApps) {
		inspection = map("open_yn", openYn, "disable_apps", ids(disableApps), "non_kill_apps", ids(nonKillApps), "noti_url",
				base + "/inspection/notice.html");
	}

	public void setInspection(String openYn) {
		setInspection(openYn, "-", "-");
	}

	/** The captcha text the captcha image of that e-mail's account shows now, null if none. */
	public synchronized String captcha(String email) {
		Long id = emails.get(email.toLowerCase());
		return id == null ? null : accs.get(id).captcha;
	}

	private static List<String> ids(String csv) {
		return csv.equals("-") ? List.of() : List.of(csv.split(","));
	}

	/** A promotion banner of the games: code IMG (an image) or HTML (a page), single_yn Y for an emergency one. */
	public synchronized void addBanner(String keyword, String bannerCd, long hideDays, String singleYn, String innerWebViewYn) {
		long id = banners.size() + 1;
		banners.add(map("app_banner_id", id, "app_banner_cd", bannerCd, "img_url", base + "/imgs/banner" + id + ".png",
				"html_url", base + "/banners/" + id + ".html", "link_url", base + "/banners/" + id + "/link.html", "hide_days",
				hideDays, "single_yn", singleYn, "inner_web_view_yn", innerWebViewYn, "keyword", keyword));
	}

	/** A member whose phone number is in every member's contacts: their friend from now on. Returns the new member's id. */
	public synchronized long addFriend(String nickname) {
		Acc a = new Acc(nextId++);
		a.regPath = "pmang";
		a.nickname = nickname;
		a.phone = "010" + (10000000 + a.id);
		for (Acc o : accs.values()) {
			o.contactNumbers.add(a.phone);
		}
		accs.put(a.id, a);
		return a.id;
	}

	/** What the server keeps of a member, for a run or a test to look at ("none" once unregistered). */
	public synchronized String memberState(long id) {
		Acc a = accs.get(id);
		return a == null ? "none" : GSON.toJson(map("nickname", a.nickname, "feeling", a.feeling, "gender", a.gender,
				"district_srl", a.district, "county_srl", a.county, "profile_img_url", a.imgUrl, "push_allow", a.pushAllow,
				"phone_contact_agree", a.phoneContactAgree, "blocked", a.blocked, "friends", friends(a).size(),
				"game_friends_hidden", a.gameFriendsHidden, "contact_friends_hidden", a.contactFriendsHidden, "session",
				tokens.values().stream().anyMatch(t -> t[0] == id)));
	}

	/** A PMANG member who signed up before (in another game: appId, or 0 for none), with that e-mail and password. */
	public synchronized long addMember(String email, String passwd, long appId) {
		Acc a = account("email:" + email.toLowerCase(), null, "pmang");
		a.email = email.toLowerCase();
		a.passwd = passwd;
		a.nickname = email.substring(0, email.indexOf('@'));
		emails.put(a.email, a.id);
		if (appId != 0) {
			a.apps.add(appId);
		}
		return a.id;
	}

	/**
	 * The identity verification (KMC) finishing for that member as that person: it keeps the person's CI with the
	 * member (also when the person is at the limit) and answers the redirect its last page sends to the SDK's screen,
	 * result OK with the cert info, or ERR "exceeded" with the PMANG ids the person already holds at the limit.
	 */
	public synchronized String verifyIdentity(long memberId, String person) throws ApiError {
		Acc a = byId(memberId);
		String ci = a.ci = "CI-" + person;
		List<String> ids = new ArrayList<>();
		for (Acc o : accs.values()) {
			if (o != a && o.email != null && ci.equals(o.ci)) {
				ids.add(o.email);
			}
		}
		if (ids.size() >= 3) {
			return "brareno://closeview?close=true&result=ERR&error=exceeded&pmangIDs="
					+ URLEncoder.encode(ids.toString(), StandardCharsets.UTF_8) + "&token=" + issueCode(a);
		}
		return "brareno://closeview?close=true&result=OK&certinfo=" + URLEncoder.encode(ci, StandardCharsets.UTF_8);
	}

	/** The platform's web pages on the SDK's screens: identity verification, the game's policy, the terms. */
	private synchronized String webPage(String path, Map<String, String> p) {
		long[] session = tokens.get(p.getOrDefault("access_token", ""));
		String body;
		if (path.equals("/kmc/2/adult_auth")) {
			body = session == null ? "<p>로그인 정보가 없습니다.</p>" : "<form action='/kmc/2/adult_auth_step6'><input type='hidden' "
					+ "name='member_id' value='" + session[0] + "'><input name='person'><button>인증</button></form>";
			body += "<a href='brareno://closeview?close=false'>닫기</a>";
		} else if (path.startsWith("/eula/6/game")) {
			body = "<p>" + appTitle(session != null ? session[1] : parseLong(path.substring(path.lastIndexOf('/') + 1)))
					+ "</p><a href='brareno://closeview?link=agree&isNight=Y'>동의 (야간 포함)</a>"
					+ "<a href='brareno://closeview?link=agree&isNight=N'>동의</a>";
		} else if (path.equals("/mobile/policies/terms")) {
			body = "<p>" + appTitle(parseLong(p.get("app_id"))) + "</p><a href='brareno://closeview?close=true'>닫기</a>";
		} else {
			return null;
		}
		return "<html><body>" + body + "</body></html>";
	}

	/** The params (query and form body) of the newest request to that path, e.g. "/referrer/save"; null if none came. */
	public synchronized Map<String, String> lastRequest(String path) {
		return lastRequests.get(path);
	}

	// ------------------------------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			Map<String, String> headers = new HashMap<>();
			for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
				headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
			}
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				lastRequests.put(path, new LinkedHashMap<>(p));
			}
			if (path.startsWith("/imgs/")) {
				send(ex, 200, "image/png", png(path.substring(6)));
				return;
			}
			if (path.equals("/accounts/captcha")) {
				Long id = emails.get(p.getOrDefault("email", "").toLowerCase());
				send(ex, 200, "image/png", png(id == null || accs.get(id).captcha == null ? "-" : accs.get(id).captcha));
				return;
			}
			if (path.startsWith("/banners/") || path.startsWith("/inspection/notice") || path.startsWith("/matrix/www/")) {
				String html = "<html><body><h3>" + path + "</h3><p>" + p + "</p></body></html>"; // the page's params, e.g. the payload
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/kmc/2/adult_auth_step6")) { // the person has verified: back to the SDK's screen
				ex.getResponseHeaders().set("Location", verifyIdentity(parseLong(p.get("member_id")), p.getOrDefault("person", "")));
				send(ex, 302, "text/plain", new byte[0]);
				return;
			}
			String page = webPage(path, p);
			if (page != null) {
				send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> env;
			synchronized (this) {
				env = dispatch(ex.getRequestMethod(), path, p, headers);
			}
			send(ex, env == null ? 404 : 200, "application/json; charset=utf-8",
					GSON.toJson(env == null ? envelope(new ApiError("400", "no such path: " + path), null) : env)
							.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The envelope of a request, or null when no route matches. */
	private Map<String, Object> dispatch(String method, String path, Map<String, String> p, Map<String, String> headers) {
		for (Route route : routes) {
			Matcher m = route.pattern.matcher(path);
			if (!route.method.equals(method) || !m.matches()) {
				continue;
			}
			for (int i = 0; i < route.vars.size(); i++) {
				p.put(route.vars.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
			}
			Req r = new Req(p, headers);
			try {
				authorize(route.auth, r);
				return envelope(null, route.handler.handle(r));
			} catch (ApiError e) {
				return envelope(e, null);
			}
		}
		return null;
	}

	private void authorize(char auth, Req r) throws ApiError {
		r.appId = r.l("app_id") != 0 ? r.l("app_id") : parseLong(r.header("app_id"));
		String token = r.header("access_token");
		long[] session = tokens.get(token);
		if (session != null) {
			r.self = accs.get(session[0]);
			r.appId = session[1];
		}
		if (auth == 'L' && r.self == null) {
			r.self = unregistered.remove(token);
		}
		if ((auth == 'T' || auth == 'L') && r.self == null) {
			throw new ApiError("120", token.isEmpty() ? "access token is missing." : "access token is unknown or expired.");
		}
		if (auth == 'A' && (r.header("app_secret").isEmpty() || r.appId == 0)) {
			throw new ApiError("100", "app authentication failed.");
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> envelope(ApiError e, Object value) {
		Map<String, Object> env = new LinkedHashMap<>();
		env.put("result_code", e == null ? "000" : e.code);
		env.put("result_msg", e == null ? "OK" : e.detail);
		env.put("value", value);
		env.put("error_params", e == null ? null : e.params);
		env.put("error_host", e == null ? null : "127.0.0.1");
		env.put("error_timestamp", e == null ? null : String.valueOf(System.currentTimeMillis()));
		env.put("error_message", e == null ? null : e.detail);
		env.put("error_message_detail", e == null ? null : e.detail);
		return env;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	/** A small PNG showing the text (profile images, captcha). */
	private static byte[] png(String text) throws IOException {
		BufferedImage img = new BufferedImage(108, 108, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(text.hashCode() | 0x404040));
		g.fillRect(0, 0, 108, 108);
		g.setColor(Color.BLACK);
		try {
			g.drawString(text, 8, 58);
		} catch (Throwable noFonts) {
			g.fillRect(8, 50, 8 * text.length(), 8);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private void route(String method, String path, char auth, Handler handler) {
		routes.add(new Route(method, path, auth, handler));
	}

	// ------------------------------------------------------------------------------------------ accounts and sessions

	private Acc account(String key, Req r, String regPath) {
		Long id = keys.get(key);
		if (id != null && accs.containsKey(id)) {
			return accs.get(id);
		}
		Acc a = new Acc(nextId++);
		a.regPath = regPath;
		a.nickname = regPath + a.id;
		link(a, key);
		accs.put(a.id, a);
		return a;
	}

	private void link(Acc a, String key) {
		keys.put(key, a.id);
		a.keys.add(key);
	}

	private Acc byId(long id) throws ApiError {
		Acc a = accs.get(id);
		if (a == null) {
			throw new ApiError("110", "회원 정보가 없습니다.");
		}
		return a;
	}

	private void remove(Acc a) {
		accs.remove(a.id);
		keys.values().remove(a.id);
		emails.values().remove(a.id);
		devices.values().remove(a.id);
		imeis.values().remove(a.id);
		tokens.values().removeIf(s -> s[0] == a.id);
	}

	private void endSession(Req r) {
		tokens.remove(r.header("access_token"));
	}

	/** Logs the account in from this request's app and device: a new token and the LoginResult. */
	private Map<String, Object> login(Acc a, Req r) {
		for (String k : new String[] { "mobile_service_eula_yn", "privacy_eula_yn", "pmang_eula_yn", "ad_terms_agree_yn",
				"ad_night_agree_yn" }) {
			if (r.p.containsKey(k)) {
				a.consents.put(k, r.s(k));
			}
		}
		a.apps.add(r.appId);
		a.lastLogin = System.currentTimeMillis();
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new long[] { a.id, r.appId });
		if (!r.s("udid").isEmpty()) {
			devices.put(r.s("udid"), a.id);
		}
		if (!r.header("pp-imei").isEmpty()) {
			imeis.put(r.header("pp-imei"), a.id);
		}
		Map<String, Object> snsInfos = new LinkedHashMap<>();
		for (String k : a.keys) {
			if (k.startsWith("sns:")) {
				snsInfos.put(k.split(":")[1], map("reg_yn", "Y"));
			}
		}
		return map("member", member(a), "current_app_title", appTitle(r.appId), "current_app_publisher", "NPS", "pmang_usn",
				"usn" + a.id, "contact", map("phone_number", a.phone, "refresh_dt", a.lastLogin), "apps", apps(a),
				"person_cert", map("req_yn", "N", "ci_yn", yn(a.ci != null), "reg_yn", "N"), "require_adult_auth", false,
				"expire_adult_auth", false, "require_profile_update", a.nickname == null || a.nickname.isEmpty(),
				"extern_unregister", false, "contact_require_phone_auth", false, "contact_require_phone_auth_confirm",
				!a.phoneContactAgree, "contact_require_import", a.contactNumbers.isEmpty(), "contact_friend_mapping",
				a.phoneContactAgree, "sns_infos", snsInfos, "access_token", token);
	}

	private Map<String, Object> member(Acc a) {
		return map("member_id", a.id, "nickname", a.nickname, "profile_img_url", a.imgUrl, "email", a.email, "is_email_auth",
				yn(a.email != null), "recent_app_id", a.apps.isEmpty() ? 0 : a.apps.iterator().next(), "recent_app_title",
				a.apps.isEmpty() ? null : appTitle(a.apps.iterator().next()), "recent_login_dt", a.lastLogin, "adult_auth_yn",
				yn(a.ci != null), "feeling", a.feeling, "anonymous_yn", yn(a.anonymous), "friend_accept_cd", "ALL", "options",
				map("member_id", a.id, "gender", a.gender, "age_group", 0, "crt_dt", a.created, "upd_dt", a.lastLogin),
				"reg_path", a.regPath);
	}

	private static String appTitle(long appId) {
		return "Game " + appId;
	}

	private Map<String, Object> app(long appId) {
		long members = accs.values().stream().filter(a -> a.apps.contains(appId)).count();
		return map("app_id", appId, "app_title", appTitle(appId), "android_yn", "Y", "ios_yn", "N", "adult_auth_yn", "N",
				"publisher", "NPS", "publisher_name", "Publisher of " + appTitle(appId), "developer_name", "Developer",
				"total_members", members, "title_img_urls", map("108", base + "/imgs/app" + appId + ".png"), "forum_yn", "N");
	}

	private List<Object> apps(Acc a) {
		List<Object> list = new ArrayList<>();
		for (long id : a.apps) {
			list.add(app(id));
		}
		return list;
	}

	/** E-mail login: password tries, captcha after too many, and the merge into this app. */
	private Map<String, Object> emailLogin(Req r, boolean merge, boolean captcha) throws ApiError {
		Long id = emails.get(r.s("x_auth_username").toLowerCase());
		if (id == null) {
			throw new ApiError("110", "아이디 또는 비밀번호를 확인해 주세요.");
		}
		Acc a = accs.get(id);
		if (a.wrongPasswords >= PASSWORD_TRIES && !(captcha && r.s("captcha").equals(a.captcha))) {
			throw new ApiError("11114", "비밀번호 입력 횟수를 초과했습니다.", "url", base + "/accounts/captcha?email=" + a.email);
		}
		if (!a.passwd.equals(r.s("x_auth_password"))) {
			if (++a.wrongPasswords >= PASSWORD_TRIES) {
				a.captcha = String.valueOf(10000 + Math.floorMod((a.email + "#" + a.wrongPasswords).hashCode(), 90000));
			}
			throw new ApiError("110", "아이디 또는 비밀번호를 확인해 주세요.");
		}
		a.wrongPasswords = 0;
		if (!merge && !a.apps.contains(r.appId)) {
			throw mergeRequired(a);
		}
		return login(a, r);
	}

	private ApiError mergeRequired(Acc a) {
		return new ApiError("116", "통합 회원 전환이 필요합니다.", "nickname", a.nickname, "apps", GSON.toJson(apps(a)));
	}

	private String issueCode(Acc a) {
		String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		codes.put(code, a.id);
		return code;
	}

	/**
	 * The SNS user a provider's token is for, as the provider's token check tells the real server: the user signed in
	 * to the sign-in stand-in that handed the token out ({user id, e-mail}), else null.
	 */
	private static String[] snsUser(String provider, String token) {
		if ("google".equals(provider) && token.equals(GoogleAuthUtil.sToken)) {
			return new String[] { GoogleAuthUtil.sAccountName, GoogleAuthUtil.sAccountName };
		}
		return "facebook".equals(provider) && token.equals(FacebookSdk.sToken) ? new String[] { FacebookSdk.sUserId, null } : null;
	}

	/** The key of an SNS account: the provider's user, or the token itself when no sign-in stand-in knows it. */
	private static String snsKey(Req r) {
		String[] user = snsUser(r.s("provider"), r.s("provider_access_token"));
		return "sns:" + r.s("provider") + ":" + (user != null ? user[0] : r.s("provider_access_token"));
	}

	// ------------------------------------------------------------------------------------------ friends

	/** Members whose number or e-mail is in a's contacts (contact friends) or who have a's number (game friends). */
	private List<Acc> friends(Acc a) {
		List<Acc> list = new ArrayList<>();
		for (Acc o : accs.values()) {
			if (o == a) {
				continue;
			}
			boolean contact = !a.contactFriendsHidden
					&& (o.phone != null && a.contactNumbers.contains(o.phone) || o.email != null && a.contactEmails.contains(o.email));
			boolean game = !a.gameFriendsHidden && a.phone != null && o.contactNumbers.contains(a.phone);
			if (contact || game) {
				list.add(o);
			}
		}
		return list;
	}

	private static String validNickname(String nickname) {
		if (nickname.length() < 2) {
			return "10141";
		}
		return nickname.length() > 12 ? "10142" : null;
	}

	private void checkNicknameFree(String nickname, Acc self) throws ApiError {
		String bad = validNickname(nickname);
		if (bad != null) {
			throw new ApiError(bad, "닉네임은 2~12자로 입력해 주세요.");
		}
		for (Acc o : accs.values()) {
			if (o != self && nickname.equals(o.nickname)) {
				throw new ApiError("202", "이미 사용 중인 닉네임입니다.");
			}
		}
	}

	private static List<Object> districts() {
		List<Object> list = new ArrayList<>();
		for (int d = 0; d < AREAS.length; d++) {
			list.add(map("district_srl", d + 1, "county_srl", 0, "district_name", AREAS[d][0], "county_name", null));
		}
		return list;
	}

	private static List<Object> counties(long district) {
		List<Object> list = new ArrayList<>();
		if (district >= 1 && district <= AREAS.length) {
			String[] row = AREAS[(int) district - 1];
			for (int c = 1; c < row.length; c++) {
				list.add(map("district_srl", district, "county_srl", district * 100 + c, "district_name", row[0], "county_name",
						row[c]));
			}
		}
		return list;
	}

	private Map<String, Object> payLimit(Acc a, Req r) {
		long remaining = Math.max(0, PAY_LIMIT - a.spent);
		return map("require_cert", yn(a.ci == null && a.spent >= CERT_FREE_AMOUNT), "cert_url", "/kmc/2/adult_auth",
				"possible_pay", yn(remaining >= PRICE), "first_pay", yn(a.spent == 0), "product_type", "CONSUMABLE",
				"pay_limit_amount", PAY_LIMIT, "remaining_amount", remaining);
	}

	/** What that member has paid this month, as the pay limit counts it (a run or a test sets it). */
	public synchronized void setSpent(long memberId, long amount) throws ApiError {
		byId(memberId).spent = amount;
	}

	// ------------------------------------------------------------------------------------------ routes

	private void addRoutes() {
		// device and auto logins
		route("POST", "/device/used/{version}", 'A', r -> map("used", yn(devices.containsKey(r.s("udid"))), "imei_used",
				yn(!r.header("pp-imei").isEmpty() && imeis.containsKey(r.header("pp-imei"))), "allow_anonymous_register", "Y"));
		Handler autoLogin = r -> {
			Long id = devices.get(r.s("udid"));
			if (id == null && !r.header("pp-imei").isEmpty()) {
				id = imeis.get(r.header("pp-imei"));
			}
			if (id != null && accs.containsKey(id)) {
				return login(accs.get(id), r);
			}
			Long guest = keys.get("guest:" + r.s("udid"));
			if (loggedOut.contains(r.s("udid")) && (guest == null || !accs.containsKey(guest))) {
				throw new ApiError("110", "이 기기의 로그인 정보가 없습니다. 다시 로그인해 주세요.");
			}
			return guest(r, "guest:"); // the device plays as its guest (allow_anonymous_register)
		};
		route("POST", "/accounts/{version}/auto_login", 'A', autoLogin);
		route("POST", "/accounts/v2/sns/2/auto_login", 'A', autoLogin);
		route("POST", "/accounts/extern_auto_login", 'A', r -> {
			if (r.s("external_session_id").isEmpty()) {
				throw new ApiError("121", "external_session_id is required.");
			}
			Acc a = account("extern:" + r.s("external_platform_code") + ":" + r.s("external_session_id"), r, "extern");
			if (!r.s("external_nickname").isEmpty()) {
				a.nickname = r.s("external_nickname");
			}
			if (!r.s("external_profile_img_url").isEmpty()) {
				a.imgUrl = r.s("external_profile_img_url");
			}
			return login(a, r);
		});

		// e-mail accounts
		route("POST", "/accounts/3/login", 'A', r -> emailLogin(r, false, false));
		route("POST", "/accounts/captcha_login", 'A', r -> emailLogin(r, false, true));
		route("POST", "/accounts/{version}/merge", 'A', r -> emailLogin(r, true, false));
		route("POST", "/accounts/{version}/register", 'A', r -> {
			String email = r.s("email").toLowerCase();
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new ApiError("10100", "이메일 형식이 올바르지 않습니다.");
			}
			if (r.s("passwd").length() < 6 || r.s("passwd").length() > 16) {
				throw new ApiError(r.s("passwd").length() < 6 ? "10121" : "10122", "비밀번호는 6~16자로 입력해 주세요.");
			}
			Long id = emails.get(email);
			if (id != null) {
				Acc a = accs.get(id);
				if (a.passwd.equals(r.s("passwd")) && !a.apps.contains(r.appId)) {
					throw mergeRequired(a);
				}
				throw new ApiError("141", "이미 가입된 이메일입니다.");
			}
			String nickname = r.s("nickname").isEmpty() ? email.substring(0, email.indexOf('@')) : r.s("nickname");
			while (validNickname(nickname) != null) {
				nickname = nickname + "0";
			}
			Long guest = keys.remove("guest:" + r.s("udid")); // the device's guest account becomes this PMANG id
			Acc a = guest != null && accs.containsKey(guest) ? accs.get(guest) : account("email:" + email, r, "pmang");
			link(a, "email:" + email);
			a.keys.remove("guest:" + r.s("udid"));
			a.anonymous = false;
			a.regPath = "pmang";
			a.email = email;
			a.passwd = r.s("passwd");
			a.nickname = nickname;
			emails.put(email, a.id);
			boolean merged = !a.apps.isEmpty();
			Map<String, Object> result = login(a, r);
			result.put("apps", merged ? result.get("apps") : null); // only the games that moved into the new id
			return result;
		});
		route("GET", "/accounts/{version}/email/check", 'N', r -> {
			if (!r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new ApiError("10100", "이메일 형식이 올바르지 않습니다.");
			}
			if (emails.containsKey(r.s("email").toLowerCase())) {
				throw new ApiError("201", "이미 가입된 이메일입니다.");
			}
			return "AVAILABLE";
		});
		route("GET", "/accounts/{version}/nickname/check", 'N', r -> {
			checkNicknameFree(r.s("nickname"), null);
			return "AVAILABLE";
		});
		route("POST", "/accounts/reset_password", 'O', r -> {
			Long id = codes.remove(r.s("check_token")), idOfLogin = emails.get(r.s("login_id").toLowerCase());
			Acc verified = id == null ? null : accs.get(id), a = idOfLogin == null ? null : accs.get(idOfLogin);
			// the token is of the verified person, who may reset any PMANG id of theirs (the same CI)
			if (verified == null || a == null || a != verified && (verified.ci == null || !verified.ci.equals(a.ci))) {
				throw new ApiError("121", "비밀번호 변경 인증이 만료되었습니다.");
			}
			if (r.s("passwd").length() < 6) {
				throw new ApiError("10121", "비밀번호는 6~16자로 입력해 주세요.");
			}
			a.passwd = r.s("passwd");
			a.wrongPasswords = 0;
			return true;
		});
		route("POST", "/accounts/v3/global/authorize_pmang_dmq", 'A', r -> {
			Long id = emails.get(r.s("member_id").toLowerCase());
			if (id == null || !accs.get(id).passwd.equals(r.s("passwd"))) {
				throw new ApiError("110", "아이디 또는 비밀번호를 확인해 주세요.");
			}
			return String.valueOf(id);
		});
		route("POST", "/accounts/login/code", 'A', r -> {
			Long id = codes.remove(r.s("code"));
			if (id == null || id != r.l("account_srl") || !accs.containsKey(id)) {
				throw new ApiError("110", "인증 코드가 올바르지 않습니다.");
			}
			return login(accs.get(id), r);
		});
		route("POST", "/accounts/sns/login/sso", 'A', r -> {
			Acc a = accs.get(r.l("account_srl"));
			if (a == null || a.passwd == null || !a.passwd.equals(r.s("passwd"))) {
				throw new ApiError("110", "아이디 또는 비밀번호를 확인해 주세요.");
			}
			if (!r.y("sso_yn") && !a.apps.contains(r.appId)) {
				throw mergeRequired(a);
			}
			link(a, snsKey(r));
			return login(a, r);
		});

		// guest, SNS, global and external provider accounts
		route("POST", "/accounts/v2/sns/2/login/guest", 'A', r -> guest(r, "guest:"));
		route("POST", "/accounts/v3/global/login", 'A', r -> r.s("game_play_id").isEmpty() ? guest(r, "global:")
				: login(account("gameplay:" + r.s("game_play_id"), r, "google"), r));
		route("POST", "/accounts/v3/global/login_dmq", 'A', r -> {
			Long old = keys.get("dmq:" + r.s("old_udid"));
			if (old != null && !keys.containsKey("dmq:" + r.s("udid"))) {
				link(accs.get(old), "dmq:" + r.s("udid"));
			}
			return r.s("game_play_id").isEmpty() ? guest(r, "dmq:")
					: login(account("gameplay_dmq:" + r.s("game_play_id"), r, "google"), r);
		});
		route("POST", "/accounts/v2/sns/2/login", 'A', r -> {
			if (r.s("provider").isEmpty() || r.s("provider_access_token").isEmpty()) {
				throw new ApiError("118", "SNS 인증 정보가 없습니다.");
			}
			String[] user = snsUser(r.s("provider"), r.s("provider_access_token"));
			Long member = user == null || user[1] == null ? null : emails.get(user[1].toLowerCase());
			if (member != null && !keys.containsKey(snsKey(r))) {
				throw new ApiError("141", "이미 가입된 이메일입니다.", "account_srl", String.valueOf(member), "userid", user[1]);
			}
			return login(account(snsKey(r), r, r.s("provider")), r);
		});
		route("POST", "/accounts/v2/sns/2/login/choice", 'A', r -> {
			Acc a = byId(r.l("target_member_id"));
			link(a, snsKey(r));
			return login(a, r);
		});
		route("POST", "/accounts/v2/sns/1/login/token", 'A', r -> {
			long[] s = tokens.get(r.s("access_token"));
			if (s == null || !accs.containsKey(s[0])) {
				throw new ApiError("120", "access token is unknown or expired.");
			}
			return login(accs.get(s[0]), r);
		});
		route("POST", "/accounts/extern/{provider}/1/login", 'A', r -> {
			Acc a = account("extern:" + r.s("provider") + ":" + r.s("provider_user_srl"), r, r.s("provider"));
			if (!r.s("ci").isEmpty()) {
				a.ci = r.s("ci");
			}
			return login(a, r);
		});

		// logout, unregister, revoke
		Handler logout = r -> {
			endSession(r);
			devices.forEach((udid, id) -> {
				if (id == r.self.id) {
					loggedOut.add(udid);
				}
			});
			devices.values().removeIf(id -> id == r.self.id); // no auto-login of this member until it logs in again
			imeis.values().removeIf(id -> id == r.self.id);
			return true;
		};
		Handler unregister = r -> {
			remove(r.self);
			unregistered.put(r.header("access_token"), r.self);
			return true;
		};
		Handler revoke = r -> {
			for (String k : new ArrayList<>(r.self.keys)) {
				if (k.startsWith("sns:") || k.startsWith("extern:")) {
					r.self.keys.remove(k);
					keys.remove(k);
				}
			}
			endSession(r);
			return true;
		};
		for (String path : new String[] { "/accounts/logout", "/accounts/v2/sns/2/logout", "/accounts/v3/global/logout",
				"/accounts/extern/{provider}/1/logout" }) {
			route("POST", path, 'L', logout);
		}
		for (String path : new String[] { "/accounts/v2/sns/1/unregister", "/accounts/unregister/{version}/anonymous",
				"/accounts/extern/{provider}/1/unregister" }) {
			route("POST", path, 'T', unregister);
		}
		route("POST", "/accounts/v2/sns/1/revoke", 'T', revoke);
		route("POST", "/accounts/extern/{provider}/1/revoke", 'T', revoke);

		// members, apps, profile
		route("GET", "/apps/{app_id}", 'O', r -> app(r.l("app_id")));
		route("GET", "/members/pmang/authids", 'T', r -> {
			List<String> ids = new ArrayList<>();
			for (Acc o : accs.values()) {
				if (o.email != null && (o == r.self || r.self.ci != null && r.self.ci.equals(o.ci))) {
					ids.add(o.email);
				}
			}
			return map("require_adult_auth", r.self.ci == null, "pmangid_limit", ids.size() >= 3, "token", issueCode(r.self),
					"pmangid_list", ids, "limit_count", 3);
		});
		route("GET", "/members/{member_id}/apps", 'T', r -> {
			Acc a = "@self".equals(r.s("member_id")) ? r.self : byId(r.l("member_id"));
			List<Object> all = apps(a);
			int start = (int) Math.min(r.l("start"), all.size());
			int end = (int) Math.min(all.size(), start + Math.max(1, r.l("size")));
			return map("list", all.subList(start, end), "start", start, "next", end, "total", all.size(), "more",
					end < all.size());
		});
		route("GET", "/members/{member_id}", 'T', r -> {
			Acc a = "@self".equals(r.s("member_id")) ? r.self : byId(r.l("member_id"));
			Map<String, Object> m = member(a);
			m.put("contact", map("phone_number", a.phone, "refresh_dt", a.lastLogin));
			return m;
		});
		route("GET", "/accounts/sns/ssotoken", 'T', r -> map("sso_yn",
				yn(r.self.keys.stream().anyMatch(k -> k.startsWith("sns:"))), "is_able_to_disconnect", r.self.passwd != null));
		route("POST", "/accounts/feeling/update", 'T', r -> {
			r.self.feeling = r.s("feeling");
			return true;
		});
		route("GET", "/members/profile/selectAll", 'T', r -> map("nickname", r.self.nickname, "gender", r.self.gender,
				"district_srl", r.self.district, "county_srl", r.self.county, "profile_img_url", r.self.imgUrl));
		route("GET", "/members/profile/nickname/select", 'T', r -> map("nickname", r.self.nickname));
		route("POST", "/members/profile/nickname/update", 'T', r -> {
			checkNicknameFree(r.s("nickname"), r.self);
			r.self.nickname = r.s("nickname");
			return true;
		});
		route("GET", "/members/profile/gender/select", 'T', r -> map("gender", r.self.gender));
		route("POST", "/members/profile/gender/update", 'T', r -> {
			if (!r.s("gender").matches("[MF]")) {
				throw new ApiError("121", "gender must be M or F.");
			}
			r.self.gender = r.s("gender");
			return true;
		});
		route("GET", "/members/profile/geo/select", 'T', r -> map("district_srl", r.self.district, "county_srl",
				r.self.county));
		route("POST", "/members/profile/geo/update", 'T', r -> {
			long d = r.l("district_srl"), c = r.l("county_srl");
			if (d < 1 || d > AREAS.length || c != 0 && (c / 100 != d || c % 100 < 1 || c % 100 >= AREAS[(int) d - 1].length)) {
				throw new ApiError("121", "no such area.");
			}
			r.self.district = d;
			r.self.county = c;
			return true;
		});
		route("GET", "/members/profile/geo/list", 'T', r -> {
			List<Object> list = new ArrayList<>();
			for (Object o : r.l("depth") <= 1 ? districts() : counties(r.l("parent_code"))) {
				Map<?, ?> m = (Map<?, ?>) o;
				boolean county = r.l("depth") > 1;
				list.add(map("srl", county ? m.get("county_srl") : m.get("district_srl"), "name",
						county ? m.get("county_name") : m.get("district_name")));
			}
			return list;
		});
		route("GET", "/members/profile/imgs", 'A', r -> {
			List<String> list = new ArrayList<>();
			for (int i = 1; i <= 6; i++) {
				list.add(base + "/imgs/profile" + i + ".png");
			}
			return list;
		});
		route("POST", "/members/profile/img/url", 'T', r -> {
			r.self.imgUrl = r.s("img_url");
			return true;
		});
		route("GET", "/miscs/areas", 'N', r -> districts());
		route("GET", "/miscs/areas/{district_srl}", 'N', r -> counties(r.l("district_srl")));
		route("GET", "/eula/{version}/status", 'T', r -> map("pmang_eula_yn", r.self.consents.getOrDefault("pmang_eula_yn", "N"),
				"mobile_service_eula_yn", r.self.consents.getOrDefault("mobile_service_eula_yn", "N"), "privacy_eula_yn",
				r.self.consents.getOrDefault("privacy_eula_yn", "N"), "marketing_eula_yn", "N", "ad_terms_agree_yn",
				r.self.consents.getOrDefault("ad_terms_agree_yn", "N"), "ad_night_agree_yn",
				r.self.consents.getOrDefault("ad_night_agree_yn", "N"), "ad_terms_agree_dt", r.self.lastLogin));
		route("POST", "/eula/{appId}/agree", 'T', r -> {
			r.self.consents.put("ad_terms_agree_yn", r.s("ad_terms_agree_yn"));
			r.self.consents.put("ad_night_agree_yn", r.y("ad_terms_agree_yn") ? r.s("ad_night_agree_yn") : "N");
			return true;
		});

		// friends and contacts
		route("POST", "/contact/import", 'T', r -> {
			JsonObject c = JsonParser.parseString(r.s("contacts")).getAsJsonObject();
			if (c.has("my") && c.get("my").isJsonObject() && c.getAsJsonObject("my").has("number")
					&& !c.getAsJsonObject("my").get("number").isJsonNull()) {
				r.self.phone = c.getAsJsonObject("my").get("number").getAsString();
			}
			long n = 0;
			for (JsonElement e : c.has("friend") ? c.getAsJsonArray("friend") : new com.google.gson.JsonArray()) {
				JsonObject f = e.getAsJsonObject();
				if (f.has("number") && !f.get("number").isJsonNull()) {
					r.self.contactNumbers.add(f.get("number").getAsString());
					n++;
				} else if (f.has("email") && !f.get("email").isJsonNull()) {
					r.self.contactEmails.add(f.get("email").getAsString());
					n++;
				}
			}
			return n;
		});
		route("POST", "/contact/friends/listAll", 'T', r -> {
			List<Acc> all = friends(r.self);
			int start = (int) Math.min(r.l("start"), all.size());
			int end = (int) Math.min(all.size(), start + Math.max(1, r.l("size")));
			List<Object> list = new ArrayList<>();
			for (Acc o : all.subList(start, end)) {
				list.add(map("member_id", o.id, "nickname", o.nickname, "profile_img_url", o.imgUrl, "status_cd",
						r.self.blocked.contains(o.id) ? "BLIND" : "OK"));
			}
			return map("morelist", map("list", list, "start", start, "next", end, "total", all.size(), "more",
					end < all.size()));
		});
		route("GET", "/contact/friends/{member_id}/setBlock", 'T', r -> {
			if (friends(r.self).stream().noneMatch(o -> o.id == r.l("member_id"))) {
				throw new ApiError("200", "친구가 아닙니다.");
			}
			if (r.y("block_yn")) {
				r.self.blocked.add(r.l("member_id"));
			} else {
				r.self.blocked.remove(r.l("member_id"));
			}
			return true;
		});
		route("POST", "/contact/phone/register/udid", 'T', r -> {
			r.self.phoneContactAgree = r.y("agree_yn");
			return yn(r.self.phoneContactAgree);
		});
		route("GET", "/contact/use_friend_mapping/status", 'T', r -> r.self.phoneContactAgree);
		route("POST", "/contact/friends/restore", 'T', r -> {
			r.self.gameFriendsHidden = false;
			r.self.contactFriendsHidden = false;
			return String.valueOf(friends(r.self).size());
		});
		route("POST", "/friends/delete", 'T', r -> {
			r.self.gameFriendsHidden |= r.y("game_friends_yn");
			r.self.contactFriendsHidden |= r.y("contact_friends_yn");
			return String.valueOf(friends(r.self).size());
		});
		route("GET", "/friends/check", 'T', r -> {
			boolean contact = false, game = false;
			for (Acc o : friends(r.self)) {
				boolean isContact = o.phone != null && r.self.contactNumbers.contains(o.phone)
						|| o.email != null && r.self.contactEmails.contains(o.email);
				contact |= isContact;
				game |= !isContact;
			}
			return map("exist_contact_friends", contact, "exist_pp_friends", game);
		});
		route("POST", "/contact/invitations/{app_id}/message", 'O', r -> map("message", (r.self == null ? "" : r.self.nickname
				+ ": ") + appTitle(r.l("app_id")) + (r.y("is_review") ? " review " : " ") + base + "/apps/" + r.s("app_id")));
		route("POST", "/contact/invitations/{app_id}/send/CONTACT", 'T', r -> {
			events.add(map("invite", r.self.id, "phone_number", r.s("phone_number"), "reward_id", r.s("reward_id")));
			return map("phone_number", r.s("phone_number"), "sns_user_srl", r.s("sns_user_srl"), "reward_id", r.s("reward_id"),
					"invitation_count", events.stream().filter(e -> Long.valueOf(r.self.id).equals(e.get("invite"))).count());
		});
		route("POST", "/contact/invitations/incoming", 'T', r -> {
			events.add(map("invited", r.self.id, "referrer", r.s("referrer")));
			return r.s("referrer");
		});

		// purchase
		route("POST", "/pay/paylimit", 'T', r -> payLimit(r.self, r));
		route("POST", "/pay/ci_paylimit", 'T', r -> {
			if (!r.s("ci").isEmpty()) {
				r.self.ci = r.s("ci");
			}
			return payLimit(r.self, r);
		});
		route("POST", "/market/v3/sid/{storeId}/payload", 'T', r -> {
			String payload = "pp" + UUID.randomUUID().toString().replace("-", "");
			payloads.put(payload, map("member", r.self.id, "product", r.s("storeId"), "tid", r.s("tid"), "user_payload",
					r.s("user_payload")));
			return map("inapp_id", r.s("storeId"), "payload", payload, "use_type", "CONSUME");
		});
		route("POST", "/market/v3/verify", 'T', r -> {
			List<Object> results = new ArrayList<>();
			for (JsonElement e : JsonParser.parseString(r.s("orders")).getAsJsonObject().getAsJsonArray("orders")) {
				JsonObject order = e.getAsJsonObject();
				String data = order.has("signedData") ? order.get("signedData").getAsString() : "{}";
				boolean signed = order.has("signature") && order.get("signature").getAsString().equals(InAppBillingStandIn.sign(data));
				JsonObject purchase = JsonParser.parseString(data).getAsJsonObject();
				String payload = purchase.has("developerPayload") ? purchase.get("developerPayload").getAsString() : "";
				String product = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
				String orderId = purchase.has("orderId") ? purchase.get("orderId").getAsString() : "";
				Map<String, Object> rec = payloads.get(payload);
				boolean ok = signed && rec != null && rec.get("member").equals(r.self.id) && product.equals(rec.get("product"));
				Map<String, Object> pay = payments.get(orderId);
				boolean effected = pay != null && (Boolean) pay.get("finished"); // delivered: the game finished it
				if (pay == null) {
					pay = map("pay_id", "pay" + (nextPay++), "member", r.self.id, "finished", false);
					if (ok) {
						payments.put(orderId, pay);
						r.self.spent += PRICE;
					}
				}
				results.add(map("order_id", orderId, "product_id", product, "product_type", "CONSUMABLE", "pay_id", pay.get("pay_id"),
						"user_payload", rec == null ? null : rec.get("user_payload"), "developer_payload", payload,
						"purchase_token", rec == null ? null : rec.get("tid"), "google_purchase_token",
						purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : null, "time",
						purchase.has("purchaseTime") ? purchase.get("purchaseTime").getAsLong() : System.currentTimeMillis(), "result", ok,
						"is_effected", effected));
			}
			return results;
		});
		route("POST", "/market/v3/finish", 'T', r -> {
			for (Map<String, Object> pay : payments.values()) {
				if (pay.get("pay_id").equals(r.s("pay_id")) && pay.get("member").equals(r.self.id)) {
					pay.put("finished", true);
					return true;
				}
			}
			throw new ApiError("2006", "결제 정보가 없습니다.");
		});
		route("POST", "/tstore/2/sid/{storeProductId}/verify", 'T', r -> {
			// the receipt T store issued for this payment: application|product|transaction|txid
			String paid = String.join("|", r.s("application_id"), r.s("storeProductId"), r.s("transaction_id"), r.s("txid"));
			Map<String, Object> pay = payments.get(r.s("txid"));
			boolean ok = !r.s("txid").isEmpty() && paid.equals(new String(java.util.Base64.getDecoder().decode(r.s("receipt")),
					StandardCharsets.UTF_8)) && (pay == null || pay.get("member").equals(r.self.id)); // a repeat answers it again
			if (ok && pay == null) {
				payments.put(r.s("txid"), map("pay_id", r.s("transaction_id"), "member", r.self.id, "finished", true));
				r.self.spent += PRICE;
			}
			return map("result", ok, "developer_payload", r.s("transaction_id"), "user_payload", "", // T store's verify carries none
					"purchase_token", r.s("txid"));
		});

		// push, referrers, analytics, banners, static files
		route("POST", "/gcm/{app_id}/register/2", 'T', r -> {
			if (r.y("register_yn")) {
				pushTokens.put(r.s("registration_id"), r.self.id + ":" + r.s("app_id"));
			} else {
				pushTokens.remove(r.s("registration_id"));
			}
			return map("register", pushTokens.containsKey(r.s("registration_id")), "c2dm_notification_yn", yn(r.self.pushAllow));
		});
		route("POST", "/gcm/{app_id}/setAllow", 'T', r -> {
			r.self.pushAllow = r.y("allow_yn");
			return yn(r.self.pushAllow);
		});
		route("POST", "/referrer/save", 'A', r -> {
			events.add(map("referrer", r.s("referrer"), "timestamp", r.s("timestamp"), "udid", r.s("udid")));
			return r.s("referrer");
		});
		route("POST", "/members/analytics", 'T', r -> events.add(map("member", r.self.id, "pkg_hash", r.s("pkg_hash"))));
		route("POST", "/members/analytics/referrer/ANDROID", 'O', r -> events.add(map("tracking_id", r.s("tracking_id"),
				"category", r.s("category"), "action", r.s("action"))));
		route("GET", "/apps/{app_id}/banners", 'A', r -> {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> b : banners) {
				Map<String, Object> m = new LinkedHashMap<>(b);
				m.put("html_url", b.get("html_url") + "?payload=" + r.s("payload"));
				list.add(m);
			}
			return list;
		});
		// static files of the real server, kept by its operators: the crack-app list, and the inspection status a run sets
		route("GET", "/resource/rooting_app.json", 'N', r -> crackApps);
		route("GET", "/inspection/status.json", 'N', r -> inspection);

		// several GETs in one POST: each form param is "METHOD /path?query", answered with its own envelope
		route("POST", "/composite", 'T', r -> {
			Map<String, Object> value = new LinkedHashMap<>();
			for (Map.Entry<String, String> e : r.p.entrySet()) {
				String[] req = e.getValue().split(" ", 2);
				if (req.length < 2 || !req[1].startsWith("/")) {
					continue;
				}
				String[] pathQuery = req[1].split("\\?", 2);
				Map<String, String> p = new LinkedHashMap<>();
				parseForm(pathQuery.length > 1 ? pathQuery[1] : null, p);
				Map<String, Object> env = dispatch(req[0], pathQuery[0], p, r.headers);
				value.put(e.getKey(), env == null ? envelope(new ApiError("400", "no such path"), null) : env);
			}
			return value;
		});
	}

	private Map<String, Object> guest(Req r, String prefix) throws ApiError {
		if (r.s("udid").isEmpty()) {
			throw new ApiError("121", "udid is required.");
		}
		Acc a = account(prefix + r.s("udid"), r, "guest");
		a.anonymous = true;
		return login(a, r);
	}
}
