/*
 * Registers a platform-view factory under channelId so Dart can embed a native web view. It works
 * like PlatformViewRegistrar but passes true as WebViewFactory's second argument. It returns early
 * when ShimPluginRegistry already reports a plugin with that id.
 */
package com.example.urchin.plugins;

import com.example.urchin.webview.factory.WebViewFactory;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class PlatformViewRegistrarWithFlag {
    public static void registerWebViewFactory(String channelId, FlutterEngine flutterEngine) {
        // 判断当前引擎是否绑定了我们注册的插件
        ShimPluginRegistry pluginRegistry = new ShimPluginRegistry(flutterEngine);
        if (pluginRegistry.hasPlugin(channelId)) return;
        // 获取一个和前端播放webview的Registry
        PlatformViewRegistry platformViewRegistry = flutterEngine.getPlatformViewsController().getRegistry();
        // 注册平台的viewFactory
        platformViewRegistry.registerViewFactory(
                channelId,
                new WebViewFactory(flutterEngine.getDartExecutor().getBinaryMessenger(), true)
        );
    }
}
