package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brareno.ui.R;
import com.brareno.unity3d.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** openCustomerCenter shows the help page of the stand-in's site; its close link answers onViewClose 3. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCenterTest {

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void helpPageForTheMemberThenClose() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		UnityHost.perform("loginByGuest k1");
		long member = new JSONObject(UnityHost.answer("k1|onLogin|")).getJSONObject("value").getJSONObject("member").getLong("member_id");

		UnityHost.perform("openCustomerCenter");
		String url = shadowOf((WebView) UnityHost.top().findViewById(R.id.pp_customer_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + UnityHost.api.getPort() + "/matrix/www/mobile/help?app_id=1&member_id="
				+ member + "&"));
		assertTrue(url, url.contains("&store_cd=GOOGLEPLAY&"));

		UnityHost.perform("link " + url + "&close=true");
		assertEquals(3, new JSONObject(UnityHost.answer("main|onViewClose|")).getJSONObject("value").getInt("view_kind"));
		assertSame(UnityPlayer.currentActivity, UnityHost.top());
	}
}
