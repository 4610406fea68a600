/*
 * Writes each map entry to WebView's CookieManager as a name=value cookie for one URL, then
 * flushes the cookies to storage.
 */
package com.example.urchin.media;

import android.webkit.CookieManager;

import java.util.Map;

/**
 * 给WebView设置cookie
 */
public class CookieHelper {

    /**
     * 为url逐个设置 name=value 形式的cookie, 然后写入存储
     */
    public static void setCookies(String url, CookieManager cookieManager, Map<?, ?> cookies) {
        if (url == null || cookieManager == null || cookies == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : cookies.entrySet()) {
            // String concatenation turns a null key or value into the text "null".
            cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
        }
        cookieManager.flush();
    }
}
