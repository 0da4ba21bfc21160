package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brareno.unity3d.UnityHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/** The Play Store's install referrer, received before the first start, reaches the stand-in after setProperties. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

	@After
	public void stop() {
		UnityHost.stop();
	}

	@Test
	public void referrerIsSentAfterSetProperties() throws Exception {
		UnityHost.start();
		UnityHost.perform("referrer utm_source=x&utm_medium=y");
		UnityHost.initialize();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // setProperties sends it 5 s later
		Map<String, String> saved = null;
		for (int i = 0; i < 100 && (saved = UnityHost.api.lastRequest("/referrer/save")) == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("utm_source=x&utm_medium=y", saved.get("referrer"));
	}
}
