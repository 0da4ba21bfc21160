/* Stand-in for Glossom premium ads' availability listener. */
package com.glossompremiumads.Listener;

public interface AdAvailableListener {
    void onAdAvailabilityChange(String zoneId, boolean available);
}
