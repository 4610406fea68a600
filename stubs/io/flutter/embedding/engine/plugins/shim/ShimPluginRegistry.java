// Stand-in for the Flutter engine (io.flutter embedding): the registry of plugins added through
// shim registrars, written from the project's callers. The project never registers a plugin that
// way, so the engine's key set stays empty and hasPlugin is false.
package io.flutter.embedding.engine.plugins.shim;

import io.flutter.embedding.engine.FlutterEngine;

public class ShimPluginRegistry {

    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public boolean hasPlugin(String key) {
        return flutterEngine.getShimPluginKeys().contains(key);
    }
}
