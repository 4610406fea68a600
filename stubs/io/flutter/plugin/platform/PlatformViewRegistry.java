// Stand-in for the Flutter engine (io.flutter embedding): the registered platform view factories,
// written from the project's callers. createView and hasFactory are the Dart side's part.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {

    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    PlatformViewRegistry(Context context) {
        this.context = context;
    }

    /** False if the view type is already registered. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** Dart side: whether a factory is registered for the view type. */
    public boolean hasFactory(String viewTypeId) {
        return factories.containsKey(viewTypeId);
    }

    /**
     * Dart side: creates a platform view with the engine's context (null if no factory). When the
     * engine belongs to an activity, the view is added to the activity's content.
     */
    public PlatformView createView(String viewTypeId, int id, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            return null;
        }
        PlatformView platformView = factory.create(context, id, args);
        if (platformView != null && context instanceof Activity) {
            View view = platformView.getView();
            View content = ((Activity) context).findViewById(android.R.id.content);
            // Unlike Flutter, which composites platform views itself, this stub appends an
            // unparented view once to the activity content.
            if (view != null && view.getParent() == null && content instanceof ViewGroup) {
                ((ViewGroup) content).addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return platformView;
    }
}
