package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Screenless jobs as the Unity game runs them: logins, then logout or unregister, answered by UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class PPFacadeLoginTest {

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void guestLoginThenLogout() throws Exception {
		UnityHost.start();
		UnityHost.initialize();

		UnityHost.perform("loginByGuest k1");
		String token = new JSONObject(UnityHost.answer("k1|onLogin|")).getJSONObject("value").getString("access_token");
		assertEquals("000", resultCodeFor(token));

		UnityHost.perform("logout k2");
		assertEquals(0, new JSONObject(UnityHost.answer("k2|onLogout|")).getInt("response_code"));
		assertEquals("120", resultCodeFor(token));
	}

	/** An external provider's member unregisters: the code's logout that follows answers the game, the token is dead. */
	@Test
	public void externUnregisterThenItsLogoutAnswers() throws Exception {
		UnityHost.start();
		UnityHost.initialize();

		UnityHost.perform("loginByExternProvider k1 kakao u77 tokA null null");
		JSONObject login = new JSONObject(UnityHost.answer("k1|onLogin|")).getJSONObject("value");
		UnityHost.perform("unregisterMemberByExternProvider k2 kakao");
		assertEquals(0, new JSONObject(UnityHost.answer("k2|onUnregister|")).getInt("response_code"));
		assertEquals("none", UnityHost.api.memberState(login.getJSONObject("member").getLong("member_id")));
		assertEquals("120", resultCodeFor(login.getString("access_token")));
	}

	/** What the stand-in answers a call made with that token. */
	private String resultCodeFor(String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + UnityHost.api.getPort() + "/members/profile/selectAll").openConnection();
		c.setRequestProperty("access_token", token);
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next()).getString("result_code");
		}
	}
}
