/*
 * Hosts the Flutter UI and connects native code to its engine. configureFlutterEngine stores the
 * engine in App, binds ActivityHolder's ad channel to this activity, and attaches the app's own
 * plugins and platform-view factories. It runs the generated plugin registration last. Separately,
 * the activity listens for package-added broadcasts while it exists: the receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.example.urchin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.example.urchin.ads.ActivityHolder;
import com.example.urchin.module.nativead.NativeAdPlugin;
import com.example.urchin.plugins.AppOpenPlugin;
import com.example.urchin.plugins.ClipboardPlugin;
import com.example.urchin.plugins.DevicePlugin;
import com.example.urchin.plugins.FilePlugin;
import com.example.urchin.plugins.LogPlugin;
import com.example.urchin.plugins.NativeToolsPlugin;
import com.example.urchin.plugins.PathProviderPlugin;
import com.example.urchin.plugins.PhotoPickerPlugin;
import com.example.urchin.plugins.PlatformViewRegistrar;
import com.example.urchin.plugins.PlatformViewRegistrarWithFlag;
import com.example.urchin.plugins.PrivacyPlugin;
import com.example.urchin.plugins.ShareViewPlugin;
import com.example.urchin.plugins.TaskStatusPlugin;
import com.example.urchin.plugins.ToastPlugin;
import com.example.urchin.plugins.UmengPlugin;
import com.example.urchin.plugins.WebViewPlugin;
import com.example.urchin.java.expand.receiver.TaskReceiver;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    private TaskReceiver packageReceiver;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {

        super.configureFlutterEngine(flutterEngine);

        // Must come before ActivityHolder.attach and the plugins, because the per-ad channels
        // created later look up the engine through App.getInstance().getFlutterEngine().
        App.getInstance().setFlutterEngine(flutterEngine);

        // Gives ActivityHolder the activity it uses to show interstitials. It also opens the
        // "topon.method" channel and registers the native and banner ad view factories.
        ActivityHolder.getInstance().attach(this, flutterEngine);

        new AppOpenPlugin().attachToEngine(this, flutterEngine);

        new DevicePlugin().attachToEngine(flutterEngine);

        new PrivacyPlugin().attachToEngine(flutterEngine);

        FilePlugin.attachToEngine(this, getFlutterEngine());

        // The two web view factories are registered under different view type names, so Flutter
        // picks between them by the name it passes.
        PlatformViewRegistrarWithFlag.registerWebViewFactory("com.lele.web.view", getFlutterEngine());

        PlatformViewRegistrar.registerWebViewFactory("com.plugin.web.view", getFlutterEngine());

        new ToastPlugin().attachToEngine(flutterEngine);

        new WebViewPlugin().attachToEngine(flutterEngine);

        new ShareViewPlugin().attachToEngine(flutterEngine);

        new ClipboardPlugin().attachToEngine(flutterEngine);

        new LogPlugin().attachToEngine(flutterEngine);

        new PathProviderPlugin().attachToEngine(flutterEngine);

        new NativeToolsPlugin().attachToEngine(flutterEngine);

        new UmengPlugin().attachToEngine(flutterEngine);

        // Uses a shared instance rather than a new object, unlike the plugins above.
        TaskStatusPlugin.getInstance().attachToEngine(flutterEngine);

        // These two go through the engine's plugin registry, so they receive the engine's attach
        // and detach callbacks instead of a one-off attachToEngine call.
        flutterEngine.getPlugins().add(new NativeAdPlugin());

        flutterEngine.getPlugins().add(new PhotoPickerPlugin());

        // Runs after all the hand-written registrations.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI as data, so the filter must name this scheme to
        // match them at all.
        intentFilter.addDataScheme("package");
        packageReceiver = new TaskReceiver();

        registerReceiver(packageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // packageReceiver is null only if onCreate never got as far as creating it.
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
    }
}
