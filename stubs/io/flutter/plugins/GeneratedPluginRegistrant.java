// Stand-in for the Flutter engine (io.flutter embedding): the registrant the Flutter tool
// generates, written from the project's callers. The app declares no pub plugins, so there is
// nothing to register and registerWith does nothing.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        // No pub plugins: nothing to register.
    }
}
