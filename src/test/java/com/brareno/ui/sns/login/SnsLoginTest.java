package com.brareno.ui.sns.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brareno.unity3d.UnityHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SNS login through the provider's screen (PPSnsOAuth, sns.GoogleLogin / FacebookLogin), as the game starts it. */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {

	@Before
	public void start() throws Exception {
		System.setProperty("google.account", "player@example.com");
		UnityHost.start();
		UnityHost.initialize();
		UnityHost.perform("grantPermissions k0 android.permission.GET_ACCOUNTS");
	}

	@After
	public void stop() {
		System.clearProperty("google.account");
		UnityHost.stop();
	}

	@Test
	public void googleLogin() throws Exception {
		UnityHost.perform("loginBySNS k1 google");
		JSONObject login = new JSONObject(UnityHost.answer("k1|onLogin|")).getJSONObject("value");
		assertEquals("google", login.getJSONObject("member").getString("reg_path"));
		assertTrue(login.getJSONObject("sns_infos").has("google"));
	}

	/** No Facebook account on the device: its screen cancels. A Google e-mail a PMANG member holds: PPLoginSNSDup. */
	@Test
	public void noAccountCancelsAndTakenEmailGoesToSnsDup() throws Exception {
		UnityHost.perform("loginBySNS k1 facebook");
		assertEquals(600, new JSONObject(UnityHost.answer("k1|onLoginFail|")).getInt("response_code"));

		Object member = UnityHost.perform("api.addMember player@example.com secret12 1");
		UnityHost.perform("loginBySNS k2 google");
		assertEquals("PPLoginSNSDup", UnityHost.top().getClass().getSimpleName());
		UnityHost.perform("type pp_login_pass secret12");
		UnityHost.perform("tap pp_btn_login");
		UnityHost.perform("link brareno://closeview?link=agree");
		JSONObject login = new JSONObject(UnityHost.answer("k2|onLogin|")).getJSONObject("value");
		assertEquals(member, login.getJSONObject("member").getLong("member_id"));
		assertTrue(login.getJSONObject("sns_infos").has("google"));
	}
}
