/*
 * Static helpers that read device identity and environment: telephony id, UUIDs kept in
 * PPDataCacheManager and in files, the SHA-1 udid, locale, country, phone number, account email,
 * emulator and root checks, and vibration. Identifier lookups try the data cache first, then
 * files, and generate a random UUID only when both are empty, writing the result back so later
 * calls are served from the cache. Most methods catch exceptions, log them and return a fallback
 * such as null, "KR" or false instead of throwing.
 */
package com.brareno.device.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPFileUtil;
import com.brareno.base.util.PPLogger;
import com.brareno.device.model.LocalCd;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class PPDeviceUtil {

	/**
	 * Each identifier has its own cache key, so the shared, share-file and per-app UUIDs never
	 * overwrite one another.
	 */
	private static final String KEY_DEVICE_ID = "pp_device_id";
	private static final String KEY_DEVICE_ALONE_UUID = "pp_alone_uuid";
	private static final String KEY_DEVICE_UUID = "pp_uuid";
	private static final String KEY_DEVICE_UUID_SHARE = "pp_uuid_share";

	private static final String DEVICE_ID_SALT = "BrareNo!";
	
	/**
	 * Used only by getShareUuid; getShareUuid_share uses the separate share file name below.
	 */
	private static final String FILE_NAME_DEVICE_UUID = "brareno.uuid";

	// mplus SDK를 사용하는 모든 앱들이 공유하는 파일 이름
	private static final String FILE_NAME_DEVICE_UUID_SHARE = "brareno_share.uuid";
	private static PPLogger logger = PPLoggerManager.getLogger(PPDeviceUtil.class);
	
	/**
	 * Returns the cached id when there is one. Otherwise it queries TelephonyManager, caches the
	 * result only if it is non-null and returns it as is, even when null. defaultValue is returned
	 * only when the query throws.
	 */
	public static String getTelephonyDeviceId(Context ctx, String defaultValue) {
		String did = PPDataCacheManager.getString(KEY_DEVICE_ID, null);
		if(did==null) {
			try {
				TelephonyManager tManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
				did = tManager.getDeviceId();
				if(did!=null) {
					PPDataCacheManager.putString(KEY_DEVICE_ID, did);
				}
				defaultValue = did;
			}
			catch(Throwable t) {
				logger.w("failed to get telephony device id", t);
			}
		}
		else {
			defaultValue = did;
		}
		return defaultValue;
	}
	
	/**
	 * 공통한 UUID 제공.<br/>
	 * Prefernece와 파일에 tracking하고, 없을 경우 새로운 UUID 생성.<br/>
	 * - Preference에 없으면, 파일을 읽는다.<br/>
	 * - 파일이 없으면, 신규 생성된 UUID로 파일 생성.<br/>
	 * 
	 * @param context
	 * @return uuid, 공통 uuid 제공.
	 */
	public static String getShareUuid(Context context) {
		// Lookup order is cache, this app's file, another app's file, then a new random UUID.
		String uuid = PPDataCacheManager.getString(KEY_DEVICE_UUID, null);

		if (uuid == null) {
			// Preference에 없으면, 파일 읽기.
			uuid = PPFileUtil.getFileStringFromAppContext(context, FILE_NAME_DEVICE_UUID);
			if (null == uuid) {
				uuid = PPFileUtil.getFileStringFromOtherAppContext(context, FILE_NAME_DEVICE_UUID);
				if (null == uuid) {
					uuid = UUID.randomUUID().toString();// let's generate
														// uuid
					// 신규 생성
					logger.d("generate new uuid");
				}
				
				try {
					
					// Reached only when this app's own file was empty, so an existing file is
					// never rewritten; a failed write is only logged and the UUID is still cached
					// and returned.
					PPFileUtil.writeStringToAppContextFile(context, FILE_NAME_DEVICE_UUID, uuid);
				} catch (Exception e) {
					logger.d("uuid file writing error" + e);
					e.printStackTrace();
				}
			}

			// With the value cached, later calls skip the file reads entirely.
			PPDataCacheManager.putString(KEY_DEVICE_UUID, uuid);
		}

		return uuid;
	}
	
	/**
	 * Follows the same order as getShareUuid, but a failed file write turns the result into
	 * "fail". That value is returned and never cached, so the next call tries again.
	 */
	public static String getShareUuid_share(Context context) {
		// uuid 구하는 과정
		String uuid = PPDataCacheManager.getString(KEY_DEVICE_UUID_SHARE, null);

		if (uuid == null) {
			// Preference에 없으면, 파일 읽기.
			uuid = PPFileUtil.getFileStringFromAppContext(context, FILE_NAME_DEVICE_UUID_SHARE);
			if (null == uuid) {
				uuid = PPFileUtil.getFileStringFromOtherAppContext(context, FILE_NAME_DEVICE_UUID_SHARE);
				if (null == uuid) {
					uuid = UUID.randomUUID().toString();// let's generate
														// uuid
					// 신규 생성
					logger.d("generate new uuid");
				}

				try {
					
					PPFileUtil.writeStringToAppContextFile(context, FILE_NAME_DEVICE_UUID_SHARE, uuid);
				} catch (Exception e) {
					logger.d("uuid file writing error" + e);
					e.printStackTrace();
					uuid = "fail";
				}
			}
			// uuid cannot be null here, since every branch above assigns it a value.
			if(!uuid.equals("fail")) PPDataCacheManager.putString(KEY_DEVICE_UUID_SHARE, uuid);
		} else {
			// A cached value is present, so the app file is written again if it has gone missing.
			// A failed write returns "fail" even though the cache still holds the UUID.
			String uuidInAppFile = PPFileUtil.getFileStringFromAppContext(context,FILE_NAME_DEVICE_UUID_SHARE);

			if (uuidInAppFile == null)

			{
				try {
					PPFileUtil.writeStringToAppContextFile(context,FILE_NAME_DEVICE_UUID_SHARE, uuid);
				} catch (Exception e) {
					logger.d("uuid file writing error" + e);
					e.printStackTrace();
					uuid = "fail";
				}
			}
		}
		return uuid;
	}

	/**
	 * Read-only; returns null until setAloneUuid_test or getAloneUuid has stored a UUID.
	 */
	public static String getAloneUuid_test() {
		String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);
		return uuid;

	}

	public static String setAloneUuid_test() {
		String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();// let's generate uuid
			logger.d("generate new uuid");
			PPDataCacheManager.putString(KEY_DEVICE_ALONE_UUID, uuid);
		}
		return uuid;
	}

	// clears the whole data cache, not only the alone uuid
	public static void clearAloneUuid_test() {
		PPDataCacheManager.clear();
	}


	/**
	 * Per-app UUID kept only in the data cache with no file copy; it is created once and reused
	 * until the cache is cleared.
	 */
	public static String getAloneUuid() {
		String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();// let's generate uuid
			logger.d("generate new uuid");
			PPDataCacheManager.putString(KEY_DEVICE_ALONE_UUID, uuid);
		}
		return uuid;
	}

	/**
	 * The hash input is uuid, a fixed literal, did and the salt joined as text, so a null uuid or
	 * did becomes the text "null" rather than failing. SHA-1 gives 20 bytes, turned into 40
	 * lowercase hex characters. Returns null if the digest cannot be made.
	 */
	public static String getUdid(String uuid, String did) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] hash = md
					.digest((uuid + "android_id" + did + DEVICE_ID_SALT)
							.getBytes());

			StringBuilder sb = new StringBuilder(hash.length << 1);
			for (byte b : hash) {
				// Masking before the shift stops sign extension of negative bytes; for example,
				// byte 0xA3 gives high nibble 10, written as 'a', and low nibble 3, written as
				// '3', so the output is "a3".
				sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
				sb.append(Character.forDigit((b & 0x0f), 16));
			}
			return sb.toString();
		} catch (Exception e) {
			logger.e(e);
		}
		return null;
	}
	
	/**
	 * Locale.toString gives forms such as "ko_KR", or just "en" when there is no country.
	 */
	public static String getDeviceLanguage() {
		Locale locale = Locale.getDefault();
		return locale.toString();
	}

	/**
	 * Tries the SIM country, then the network country, and upper-cases whichever is found first;
	 * "KR" is returned when both are empty or the lookup throws.
	 */
	public static String getCountryISO(Context ctx) {
		try {
			TelephonyManager telService = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			String iso = telService.getSimCountryIso();
			if (!TextUtils.isEmpty(iso)) {
				return iso.toUpperCase();
			}
			
			iso = telService.getNetworkCountryIso();
			if(!TextUtils.isEmpty(iso)) {
				return iso.toUpperCase();
			}

			logger.e("countryIso is null in initContacts");
		} catch (Exception e) {
			logger.w(e);
		}
		
		return "KR";
	}
	
	public static String getMyNumber(Context ctx) {
		String myNumber = null;

		try {
			TelephonyManager telService = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);

			// strip the country code, e.g. +821012341234 => 1012341234
			String tel = telService.getLine1Number();
			// The length check of at least 3 keeps the substring calls below in range.
			if (!TextUtils.isEmpty(tel) && tel.length() >= 3) {
				String iso = getCountryISO(ctx);
				// Numbers already starting with "01" are in local form and kept. Without a plus
				// sign, for example "821012341234", two characters are dropped, giving
				// "1012341234".
				if (("kr".equalsIgnoreCase(iso) || "kor".equalsIgnoreCase(iso)) && !tel.startsWith("01")) {
					if (tel.startsWith("+")) {
						tel = tel.substring(3, tel.length());
					} else {
						tel = tel.substring(2, tel.length());
					}
				}
				myNumber = tel;
			}
		} catch (Exception e) {
			logger.w(e);
		}

		// Null when the line number is empty, shorter than 3 characters, or the lookup throws.
		return myNumber;
	}
	
	/**
	 * 폰에 설정된 이메일 조회
	 * 
	 * @param ctx
	 * @return
	 */
	// 이메일
	public static String getEmail(Context ctx) {
		// Google accounts are searched first, so a Google address wins over other accounts. The
		// first name that matches the email pattern is returned, and null when none match or the
		// lookup throws.
		try {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			// 구글계정에 있는 이메일을 가져올때
			Account[] accounts = AccountManager.get(ctx).getAccountsByType(
					"com.google");
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					return account.name;
				}
			}

			// 디바이스 계정에 있는 이메일을 가져올때
			accounts = AccountManager.get(ctx).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					return account.name;
				}
			}
		} catch (Exception e) {
			logger.w(e);
		}
		return null;
	}
	
	/**
	 * Empty parts are filled in on their own; for example, language "ko" with no country gives
	 * "ko_US".
	 */
	public static String getLocale() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if(TextUtils.isEmpty(language)) {
			language = "en";
		}
		if(TextUtils.isEmpty(country)) {
			country = "US";
		}
		return language+"_"+country;
	}
	
	/**
	 * For example, "ko" gives KOR, while "fr" gives ENG through the lookup's fallback.
	 */
	public static LocalCd getLocaleCode() {
		Locale locale = Locale.getDefault();
		LocalCd localCd = LocalCd.ENG;
		if(locale.getLanguage() != null) {
			localCd = LocalCd.getLocalCdByLangCd(locale.getLanguage());
		}		
		return localCd;
	}
	
	

	/**
	 * Check is VM.
	 * 
	 * @return Is VM or not.
	 */
	public static boolean isVM() {
		// Short-circuits, so the checks stop at the first one that returns true.
		return isVmA() || isVmB() || isVmC();
	}

	/**
	 * Check VirtualFile by Build.Brand
	 * 
	 * @return
	 */
	private static boolean isVmA() {
		return "generic".equals(Build.BRAND.toLowerCase());
	}

	/**
	 * Check VirtualFile by Build.Product
	 * 
	 * @return
	 */
	private static boolean isVmB() {
		// Two product names must match exactly, while "bluestacks" is matched as a substring after
		// lower-casing.
		return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) || Build.PRODUCT.toLowerCase().contains("bluestacks");
	}

	/**
	 * Check VirtualFile by Build.Kernel
	 * 
	 * @return
	 */
	private static boolean isVmC() {
		String kernelVersion = System.getProperty("os.version");
		if(kernelVersion != null)
			logger.d("isVM kernelVersion:" + kernelVersion);
		// os.version holds the kernel version string; a missing property counts as not a VM.
		return kernelVersion != null && kernelVersion.contains("android-x86");
	}
	


	/**
	 * Check rooting.
	 * 
	 * @return Is rooted or not.
	 */
	public static boolean isRootedDevice() {
		// Short-circuit order means checkRootRuntime, which starts a process, runs only when the
		// tag and file checks both find nothing.
		boolean result = checkRootTag() || checkRootFiles() || checkRootRuntime();

		logger.d("RootedDevice : %s", Boolean.toString(result));
		return result;
	}

	/**
	 * Check RootTag by Build.TAGS
	 * 
	 * @return Contains "test-keys" or not.
	 */
	private static boolean checkRootTag() {
		String tags = Build.TAGS;

		return (tags != null && tags.contains("test-keys"));
	}

	/**
	 * exist Superuser or not.
	 * 
	 * @return exist Superuser or not.
	 */
	private static boolean checkRootFiles() {
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
				"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/data/com.noshufou.android.su" };
		// Returns on the first path that exists; the order of the array does not change the
		// result.
		for (int i = 0; i < paths.length; i++) {
			File rootFile = new File(paths[i]);
			if (rootFile.exists()) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Check RootRuntime.
	 * 
	 * @return Can exceute getRuntime().exec("su").
	 */
	private static boolean checkRootRuntime() {
		try {
			// Counts as rooted when exec does not throw; any exception, such as having no su
			// binary to run, gives false.
			Runtime.getRuntime().exec("su");
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * repeat is the index in pattern to loop from, or -1 to play once, as the Android Vibrator API
	 * defines. Any failure is only logged.
	 */
	public static void vibratePattern(Context context, long[] pattern, int repeat) {
		try {
			Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(pattern, repeat);
		} catch (Exception e) {
			logger.w("vibrate pattern failed", e);
		}
	}
	
	public static void vibrate(Context context, long vTime) {
		try {
			Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(vTime);
		} catch (Exception e) {
			logger.w("vibrate failed ", e);
		}
	}

	/**
	 * Stops any vibration in progress, including a repeating pattern started by vibratePattern.
	 */
	public static void vibrateCancel(Context context) {
		try {
			Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vib.cancel();
		} catch (Exception e) {
			logger.w("vibrate cancel failed", e);
		}
	}
	

}
