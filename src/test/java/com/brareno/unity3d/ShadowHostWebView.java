package com.brareno.unity3d;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Part of the start's Android for a WebView, registered in robolectric.properties: a page posted to (postUrl) is
 * loaded as a page like any other, so the start sees it loaded; Robolectric's stand-in drops it.
 */
@Implements(WebView.class)
public class ShadowHostWebView extends ShadowWebView {
	@RealObject
	private WebView real;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		real.loadUrl(url);
	}
}
