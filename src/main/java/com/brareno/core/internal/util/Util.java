/*
 * Static helpers shared across the SDK: quiet stream closing, list and map builders from
 * alternating key/value arguments, a lazily built shared Gson, URL path template filling,
 * temp-file copying, locale and device checks, AES and RSA wrappers, hash-to-hex helpers, account
 * email lookup and a User-Agent builder. The only shared state is the cached Gson and the constant
 * tables. RSA encryption depends on getKeyFromBase64 and decryption on getKeyFromFile, and both
 * deserialize a Key object. Many helpers swallow failures by logging them and returning null, an
 * empty value or the input unchanged, so callers must check results rather than catch exceptions.
 */
package com.brareno.core.internal.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.JsonObjectWrapper;
import com.brareno.core.internal.model.LocalCd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Util {
	/**
	 * A null argument is ignored, and any exception from close() is logged as a warning instead of
	 * propagated. The overloads below follow the same pattern, so they can sit in finally blocks
	 * without masking an earlier exception.
	 */
	public static void closeQuietly(OutputStream v) {
		if (v == null) {
			return;
		}

		try {
			v.close();
		} catch (Exception e) {
			PPLog.w("pplus", "close output stream failed", e);
		}
	}

	public static void closeQuietly(Writer v) {
		if (v == null) {
			return;
		}

		try {
			v.close();
		} catch (Exception e) {
			PPLog.w("pplus", "close writer failed", e);
		}
	}

	public static void closeQuietly(Reader v) {
		if (v == null) {
			return;
		}

		try {
			v.close();
		} catch (Exception e) {
			PPLog.w("pplus", "close reader failed", e);
		}
	}

	public static void closeQuietly(InputStream v) {
		if (v == null) {
			return;
		}

		try {
			v.close();
		} catch (Exception e) {
			PPLog.w("pplus", "close input stream failed", e);
		}
	}

	public static <T> List<T> newList() {
		return new ArrayList<T>();
	}

	/**
	 * Copies the varargs into a new mutable ArrayList, unlike Arrays.asList, whose list is
	 * fixed-size and backed by the array.
	 */
	public static <T> List<T> newList(T... items) {
		ArrayList<T> l = new ArrayList<T>();
		for (T t : items) {
			l.add(t);
		}
		return l;
	}

	public static <T> List<T> newList(int initialCapacity) {
		return new ArrayList<T>(initialCapacity);
	}

	public static <K, V> Map<K, V> newMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> Map<K, V> newLinkedHashMap() {
		return new LinkedHashMap<K, V>();
	}

	public static LinkedHashMap<String, Object> newLinkedHashMap(Object... items) {
		// The cast holds because newMap(true, ...) builds a LinkedHashMap, which keeps the pairs
		// in argument order.
		return (LinkedHashMap<String, Object>) newMap(true, items);
	}

	public static Map<String, Object> newMap(Object... items) {
		return newMap(false, items);
	}

	/**
	 * Reads items as alternating key and value pairs and stores each key via toString(). The bound
	 * items.length - 2 drops a trailing unpaired item, so 5 items give 2 entries and the fifth is
	 * ignored. A null key throws inside the loop; the catch logs it and returns the entries put
	 * before it.
	 */
	private static Map<String, Object> newMap(boolean linked, Object... items) {
		Map<String, Object> m = newMap();
		if (linked) {
			m = newLinkedHashMap();
		}

		try {
			for (int i = 0; i <= items.length - 2; i += 2) {
				m.put(items[i].toString(), items[i + 1]);
			}
		} catch (Throwable t) {
			PPLog.w("pplus", "Util.newMap failed: wrong argument number?");
		}

		return m;
	}

	/**
	 * Pairs items like newMap but keeps keys as given, so a null key is stored in the HashMap
	 * rather than failing.
	 */
	public static Map<String, String> newStringMap(String... items) {
		Map<String, String> m = new HashMap<String, String>();
		try {
			for (int i = 0; i <= items.length - 2; i += 2) {
				m.put(items[i], items[i + 1]);
			}
		} catch (Throwable t) {
			PPLog.w("pplus", "Util.newMap failed: wrong argument number?");
		}

		return m;
	}

	/**
	 * Built once on first use by initGsonBuilder and reused by every getGson caller afterwards.
	 */
	private static Gson gson = null;

	private static synchronized void initGsonBuilder() {
		if (gson == null) {
			// Gson writes nulls, maps a field such as userName to JSON user_name, leaves HTML
			// characters unescaped, skips inner classes and applies the exclusion strategy.
			GsonBuilder builder = new GsonBuilder().serializeNulls()
			        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping()
			        .disableInnerClassSerialization().setExclusionStrategies(new JsonExclusionStrategy(null));

			// Reads a Date from a JSON number taken as epoch milliseconds, so 0 gives the epoch
			// start. Only deserialization is customized; writing still uses Gson's default Date
			// format. A non-primitive element makes getAsJsonPrimitive throw.
			builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				        throws JsonParseException {
					return new Date(json.getAsJsonPrimitive().getAsLong());
				}
			});
			// An element that is not a JSON object, such as an array, primitive or null, yields a
			// wrapper holding null rather than a parse failure.
			builder.registerTypeAdapter(JsonObjectWrapper.class, new JsonDeserializer<JsonObjectWrapper>() {

				@Override
				public JsonObjectWrapper deserialize(JsonElement jobj, Type type, JsonDeserializationContext ctx)
				        throws JsonParseException {
					JsonObjectWrapper wrapper = new JsonObjectWrapper();

					try {
						wrapper.setJsonObject(jobj.getAsJsonObject());
					} catch (Throwable t) {
						wrapper.setJsonObject(null);
					}

					return wrapper;
				}
			});

			gson = builder.create();
		}
	}

	/**
	 * This method and initGsonBuilder are both synchronized on the Util class, so concurrent first
	 * callers create only one instance.
	 */
	public static synchronized Gson getGson() {
		if (gson == null) {
			initGsonBuilder();
		}

		return gson;
	}

	/**
	 * Encodes in form style with UTF-8, so a space becomes + and a slash becomes %2F. On failure
	 * the input is returned unencoded.
	 */
	public static String encodeUrlInUTF8(String src) {
		try {
			return URLEncoder.encode(src, "utf-8");
		} catch (Exception e) {
			PPLog.w("pplus", "url encode failed", e);
		}

		return src;
	}

	/**
	 * The lazy group stops at the first closing brace, so /a/{x}/{y} yields x and then y rather
	 * than x}/{y.
	 */
	public static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");

	/**
	 * Fills {name} placeholders from params using each value's toString, so every placeholder
	 * needs a present, non-null value. For example, /users/{id}/items with id=7 gives
	 * /users/7/items. When removeParamUsed is set, the used keys are removed from the caller's
	 * map. With null params the url is returned untouched.
	 */
	public static String applyPathParam(String url, Map<String, ?> params, boolean removeParamUsed) {
		if (params != null) {
			List<String> paramNames = newList();
			StringBuffer path = new StringBuffer(url);
			Matcher m = PATH_VAR_PATTERN.matcher(path.toString());
			while (m.find()) {
				// Each pass rewrites only the first placeholder found, appends the remainder and
				// resets the matcher on the new text, so the next find starts again from the
				// beginning.
				path = new StringBuffer();
				String keyFound = m.group(1);
				paramNames.add(keyFound);
				// quoteReplacement keeps $ and \ in values literal instead of reading them as
				// group references.
				m.appendReplacement(path, Matcher.quoteReplacement(params.get(keyFound).toString()));
				m.appendTail(path);
				m.reset(path.toString());
			}

			if (removeParamUsed) {
				for (String key : paramNames) {
					params.remove(key);
				}
			}

			url = path.toString();
		}
		return url;
	}

	/**
	 * Copies src in 4 KB chunks into a new file in the default temp directory, with prefix
	 * pp_img_tmp and suffix tmp. The copy is marked for deletion when the JVM exits, and IO errors
	 * propagate to the caller.
	 */
	public static File createTempFile(File src) throws Exception {
		File dst = File.createTempFile("pp_img_tmp", "tmp");

		byte[] buf = new byte[4096];
		OutputStream o = null;
		InputStream i = null;
		BufferedInputStream is = null;
		BufferedOutputStream os = null;

		try {
			o = new FileOutputStream(dst);
			i = new FileInputStream(src);

			os = new BufferedOutputStream(o);
			is = new BufferedInputStream(i);

			int read = 0;
			while ((read = is.read(buf)) > 0) {
				os.write(buf, 0, read);
			}

			// This explicit flush is needed because the finally block closes the raw stream o
			// before os, so a flush when os is closed could no longer reach the file.
			os.flush();

			dst.deleteOnExit();
			return dst;
		} catch (Exception e) {
			throw e;
		} finally {
			closeQuietly(o);
			closeQuietly(i);
			closeQuietly(os);
			closeQuietly(is);
		}
	}

	/**
	 * Makes a shallow copy into a new HashMap, so the values are shared with the original.
	 */
	public static Map<String, Object> copyMap(Map<String, Object> params) {
		Map<String, Object> nparams = Util.newMap();
		nparams.putAll(params);
		return nparams;
	}

	/**
	 * Looks up LocalCd by the default locale's language code and uses ENG only when the language
	 * is null.
	 */
	public static LocalCd getLocaleCode() {
		LocalCd localCd = null;
		Locale locale = Locale.getDefault();

		if (locale.getLanguage() != null) {
			localCd = LocalCd.getLocalCdByLangCd(locale.getLanguage());
		} else
			localCd = LocalCd.ENG;
		return localCd;
	}

	/**
	 * Builds language_country, such as ko_KR, and fills in en or US for an empty part, so language
	 * fr with no country gives fr_US.
	 */
	public static String getLocale() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		if (lang == null || lang.length() == 0) {
			lang = "en";
		}

		if (country == null || country.length() == 0) {
			country = "US";
		}
		return lang + "_" + country;
	}

	/**
	 * Returns the package's versionName, or an empty string if the lookup throws.
	 */
	public static String getAppVersion(Context context) {
		String rc = "";
		try {
			rc = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.w("pplus", "get package version failed", e);
		}
		return rc;
	}

	/**
	 * Build.MODEL values compared exactly by isGalaxyS and isGalaxyS2.
	 */
	static final String MODEL_GALAXYS = "SHW-M110S";
	static final String MODEL_GALAXYS2 = "SHW-M250K";
	/**
	 * App ids tested by isSpecialCase and isAdultGame.
	 */
	static final long pmangMatgoA = 215;
	static final long pmangPoker = 222;
	static final long pmangNewMatgo = 554;
	static final long pmangNewPoker = 555;

	static final long maWangJun = 535;
	static final long taJJa = 536;

	/**
	 * Exact, case-sensitive key names; some appear in both snake_case and camelCase spellings.
	 */
	private static final String[] secureAttributes = { "check_token", "access_token", "app_secret", "app_key", "udid",
	        "x_auth_password", "x_auth_username", "passwd", "ssn2", "signedData", "signature", "tid", "product_id",
	        "notification_id", "payload", "purchase_token", "developer_payload", "purchaseToken", "developerPayload",
	        "orders" };

	/**
	 * Scans secureAttributes linearly. A null key throws NullPointerException because key.equals
	 * is called.
	 */
	public static boolean isSecureAttribute(String key) {
		boolean secure = false;
		for (String att : secureAttributes) {
			if (key.equals(att)) {
				secure = true;
				break;
			}
		}
		return secure;
	}

	/**
	 * App ids for which isTapSonic returns true.
	 */
	static final List<Long> tapsonicId = Arrays.asList(new Long[] { 101L, 206L, 208L, 209L });

	/**
	 * Only appID is consulted, and targetServer does not change the result. appID is autoboxed to
	 * Long, so contains compares by value.
	 */
	public static boolean isTapSonic(PPConfig.ApiServer targetServer, long appID) {
		if (tapsonicId.contains(appID))
			return true;
		else
			return false;
	}

	public static boolean isGalaxyS() {
		if (!MODEL_GALAXYS.equals(Build.MODEL)) {
			return false;
		}
		return true;
	}

	public static boolean isGalaxyS2() {
		if (!MODEL_GALAXYS2.equals(Build.MODEL)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true if any of three heuristics matches: brand generic, an SDK or BlueStacks product
	 * name, or an android-x86 kernel version.
	 */
	public static boolean isVM() {
		return isVmA() || isVmB() || isVmC();
	}

	private static boolean isVmA() {
		return "generic".equals(Build.BRAND.toLowerCase());
	}

	private static boolean isVmB() {
		// sdk and google_sdk must match the whole product name, while bluestacks is matched as a
		// substring of the lowercased name.
		return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)
		        || Build.PRODUCT.toLowerCase().contains("bluestacks");
	}

	private static boolean isVmC() {
		// os.version holds the kernel release string, which is logged at debug level when present.
		String kernelVersion = System.getProperty("os.version");
		if (kernelVersion != null) {
			PPLog.d("pplus", "isVM kernelVersion:" + kernelVersion);
		}
		return kernelVersion != null && kernelVersion.contains("android-x86");
	}

	public static boolean isRootedDevice() {
		boolean rooted = false;
		// The checks short-circuit in order: build tags, then su file paths, then an attempt to
		// run su. A later check runs only when the earlier ones return false.
		rooted = checkRootTag() || checkRootFiles() || checkRootRuntime();
		PPLog.d("pplus", "RootedDevice :" + Boolean.toString(rooted));
		return rooted;
	}

	private static boolean checkRootTag() {
		String tags = Build.TAGS;
		return tags != null && tags.contains("test-keys");
	}

	/**
	 * Returns true at the first listed path that exists.
	 */
	private static boolean checkRootFiles() {
		boolean rooted = false;
		String[] fileLocs = new String[] { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
		        "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
		        "/system/bin/failsafe/su", "/data/local/su", "/data/data/com.noshufou.android.su" };

		for (String loc : fileLocs) {
			File f = new File(loc);
			if (f != null && f.exists()) {
				rooted = true;
				break;
			}
		}
		return rooted;
	}

	/**
	 * Any successful exec of su counts as rooted. An exception, such as an IOException when no su
	 * binary is found, means not rooted. The started process is never waited on.
	 */
	private static boolean checkRootRuntime() {
		boolean rooted = false;
		try {
			Runtime.getRuntime().exec("su");
			rooted = true;
		} catch (Exception e) {
		}
		return rooted;
	}

	/**
	 * Matches pmangMatgoA, pmangPoker, maWangJun and taJJa. It overlaps isAdultGame only in
	 * pmangMatgoA and pmangPoker.
	 */
	public static boolean isSpecialCase(long appId) {
		if (pmangMatgoA == appId || pmangPoker == appId || maWangJun == appId || taJJa == appId)
			return true;
		else
			return false;
	}

	public static boolean isAdultGame(long appId) {
		if (pmangMatgoA == appId || pmangPoker == appId || pmangNewMatgo == appId || pmangNewPoker == appId)
			return true;
		else
			return false;
	}

	/**
	 * Compares only the default locale's language with Korean, so ko with any country returns
	 * true.
	 */
	public static boolean isShowPmangLoginBtn() {
		String currentLan = Locale.getDefault().getLanguage();
		if (currentLan.equals(Locale.KOREA.getLanguage())) {
			return true;
		} else
			return false;
	}

	/**
	 * Both methods pass the bare AES transformation, so mode and padding are the provider
	 * defaults. Data encrypted here must be decrypted with the same key under the same defaults.
	 * Failures propagate as exceptions.
	 */
	public static class AES {

		public static byte[] encrypt(byte[] content, Key key) throws Exception {
			Cipher cipher = Cipher.getInstance("AES"); // transformation of the algorithm
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] ciperText = cipher.doFinal(content);
			return ciperText;
		}

		public static byte[] decrypt(byte[] contentEncrypted, Key key) throws Exception {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(contentEncrypted);
		}

		/**
		 * Returns a fresh random 128-bit key; the caller must keep it to decrypt later.
		 */
		public static Key generateRandomKey() throws Exception {
			KeyGenerator kGen = KeyGenerator.getInstance("AES");
			kGen.init(128);
			SecretKey sKey = kGen.generateKey();
			return sKey;
		}
	}

	/**
	 * encryptRsa uses the embedded key string, and decryptRsa uses a key read from an asset. Both
	 * print the stack trace and return null on any failure.
	 */
	public static class RSA {
		/**
		 * Base64 of a Java-serialized Key object, restored by getKeyFromBase64 and cast to
		 * PublicKey.
		 */
		private static final String PP_KEY = "rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGphdmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGphdmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANSU0F1cgACW0Ks8xf4BghU4AIAAHhwAAAAojCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAihAzrpbqYB3LIWG/quvFvga5nLvEITmE33aLhDdSTqtRo0atm/Vft8m9mcXIP+sQ3GLJ4b/9AQJErjhkDkI8MuotoDv/UXQ1NQJUauXkJKBQfW0SXjIp1sKfy1AVDN255knzBMZ5r3OZdx/w/hlAb2wtXZFRdcFQ5nIfAEsoo10CAwEAAXQABVguNTA5fnIAGWphdmEuc2VjdXJpdHkuS2V5UmVwJFR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAZQVUJMSUM=";

		public static byte[] encryptRsa(byte[] in) {
			byte[] out = null;
			try {
				// The key is rebuilt from the string on every call. Input too long for one RSA
				// block fails in doFinal, and the method returns null.
				Key key = getKeyFromBase64(PP_KEY);
				PublicKey publicKey = (PublicKey) key;

				Cipher cipher = Cipher.getInstance("RSA");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);

				out = cipher.doFinal(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return out;
		}

		/**
		 * path names an asset, not a file system path. The asset must hold a serialized
		 * PrivateKey, or the cast fails and null is returned.
		 */
		public static byte[] decryptRsa(Context context, String path, byte[] in) {
			byte[] out = null;
			try {
				Key key = getKeyFromFile(context, path);
				PrivateKey privateKey = (PrivateKey) key;

				Cipher cipher = Cipher.getInstance("RSA");
				cipher.init(Cipher.DECRYPT_MODE, privateKey);

				out = cipher.doFinal(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return out;
		}
	}

	/**
	 * Deserializes one object from the asset and casts it to Key, returning null on failure. The
	 * stream is closed on both the success and failure paths.
	 */
	private static Key getKeyFromFile(Context context, String keyFileName) {
		Key key = null;
		AssetManager assetManager = context.getAssets();
		ObjectInputStream inputStream = null;
		try {
			inputStream = new ObjectInputStream(assetManager.open(keyFileName));
			key = (Key) inputStream.readObject();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(inputStream);
		}
		return key;
	}

	/**
	 * Decodes the Base64 without line wrapping, then deserializes one Key object; returns null on
	 * failure.
	 */
	private static Key getKeyFromBase64(String pKey) {
		Key key = null;
		byte[] keyBuf = Base64.decode(pKey, Base64.NO_WRAP);
		ByteArrayInputStream bin = null;
		ObjectInputStream is = null;
		try {
			bin = new ByteArrayInputStream(keyBuf);
			is = new ObjectInputStream(bin);
			key = (Key) is.readObject();
			closeQuietly(bin);
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(bin);
		}
		return key;
	}

	/**
	 * Returns the MD5 of origin's bytes in the platform default charset as 32 lowercase hex
	 * digits, or null if MD5 is unavailable. Signum 1 keeps the value positive, and toString(16)
	 * drops leading zeros, so the loop pads them back. A digest starting 0x0a first yields 31
	 * digits and gains one 0.
	 */
	public static String getMd5(String origin) {
		MessageDigest md = null;
		String result = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] hexData = md.digest(origin.getBytes());
			BigInteger bi = new BigInteger(1, hexData);
			result = bi.toString(16);

			while (result.length() < 32) {
				result = "0" + result;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getSecureId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * Hashes ANDROID_ID with the prefix pp, so an id abc is hashed as ppabc and the raw id is
	 * replaced by 32 hex digits.
	 */
	public static String getSaltSecureId(Context ctx) {
		String secureId = getSecureId(ctx);
		String saltSecureId = "pp" + secureId;
		return Util.getMd5(saltSecureId);
	}

	/**
	 * Adding 0x100 to each unsigned byte and dropping the first character always leaves two hex
	 * digits; byte 0x05 gives 105, then 05. The result is 64 characters long, or null if SHA-256
	 * is unavailable.
	 */
	public static String getSha256(String origin) {
		MessageDigest md = null;
		String result = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(origin.getBytes());

			byte byteData[] = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < byteData.length; i++) {
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}

			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns SHA-1 as 40 lowercase hex digits, zero-padded the same way as getMd5, or null on any
	 * failure.
	 */
	public static String getSHA1(String plainText) {
		MessageDigest md = null;
		String result = null;

		try {
			md = MessageDigest.getInstance("SHA1");

			byte[] hexData = md.digest(plainText.getBytes());
			BigInteger bi = new BigInteger(1, hexData);
			result = bi.toString(16);
			while (result.length() < 40) {
				result = "0" + result;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Looks first at Google accounts and then at accounts of any type, returning the first name
	 * that matches the email pattern. Returns null when nothing matches or the lookup throws.
	 */
	public static String getEmail(Context ctx) {
		String rc = null;
		try {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
			for (Account a : accounts) {
				if (emailPattern.matcher(a.name).matches()) {
					return rc = a.name;
				}
			}

			accounts = AccountManager.get(ctx).getAccounts();
			for (Account a : accounts) {
				if (emailPattern.matcher(a.name).matches()) {
					return rc = a.name;
				}
			}
		} catch (Exception e) {
			PPLog.e("get google account exception : " + e.toString());
		}

		return rc;
	}

	/**
	 * Collects every account name that matches the email pattern, across all account types, in
	 * AccountManager's order. An exception leaves in the list whatever was added before it.
	 */
	public static ArrayList<String> getLocalEmailAccounts(Context context) {

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;

		ArrayList<String> results = new ArrayList<String>();

		try {
			Account[] accounts = AccountManager.get(context).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					results.add(account.name);
				}
			}
		} catch (Exception e) {
			PPLog.e("pplus", "get google account exception : " + e.toString());
		}

		return results;
	}

	/**
	 * Matches the whole string against Android's EMAIL_ADDRESS pattern; null input throws
	 * NullPointerException.
	 */
	public static boolean isEmailAddress(String email) {

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		return emailPattern.matcher(email).matches();
	}

	/**
	 * Builds "BrareNo SDK <version> (ANDROID <release>, <model>, <manufacturer>, <pg>", then
	 * appends the SIM operator and country only when non-empty, then closes the parenthesis.
	 * PPCore must already hold a TelephonyManager and a config.
	 */
	public static String makeUserAgentInfo(String sdkVersion) {
		TelephonyManager t = PPCore.getInstance().getTeleponyManager();

		StringBuilder sb = new StringBuilder();
		sb.append("BrareNo SDK " + sdkVersion);
		sb.append(" (ANDROID " + Build.VERSION.RELEASE + ", " + Build.MODEL.toString() + ", "
		        + Build.MANUFACTURER.toString() + ", " + PPCore.getInstance().getConfig().optionalConfig.pg);

		String operName = t.getSimOperatorName();
		String contry = t.getSimCountryIso();
		if (!TextUtils.isEmpty(operName)) {
			sb.append(", " + t.getSimOperatorName());
		}

		if (!TextUtils.isEmpty(contry)) {
			sb.append(", " + t.getSimCountryIso());
		}

		sb.append(")");
		return sb.toString();

	}

}
