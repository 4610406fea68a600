// Stand-in for the AnyThink ad SDK: native ad load results, as the project's listener overrides
// them.
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {

    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError error);
}
