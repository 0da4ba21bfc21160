/* Stand-in for Glossom premium ads' reward listener. */
package com.glossompremiumads.Listener;

import com.glossompremiumads.Model.AdReward;

public interface AdRewardListener {
    void onReward(AdReward reward);
}
