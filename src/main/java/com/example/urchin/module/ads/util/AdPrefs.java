/*
 * Wraps one private SharedPreferences file, "ad_prefs", as a process-wide holder for string
 * settings. init must run before getInstance, which returns null until then.
 */
package com.example.urchin.module.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad settings kept in SharedPreferences (placements and network filter).
 */
public final class AdPrefs {

    private static volatile AdPrefs instance;

    private final SharedPreferences preferences;

    private AdPrefs(Context context) {
        preferences = context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new instance that replaces the old one; only the application context is
     * kept, so no Activity is retained.
     */
    public static void init(Context context) {
        synchronized (AdPrefs.class) {
            instance = new AdPrefs(context.getApplicationContext());
        }
    }

    public static AdPrefs getInstance() {
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
