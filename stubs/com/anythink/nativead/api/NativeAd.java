// Stand-in for the AnyThink ad SDK: a loaded native ad that the app renders itself. prepare makes
// the click views report clicks and reports the impression.
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {

    private ATAdInfo adInfo;
    private ATNativeMaterial material;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeEventListener eventListener;
    private boolean manualImpression;
    private ATNativeAdView adView;
    private View contentView;
    private final List<View> clickViews = new ArrayList<>();

    NativeAd(ATAdInfo adInfo, ATNativeMaterial material) {
        this.adInfo = adInfo;
        this.material = material;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void manualImpressionTrack() {
        manualImpression = true;
    }

    /**
     * Fixed at false in this stub, so every ad counts as self-rendered, whereas the SDK's answer
     * depends on the loaded ad.
     */
    public boolean isNativeExpress() {
        return false;
    }

    public void renderAdContainer(ATNativeAdView view, View content) {
        this.adView = view;
        this.contentView = content;
    }

    /**
     * Reports the impression as soon as prepare runs, even after manualImpressionTrack, while the
     * SDK reports it when the ad is actually shown.
     */
    public void prepare(final ATNativeAdView view, ATNativePrepareExInfo info) {
        this.adView = view;
        if (info != null && info.getClickViewList() != null) {
            for (View clickView : info.getClickViewList()) {
                if (clickView == null) continue;
                clickViews.add(clickView);
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventListener != null) eventListener.onAdClicked(view, adInfo);
                    }
                });
            }
        }
        if (eventListener != null) eventListener.onAdImpressed(view, adInfo);
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public void destory() {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(null);
        }
        clickViews.clear();
        dislikeListener = null;
        eventListener = null;
        adView = null;
        contentView = null;
        material = null;
        adInfo = null;
    }
}
