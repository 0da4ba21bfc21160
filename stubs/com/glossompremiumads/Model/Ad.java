/* Stand-in for Glossom premium ads' ad attempt: whether the ad was shown. */
package com.glossompremiumads.Model;

public class Ad {

    private final boolean mShown;

    public Ad(boolean shown) {
        mShown = shown;
    }

    public boolean shown() {
        return mShown;
    }
}
