/*
 * Wraps one private SharedPreferences file in static helpers, with the listed constants as keys.
 * initPreferences must run first. The writers use the shared instance without a null check, while
 * the readers fall back to the caller's default until it is set. Each write opens its own editor
 * and commits synchronously, so values written in separate calls are not saved as one unit.
 */
package net.daldanor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public final class OrcaPreference {
	public static final String PREFERENCE_KEY_SPNAME_TRACK_ID = "trackid";
	public static final String PREFERENCE_KEY_SPNAME_PAGE_ID = "pageid";
	public static final String PREFERENCE_KEY_SPNAME_APP_ID = "appid";
	public static final String PREFERENCE_KEY_SPNAME_BROWSER_TYPE = "browser";

	public static final String PREFERENCE_KEY_EVENT_INFO = "eventinfo";
	public static final String PREFERENCE_KEY_EVENT_INFO_VALUE = "eventinfo_value";
	public static final String PREFERENCE_KEY_OVERLAY_DIALOG = "overlaydialog";

	private static final String sSharedPreferencesKey = "net.daldanor.sdk.prefs";

	public static final String PREFERENCE_KEY_SPNAME_ADID = "adid";
	public static final String PREFERENCE_KEY_SPNAME_XUNIQ = "xuniq";
	public static final String PREFERENCE_KEY_SPNAME_WVFOOTER = "wvfooter";
	public static final String PREFERENCE_KEY_SPNAME_CLIENT_ID = "clientid";
	public static final String PREFERENCE_KEY_SPNAME_BMODE = "bmode";
	public static final String PREFERENCE_KEY_SPNAME_EVALUTION = "evalution";
	public static final String PREFERENCE_KEY_SPNAME_ADID_DIS = "adiddis";

	private static SharedPreferences sSharedPrefs;

	/**
	 * プリファレンスの初期化。
	 */
	public static void initPreferences(final Context context) {
		// Only the first call opens the file; later calls do nothing, whatever context they pass.
		if (sSharedPrefs == null)
			sSharedPrefs = context.getSharedPreferences(sSharedPreferencesKey,
					Context.MODE_PRIVATE);
	}

	/**
	 * 指定したキーに対応する任意の型のSharedPreferencesに保存されている値を削除する。
	 */
	public static void remove(String key) {
		// commit blocks until the change is written. Its boolean result is not passed back to
		// callers here or in the other writers.
		sSharedPrefs.edit().remove(key).commit();
	}

	public static void clear() {
		sSharedPrefs.edit().clear().commit();
	}

	/**
	 * 指定したキーに対応する値を SharedPreferencesに保存します。
	 */
	public static void putBoolean(String key, boolean value) {
		sSharedPrefs.edit().putBoolean(key, value).commit();
	}

	public static void putfloat(String key, float value) {
		sSharedPrefs.edit().putFloat(key, value).commit();
	}

	public static void putInt(String key, int value) {
		sSharedPrefs.edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		sSharedPrefs.edit().putLong(key, value).commit();
	}

	public static void putString(String key, String value) {
		sSharedPrefs.edit().putString(key, value).commit();
	}

	public static void putStringSet(String key, Set<String> value) {
		sSharedPrefs.edit().putStringSet(key, value).commit();
	}

	/**
	 * 指定したキーに対応する値をSharedPreferencesから読み取ります。
	 * 読み込みに失敗した場合に、引数に指定したデフォルト値が返り値となります。
	 */
	public static boolean getBoolean(String key, boolean defVal) {
		// If the key holds a value of another type, the SharedPreferences getter throws
		// ClassCastException instead of returning the default.
		return null != sSharedPrefs ? sSharedPrefs.getBoolean(key, defVal)
				: defVal;
	}

	public static float getFloat(String key, float defVal) {
		return null != sSharedPrefs ? sSharedPrefs.getFloat(key, defVal)
				: defVal;
	}

	public static int getInt(String key, int defVal) {
		return null != sSharedPrefs ? sSharedPrefs.getInt(key, defVal) : defVal;
	}

	public static long getLong(String key, long defVal) {
		return null != sSharedPrefs ? sSharedPrefs.getLong(key, defVal)
				: defVal;
	}

	public static String getString(String key, String defVal) {
		return null != sSharedPrefs ? sSharedPrefs.getString(key, defVal)
				: defVal;
	}

	public static Set<String> getStringSet(String key, Set<String> defVal) {
		return null != sSharedPrefs ? sSharedPrefs.getStringSet(key, defVal)
				: defVal;
	}

	/**
	 * Returns true only when the stored string is non-empty, or defval is non-empty when the key
	 * is absent. For example, a missing key with defval "a" gives true, and with defval null gives
	 * false. Before initialization it returns false whatever defval holds.
	 */
	public static Boolean isString(String key, String defval) {
		if (null == sSharedPrefs) {
			return false;
		} else {
			if (!TextUtils.isEmpty(sSharedPrefs.getString(key, defval))) {
				return true;
			} else {
				return false;
			}
		}
	}
}
