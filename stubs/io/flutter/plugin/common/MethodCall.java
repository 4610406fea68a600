// Stand-in for the Flutter engine (io.flutter embedding): a method call from Dart, written from
// the project's callers. Arguments are a java.util.Map or an org.json.JSONObject (or anything else).
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

public class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, from a Map or a JSONObject; null otherwise (JSONObject.NULL is null). */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        Object value = null;
        if (arguments instanceof Map) {
            value = ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            value = ((JSONObject) arguments).opt(key);
            // Flutter returns JSONObject.NULL as it is, and throws ClassCastException for other
            // argument types.
            if (value == JSONObject.NULL) {
                value = null;
            }
        }
        return (T) value;
    }

    public boolean hasArgument(String key) {
        if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).containsKey(key);
        }
        if (arguments instanceof JSONObject) {
            return ((JSONObject) arguments).has(key);
        }
        return false;
    }
}
