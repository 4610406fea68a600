/*
 * Serves the "privacy.plugin" channel and keeps the user's choice in AdPrefs under one key, as "1"
 * or "0". "setAgreed" stores the choice, "isAgreed" reads it back, and other methods get "".
 * AdPrefs.init must have run before either call.
 */
package com.example.urchin.plugins;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.module.ads.util.AdPrefs;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 隐私协议插件: 记录用户是否同意
 */
public class PrivacyPlugin implements MethodChannel.MethodCallHandler {
    private static final String KEY_AGREED = "privacy_agreed";
    private MethodChannel channel;

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "privacy.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("setAgreed".equals(methodCall.method)) {
            // true, "true" 和 1 都算同意
            Object agreed = methodCall.argument("agreed");
            // String.valueOf turns Boolean true into "true" and Integer 1 into "1"; anything else,
            // including null, "false" or 2, is stored as "0".
            boolean isAgreed = "true".equals(String.valueOf(agreed)) || "1".equals(String.valueOf(agreed));
            // The write goes through apply, so it is asynchronous, but later reads in this process
            // already see the new value.
            AdPrefs.getInstance().putString(KEY_AGREED, isAgreed ? "1" : "0");
            if (result == null) return;
            result.success(true);
        } else if ("isAgreed".equals(methodCall.method)) {
            if (result == null) return;
            // Before any setAgreed the key is missing, AdPrefs returns "", and the reply is false.
            result.success("1".equals(AdPrefs.getInstance().getString(KEY_AGREED)));
        } else {
            if (result == null) return;
            result.success("");
        }
    }
}
