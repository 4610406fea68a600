// Stand-in for the Flutter engine (io.flutter embedding): the activity hosting the Dart UI, written
// from the project's callers. It makes its own FlutterEngine and passes activity and permission
// results to the listeners of the engine's ActivityPluginBinding.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        // Flutter's own default configureFlutterEngine registers the app's generated plugins. Here
        // nothing is registered unless a subclass adds it.
        configureFlutterEngine(flutterEngine);
    }

    /** Does nothing by default. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null && flutterEngine.getActivityPluginBinding() != null) {
            flutterEngine.getActivityPluginBinding().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterEngine != null && flutterEngine.getActivityPluginBinding() != null) {
            flutterEngine.getActivityPluginBinding()
                    .onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
