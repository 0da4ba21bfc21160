package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brareno.apiserver.PlatformApiServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** A screenless job as the Unity game runs it: guest login, then logout, answered by UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class PPFacadeLoginTest {
	private final PlatformApiServer server;

	public PPFacadeLoginTest() throws Exception {
		server = PlatformApiServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void guestLoginThenLogout() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		PPFacade facade = new PPFacade();
		UnityHost.call(facade, "initialize", "null");
		UnityHost.call(facade, "setProperties", "{\"target_server\":\"DEV\",\"develop_env_server_host\":\"127.0.0.1\","
				+ "\"develop_env_server_port\":" + server.getPort() + "}");

		UnityHost.call(facade, "loginByGuest", "k1");
		String token = new JSONObject(answer("k1|onLogin|")).getJSONObject("value").getString("access_token");
		assertEquals("000", resultCodeFor(token));

		UnityHost.call(facade, "logout", "k2");
		assertEquals(0, new JSONObject(answer("k2|onLogout|")).getInt("response_code"));
		assertEquals("120", resultCodeFor(token));
	}

	/** The body of the message that starts so, its parts joined. */
	private static String answer(String head) {
		StringBuilder body = new StringBuilder();
		for (String m : UnityPlayer.MESSAGES) {
			String msg = m.substring("BrareNo|OnEvent2|".length());
			if (msg.startsWith(head)) {
				String[] parts = msg.substring(head.length()).split("\\|", 3);
				body.append(parts[2]);
			}
		}
		assertTrue("no " + head + " in " + UnityPlayer.MESSAGES, body.length() > 0);
		return body.toString();
	}

	/** What the stand-in answers a call made with that token. */
	private String resultCodeFor(String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/members/profile/selectAll").openConnection();
		c.setRequestProperty("access_token", token);
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next()).getString("result_code");
		}
	}
}
