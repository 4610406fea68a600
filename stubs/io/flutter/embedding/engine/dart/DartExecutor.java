// Stand-in for the Flutter engine (io.flutter embedding): the engine's messenger, written from the
// project's callers. It carries the Dart side's part: callFromDart delivers a method call to the
// channel's handler, and every invokeMethod the app makes is recorded in getSent().
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    /** A method call the app sent to Dart. */
    public static class Sent {
        public final String channel;
        public final String method;
        public final Object arguments;

        Sent(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " " + method + " " + String.valueOf(arguments);
        }
    }

    /** The app's answer to a call from Dart; only the first answer counts. */
    public static class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public Object errorDetails;
        private boolean error;

        @Override
        public synchronized void success(Object result) {
            // A second answer is dropped here. Flutter throws IllegalStateException when a reply
            // is submitted twice.
            if (done) {
                return;
            }
            value = result;
            done = true;
        }

        @Override
        public synchronized void error(String errorCode, String errorMessage, Object errorDetails) {
            if (done) {
                return;
            }
            this.error = true;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
            done = true;
        }

        @Override
        public synchronized void notImplemented() {
            if (done) {
                return;
            }
            notImplemented = true;
            done = true;
        }

        @Override
        public synchronized String toString() {
            if (!done) {
                return "(no reply)";
            }
            if (notImplemented) {
                return "notImplemented";
            }
            if (error) {
                return "error " + errorCode + " " + errorMessage;
            }
            return String.valueOf(value);
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<Sent> sent = Collections.synchronizedList(new ArrayList<Sent>());

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments) {
        sent.add(new Sent(channel, method, arguments));
    }

    /** Dart side: delivers a method call to the channel's handler; notImplemented when there is none. */
    public Reply callFromDart(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (handlers) {
            handler = handlers.get(channel);
        }
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
        } else {
            // Here the handler runs on the caller's thread, and its exceptions reach the caller.
            // Flutter catches a RuntimeException and answers Dart with an error.
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Dart side: whether the app listens on the channel. */
    public boolean hasHandler(String channel) {
        synchronized (handlers) {
            return handlers.containsKey(channel);
        }
    }

    /** Dart side: every invokeMethod the app made, in order. */
    public List<Sent> getSent() {
        return sent;
    }
}
