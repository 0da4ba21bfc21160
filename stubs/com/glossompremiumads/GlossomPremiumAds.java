/*
 * Stand-in for the Glossom premium ads SDK (the ad service is not rebuilt here; jp.synotia.sdk.GlossomWrapper
 * reaches it by reflection). No ad is ready until a test's own call to setAdReady makes one ready in a configured
 * zone. Showing a ready ad reports it started, shown and rewarded, and uses it up; showing none reports it not shown.
 */
package com.glossompremiumads;

import android.app.Activity;

import com.glossompremiumads.Listener.AdAvailableListener;
import com.glossompremiumads.Listener.AdListener;
import com.glossompremiumads.Listener.AdRewardListener;
import com.glossompremiumads.Model.Ad;
import com.glossompremiumads.Model.AdReward;
import com.glossompremiumads.Model.ClientOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlossomPremiumAds {

    private static final Set<String> sZoneIds = new HashSet<>();
    private static final Set<String> sReadyZoneIds = new HashSet<>();
    private static final List<AdAvailableListener> sAvailableListeners = new ArrayList<>();
    private static AdRewardListener sRewardListener;
    private static String sCustomId;

    public static void configure(Activity activity, ClientOptions options, String appId, List<String> zoneIds) {
        sZoneIds.addAll(zoneIds);
    }

    public static void setAdReady(String zoneId, boolean ready) {
        if (ready ? sReadyZoneIds.add(zoneId) : sReadyZoneIds.remove(zoneId)) {
            for (AdAvailableListener listener : new ArrayList<>(sAvailableListeners)) {
                listener.onAdAvailabilityChange(zoneId, ready);
            }
        }
    }

    public static boolean isReady(String zoneId) {
        return sZoneIds.contains(zoneId) && sReadyZoneIds.contains(zoneId);
    }

    public static void showRewardVideo(String zoneId, AdListener listener) {
        if (!isReady(zoneId)) {
            listener.onAttemptFinished(zoneId, new Ad(false));
            return;
        }
        listener.onAdStarted(zoneId);
        setAdReady(zoneId, false);
        listener.onAttemptFinished(zoneId, new Ad(true));
        if (sRewardListener != null) {
            sRewardListener.onReward(new AdReward(true));
        }
    }

    public static void setRewardListener(AdRewardListener listener) {
        sRewardListener = listener;
    }

    public static void addAdAvailabilityListener(AdAvailableListener listener) {
        sAvailableListeners.add(listener);
    }

    public static void setCustomID(String id) {
        sCustomId = id;
    }

    public static String getCustomID() {
        return sCustomId;
    }

    public static void addTestDevice(String deviceId) {
    }
}
