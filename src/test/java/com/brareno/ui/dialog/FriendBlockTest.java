package com.brareno.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brareno.ui.R;
import com.brareno.unity3d.UnityHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friend block, as the Unity game runs it: PPFacade.openFriendBlock → PPFriendBlock. */
@RunWith(RobolectricTestRunner.class)
public class FriendBlockTest {

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void blockThenUnblockAFriend() throws Exception {
		UnityHost.start();
		UnityHost.initialize();
		UnityHost.perform("loginByGuest k1");
		long kim = UnityHost.api.addFriend("Kim");
		UnityHost.perform("openFriendBlock");
		UnityHost.perform("tap btn_block");
		UnityHost.perform("dialog positive");

		assertTrue(UnityHost.api.memberState(1000).contains("\"blocked\":[" + kim + "]"));
		assertEquals(View.VISIBLE, UnityHost.top().findViewById(R.id.btn_unblock).getVisibility());
		UnityHost.perform("tap btn_unblock");
		assertTrue(UnityHost.api.memberState(1000).contains("\"blocked\":[]"));
		UnityHost.perform("tap pp_white_title_close_img");
		assertEquals(4, new JSONObject(UnityHost.answer("main|onViewClose|")).getJSONObject("value").getInt("view_kind"));
	}
}
