package jp.synotia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.glossompremiumads.GlossomPremiumAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoahGlossomTest {

    @Test
    public void showsRewardVideoOnlyWhenAnAdIsReady() {
        final List<String> events = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoahGlossom.configure(activity, "app1", Arrays.asList("zone1"));
        NoahGlossom.setRewardListener(new NoahGlossom.AdRewardListener() {
            @Override
            public void onReward(NoahGlossom.NoahGlossomAdReward reward) {
                events.add("reward " + reward.isSuccess());
            }
        });
        NoahGlossom.addAdAvailabilityListener(new NoahGlossom.AdAvailableListener() {
            @Override
            public void onAdAvailabilityChange(String zoneId, boolean available) {
                events.add("available " + zoneId + " " + available);
            }
        });
        NoahGlossom.AdListener adListener = new NoahGlossom.AdListener() {
            @Override
            public void onAdStarted(String zoneId) {
                events.add("started " + zoneId);
            }

            @Override
            public void onAttemptFinished(String zoneId, boolean isShown) {
                events.add("finished " + zoneId + " " + isShown);
            }
        };

        assertFalse(NoahGlossom.isReady("zone1"));
        NoahGlossom.showRewardVideo("zone1", adListener);
        assertEquals(Arrays.asList("finished zone1 false"), events);

        events.clear();
        GlossomPremiumAds.setAdReady("zone1", true);
        assertTrue(NoahGlossom.isReady("zone1"));
        NoahGlossom.showRewardVideo("zone1", adListener);
        assertEquals(Arrays.asList("available zone1 true", "started zone1", "available zone1 false",
                "finished zone1 true", "reward true"), events);
        assertFalse(NoahGlossom.isReady("zone1"));
    }
}
