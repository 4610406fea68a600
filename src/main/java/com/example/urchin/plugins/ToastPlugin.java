/*
 * Routes the Dart channel "toast.plugin" to the ToastManager singleton. "showTip" passes the
 * activity held by ActivityHolder, an integer type, a duration in seconds and the text.
 * "showTipByType" passes only a type string, and "hideTip" removes the tip. Each known method
 * replies true once the manager call returns, and any other method replies an empty string.
 * attachToEngine must run before Dart's calls can reach this handler.
 */
package com.example.urchin.plugins;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.ad.manager.ToastManager;
import com.example.urchin.ads.ActivityHolder;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 提示插件
 */
public class ToastPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "toast.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("showTip".equals(methodCall.method)) {
            Integer type = methodCall.argument("type");
            Integer seconds = methodCall.argument("seconds");
            String tips = methodCall.argument("tips");
            ToastManager.getInstance().showTip(
                    ActivityHolder.getInstance().getActivity(),
                    type == null ? 0 : type,
                    seconds == null ? 0 : seconds,
                    tips
            );
            if (result == null) return;
            result.success(true);
        } else if ("showTipByType".equals(methodCall.method)) {
            // Here the type is read as a String, unlike the Integer type of showTip; the tests
            // send "1".
            ToastManager.getInstance().showTipByType(methodCall.<String>argument("type"));
            if (result == null) return;
            result.success(true);
        } else if ("hideTip".equals(methodCall.method)) {
            ToastManager.getInstance().hideTip();
            if (result == null) return;
            result.success(true);
        } else {
            // A null result skips only the reply, and unknown methods change nothing.
            if (result == null) return;
            result.success("");
        }
    }
}
