package com.brareno.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brareno.unity3d.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Identity verification through PPMemberApprove after the SDK's login, as the game starts it. */
@RunWith(RobolectricTestRunner.class)
public class MemberApproveTest {
	private long member;

	@Before
	public void loggedIn() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		UnityHost.perform("grantPermissions k0 android.permission.GET_ACCOUNTS");
		UnityHost.perform("loginByGuest k1");
		UnityHost.perform("login k2");
		UnityHost.perform("link brareno://closeview?link=agree");
		member = new JSONObject(UnityHost.answer("k2|onLogin|")).getJSONObject("value").getJSONObject("member").getLong("member_id");
		UnityHost.perform("openMemberApprove");
	}

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void approvedWhenVerified() throws Exception {
		UnityHost.perform("link " + UnityHost.perform("api.verifyIdentity " + member + " hong"));
		assertEquals("{\"response_code\":0,\"value\":true}", UnityHost.answer("main|onMemberApproved|"));
	}

	@Test
	public void aPageOfTheVerificationOnTheWayDoesNotFail() throws Exception {
		UnityHost.perform("link {api}/kmc/2/adult_auth");
		UnityHost.perform("link " + UnityHost.perform("api.verifyIdentity " + member + " hong"));
		assertEquals("{\"response_code\":0,\"value\":true}", UnityHost.answer("main|onMemberApproved|"));
		assertFalse(UnityPlayer.MESSAGES.toString().contains("onMemberApprovedFail"));
	}

	@Test
	public void closedWithoutVerifyingFails() throws Exception {
		UnityHost.perform("link brareno://closeview?close=false");
		assertEquals(300, new JSONObject(UnityHost.answer("main|onMemberApprovedFail|")).getInt("response_code"));
	}
}
