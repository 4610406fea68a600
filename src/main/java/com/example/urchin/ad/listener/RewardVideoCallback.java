/*
 * Adds, to the shared ad events, a loaded event with the reward video ad and a reward-verified
 * event.
 */
package com.example.urchin.ad.listener;

import com.anythink.rewardvideo.api.ATRewardVideoAd;

public interface RewardVideoCallback extends AdCallback {
    void onAdLoaded(ATRewardVideoAd ad);

    void onRewardVerify();
}
