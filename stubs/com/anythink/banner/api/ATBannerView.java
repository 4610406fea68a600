// Stand-in for the AnyThink ad SDK: a banner ad view. A load is served after ATSDK.init (result
// posted on the main looper); a loaded banner shows a dark blue block with "AD <placement id>" and
// reports its show once it is attached to a window.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdServer;

import java.util.HashMap;
import java.util.Map;

public class ATBannerView extends FrameLayout {

    private String placementId;
    private Map<String, Object> localExtra = new HashMap<>();
    private ATBannerListener listener;
    private ATAdInfo adInfo;
    private boolean showReported;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads are decided locally by AdServer with no network request, so they fail only for a
     * missing init, an empty id or a filtered network; the real SDK requests ads from its servers.
     */
    public void loadAd() {
        final String id = placementId;
        AdServer.load(id, new AdServer.LoadResult() {
            @Override
            public void loaded(ATAdInfo info) {
                if (destroyed) return;
                adInfo = info;
                showReported = false;
                fill(id);
                if (listener != null) listener.onBannerLoaded();
                if (isAttachedToWindow()) reportShow();
            }

            @Override
            public void failed(AdError error) {
                if (!destroyed && listener != null) listener.onBannerFailed(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        adInfo = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShow();
    }

    private void fill(String id) {
        removeAllViews();
        setBackgroundColor(0xFF0D2B5E);
        TextView text = new TextView(getContext());
        text.setText("AD " + id);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void reportShow() {
        if (destroyed || adInfo == null || showReported) return;
        showReported = true;
        if (listener != null) listener.onBannerShow(adInfo);
    }
}
