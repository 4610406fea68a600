// Stand-in for the AnyThink ad SDK: a reward video ad. A load is served after ATSDK.init (result
// posted on the main looper); show starts the play at once and 15 s later reports the reward, the
// play end and the close.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdServer;

public class ATRewardVideoAd {

    private static final long PLAY_MS = 15000L;

    private final Context context;
    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAppDownloadListener downloadListener;
    private ATAdInfo adInfo;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setAdDownloadListener(ATAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void load() {
        AdServer.load(placementId, new AdServer.LoadResult() {
            @Override
            public void loaded(ATAdInfo info) {
                adInfo = info;
                ready = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void failed(AdError error) {
                if (listener != null) listener.onRewardedVideoAdFailed(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * The activity is ignored and nothing is displayed: play start is reported at once, and
     * reward, play end and close follow after PLAY_MS, whereas the SDK plays a full-screen video.
     */
    public void show(Activity activity) {
        if (!ready) {
            if (listener != null) {
                listener.onRewardedVideoAdPlayFailed(
                        new AdError("4002", "reward video ad is not ready", "", ""), adInfo);
            }
            return;
        }
        ready = false;
        final ATAdInfo info = adInfo;
        if (listener != null) listener.onRewardedVideoAdPlayStart(info);
        AdServer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onReward(info);
                if (listener != null) listener.onRewardedVideoAdPlayEnd(info);
                if (listener != null) listener.onRewardedVideoAdClosed(info);
            }
        }, PLAY_MS);
    }
}
