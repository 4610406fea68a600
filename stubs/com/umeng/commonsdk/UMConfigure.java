// Stand-in for Umeng analytics (common SDK configuration): keeps what it is given in static fields
// and sends nothing anywhere. The getters are stand-in extras for tests.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean logEnabled;
    private static volatile boolean preInitialized;
    private static volatile boolean initialized;
    private static volatile String appKey;
    private static volatile String channel;
    private static volatile int deviceType;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String channelId) {
        appKey = key;
        channel = channelId;
        preInitialized = true;
    }

    /**
     * Only stores key, channel and type, ignoring context and pushSecret, whereas Umeng's init
     * starts the analytics SDK.
     */
    public static void init(Context context, String key, String channelId, int type,
                            String pushSecret) {
        appKey = key;
        channel = channelId;
        deviceType = type;
        initialized = true;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isPreInitialized() {
        return preInitialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }

    public static int getDeviceType() {
        return deviceType;
    }
}
