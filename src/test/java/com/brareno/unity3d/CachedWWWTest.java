package com.brareno.unity3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ResponseCache;
import java.nio.charset.StandardCharsets;

/** Unity's web cache fetches a page, then serves the same query from the cache; an error keeps its status code. */
@RunWith(RobolectricTestRunner.class)
public class CachedWWWTest {

	@After
	public void stop() {
		CachedWWW.close();
		UnityHost.stop();
	}

	@Test
	public void queryThenTheSameQueryFromTheCache() throws Exception {
		UnityHost.start();
		UnityHost.perform("CachedWWW.open");
		CachedWWW.Task fetched = (CachedWWW.Task) UnityHost.perform("CachedWWW.queryData Obj Method key1 {api}/banners/1.html");
		assertEquals("Obj|Method|key1", UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1));
		assertEquals(200, fetched.getStatusCode());
		assertFalse(fetched.isCached());
		assertTrue(new String(fetched.getData(), StandardCharsets.UTF_8).contains("<h3>/banners/1.html</h3>"));

		CachedWWW.Task cached = (CachedWWW.Task) UnityHost.perform("CachedWWW.queryData Obj Method key1 {api}/banners/1.html");
		assertTrue(cached.isCached());
		assertArrayEquals(fetched.getData(), cached.getData());

		CachedWWW.Task missing = (CachedWWW.Task) UnityHost.perform("CachedWWW.queryData Obj Method key2 {api}/none");
		assertEquals("Obj|Method|key2", UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1));
		assertEquals(404, missing.getStatusCode());

		CachedWWW.flush();
		CachedWWW.delete();
		assertNull(ResponseCache.getDefault());
	}
}
