/*
 * Answers the "app.open.plugin" method channel. "isInstalled" and "openApp" take a packageName
 * argument and pass it to ApkFileManager together with the activity given at attach time, then
 * reply with its boolean. Any other method gets an empty string.
 */
package com.example.urchin.plugins;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.ad.manager.ApkFileManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 判断应用是否安装和打开应用的插件
 */
public class AppOpenPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Activity activity;

    public void attachToEngine(Activity activity, FlutterEngine flutterEngine) {
        // This activity is kept and used for every later call on the channel.
        this.activity = activity;
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "app.open.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("isInstalled".equals(methodCall.method)) {
            String packageName = methodCall.argument("packageName");
            // With no result to reply to, the installed check is skipped entirely.
            if (result == null) return;
            result.success(ApkFileManager.getInstance().isAppInstalled(activity, packageName));
        } else if ("openApp".equals(methodCall.method)) {
            String packageName = methodCall.argument("packageName");
            // The launch happens even when no reply is wanted, because the null check on result
            // comes after it.
            boolean opened = ApkFileManager.getInstance().launchApp(activity, packageName);
            if (result == null) return;
            result.success(opened);
        } else {
            if (result == null) return;
            // Unknown methods reply with "" instead of notImplemented.
            result.success("");
        }
    }
}
