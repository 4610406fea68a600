/*
 * Lets Dart clear every WebView cookie over the "webview.plugin" channel, which attachToEngine
 * registers. "clearCookies" replies true, and any other method replies an empty string.
 */
package com.example.urchin.plugins;

import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * WebView插件: 清除cookie
 */
public class WebViewPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "webview.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("clearCookies".equals(methodCall.method)) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Null means no completion callback is wanted; flush then writes the cookie store to
            // persistent storage so the removal lasts.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
            if (result == null) return;
            result.success(true);
        } else {
            if (result == null) return;
            result.success("");
        }
    }
}
