package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brareno.unity3d.UnityHost;
import com.skplanet.dodo.IapPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchase, as the Unity game runs it: PPFacade.purchase → PPPurchaseActivity → the store → onPurchase(Fail). */
@RunWith(RobolectricTestRunner.class)
public class PPPurchaseTest {
	private static final String TSTORE = "setProperties {\"android_target_market\":\"tstore\",\"android_tstore_application_id\":\"OA00700001\"}";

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
	public void googlePlayPaidThenRetriedAndFinished() throws Exception {
		UnityHost.perform("loginByGuest k1");
		UnityHost.playStore.payNextPurchase();
		UnityHost.perform("purchase item.gem.10");
		JSONObject paid = new JSONObject(UnityHost.answer("main|onPurchase|")).getJSONObject("value");
		assertEquals("item.gem.10", paid.getString("store_product_id"));

		UnityHost.perform("retryUnfinishedPurchase k2");
		JSONArray unfinished = new JSONObject(UnityHost.answer("k2|onRetryUnfinishedPurchase|")).getJSONArray("value");
		assertEquals(paid.getString("pay_id"), unfinished.getJSONObject(0).getString("pay_id"));

		UnityHost.perform("finishPurchase " + paid.getString("transaction_id") + " " + paid.getString("pay_id"));
		UnityHost.perform("retryUnfinishedPurchase k3");
		assertEquals(0, new JSONObject(UnityHost.answer("k3|onRetryUnfinishedPurchase|")).getJSONArray("value").length());
	}

	@Test
	public void tstorePaidThenFinished() throws Exception {
		UnityHost.perform(TSTORE);
		UnityHost.perform("loginByGuest k1");
		IapPlugin.sPaymentResultCode = "0000";
		UnityHost.perform("purchase item.gem.10");
		JSONObject paid = new JSONObject(UnityHost.answer("main|onPurchase|")).getJSONObject("value");
		assertEquals("item.gem.10", paid.getString("store_product_id"));

		UnityHost.perform("retryUnfinishedPurchase k2"); // the saved transaction is verified and delivered again
		assertEquals(2, count("main|onPurchase|"));
		UnityHost.perform("finishPurchase " + paid.getString("transaction_id"));
		UnityHost.perform("retryUnfinishedPurchase k3");
		assertEquals(2, count("main|onPurchase|"));
	}

	@Test
	public void unpaidFails() throws Exception {
		UnityHost.perform("loginByGuest k1");
		UnityHost.perform("purchase item.gem.10");
		assertEquals("API_ERR_PAY_USER_CANCEL", failure());
		UnityHost.perform(TSTORE);
		UnityHost.perform("purchase item.gem.10");
		assertEquals(2, count("main|onPurchaseFail|"));
		assertEquals("API_ERR_PAY_USER_CANCEL", failure());
	}

	@Test
	public void overThePayLimitFailsBeforeAnyStore() throws Exception {
		UnityHost.perform("loginByGuest k1");
		UnityHost.perform("api.setSpent 1000 499500");
		UnityHost.perform("purchase item.gem.10 false null CI-1 20200101"); // a member with a CI needs no cert
		assertEquals("API_ERR_PAY_LIMIT_EXCEED", failure());
		JSONObject limit = new JSONObject(UnityHost.answer("main|onPurchaseFail|")).getJSONObject("value");
		assertEquals(500, limit.getJSONObject("error_params").getLong("pay_remaining_amount"));
	}

	@Test
	public void notLoggedInOpensNothing() throws Exception {
		assertFalse((Boolean) UnityHost.perform("purchase item.gem.10"));
		assertEquals(UnityPlayer.currentActivity, UnityHost.top());
	}

	private static String failure() throws Exception {
		return new JSONObject(UnityHost.answer("main|onPurchaseFail|")).getJSONObject("value").getString("result_msg");
	}

	private static long count(String head) {
		return UnityPlayer.MESSAGES.stream().filter(m -> m.startsWith("BrareNo|OnEvent2|" + head)).count();
	}
}
