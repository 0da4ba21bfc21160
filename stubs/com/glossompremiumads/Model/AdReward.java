/* Stand-in for Glossom premium ads' reward: whether it was earned. */
package com.glossompremiumads.Model;

public class AdReward {

    private final boolean mSuccess;

    public AdReward(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
