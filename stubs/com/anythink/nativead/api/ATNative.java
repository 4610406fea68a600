// Stand-in for the AnyThink ad SDK: a native ad loader. A request is served after ATSDK.init
// (result posted on the main looper); getNativeAd hands the loaded ad out once.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdServer;

import java.util.HashMap;
import java.util.Map;

public class ATNative {

    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra = new HashMap<>();
    private NativeAd loadedAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void makeAdRequest() {
        AdServer.load(placementId, new AdServer.LoadResult() {
            @Override
            public void loaded(ATAdInfo info) {
                loadedAd = new NativeAd(info, new ATNativeMaterial("AD", placementId, "Open"));
                if (listener != null) listener.onNativeAdLoaded();
            }

            @Override
            public void failed(AdError error) {
                if (listener != null) listener.onNativeAdLoadFail(error);
            }
        });
    }

    public NativeAd getNativeAd() {
        NativeAd ad = loadedAd;
        loadedAd = null;
        return ad;
    }
}
