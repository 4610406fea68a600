// Stand-in for the AnyThink ad SDK: the native ad close-button event, as the project's listener
// overrides it.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeDislikeListener {

    void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity);
}
