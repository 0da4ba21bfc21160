package jp.synotia.sdk;

import android.app.Activity;

import java.util.List;

/**
 * Public entry point to GlossomAd. Reflection errors are only logged, never thrown. When the SDK
 * is absent, getters return null or false and the other calls do nothing.
 */
public class NoahGlossom
{
    public static void configure(Activity activity, String glossomAdsAppId, List<String> glossomAdsZoneIdList)
    {
        GlossomWrapper.configure(activity, glossomAdsAppId, glossomAdsZoneIdList);
    }

    /**
     * Sets custom user ID to GlossomAd SDK
     *
     * @param id The custom user id to be set
     */
    public static void setUserIdentifier(String id)
    {
        GlossomWrapper.setCustomID(id);
    }

    /**
     * Gets custom user ID from GlossomAd SDK
     */
    public static String getUserIdentifier()
    {
        return GlossomWrapper.getCustomID();
    }

    /**
     * Is a rewarded video ready for a specific zone
     */
    public static boolean isReady(String zoneId)
    {
        return GlossomWrapper.isReady(zoneId);
    }

    /**
     * The listener may be null. The ad is then still shown, but no callbacks are delivered.
     */
    public static void showRewardVideo(String zoneId, AdListener listener)
    {
        GlossomWrapper.showRewardVideo(zoneId, listener);
    }

    public static void setRewardListener(AdRewardListener listener)
    {
        GlossomWrapper.setRewardListener(listener);
    }

    public static void addAdAvailabilityListener(AdAvailableListener listener)
    {
        GlossomWrapper.addAdAvailabilityListener(listener);
    }

    public static void addTestDevice(String deviceId)
    {
        GlossomWrapper.addTestDevice(deviceId);
    }

    /**
     * A false result also covers reward objects that could not be read through reflection.
     */
    public static class NoahGlossomAdReward
    {
        private boolean mIsSuccess;

        /**
         * Kept private so that instances come only from the package constructor with an explicit
         * result.
         */
        @SuppressWarnings("unused")
        private NoahGlossomAdReward() {}

        NoahGlossomAdReward(boolean isSuccess)
        {
            mIsSuccess = isSuccess;
        }

        /**
         * @return True if an AdReward was successful
         */
        public boolean isSuccess()
        {
            return mIsSuccess;
        }
    }

    public interface AdAvailableListener
    {
        /**
         * @param zoneId Zone ID
         * @param available True if Ad became available, false if not available
         */
        void onAdAvailabilityChange(String zoneId, boolean available);
    }

    public interface AdRewardListener
    {
        /**
         * Triggered on Ad reward attempt completion
         */
        void onReward(NoahGlossomAdReward reward);
    }

    public interface AdListener
    {
        /**
         * Triggered when an ad starts in the zone specified
         *
         * @param zoneId Zone ID
         */
        void onAdStarted(String zoneId);

        /**
         * Triggered after an ad attempt finishes in the zone specified
         *
         * @param zoneId Zone ID
         * @param isShown    Returns true if an ad successfully played, otherwise false
         */
        void onAttemptFinished(String zoneId, boolean isShown);
    }
}
