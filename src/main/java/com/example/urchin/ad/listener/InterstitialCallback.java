/*
 * Adds, to the shared ad events, a loaded event that carries the interstitial ad.
 */
package com.example.urchin.ad.listener;

import com.anythink.interstitial.api.ATInterstitial;

public interface InterstitialCallback extends AdCallback {
    void onLoaded(ATInterstitial ad);
}
