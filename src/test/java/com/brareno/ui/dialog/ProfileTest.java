package com.brareno.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.unity3d.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile editors, as the Unity game runs them: PPFacade.openProfile → PPSetProfile*, getProfile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void start() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		UnityHost.perform("loginByGuest k1");
		UnityHost.perform("openProfile nickname k2");
	}

	@After
	public void stop() {
		UnityHost.stop();
		CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE); // an editor left open keeps it in this JVM's SDK
	}

	@Test
	public void newNicknameGoesToTheGameAndStays() throws Exception {
		UnityHost.perform("type edit_profile_nickname cook");
		UnityHost.perform("tap btn_ok");

		assertEquals("cook", value("k2|onProfile|").getString("nickname"));
		assertEquals("cook", value("main|onProfileChange|").getString("nickname"));
		assertEquals(5, value("main|onViewClose|").getInt("view_kind"));
		UnityHost.perform("getProfile nickname k3");
		assertEquals("cook", value("k3|onProfile|").getString("nickname"));
	}

	/** Spaces can't be typed into a nickname, and one shorter than two letters is the code's alert: nothing is sent. */
	@Test
	public void shortNicknameIsAlertedAndNotSent() throws Exception {
		TextView nickname = (TextView) UnityHost.top().findViewById(R.id.edit_profile_nickname);
		nickname.setText(" a "); // typed with spaces
		assertEquals("a", nickname.getText().toString());
		UnityHost.perform("tap btn_ok");

		assertTrue(UnityHost.top() instanceof PPAlertDialog);
		assertTrue(UnityHost.api.memberState(1000).contains("\"nickname\":\"guest1000\""));
		assertEquals(0, UnityPlayer.MESSAGES.stream().filter(m -> m.contains("|k2|")).count());
	}

	private static JSONObject value(String head) throws Exception {
		return new JSONObject(UnityHost.answer(head)).getJSONObject("value");
	}
}
