/*
 * Keeps device identifiers in static fields, each filled on first call through PPDeviceUtil using
 * the application context from PPBase and reused after that. The udid is a SHA-1 hash of a UUID
 * and the telephony device id; the shareUdid flag picks the UUID source, either the shared UUID
 * backed by cache and file or the per-app UUID held only in the cache. setShareUdid clears the
 * cached udid when the flag changes, so the next getUdid rebuilds it from the other source.
 * getUdid_share caches even a "fail" result, while getUdid_forDmq recomputes on every call and
 * never creates a UUID.
 */
package com.brareno.device;

import android.provider.Settings;

import com.brareno.base.PPBase;
import com.brareno.core.internal.util.PPLog;
import com.brareno.device.util.PPDeviceUtil;

public class PPDevice {
	
	private static String androidId;
	private static String deviceId;
	private static String udid;
	private static String udid_share;
	private static String phoneNumber;
	private static String email;
    /**
     * Volatile, so a change made by setShareUdid on one thread is seen by getUdid on another; the
     * default of true selects the shared UUID path.
     */
    private static volatile boolean shareUdid = true;

	private static final String FILE_NAME_DEVICE_UDID_SHARE = "brareno_share_udid.uuid";
	
	public static String getAndroidId() {
		// A null lookup result is not cached, so the lookup runs again on the next call.
		if(androidId==null) {
			androidId = Settings.Secure.getString(PPBase.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}
	
	public static String getDeviceId() {
		if(deviceId==null) {
			deviceId = PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "");
		}
		return deviceId;
	}
	
	public static String getUdid() {
		if(udid==null) {
			String uuid;
	        if(shareUdid) {
	        	uuid = PPDeviceUtil.getShareUuid(PPBase.getAppContext());
	        }
	        else {
	        	uuid = PPDeviceUtil.getAloneUuid();
	        }
	        // "DEFAULT" is used in place of the id only when reading the telephony id throws.
	        String deviceId = PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT");
	        udid = PPDeviceUtil.getUdid(uuid, deviceId);
        	PPLog.d("pplus","getUdid shareUdid : " + shareUdid + " uuid : " + uuid + " udid : " + udid);

		}
		PPLog.d("pplus", "getUdid shareUdid : " + shareUdid + " udid : " + udid);
		return udid;
	}

	public static String getUdid_share() {
		if (udid_share == null) {
			String uuid;

			uuid = PPDeviceUtil.getShareUuid_share(PPBase.getAppContext());
			// "fail" comes back when the shared UUID file could not be written; it is stored in
			// udid_share, so later calls return "fail" without trying again.
			if (uuid.equals("fail")) {
				udid_share = "fail";
			} else {
				String deviceId = PPDeviceUtil.getTelephonyDeviceId(
						PPBase.getAppContext(), "DEFAULT");
				udid_share = PPDeviceUtil.getUdid(uuid, "DEFAULT");
				PPLog.e("pplus", "getUdid shareUdid : " + shareUdid
						+ " uuid : " + uuid + " udid : " + udid_share);
			}
			PPLog.d("(compose result)ppplus udid is : " + udid_share + " (by lmn)");
		}
		return udid_share;
	}

	/**
	 * Reads the stored per-app UUID without creating one and caches nothing.
	 */
	public static String getUdid_forDmq() {
			String uuid;

			uuid = PPDeviceUtil.getAloneUuid_test();
			// Stays empty when no per-app UUID has been stored yet.
			String udid_DMQ="";
			if(uuid==null)
			{
				PPLog.e("old uuid is empty");
			}
			else
			{
				String deviceId = PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT");
				udid_DMQ = PPDeviceUtil.getUdid(uuid, deviceId);
			}
			
			PPLog.e("pplus", "getUdid shareUdid : " + shareUdid
					+ " DMQ_old_uuid : " + uuid
					+ " DMQ_old_udid : "  + udid_DMQ + " {FOR DMQ}");
		PPLog.d("(compose result)ppplus Old DMQ udid is : " + udid_DMQ + " (by lmn) {FOR DMQ}");
		return udid_DMQ;
		}
	
	
	public static String getPhoneNumber() {
		if(phoneNumber==null) {
			phoneNumber = PPDeviceUtil.getMyNumber(PPBase.getAppContext());
		}
		return phoneNumber;
	}
	
	public static String getEmail() {
		if(email==null) {
			email = PPDeviceUtil.getEmail(PPBase.getAppContext());
		}
		return email;
	}
	
	public static void setShareUdid(boolean shareUdid) {
	    	// Only a real change clears udid; calling again with the same value keeps the cached
	    	// one. udid_share is not touched.
	    	if(PPDevice.shareUdid!=shareUdid) {
	    		PPDevice.shareUdid = shareUdid;
	    		// refresh udid
	    		udid = null;
	    	}
	}
}
