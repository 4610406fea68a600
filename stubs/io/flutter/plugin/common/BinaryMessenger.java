// Stand-in for the Flutter engine (io.flutter embedding): the messenger between the app and the
// Dart side, written from the project's callers. Values pass as Java objects (no byte encoding).
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sets (or, with null, removes) the handler of method calls from Dart on this channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A method call from the app to Dart; the stand-in records it. */
    void invokeMethod(String channel, String method, Object arguments);
}
