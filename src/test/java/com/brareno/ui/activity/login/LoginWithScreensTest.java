package com.brareno.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brareno.unity3d.UnityHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login as the Unity game runs it: a new player signs up, or plays as a guest, through the SDK's screens, logs out and logs in again. */
@RunWith(RobolectricTestRunner.class)
public class LoginWithScreensTest {

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void signUpThenLogIn() throws Exception {
		signUpAs("new@example.com");
		JSONObject member = member("k1");
		assertEquals("new@example.com", member.getString("email"));

		perform("logout k2", "login k3");
		assertTrue(UnityHost.top() instanceof PPLogin);
		perform("type pp_login_email new@example.com", "type pp_login_pass secret12", "tap pp_btn_login");
		assertEquals(member.getLong("member_id"), member("k3").getLong("member_id"));
	}

	@Test
	public void signUpTakesAnEmailWithCapitals() throws Exception {
		signUpAs("New@Example.com");
		assertEquals("new@example.com", member("k1").getString("email"));
	}

	/** PPWelcome's "Play as a guest" plays as the device's guest, and gives the same guest back after a logout. */
	@Test
	public void welcomeGuestButtonPlaysAsTheDevicesGuest() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		perform("grantPermissions k0 android.permission.GET_ACCOUNTS", "login k1", "tap pp_btn_anony_login",
				"link brareno://closeview?link=agree");
		JSONObject guest = member("k1");
		assertEquals("Y", guest.getString("anonymous_yn"));

		perform("logout k2", "login k3");
		assertTrue(UnityHost.top() instanceof PPWelcome);
		perform("tap pp_btn_anony_login");
		assertEquals(guest.getLong("member_id"), member("k3").getLong("member_id"));
	}

	/** From the start, login k1 through PPWelcome, PPLogin and PPSignup with that e-mail and password secret12. */
	private static void signUpAs(String email) throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		perform("grantPermissions k0 android.permission.GET_ACCOUNTS", "login k1", "tap pp_btn_login", "tap pp_signup",
				"type pp_signup_email " + email, "type pp_signup_pass secret12", "tap pp_checkbox_pmang_eula", "tap pp_btn_agree");
	}

	static void perform(String... items) throws Exception {
		for (String item : items) {
			UnityHost.perform(item);
		}
	}

	/** The member of the newest onLogin to that request key. */
	static JSONObject member(String requestKey) throws Exception {
		return new JSONObject(UnityHost.answer(requestKey + "|onLogin|")).getJSONObject("value").getJSONObject("member");
	}
}
