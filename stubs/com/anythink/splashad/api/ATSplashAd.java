// Stand-in for the AnyThink ad SDK: a splash ad. A load is served after ATSDK.init (result posted
// on the main looper); show puts a placeholder into the container, reports the show at once and
// the dismiss 5 s later.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdServer;

import java.util.HashMap;
import java.util.Map;

public class ATSplashAd {

    private static final long DISMISS_DELAY_MS = 5000L;

    private final Context context;
    private final String placementId;
    private final ATSplashAdListener listener;
    private final String defaultAdSourceConfig;
    private Map<String, Object> localExtra = new HashMap<>();
    private ATAdInfo adInfo;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener,
                      String defaultAdSourceConfig) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
        this.defaultAdSourceConfig = defaultAdSourceConfig;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /**
     * defaultAdSourceConfig and localExtra play no part in the load here, unlike in the SDK, and
     * onAdLoaded always reports no timeout.
     */
    public void loadAd() {
        AdServer.load(placementId, new AdServer.LoadResult() {
            @Override
            public void loaded(ATAdInfo info) {
                adInfo = info;
                ready = true;
                if (listener != null) listener.onAdLoaded(false);
            }

            @Override
            public void failed(AdError error) {
                if (listener != null) listener.onNoAdError(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * The activity is ignored, and only a text placeholder filling the container is drawn; the ad
     * dismisses itself after DISMISS_DELAY_MS instead of waiting for the user.
     */
    public void show(Activity activity, ViewGroup container) {
        if (!ready || container == null) {
            return;
        }
        ready = false;
        final ATAdInfo info = adInfo;
        final TextView placeholder = new TextView(container.getContext());
        placeholder.setText("AD " + placementId);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(0xFF0D2B5E);
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onAdShow(info);
        AdServer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) placeholder.getParent();
                if (parent != null) parent.removeView(placeholder);
                if (listener != null) listener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        }, DISMISS_DELAY_MS);
    }
}
