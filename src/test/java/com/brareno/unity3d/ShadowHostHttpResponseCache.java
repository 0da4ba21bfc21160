package com.brareno.unity3d;

import android.net.http.HttpResponseCache;

import org.robolectric.annotation.Implements;

/**
 * The Android host's HTTP response cache as on a phone: Robolectric's own shadow of HttpResponseCache never stores
 * nor finds a response, so this shadow (robolectric.properties) lets Android's real cache run instead, with the
 * platform's HTTP stack (OkHttp) loaded as on a phone, where it sets up the cache's internals.
 */
@Implements(HttpResponseCache.class)
public class ShadowHostHttpResponseCache {
	static {
		try {
			Class.forName("com.android.okhttp.OkHttpClient");
		} catch (ClassNotFoundException e) {
			throw new LinkageError("no OkHttp in android-all", e);
		}
	}
}
