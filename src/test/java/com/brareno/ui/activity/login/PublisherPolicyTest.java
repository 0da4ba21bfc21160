package com.brareno.ui.activity.login;

import static org.junit.Assert.assertEquals;

import com.brareno.unity3d.UnityHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The publisher's policy through PPPublisherPolicy before the login, as the game starts it. */
@RunWith(RobolectricTestRunner.class)
public class PublisherPolicyTest {

	@Before
	public void start() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		UnityHost.perform("checkPublisherPolicy k1");
	}

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void agreed() throws Exception {
		UnityHost.perform("link brareno://closeview?link=agree&isNight=Y");
		assertEquals("{\"response_code\":0,\"value\":true}", UnityHost.answer("k1|onCheckPublisherPolicy|"));
		assertEquals(true, UnityHost.perform("isAdvertiseTerm"));

		UnityHost.perform("loginByGuest k2"); // the consent goes with the login
		UnityHost.perform("request /eula/1/status {} GET true - k3");
		JSONObject status = new JSONObject(UnityHost.answer("k3|onRequest|")).getJSONObject("value");
		assertEquals("Y", status.getString("ad_terms_agree_yn"));
		assertEquals("Y", status.getString("privacy_eula_yn"));
	}

	@Test
	public void declined() throws Exception {
		UnityHost.perform("back");
		UnityHost.perform("dialog positive");
		assertEquals(500, new JSONObject(UnityHost.answer("k1|onCheckPublisherPolicyFail|")).getInt("response_code"));
	}
}
