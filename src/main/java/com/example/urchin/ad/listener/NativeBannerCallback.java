/*
 * Extends the shared ad events with separate loaded events for a native ad and a banner ad.
 */
package com.example.urchin.ad.listener;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNative;

public interface NativeBannerCallback extends AdCallback {
    void onNativeLoaded(ATNative ad);

    void onBannerLoaded(ATBannerView ad);
}
