// Stand-in for the Flutter engine (io.flutter embedding): a native view shown inside the Dart UI,
// written from the project's callers.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {

    View getView();

    void dispose();
}
