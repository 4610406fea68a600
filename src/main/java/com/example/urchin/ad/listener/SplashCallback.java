/*
 * Adds, to the shared ad events, one event for a loaded splash ad and one for a load timeout.
 */
package com.example.urchin.ad.listener;

import com.anythink.splashad.api.ATSplashAd;

public interface SplashCallback extends AdCallback {

    void onSplashLoaded(ATSplashAd ad);

    void onTimeout();
}
