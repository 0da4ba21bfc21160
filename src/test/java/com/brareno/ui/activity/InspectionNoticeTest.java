package com.brareno.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.unity3d.UnityHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The maintenance notice as the Unity game meets it: before a banner or a login, closing it kills the game unless spared. */
@RunWith(RobolectricTestRunner.class)
public class InspectionNoticeTest {

	@After
	public void stop() {
		UnityHost.stop();
		CallbackManager.getAndRemove(CallbackManager.LOGIN); // the login left open here; Robolectric keeps the SDK's statics for the next test
	}

	@Test
	public void noticeKillsTheGameUnlessSpared() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		UnityHost.perform("grantPermissions k0 android.permission.GET_ACCOUNTS");
		UnityHost.perform("api.setInspection Y");
		UnityHost.perform("openPromotionBanner main");
		WebView notice = (WebView) UnityHost.top().findViewById(R.id.pp_webview);
		assertTrue(shadowOf(notice).getLastLoadedUrl().endsWith("/inspection/notice.html"));
		UnityHost.perform("tap btn_close");
		UnityHost.perform("dialog positive");
		assertTrue(UnityHost.killed);

		UnityHost.stop(); // the game starts again; now the status spares app 1 from the kill
		UnityHost.start();
		UnityHost.initialize();
		UnityHost.perform("api.setInspection Y 1 -");
		UnityHost.perform("login k5");
		assertTrue(UnityHost.top() instanceof PPInspection);
		UnityHost.perform("tap btn_close");
		assertTrue(UnityHost.top() instanceof PPWelcome);
	}
}
