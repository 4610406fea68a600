/*
 * Serves the "file.plugin" channel. "installApk" passes the file at the "path" argument to
 * ApkFileManager, together with the activity given at attach, and replies whether the install
 * started. Any other method gets "".
 */
package com.example.urchin.plugins;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.ad.manager.ApkFileManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

/**
 * 文件插件: 安装apk
 */
public class FilePlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Activity activity;

    private FilePlugin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call creates a new plugin bound to this activity and sets it as the channel's handler,
     * which replaces any earlier handler registered under the same channel name.
     */
    public static void attachToEngine(Activity activity, FlutterEngine flutterEngine) {
        FilePlugin plugin = new FilePlugin(activity);
        plugin.channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "file.plugin"
        );
        plugin.channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("installApk".equals(methodCall.method)) {
            String path = methodCall.argument("path");
            // An empty or missing path short-circuits to false without calling ApkFileManager.
            boolean installing = !TextUtils.isEmpty(path)
                    && ApkFileManager.getInstance().installApk(activity, new File(path));
            if (result == null) return;
            // The install is attempted before the null check, so it still runs when no reply is
            // wanted.
            result.success(installing);
        } else {
            if (result == null) return;
            result.success("");
        }
    }
}
