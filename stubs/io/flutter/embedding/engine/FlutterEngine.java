// Stand-in for the Flutter engine (io.flutter embedding): the engine with its messenger, platform
// views and plugins, written from the project's callers. An engine made with an Activity belongs to
// it: plugins that are ActivityAware are attached to that activity.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {

    private final Context appContext;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController;
    private final ActivityPluginBinding activityPluginBinding;
    private final Map<Class<?>, FlutterPlugin> plugins = new HashMap<>();
    private final Set<String> shimPluginKeys = new HashSet<>();

    private final PluginRegistry pluginRegistry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            if (plugins.containsKey(plugin.getClass())) {
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(
                    appContext, dartExecutor, platformViewsController.getRegistry()));
            if (plugin instanceof ActivityAware && activityPluginBinding != null) {
                ((ActivityAware) plugin).onAttachedToActivity(activityPluginBinding);
            }
        }
    };

    public FlutterEngine(Context context) {
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
        this.platformViewsController = new PlatformViewsController(context);
        // The binding is fixed when the engine is made here. In Flutter, an engine is attached to
        // and detached from activities after it is made.
        this.activityPluginBinding = context instanceof Activity
                ? new ActivityPluginBinding((Activity) context) : null;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    /** For FlutterActivity: the binding of the activity the engine belongs to, or null. */
    public ActivityPluginBinding getActivityPluginBinding() {
        return activityPluginBinding;
    }

    /** For ShimPluginRegistry: keys of plugins registered through shim registrars (none here). */
    public Set<String> getShimPluginKeys() {
        return shimPluginKeys;
    }
}
