package com.brareno.ui.activity.login;

import static org.junit.Assert.assertEquals;

import com.brareno.unity3d.UnityHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A guest merged into a PMANG id through PPMemberMerge, as the game starts it. */
@RunWith(RobolectricTestRunner.class)
public class MemberMergeTest {

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void guestSignsUpIntoPmangId() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		UnityHost.perform("loginByGuest k1");
		long guest = new JSONObject(UnityHost.answer("k1|onLogin|")).getJSONObject("value").getJSONObject("member").getLong("member_id");

		UnityHost.perform("openMergeToPmangID");
		UnityHost.perform("tap pp_btn_anony_login");
		UnityHost.perform("type pp_signup_email new@example.com");
		UnityHost.perform("type pp_signup_pass secret12");
		UnityHost.perform("tap pp_checkbox_pmang_eula");
		UnityHost.perform("tap pp_btn_agree");
		UnityHost.perform("tap pp_btn_agree");
		JSONObject member = new JSONObject(UnityHost.answer("main|onLogin|")).getJSONObject("value").getJSONObject("member");
		assertEquals(guest, member.getLong("member_id"));
		assertEquals("N", member.getString("anonymous_yn"));
		assertEquals("new@example.com", member.getString("email"));

		UnityHost.perform("openMergeToPmangID"); // now a PMANG id: the alert, then the fail
		UnityHost.perform("dialog positive");
		UnityHost.answer("main|onLoginFail|");
	}
}
