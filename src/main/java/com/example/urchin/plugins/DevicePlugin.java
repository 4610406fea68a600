/*
 * Serves the "device.plugin" channel. "getDeviceInfo" replies with a map built from
 * android.os.Build, and any other method gets an empty string.
 */
package com.example.urchin.plugins;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息插件
 */
public class DevicePlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * 品牌, 型号, 系统版本和SDK版本
     */
    private Map<String, Object> getDeviceInfo() {
        // A new map is built on each call; the standard codec sends it to Dart as a map keyed by
        // these four names.
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("version", Build.VERSION.RELEASE);
        // sdkInt is an int, so it reaches Dart as a number while the other three values are
        // strings; for example, version "13" comes with sdkInt 33.
        deviceInfo.put("sdkInt", Build.VERSION.SDK_INT);
        return deviceInfo;
    }

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "device.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("getDeviceInfo".equals(methodCall.method)) {
            // When result is null, the map is not built at all.
            if (result == null) return;
            result.success(getDeviceInfo());
        } else {
            if (result == null) return;
            result.success("");
        }
    }
}
