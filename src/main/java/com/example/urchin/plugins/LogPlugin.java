/*
 * Serves the "log.plugin" channel. "log" writes the tag and message arguments through AdLogger at
 * info level and replies true; any other method replies with "".
 */
package com.example.urchin.plugins;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.ad.core.util.AdLogger;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 日志插件
 */
public class LogPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "log.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("log".equals(methodCall.method)) {
            String tag = methodCall.argument("tag");
            String message = methodCall.argument("message");
            // Missing arguments arrive as null; AdLogger logs a null message as "null".
            AdLogger.log(tag, message);
            if (result == null) return;
            // true only confirms that the line was handed to the log.
            result.success(true);
        } else {
            if (result == null) return;
            result.success("");
        }
    }
}
