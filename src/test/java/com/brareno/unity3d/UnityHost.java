package com.brareno.unity3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.brareno.apiserver.PlatformApiServer;
import com.brareno.base.manager.PPDataCacheManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gsf.GcmStandIn;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import net.daldanor.deliver.DeliverServer;
import net.daldanor.sdk.cocos2dx.OrcaCocos2dx;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The program's start: it does the host's part and no more — what Unity, Android and the person holding the phone
 * do. Under Robolectric (the Android host) it starts Unity's player activity (the game's launcher), the platform API
 * stand-in and the Orca deliver stand-in (orca.host points at it), binds the Google Play billing stand-in where the
 * Play Store's service would be and hands GCM's requests to the GCM stand-in, then calls PPFacade's methods by name as
 * Unity's AndroidJavaObject.Call does — first initialize and setProperties pointing the SDK at the stand-in, then the
 * items of the system property "calls" (";" between items, blanks between words) — and runs the main looper after
 * each item: it starts the screens and services the SDK starts, hands results back, answers permission requests and
 * the overlay permission's settings screen (allow, or deny with -Dpermissions=deny), fires alarms that come due and
 * loads the pages of WebViews. Besides PPFacade's methods an item may be a hand on the top screen (tap, type, dialog,
 * link, back, notification, show), a broadcast (referrer), an Activity the game starts (start), a static call of the
 * game's other SDK classes (Orca.…, OrcaCocos2dx.…, Noah.…, NoahGlossom.…, CachedWWW.…, PPPush.…), a call on what the
 * previous call returned (e.g. Task.getData) or a call of a stand-in (api.…, deliver.…). README.md lists the forms.
 * The UnityPlayer stand-in prints every message it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/** The classes the game calls besides PPFacade, by the name a call item gives. */
	private static final String[] GAME_CLASSES = { "net.daldanor.sdk.Orca", "net.daldanor.sdk.cocos2dx.OrcaCocos2dx",
			"jp.synotia.sdk.NoahGlossom", "jp.synotia.sdk.Noah", "com.brareno.unity3d.CachedWWW", "com.brareno.push.PPPush" };

	static PPFacade facade;
	public static PlatformApiServer api;
	static DeliverServer deliver;
	public static InAppBillingStandIn playStore;
	private static GcmStandIn gcm;
	private static CachedWWW cachedWWW;
	private static ActivityController<UnityPlayerActivity> player;
	/** What the newest call returned: a later item may call its methods (e.g. Task.getData after CachedWWW.queryData). */
	private static Object returned;
	/** Whether the game's process was killed since start. */
	public static boolean killed;

	@Test
	public void run() throws Exception {
		start();
		try {
			List<String> items = new ArrayList<>(Arrays.asList(System.getProperty("calls", "loginByGuest k1; getProfileAll k2").split(";")));
			while (!items.isEmpty() && items.get(0).trim().startsWith("referrer")) {
				perform(items.remove(0)); // a first start: the Play Store's broadcast comes before the game's first calls
			}
			initialize();
			Object last = null; // what the previous item returned: {last} in an item
			for (String item : items) {
				try {
					last = perform(item.replace("{last}", String.valueOf(last)));
				} catch (Exception e) {
					System.out.println("> " + item.trim() + ": " + (e.getCause() != null ? e.getCause() : e)); // the run goes on
				}
			}
		} finally {
			stop();
		}
	}

	/** Starts the stand-ins, binds the billing stand-in and creates the player activity and the facade. */
	public static void start() throws Exception {
		screens.clear();
		UnityPlayer.MESSAGES.clear();
		killed = false;
		newProcess(); // a new install: no SDK data kept (in a static) from an earlier test in this JVM
		returned = null;
		api = PlatformApiServer.start();
		deliver = new DeliverServer();
		System.setProperty("orca.host", deliver.url());
		String account = System.getProperty("google.account"); // the accounts signed in on the device, or none
		GoogleAuthUtil.sAccountName = GoogleAuthUtil.sDisplayName = account;
		GoogleAuthUtil.sToken = account == null ? null : UUID.randomUUID().toString();
		account = System.getProperty("facebook.account");
		FacebookSdk.sUserName = account;
		FacebookSdk.sToken = account == null ? null : UUID.randomUUID().toString();
		FacebookSdk.sUserId = account == null ? null : String.valueOf(account.hashCode() & Integer.MAX_VALUE);
		FacebookSdk.sPictureUrl = account == null ? null : "http://127.0.0.1:" + api.getPort() + "/imgs/fb" + FacebookSdk.sUserId + ".png";
		Application app = RuntimeEnvironment.getApplication();
		playStore = new InAppBillingStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), playStore);
		Robolectric.buildContentProvider(MediaStoreScan.class).create(MediaStore.AUTHORITY);
		PackageInfo gsf = new PackageInfo(); // Google Services Framework, whose GCM service is the stand-in
		gsf.packageName = "com.google.android.gsf";
		gsf.applicationInfo = new ApplicationInfo();
		gsf.applicationInfo.packageName = gsf.packageName;
		shadowOf(app.getPackageManager()).installPackage(gsf);
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND"); // GSF's, for its broadcast
		gcm = new GcmStandIn(app);
		player = Robolectric.buildActivity(UnityPlayerActivity.class).setup(); // the game's launcher: UnityPlayer.currentActivity
		facade = new PPFacade();
		cachedWWW = new CachedWWW();
	}

	/** The game's first calls: initialize, and setProperties pointing the SDK at the API stand-in. */
	public static void initialize() throws Exception {
		call(facade, "initialize", "null");
		call(facade, "setProperties", "{\"app_id\":1,\"target_server\":\"DEV\",\"develop_env_server_host\":\"127.0.0.1\","
				+ "\"develop_env_server_port\":" + api.getPort() + ",\"android_target_market\":\"GOOGLEPLAY\"}");
	}

	public static void stop() {
		api.stop();
		deliver.stop();
		newProcess(); // the app's process ends, and its flag cache
	}

	/** The SDK's flag cache, which a process keeps in a static, is gone: the next initialize makes one for the app. */
	private static void newProcess() {
		ReflectionHelpers.setStaticField(PPDataCacheManager.class, "cache", null);
	}

	/** Does one item of the calls list, then runs the main looper. Returns what a called method returned. */
	public static Object perform(String item) throws Exception {
		item = item.replace("{api}", "http://127.0.0.1:" + api.getPort()).replace("{deliver}/", deliver.url());
		item = item.replace("{sms}", sms == null ? "" : sms.getText().replaceAll("\\D", ""));
		List<String> words = new ArrayList<>(Arrays.asList(item.trim().split("\\s+")));
		String verb = words.remove(0);
		String rest = String.join(" ", words);
		Activity top = top();
		View view;
		switch (verb) {
		case "":
			return null;
		case "tap":
			view = words.get(0).equals("overlay") ? overlay() : find(words.get(0));
			if (words.size() > 1 && view instanceof AdapterView) { // the n-th row of a list or grid
				AdapterView<?> list = (AdapterView<?>) view;
				int n = Integer.parseInt(words.get(1));
				View row = list.getChildAt(n - list.getFirstVisiblePosition());
				System.out.println("> tap " + rest + " = " + list.performItemClick(row, n, list.getItemIdAtPosition(n)));
				break;
			}
			System.out.println("> tap " + rest + " = " + (view.isEnabled() ? view.performClick() : "disabled"));
			break;
		case "type":
			view = find(words.remove(0));
			if (!(view instanceof EditText)) {
				view = first(view, EditText.class);
			}
			((EditText) view).setText(String.join(" ", words));
			System.out.println("> type " + rest);
			break;
		case "dialog":
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			int which = words.get(0).equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: words.get(0).equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
			if (alert == null || !alert.isShowing() || alert.getButton(which) == null) {
				throw new IllegalStateException("no dialog with a " + rest + " button showing");
			}
			System.out.println("> dialog " + rest + " = " + alert.getButton(which).performClick());
			break;
		case "link":
			WebView web = first(top.getWindow().getDecorView(), WebView.class);
			WebViewClient client = shadowOf(web).getWebViewClient();
			boolean handled = client != null && client.shouldOverrideUrlLoading(web, rest);
			if (!handled) {
				web.loadUrl(rest); // not taken by the screen: the page goes there
			}
			System.out.println("> link " + rest + (handled ? " (taken by the screen)" : " (loaded)"));
			break;
		case "back":
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.onBackPressed();
			} else {
				top.onBackPressed();
			}
			System.out.println("> back " + top.getClass().getSimpleName());
			break;
		case "notification":
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			List<Notification> all = shadowOf(nm).getAllNotifications();
			if (all.isEmpty()) {
				System.out.println("> notification: none");
				break;
			}
			Notification n = all.get(all.size() - 1);
			System.out.println("> notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			n.contentIntent.send();
			break;
		case "show":
			show(top);
			break;
		case "referrer":
			Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", rest)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			RuntimeEnvironment.getApplication().sendBroadcast(referrer);
			System.out.println("> referrer " + rest);
			break;
		case "start":
			Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activityClass(words.remove(0)));
			for (String extra : words) {
				String[] kv = extra.split("=", 2);
				if (kv[1].matches("-?\\d+")) {
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				} else if (kv[1].matches("true|false")) {
					intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
				} else {
					intent.putExtra(kv[0], kv[1].replaceAll("^\"|\"$", ""));
				}
			}
			UnityPlayer.currentActivity.startActivity(intent);
			System.out.println("> start " + rest);
			break;
		default:
			if (!verb.contains(".")) {
				return call(facade, verb, words.toArray(new String[0]));
			}
			return callOther(verb, words.toArray(new String[0]));
		}
		runMainLooper();
		return null;
	}

	/** The body of the newest message to Unity's "BrareNo" that starts so ("k1|onLogin|"), its parts joined; else fails. */
	public static String answer(String head) {
		StringBuilder body = new StringBuilder();
		for (String m : UnityPlayer.MESSAGES) {
			String prefix = "BrareNo|OnEvent2|" + head;
			if (m.startsWith(prefix)) {
				String[] parts = m.substring(prefix.length()).split("\\|", 3);
				body.setLength(parts[0].equals("1") ? 0 : body.length());
				body.append(parts[2]);
			}
		}
		if (body.length() == 0) {
			throw new AssertionError("no " + head + " in " + UnityPlayer.MESSAGES);
		}
		return body.toString();
	}

	/** Calls the facade's method of that name and arity with the arguments converted to its parameter types. */
	static Object call(PPFacade facade, String name, String... args) throws Exception {
		for (Method m : PPFacade.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return invoke(facade, m, name, args);
			}
		}
		throw new NoSuchMethodException("PPFacade." + name + " with " + args.length + " arguments");
	}

	/** Calls Class.method of the game's other SDK classes, or api.method / deliver.method of the stand-ins. */
	private static Object callOther(String name, String[] args) throws Exception {
		String[] parts = name.split("\\.", 2);
		Object target = parts[0].equals("api") ? api : parts[0].equals("deliver") ? deliver : null;
		Class<?> type = target != null ? target.getClass() : null;
		for (String c : GAME_CLASSES) {
			type = c.endsWith("." + parts[0]) ? Class.forName(c) : type;
		}
		for (Class<?> c = returned == null ? null : returned.getClass(); type == null && c != null; c = c.getSuperclass()) {
			target = c.getSimpleName().equals(parts[0]) ? returned : null;
			type = target != null ? c : null;
		}
		if (type == OrcaCocos2dx.class && Cocos2dxActivity.getContext() == null) {
			Robolectric.buildActivity(Cocos2dxActivity.class).create(); // a cocos2d-x game: its engine's activity runs
		}
		if (type == null) {
			throw new ClassNotFoundException(parts[0]);
		}
		target = type == CachedWWW.class ? cachedWWW : target;
		for (Method m : type.getDeclaredMethods()) {
			long given = Arrays.stream(m.getParameterTypes()).filter(p -> !Context.class.isAssignableFrom(p)).count();
			if (m.getName().equals(parts[1]) && Modifier.isPublic(m.getModifiers()) && given == args.length) {
				return invoke(target, m, name, args);
			}
		}
		throw new NoSuchMethodException(name + " with " + args.length + " arguments");
	}

	private static Object invoke(Object target, Method m, String name, String[] args) throws Exception {
		Class<?>[] types = m.getParameterTypes();
		Object[] values = new Object[types.length];
		for (int i = 0, a = 0; i < types.length; i++) {
			values[i] = Context.class.isAssignableFrom(types[i]) ? UnityPlayer.currentActivity : convert(types[i], args[a++]);
		}
		m.setAccessible(true);
		Object result = m.invoke(target, values);
		returned = target != null && target == returned ? returned : result;
		System.out.println("> " + name + Arrays.toString(args) + (m.getReturnType() == void.class ? "" : " = "
				+ (result instanceof byte[] ? new String((byte[]) result, StandardCharsets.UTF_8) : result)));
		runMainLooper();
		return result;
	}

	private static Object convert(Class<?> type, String arg) {
		if (arg.equals("null")) {
			return null;
		} else if (type == int.class) {
			return Integer.parseInt(arg);
		} else if (type == long.class) {
			return Long.parseLong(arg);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(arg);
		} else if (type == long[].class) {
			return Arrays.stream(arg.split(",")).mapToLong(Long::parseLong).toArray();
		} else if (type == List.class) {
			return Arrays.asList(arg.split(","));
		} else if (type.isInterface() && type != CharSequence.class) {
			// a listener of the game: it prints what it is told
			return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, values) -> {
				if (method.getDeclaringClass() == Object.class) {
					return method.getName().equals("equals") ? proxy == values[0] : method.getName().equals("hashCode")
							? System.identityHashCode(proxy) : type.getSimpleName();
				}
				System.out.println("  (" + type.getSimpleName() + "." + method.getName() + " "
						+ (values == null ? "[]" : Arrays.deepToString(values)) + ")");
				return null;
			});
		}
		return arg;
	}

	/** Prints the top screen: its name, each visible text view with its id name, the showing dialog, WebView pages. */
	private static void show(Activity top) {
		System.out.println("> show " + top.getClass().getSimpleName());
		print(top.getWindow().getDecorView());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			System.out.println("  dialog: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog != alert) {
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		String id = v.getId() >>> 24 == 0x7f || v.getId() >>> 24 == 0x01 ? idName(v) : "-";
		if (v instanceof CompoundButton) {
			System.out.println("  " + id + ": [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText());
		} else if (v instanceof TextView && (!id.equals("-") || ((TextView) v).length() > 0)) {
			System.out.println("  " + id + ": " + ((TextView) v).getText());
		} else if (v instanceof WebView) {
			System.out.println("  " + id + ": web " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException unnamed) {
			return "-";
		}
	}

	/** The view of that id name (or number) on the showing dialog, else on the top screen, a shown one first. */
	private static View find(String idName) {
		Context app = RuntimeEnvironment.getApplication();
		int id = idName.matches("\\d+") ? Integer.parseInt(idName) : app.getResources().getIdentifier(idName, "id", app.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		v = v != null ? v : top().findViewById(id);
		for (View shown : all(top().getWindow().getDecorView(), View.class, new ArrayList<>())) {
			v = v != null && !v.isShown() && shown.getId() == id && shown.isShown() ? shown : v; // of rows alike, one showing
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
		}
		return v;
	}

	/** The newest view that the app put on the screen in a window of its own over other apps (e.g. a floating icon). */
	private static View overlay() {
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		View found = null;
		for (View v : windows.getViews()) {
			found = ((WindowManager.LayoutParams) v.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? v : found;
		}
		if (found == null) {
			throw new IllegalArgumentException("no overlay window");
		}
		return found;
	}

	private static <T extends View> T first(View v, Class<T> type) {
		List<T> found = all(v, type, new ArrayList<>());
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T extends View> List<T> all(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all(((ViewGroup) v).getChildAt(i), type, found);
		}
		return found;
	}

	private static String activityClass(String simpleName) throws PackageManager.NameNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (a.name.endsWith("." + simpleName)) {
				return a.name;
			}
		}
		throw new IllegalArgumentException("no activity " + simpleName + " in the manifest");
	}

	/** The top screen: the newest started one that isn't finishing, else the player activity. */
	public static Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).activity.isFinishing()) {
				return screens.get(i).activity;
			}
		}
		return UnityPlayer.currentActivity;
	}

	/** Runs the main looper, its clock going with real time, until no message has come for a while. */
	static void runMainLooper() throws Exception {
		long start = System.currentTimeMillis(), lastChange = start;
		int seen = UnityPlayer.MESSAGES.size();
		while (System.currentTimeMillis() - lastChange < 1500 && System.currentTimeMillis() - start < 30000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			runScreens();
			recordKill();
			fireAlarms();
			Thread.sleep(20);
			if (UnityPlayer.MESSAGES.size() != seen) {
				seen = UnityPlayer.MESSAGES.size();
				lastChange = System.currentTimeMillis();
			}
		}
	}

	/** A screen that the SDK started, and the one that was on top when it did (which gets its result). */
	private static final class Screen {
		final Activity activity, starter;

		Screen(Activity activity, Activity starter) {
			this.activity = activity;
			this.starter = starter;
		}
	}

	private static final List<Screen> screens = new ArrayList<>();
	private static final List<Service> services = new ArrayList<>();
	private static final Set<WebView> loading = Collections.newSetFromMap(new WeakHashMap<>());
	private static ShadowSmsManager.TextSmsParams sms;

	/** Does Android's part for the started screens and services, permission requests and the pages of WebViews. */
	private static void runScreens() throws Exception {
		for (Iterator<Screen> it = screens.iterator(); it.hasNext();) {
			Screen s = it.next();
			if (s.activity.isFinishing()) {
				it.remove();
				Intent result = shadowOf(s.activity).getResultIntent();
				if (result != null && result.getExtras() != null) {
					System.out.println("  (" + s.activity.getClass().getSimpleName() + " returns " + shadowOf(s.activity).getResultCode()
							+ " " + result.getExtras() + " to " + s.starter.getClass().getSimpleName() + ")");
				}
				try {
					shadowOf(s.starter).receiveResult(s.activity.getIntent(), shadowOf(s.activity).getResultCode(),
							shadowOf(s.activity).getResultIntent());
				} catch (RuntimeException notForResult) {
					// started without asking for a result
				}
			}
		}
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sent != null && sent != sms) { // the SMS the SDK sent arrives: the person can read it ({sms} in an item)
			sms = sent;
			System.out.println("  (sms to " + sent.getDestinationAddress() + ": " + sent.getText() + ")");
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			Activity starter = top();
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
				answerPermissions(starter, next);
			} else if ("com.android.vending.billing.PURCHASE".equals(next.getAction())) {
				Instrumentation.ActivityResult paid = playStore.buyScreenResult();
				System.out.println("  (Play Store buy screen: " + (paid.getResultCode() == Activity.RESULT_OK ? "paid" : "cancelled") + ")");
				ShadowActivity shadow = shadowOf(starter);
				shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, paid.getResultCode(), paid.getResultData());
			} else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
				boolean allow = personAllows(); // the person in Android's settings
				ShadowSettings.setCanDrawOverlays(allow);
				System.out.println("  (overlay permission " + (allow ? "allowed)" : "denied)"));
			} else if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
				System.out.println("  (intent " + next + ")");
			} else if (next.getComponent().getClassName().equals(UnityPlayerActivity.class.getName())) {
				player.newIntent(next); // the game's running activity is brought back with this intent
				System.out.println("  (game relaunched: " + next.getExtras() + ")");
			} else {
				try {
					Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					System.out.println("  (screen " + type.getSimpleName() + ")");
					screens.add(new Screen(Robolectric.buildActivity(type, next).setup().windowFocusChanged(true).get(), starter));
				} catch (Throwable e) {
					System.out.println("  (screen " + next.getComponent().getShortClassName() + " failed: " + e + ")");
					e.printStackTrace(System.out);
				}
			}
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if ("com.google.android.gsf".equals(next.getPackage())) {
				System.out.println("  (GCM service: " + next.getAction() + ")");
				gcm.handle(next);
				continue;
			}
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
				System.out.println("  (service intent " + next + ")");
				continue;
			}
			Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
			Service running = null;
			for (Service s : services) {
				running = type.isInstance(s) ? s : running;
			}
			if (running == null) {
				System.out.println("  (service " + type.getSimpleName() + ")");
				services.add(running = Robolectric.buildService(type, next).create().get());
			}
			running.onStartCommand(next, 0, services.size());
		}
		while ((next = shadowOf(app).getNextStoppedService()) != null) {
			for (Iterator<Service> it = services.iterator(); it.hasNext();) {
				Service s = it.next();
				if (next.getComponent() != null && s.getClass().getName().equals(next.getComponent().getClassName())) {
					it.remove();
					s.onDestroy();
					System.out.println("  (service " + s.getClass().getSimpleName() + " stopped)");
				}
			}
		}
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(); // what Android reports running
		for (Service s : services) {
			running.add(new ActivityManager.RunningServiceInfo());
			running.get(running.size() - 1).service = new ComponentName(app, s.getClass());
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		for (WebView web : all(top().getWindow().getDecorView(), WebView.class, new ArrayList<>())) {
			if (loading.add(web)) { // its pages load from now on: its client hears each start and finish
				shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // (Robolectric: for the loads after this)
				String url = shadowOf(web).getLastLoadedUrl();
				if (url != null) {
					web.loadUrl(url); // the page it asked for before, now heard
				}
			}
		}
	}

	/** The person answers Android's permission request: allow, or deny with -Dpermissions=deny. */
	private static void answerPermissions(Activity requester, Intent request) {
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		boolean allow = personAllows();
		int[] results = new int[names.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		}
		System.out.println("  (permissions " + Arrays.toString(names) + (allow ? " allowed)" : " denied)"));
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(requester).receiveResult(request, Activity.RESULT_OK, answer);
	}

	/** Whether the person taps "allow" when Android asks (-Dpermissions=deny: "deny"). */
	private static boolean personAllows() {
		return !"deny".equals(System.getProperty("permissions"));
	}

	/** The game's process was killed (Process.killProcess): the host prints and records it, the JVM goes on. */
	private static void recordKill() {
		if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
			ShadowProcess.clearKilledProcesses();
			killed = true;
			System.out.println("  (the game's process is killed)");
		}
	}

	/** Android's media store as far as a camera's output file needs it (an app targeting below R): a scanned file gets a content URI. */
	private static final class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", Math.abs((long) arg.hashCode())));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Fires the alarms that have come due. */
	private static void fireAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
				System.out.println("  (alarm fires)");
				alarms.fireAlarm(alarm);
			}
		}
	}
}
