/*
 * Reads the tip text, gravity and delay from the launching intent, has AdManager2 load a reward
 * video for the intent's id and scene, and shows it as soon as it loads. Each SDK callback is
 * relayed to AdManager. The close and error paths both end in finishWith, which publishes an
 * AdItem on AdManager's result subject and finishes the activity.
 */
package com.example.urchin.java.expand.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.example.urchin.ad.listener.RewardVideoCallback;
import com.example.urchin.ad.manager.AdManager;
import com.example.urchin.ad.manager.AdManager2;
import com.example.urchin.ad.manager.ToastManager;
import com.example.urchin.ad.model.AdItem;

/**
 * Plays one reward video with its tips and reports to AdManager, which forwards to the caller.
 */
public class RewardActivity extends Activity {

    private String tips;
    private int gravity;
    private int delaySecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras give null tips and 0 for gravity and delay.
        tips = intent.getStringExtra("tips");
        gravity = intent.getIntExtra("gravity", 0);
        delaySecond = intent.getIntExtra("delaySecond", 0);

        AdManager2.getInstance().loadRewardVideo(intent.getStringExtra("id"), intent.getStringExtra("scene"), new RewardVideoCallback() {
            @Override
            public void onAdLoaded(ATRewardVideoAd ad) {
                ad.show(RewardActivity.this);
            }

            @Override
            public void onShow() {
                AdManager.getInstance().onStart(AdManager.getInstance().getAdSource());
                // The tips start only once the video is actually showing, not when it loads.
                ToastManager.getInstance().showTip(RewardActivity.this, gravity, delaySecond, tips);
            }

            @Override
            public void onClick() {
                AdManager.getInstance().onClick();
            }

            @Override
            public void onRewardVerify() {
                AdManager.getInstance().onRewardVerify();
            }

            @Override
            public void onClose() {
                // A close counts as success and publishes the current ad source as sourceId; the
                // error path publishes null, so subscribers can tell the two outcomes apart.
                AdManager.getInstance().onSuccess();
                finishWith(AdManager.getInstance().getAdSource());
            }

            @Override
            public void onError(int code, String errMsg, String rit) {
                AdManager.getInstance().onError(code, errMsg, rit);
                finishWith(null);
            }
        });
    }

    private void finishWith(String sourceId) {
        // Tips started in onShow are cancelled here, on both the close path and the error path.
        ToastManager.getInstance().cancelTips(this);
        AdItem adItem = new AdItem();
        adItem.setSourceId(sourceId);
        AdManager.getInstance().getResultSubject().onNext(adItem);
        finish();
    }
}
