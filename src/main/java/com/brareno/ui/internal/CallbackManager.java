/*
 * Holds at most one pending PPCallback per numeric operation key in a static map, so a callback
 * stored when an operation starts can be fetched once, and cleared, when it ends.
 */
package com.brareno.ui.internal;

import com.brareno.core.PPCallback;

import java.util.HashMap;

public class CallbackManager {
	public static final Integer LOGIN = 1;
	public static final Integer SEND_INVITATION = 2;
	public static final Integer CHECK_USE_SERVER_SMS = 3;
	public static final Integer SHARE_INVITATION = 4;
	public static final Integer OPEN_PROFILE = 5;
	public static final Integer LOGOUT = 6;
	public static final Integer SNS_OAUTH = 7;
	public static final Integer CHECK_TERM_AND_POLICY = 8;
	
	private static HashMap<Integer, PPCallback> methodMap = new HashMap<Integer, PPCallback>();
	
	public static boolean inUse(Integer method) {
		return methodMap.containsKey(method);
	}
	
	public static void put(Integer method, PPCallback callback) {
		// A key already in use keeps its first callback, and a second put for it is silently
		// dropped.
		if (!CallbackManager.inUse(method)) {
			methodMap.put(method, callback);
		}
	}
	
	/**
	 * Returns null if nothing was stored for the key.
	 */
	public static PPCallback getAndRemove(Integer method) {
		PPCallback callback = methodMap.get(method);
		methodMap.remove(method);
		return callback;
	}

}
