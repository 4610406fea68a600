/*
 * Sets a full-screen FrameLayout as the content view, has AdManager2 load a splash ad for the
 * intent's id and scene, and shows it in that container. Start, click and error events go to
 * AdManager. Timeout, error and close each end in finishWith, which publishes an AdItem on
 * AdManager's result subject and finishes the activity.
 */
package com.example.urchin.java.expand.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.anythink.splashad.api.ATSplashAd;
import com.example.urchin.ad.listener.SplashCallback;
import com.example.urchin.ad.manager.AdManager;
import com.example.urchin.ad.manager.AdManager2;
import com.example.urchin.ad.model.AdItem;

/**
 * Shows one splash ad in a container that fills the activity and reports to AdManager.
 */
public class SplashActivity extends Activity {

    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        // The intent is final so that the anonymous callback can read the scene again when the ad
        // shows.
        final Intent intent = getIntent();

        AdManager2.getInstance().loadSplash(intent.getStringExtra("id"), intent.getStringExtra("scene"), new SplashCallback() {
            @Override
            public void onSplashLoaded(ATSplashAd ad) {
                // Shown only once ready.
                if (ad.isAdReady()) {
                    ad.show(SplashActivity.this, container);
                }
            }

            @Override
            public void onTimeout() {
                // A timeout is reported as error code 0 and then publishes a null sourceId, the
                // same way a load error does.
                AdManager.getInstance().onError(0, "splash timeout", null);
                finishWith(null);
            }

            @Override
            public void onShow() {
                // onStart receives the scene from the intent here, whereas RewardActivity passes
                // AdManager's ad source.
                AdManager.getInstance().onStart(intent.getStringExtra("scene"));
            }

            @Override
            public void onClick() {
                AdManager.getInstance().onClick();
            }

            @Override
            public void onClose() {
                // A normal close publishes AdManager's current ad source as the sourceId; the
                // timeout and error paths publish null.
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
        AdItem adItem = new AdItem();
        adItem.setSourceId(sourceId);
        AdManager.getInstance().getResultSubject().onNext(adItem);
        finish();
    }
}
