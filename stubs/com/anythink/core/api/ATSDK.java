// Stand-in for the AnyThink ad SDK: the SDK entry point (init, logo/log switches, per-placement
// network filter), written from the project's callers. Keeps its state in static fields and talks
// to no server.
package com.anythink.core.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ATSDK {

    static volatile boolean initialized;
    static volatile Context context;
    static volatile String appId;
    static volatile String appKey;
    static volatile boolean adLogoVisible;
    static volatile boolean networkLogDebug;
    static volatile int servedNetworkFirmId = 28;
    static final Map<String, List<String>> FILTERS = new HashMap<>();

    private ATSDK() {
    }

    public static void init(Context ctx, String id, String key) {
        context = ctx != null ? ctx.getApplicationContext() : null;
        appId = id;
        appKey = key;
        initialized = true;
    }

    public static void setAdLogoVisible(boolean visible) {
        adLogoVisible = visible;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void setFilterNetworkFirmIdList(String placementId, List<String> firmIds) {
        synchronized (FILTERS) {
            if (firmIds == null) {
                FILTERS.remove(placementId);
            } else {
                FILTERS.put(placementId, new ArrayList<>(firmIds));
            }
        }
    }

    /** Stand-in extra: the network firm id every served ad reports (default 28). */
    public static void setServedNetworkFirmId(int id) {
        servedNetworkFirmId = id;
    }
}
