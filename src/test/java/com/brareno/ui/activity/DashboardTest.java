package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPUnregisterMemberConfirm;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.unity3d.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.TimeZone;

/** The dashboard, as the Unity game runs it: PPFacade.openDashboard → PPMainMe and its sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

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
	public void logoutAsksThenLogsOutAndCloses() throws Exception {
		long id = login("loginBySNS k1 google token1");
		UnityHost.perform("openDashboard 0");
		assertEquals("google" + id, text(R.id.pp_player_nick));
		UnityHost.perform("tap pp_main_me_logout");
		UnityHost.perform("dialog positive");

		assertEquals(0, new JSONObject(UnityHost.answer("main|onViewClose|")).getJSONObject("value").getInt("view_kind"));
		assertTrue(UnityHost.api.memberState(id).contains("\"session\":false"));
		assertEquals(false, UnityHost.perform("openDashboard 0"));
	}

	/** The push-block box: checked, neither push nor local push is allowed, and the server's push flag follows. */
	@Test
	public void pushBlockSetsBothFlagsAndTheServers() throws Exception {
		long id = login("loginByGuest k1");
		UnityHost.perform("openDashboard 0");
		CheckBox block = (CheckBox) UnityHost.top().findViewById(R.id.pp_setting_check_block_push);
		for (int i = 0; i < 2; i++) {
			UnityHost.perform("tap pp_setting_check_block_push");
			boolean allowed = !block.isChecked();
			assertEquals(allowed, UnityHost.perform("isPushAllow"));
			assertEquals(allowed, UnityHost.perform("isLocalPushAllow"));
			assertTrue(UnityHost.api.memberState(id).contains("\"push_allow\":" + allowed));
		}
	}

	/** A guest leaves instead of logging out: the games it played are listed, and agreeing unregisters it. */
	@Test
	public void guestUnregistersAndReturnsToTheGame() throws Exception {
		long id = login("loginByGuest k1");
		UnityHost.perform("openDashboard 0");
		UnityHost.perform("tap pp_main_me_logout");
		assertTrue(UnityHost.top() instanceof PPUnregisterMemberConfirm);
		assertEquals("Game 1", text(R.id.pp_name));
		UnityHost.perform("tap pp_btn_agree");
		UnityHost.perform("dialog positive");

		assertEquals("none", UnityHost.api.memberState(id));
		assertEquals(UnityPlayer.currentActivity, UnityHost.top());
		assertEquals(false, UnityHost.perform("openDashboard 0"));
	}

	/** A game last played before the clocks went forward: its row counts every calendar day since, the short one too. */
	@Test
	public void ownGamesCountDaysOverADaylightSavingStart() {
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone zone = TimeZone.getTimeZone("America/New_York");
			if (!zone.inDaylightTime(new Date())) {
				zone = TimeZone.getTimeZone("Australia/Sydney");
			}
			TimeZone.setDefault(zone);
			ZoneId zoneId = zone.toZoneId();
			LocalDate today = LocalDate.now(zoneId), played = today;
			while (zone.inDaylightTime(Date.from(played.atTime(12, 0).atZone(zoneId).toInstant()))) {
				played = played.minusDays(1);
			}
			played = played.minusDays(1);
			App app = Util.getGson().fromJson("{\"last_login_dt\":" + played.atTime(12, 0).atZone(zoneId).toInstant().toEpochMilli() + "}", App.class);

			assertEquals(UnityHost.top().getString(R.string.pp_lastplay_ndaysago, ChronoUnit.DAYS.between(played, today)),
					new PPGameItem(app, null, 1).getLastPlayed(UnityHost.top()));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	private static long login(String item) throws Exception {
		UnityHost.perform(item);
		return new JSONObject(UnityHost.answer("k1|onLogin|")).getJSONObject("value").getJSONObject("member").getLong("member_id");
	}

	private static String text(int id) {
		return ((TextView) UnityHost.top().findViewById(id)).getText().toString();
	}
}
