// Stand-in for the Flutter engine (io.flutter embedding): the codec handed to platform view
// factories, written from the project's callers. It encodes nothing: values pass as Java objects.
package io.flutter.plugin.common;

public class StandardMessageCodec {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    public StandardMessageCodec() {
    }
}
