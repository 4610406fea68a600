/*
 * Robolectric tests that call the app's smaller plugins over their Dart channels and check both
 * the reply and its effect on Android. They cover package checks and launches, APK install
 * refusal, the share chooser, the clipboard, device info, the privacy flag, cookie clearing, the
 * tip view and a native ad view.
 */
package com.example.urchin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;

import com.example.urchin.ads.ActivityHolder;
import com.example.urchin.java.expand.widgets.TopWindowView;
import com.pretenses.urchin.propulsion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Host.
     */
    private final Host host = new Host();

    /**
     * Turns alternating keys and values into an argument map and returns only the reply's value.
     */
    private Object value(String channel, String method, Object... args) {
        return host.call(channel, method, Host.args(args)).value;
    }

    @Test
    public void appOpenAndFilePluginsCheckLaunchAndInstallPackages() {
        ComponentName launcher = Host.install("com.game");

        assertEquals(true, value("app.open.plugin", "isInstalled", "packageName", "com.game"));
        assertEquals(false, value("app.open.plugin", "isInstalled", "packageName", "com.missing"));
        // openApp starts the launcher activity that install registered, and it shows up as a start
        // outside the app.
        assertEquals(true, value("app.open.plugin", "openApp", "packageName", "com.game"));
        Intent started = host.nextStarted();
        assertEquals(launcher, started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));

        // A missing APK is refused with false, and nothing is started.
        assertEquals(false, value("file.plugin", "installApk", "path", "/no/such.apk"));
        assertNull(host.nextStarted());
    }

    @Test
    public void smallPluginsAnswerThroughTheirChannels() {
        assertEquals(true, value("clipboard.plugin", "setText", "text", "copied"));
        assertEquals("copied", value("clipboard.plugin", "getText"));

        assertEquals(true, value("share.plugin", "shareText", "text", "look"));
        // The chooser wraps the ACTION_SEND intent, which carries the shared text.
        Intent chooser = host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(true, value("log.plugin", "log", "tag", "t", "message", "m"));

        Map<?, ?> device = (Map<?, ?>) value("device.plugin", "getDeviceInfo");
        assertTrue(device.keySet().containsAll(Arrays.asList("brand", "model", "version")));
        assertEquals(35, device.get("sdkInt"));

        // The privacy flag starts false and then follows each setAgreed.
        assertEquals(false, value("privacy.plugin", "isAgreed"));
        value("privacy.plugin", "setAgreed", "agreed", true);
        assertEquals(true, value("privacy.plugin", "isAgreed"));
        value("privacy.plugin", "setAgreed", "agreed", false);
        assertEquals(false, value("privacy.plugin", "isAgreed"));

        CookieManager.getInstance().setCookie("https://a.com", "k=v");
        assertEquals(true, value("webview.plugin", "clearCookies"));
        // The cookie set just before is gone after clearCookies.
        assertNull(CookieManager.getInstance().getCookie("https://a.com"));
    }

    @Test
    public void toastPluginShowsAndHidesTheTipView() {
        // The tip view goes into the window of the activity that ActivityHolder holds.
        View decor = ActivityHolder.getInstance().getActivity().getWindow().getDecorView();
        value("toast.plugin", "showTip", "type", 1, "seconds", 5, "tips", "hi");
        assertTrue(decor.findViewById(R.id.reward_tips) instanceof TopWindowView);
        value("toast.plugin", "hideTip");
        assertNull(decor.findViewById(R.id.reward_tips));
    }

    @Test
    public void nativeAdViewLoadsAnAdThroughTheEngineRegistry() {
        host.initSdk();
        // Under the view type "native.ad.view", the view's messages still go to the
        // topon.native.view_7 channel.
        host.createView("native.ad.view", 7, Host.args("id", "n1", "w", 300.0));
        assertTrue(host.sent("topon.native.view_7").toString(),
                host.methods("topon.native.view_7").contains("didSuccess"));
    }
}
