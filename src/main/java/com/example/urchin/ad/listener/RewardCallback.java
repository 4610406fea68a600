/*
 * Reward ad events, kept apart from AdCallback: start, skip, click, progress, reward verification,
 * success and error.
 */
package com.example.urchin.ad.listener;

public interface RewardCallback {
    void onSuccess();

    void onSkip(String id);

    void onClick();

    void onStart(String id);

    void onRewardVerify();

    void onProgress(int value);

    void onError(int code, String message, String rit);
}
