/*
 * Registers a Flutter platform view factory under "native.ad.view". Each view Flutter creates is
 * an AdPlatformView that wraps a new ExpandAdView and is given the plugin's binary messenger, the
 * view id, the creation args and the string "1".
 */
package com.example.urchin.module.nativead;

import android.content.Context;

import androidx.annotation.NonNull;

import com.example.urchin.java.expand.widgets.AdPlatformView;
import com.example.urchin.java.expand.widgets.ExpandAdView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * 信息流广告的平台视图插件
 */
public class NativeAdPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull final FlutterPluginBinding binding) {
        // Creation arguments are decoded with StandardMessageCodec, so a Dart map arrives as a
        // java.util.Map.
        binding.getPlatformViewRegistry().registerViewFactory(
                "native.ad.view",
                new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                    @Override
                    @SuppressWarnings("unchecked")
                    public PlatformView create(Context context, int viewId, Object args) {
                        return new AdPlatformView(
                                new ExpandAdView(context),
                                binding.getBinaryMessenger(),
                                viewId,
                                args instanceof Map ? (Map<String, Object>) args : null,
                                "1"
                        );
                    }
                }
        );
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
