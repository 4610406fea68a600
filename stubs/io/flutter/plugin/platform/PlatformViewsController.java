// Stand-in for the Flutter engine (io.flutter embedding): holds the engine's platform view
// registry, written from the project's callers.
package io.flutter.plugin.platform;

import android.content.Context;

public class PlatformViewsController {

    private final PlatformViewRegistry registry;

    /** Made by the FlutterEngine with its context. */
    public PlatformViewsController(Context context) {
        this.registry = new PlatformViewRegistry(context);
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }
}
