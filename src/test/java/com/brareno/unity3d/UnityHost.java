package com.brareno.unity3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brareno.apiserver.PlatformApiServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The program's start: it does the Unity game's part and no more. Under Robolectric (the Android host) it starts an
 * Activity as Unity's player activity, starts the platform API stand-in, then calls PPFacade's methods by name as
 * Unity's AndroidJavaObject.Call does — first initialize and setProperties pointing the SDK at the stand-in, then the
 * calls of the system property "calls" (";" between calls, blanks between a method's name and its arguments) — runs
 * the main looper, starts the screens the SDK starts (handing their results back), and prints each call with its
 * return value. The UnityPlayer stand-in prints every message it gets. The system property "google.account" signs
 * that account in to the Google sign-in stand-in. README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		PlatformApiServer server = PlatformApiServer.start();
		String account = System.getProperty("google.account");
		if (account != null) {
			GoogleAuthUtil.sAccountName = GoogleAuthUtil.sDisplayName = account;
			GoogleAuthUtil.sToken = UUID.randomUUID().toString();
		}
		try {
			UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
			PPFacade facade = new PPFacade();
			call(facade, "initialize", "null");
			call(facade, "setProperties", "{\"app_id\":1,\"target_server\":\"DEV\",\"develop_env_server_host\":\"127.0.0.1\","
					+ "\"develop_env_server_port\":" + server.getPort() + "}");
			for (String call : System.getProperty("calls", "loginByGuest k1; getProfileAll k2").split(";")) {
				List<String> words = new ArrayList<>(Arrays.asList(call.trim().split("\\s+")));
				if (!words.get(0).isEmpty()) {
					call(facade, words.remove(0), words.toArray(new String[0]));
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Calls the facade's method of that name and arity with the arguments converted to its parameter types. */
	static Object call(PPFacade facade, String name, String... args) throws Exception {
		for (Method m : PPFacade.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = convert(m.getParameterTypes()[i], args[i]);
				}
				m.setAccessible(true);
				Object result = m.invoke(facade, values);
				System.out.println("> " + name + Arrays.toString(args) + (m.getReturnType() == void.class ? "" : " = " + result));
				runMainLooper();
				return result;
			}
		}
		throw new NoSuchMethodException("PPFacade." + name + " with " + args.length + " arguments");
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
		}
		return arg;
	}

	/** Runs the main looper, its clock going with real time, until no message has come for a while. */
	static void runMainLooper() throws InterruptedException {
		long start = System.currentTimeMillis(), lastChange = start;
		int seen = UnityPlayer.MESSAGES.size();
		while (System.currentTimeMillis() - lastChange < 1500 && System.currentTimeMillis() - start < 30000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			runScreens();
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

	/** Does Android's part for the started screens: creates them, and hands a finished one's result back. */
	private static void runScreens() {
		for (Iterator<Screen> it = screens.iterator(); it.hasNext();) {
			Screen s = it.next();
			if (s.activity.isFinishing()) {
				it.remove();
				try {
					shadowOf(s.starter).receiveResult(s.activity.getIntent(), shadowOf(s.activity).getResultCode(),
							shadowOf(s.activity).getResultIntent());
				} catch (RuntimeException notForResult) {
					// started without asking for a result
				}
			}
		}
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("  (intent " + next.getAction() + " " + next.getDataString() + ")");
				continue;
			}
			Activity starter = screens.isEmpty() ? UnityPlayer.currentActivity : screens.get(screens.size() - 1).activity;
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				System.out.println("  (screen " + type.getSimpleName() + ")");
				screens.add(new Screen(Robolectric.buildActivity(type, next).setup().get(), starter));
			} catch (Throwable e) {
				System.out.println("  (screen " + next.getComponent().getShortClassName() + " failed: " + e + ")");
			}
		}
	}
}
