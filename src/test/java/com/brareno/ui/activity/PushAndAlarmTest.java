package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brareno.unity3d.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A local alarm posts its notification; tapping it goes through PPGCMGatewayActivity back to the game. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAlarmTest {
	private static final String CONTENT = "{\"title\":\"t\",\"content\":\"c\"}";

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
	public void alarmNotificationTapRelaunchesTheGame() throws Exception {
		UnityHost.perform("registerAlarm 7 500 " + CONTENT);
		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		assertEquals("t", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("c", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		UnityHost.perform("notification");
		Intent game = UnityPlayer.currentActivity.getIntent();
		assertEquals("alarm", game.getStringExtra("execute_type"));
		assertEquals(CONTENT, game.getStringExtra("extra_info"));
	}

	@Test
	public void localPushOffTheAlarmPostsNothing() throws Exception {
		UnityHost.perform("setLocalPushAllow false");
		UnityHost.perform("registerAlarm 7 500 " + CONTENT);
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		assertTrue(notifications().isEmpty());
	}

	private static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
