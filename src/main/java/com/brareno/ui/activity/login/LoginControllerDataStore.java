/*
 * Holds, in static fields shared by the whole process, the state passed between login screens: the
 * app list parsed from a merge-required login error, the activity that started the login flow, and
 * a member id kept for member settings. Values stay until overwritten, and only the app list is
 * reset by clearData.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.util.ArrayList;

/**
 * Manage Intent Data
 */
public class LoginControllerDataStore {
	private LoginControllerDataStore() {
	}
	
	// MergeConfirm
	private static ArrayList<App> apps = null;

	/**
	 * Resets only the merged app list; the caller activity and member id keep their values.
	 */
	public static void clearData(){
		apps = null;
	}
	
	public static void saveMergedApps(final ArrayList<App> apps) {
		LoginControllerDataStore.apps = apps;
	}

	/**
	 * A null string leaves the stored list as it was, and a parse failure is logged and also keeps
	 * the previous list.
	 */
	public static void saveMergedApps(final String jsonString) {
		if (jsonString != null) {
			try {
				// The anonymous TypeToken subclass carries the generic type ArrayList<App>, so
				// Gson builds App elements instead of generic maps.
				saveMergedApps((ArrayList<App>) Util.getGson().fromJson(jsonString, new TypeToken<ArrayList<App>>() {}.getType()));
			} catch (Throwable e) {
				PPLog.w("pplus", "parse json string of player's app failed", e);
			}
		}
	}

	public static ArrayList<App> getMergedApps() {
		return apps;
	}
	
	// Activity for Callback
	private static Activity loginCallerActivity = null;
	public static void saveLoginCallerActivity(Activity act){
		loginCallerActivity = act;
	}
	
	public static Activity getLoginCallerActivity(){
		return loginCallerActivity;
	}
	
	
	//for Member setting
	private static long memberSettingBeforeMemberId = 0L;
	public static void setMemberSettingBeforeMemberId(long memberId){
		memberSettingBeforeMemberId = memberId;
	}
	public static long getMemberSettingBeforeMemberId(){
		return memberSettingBeforeMemberId;
	}
}
