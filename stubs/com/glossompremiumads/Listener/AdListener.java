/* Stand-in for Glossom premium ads' ad listener. */
package com.glossompremiumads.Listener;

import com.glossompremiumads.Model.Ad;

public interface AdListener {
    void onAdStarted(String zoneId);

    void onAttemptFinished(String zoneId, Ad ad);
}
