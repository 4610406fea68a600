/*
 * Connects the Dart channel "share.plugin" to Android's share sheet. attachToEngine makes this
 * object the channel's handler, and onMethodCall hands "shareText" to shareText. shareText puts
 * the text in a plain-text ACTION_SEND intent, wraps it in a chooser and starts it from the
 * context that App holds. The boolean it returns is the reply Dart receives.
 */
package com.example.urchin.plugins;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 分享插件
 */
public class ShareViewPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * 用系统分享面板分享文字
     */
    private boolean shareText(String text) {
        Context context = App.getInstance().getContext();
        if (context == null) {
            // Without a context nothing is started, and Dart is answered false.
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        // The context from App is not known to be an activity, and starting an activity from a
        // non-activity context needs a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        return true;
    }

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "share.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("shareText".equals(methodCall.method)) {
            String text = methodCall.argument("text");
            boolean shared = shareText(text);
            // A null result only skips the reply; the share sheet has already been started.
            if (result == null) return;
            result.success(shared);
        } else {
            if (result == null) return;
            // Unknown methods get an empty string rather than an error, so Dart never sees a
            // failure for them.
            result.success("");
        }
    }
}
