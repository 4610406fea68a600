/*
 * Lets Dart start the Umeng analytics SDK over the "UMeng.plugin" channel. An "init" call passes
 * appKey, channel and preInit. With preInit true only UMConfigure.preInit runs; otherwise the full
 * init runs for a phone device. Either way, page collection is first set to automatic and SDK
 * logging is turned off. Any other method name gets an empty-string success.
 */
package com.example.urchin.plugins;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.App;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 友盟插件
 */
public class UmengPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    private boolean initAnalytics(String appKey, String channelId, boolean preInit) {
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
        Context context = App.getInstance().getContext();
        if (preInit) {
            UMConfigure.preInit(context, appKey, channelId);
        } else {
            // The last argument is the push secret, passed as null.
            UMConfigure.init(context, appKey,
                    channelId, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        // The reply is always true; nothing returned or thrown by the SDK calls is checked here.
        return true;
    }

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "UMeng.plugin"
        );
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("init".equals(methodCall.method)) {
            String appKey = methodCall.argument("appKey");
            // This local variable shadows the MethodChannel field inside this method. It holds the
            // string handed to UMConfigure as its channel.
            String channel = methodCall.argument("channel");
            boolean preinit = methodCall.argument("preInit");
            if (result == null) {
                return;
            }
            result.success(initAnalytics(appKey, channel, preinit));
        } else {
            if (result == null) return;
            result.success("");
        }
    }

}
