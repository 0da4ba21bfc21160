package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brareno.unity3d.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** openPromotionBanner as Unity calls it, on the banners the API stand-in is given. */
@RunWith(RobolectricTestRunner.class)
public class PromotionBannerTest {

	@Before
	public void start() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
	}

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void hiddenForDaysTheBannerDoesNotShowAgain() throws Exception {
		UnityHost.api.addBanner("main", "HTML", 3, "N", "N");
		UnityHost.perform("openPromotionBanner main pay1");
		assertTrue(UnityHost.top() instanceof PPPromotionBanner);
		assertEquals("pay1", UnityHost.api.lastRequest("/apps/1/banners").get("payload"));

		UnityHost.perform("tap pp_banner_check");
		UnityHost.perform("tap btn_close");
		assertEquals(1, viewKind());

		UnityPlayer.MESSAGES.clear();
		UnityHost.perform("openPromotionBanner main");
		assertEquals(1, viewKind());
		assertSame(UnityPlayer.currentActivity, UnityHost.top());
	}

	@Test
	public void unknownKeywordClosesAtOnce() throws Exception {
		UnityHost.api.addBanner("main", "IMG", 1, "N", "N");
		UnityHost.perform("openPromotionBanner other");
		assertEquals(1, viewKind());
		assertSame(UnityPlayer.currentActivity, UnityHost.top());
	}

	private static int viewKind() throws Exception {
		return new JSONObject(UnityHost.answer("main|onViewClose|")).getJSONObject("value").getInt("view_kind");
	}
}
