// Stand-in for the AnyThink ad SDK: an interstitial ad. A load is served after ATSDK.init (result
// posted on the main looper); show reports the show at once and the close 5 s later.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdServer;

public class ATInterstitial {

    private static final long CLOSE_DELAY_MS = 5000L;

    private final Context context;
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo adInfo;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdServer.load(placementId, new AdServer.LoadResult() {
            @Override
            public void loaded(ATAdInfo info) {
                adInfo = info;
                ready = true;
                if (listener != null) listener.onInterstitialAdLoaded();
            }

            @Override
            public void failed(AdError error) {
                if (listener != null) listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            if (listener != null) {
                listener.onInterstitialAdVideoError(
                        new AdError("4002", "interstitial ad is not ready", "", ""));
            }
            return;
        }
        ready = false;
        final ATAdInfo info = adInfo;
        if (listener != null) listener.onInterstitialAdShow(info);
        // The close comes on a fixed 5 s timer with no user action; in the real SDK
        // onInterstitialAdClose follows the user closing the ad.
        AdServer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialAdClose(info);
            }
        }, CLOSE_DELAY_MS);
    }
}
