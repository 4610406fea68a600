/*
 * Robolectric start-up test: once Host has started the main activity, each of the fifteen named
 * method channels must have a registered handler and each of the five platform-view types a
 * factory. It then sends the activity to the background for a fixed span and checks that App
 * records exactly that span.
 */
package com.example.urchin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.plugin.platform.PlatformViewRegistry;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityWiresEveryChannelAndViewAndAppTimesTheBackground() {
        Host host = new Host();
        for (String channel : new String[]{"topon.method", "native.tools.plugin", "path.provider.plugin",
                "flutter.plugin.photo", "task.method", "UMeng.plugin", "app.open.plugin", "device.plugin",
                "privacy.plugin", "file.plugin", "toast.plugin", "webview.plugin", "share.plugin",
                "clipboard.plugin", "log.plugin"}) {
            // The channel name is the assertion message, so a failure names the missing handler;
            // the same holds for view types below.
            assertTrue(channel, host.dart.hasHandler(channel));
        }
        PlatformViewRegistry registry = host.main.get().getFlutterEngine().getPlatformViewsController().getRegistry();
        for (String viewType : new String[]{"topon.native.view", "topon.banner.view", "com.lele.web.view",
                "com.plugin.web.view", "native.ad.view"}) {
            assertTrue(viewType, registry.hasFactory(viewType));
        }

        // Stopping, idling 25000 ms and then restarting must give a background duration of exactly
        // 25000, so the app measures only the stopped span.
        host.main.pause().stop();
        host.idle(25000);
        host.main.restart().resume();
        assertEquals(25000, App.getInstance().getBackgroundDuration());
    }
}
