// Stand-in for the Flutter engine (io.flutter embedding): the engine's plugin list, written from
// the project's callers. The FlutterEngine implements it.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {

    /** Attaches the plugin to the engine (and to its activity); the same plugin class twice is ignored. */
    void add(FlutterPlugin plugin);
}
