/*
 * Static helpers that send ad messages to Android's log at info, debug or error level;
 * String.valueOf turns a null message into the text "null".
 */
package com.example.urchin.ad.core.util;

import android.util.Log;

/**
 * Ad logging, to Android's log.
 */
public final class AdLogger {

    private AdLogger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
