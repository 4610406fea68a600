// Stand-in for the AnyThink ad SDK: internal part shared by the ad formats of this stand-in (not a
// vendor type). Decides whether a load is served and posts its result on the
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
    private static AdError checkLoad(String placementId) {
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

    /** What a load hears, later on the main looper. */
    public interface LoadResult {
        void loaded(ATAdInfo info);

        void failed(AdError error);
    }

    /** Serves a load for this placement, or fails it, and posts the result on the main looper. */
    public static void load(String placementId, final LoadResult result) {
        final AdError error = checkLoad(placementId);
        final ATAdInfo info = error == null ? new ATAdInfo(placementId, ATSDK.servedNetworkFirmId) : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    result.failed(error);
                } else {
                    result.loaded(info);
                }
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
