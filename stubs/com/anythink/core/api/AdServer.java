// Stand-in for the AnyThink ad SDK: internal part shared by the ad formats of this stand-in (not a
// vendor type). Decides whether a load is served, makes the ATAdInfo, and posts results on the
// main looper as the real SDK does.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

public final class AdServer {

    private AdServer() {
    }

    /** Null when a load for this placement is served now, else the error the load fails with. */
    public static AdError checkLoad(String placementId) {
        if (!ATSDK.initialized) {
            return new AdError("3001", "SDK is not initialised: call ATSDK.init first", "", "");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new AdError("3002", "placement id is empty", "", "");
        }
        String firmId = String.valueOf(ATSDK.servedNetworkFirmId);
        synchronized (ATSDK.FILTERS) {
            List<String> filter = ATSDK.FILTERS.get(placementId);
            if (filter != null) {
                for (String item : filter) {
                    if (item != null && firmId.equals(item.trim())) {
                        return new AdError("4001", "no fill: network firm " + firmId
                                + " is filtered for placement " + placementId, "", "");
                    }
                }
            }
        }
        return null;
    }

    /** The info of an ad served now for this placement. */
    public static ATAdInfo serve(String placementId) {
        return new ATAdInfo(placementId, ATSDK.servedNetworkFirmId);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
