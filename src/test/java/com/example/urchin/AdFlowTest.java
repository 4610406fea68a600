/*
 * Robolectric tests that drive the ad flow through the "topon.method" channel. They read back what
 * the app sent to Dart on each ad kind's channel, covering reward video, splash, interstitial,
 * caching, reward-load callbacks and UMeng init. A fresh Host resets the app singletons and the
 * SDK state before each test. host.idle moves the main looper's clock, so tip delays, repeated
 * toasts and ad closes can be checked at exact milliseconds.
 */
package com.example.urchin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.anythink.core.api.ATSDK;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.example.urchin.ad.listener.RewardVideoCallback;
import com.example.urchin.ad.manager.AdManager2;
import com.example.urchin.java.expand.widgets.RewardActivity;
import com.pretenses.urchin.propulsion.R;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    /**
     * Rebuilt in setUp, so every test starts with reset singletons and SDK state.
     */
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    /**
     * Sends showVideo with the tip "Go on" and a 3-second delay. With gravity 1 a top tip view
     * appears in RewardActivity, and with gravity 0 a toast repeats, as the tests below show.
     */
    private void video(String id, int gravity) {
        host.call("topon.method", "showVideo",
                Host.args("id", id, "scene", "s", "tips", "Go on", "gravity", gravity, "delaySecond", 3));
    }

    /**
     * Null when RewardActivity is not running or its reward_tips view has been removed.
     */
    private View tips() {
        return host.running(RewardActivity.class).getWindow().getDecorView().findViewById(R.id.reward_tips);
    }

    @Test
    public void videoReportsInOrderWithTopTipsGoneAfterDelay() {
        host.initSdk();
        video("v1", 1);
        View tips = tips();
        assertNotNull(tips);
        assertEquals("Go on", ((TextView) tips.findViewById(R.id.window_text)).getText().toString());
        // After the 3 s delaySecond the activity is still running, but the tip view is gone.
        host.idle(3000);
        assertNotNull(host.running(RewardActivity.class));
        assertNull(tips());
        // By 16 s in all the ad has closed, and the four callbacks arrived in this order along
        // with an adLog on the main channel.
        host.idle(13000);
        assertEquals(Arrays.asList("didShow", "didRewardVerify", "didSuccess", "didClose"),
                host.methods("topon.method.video"));
        assertTrue(host.methods("topon.method").contains("adLog"));
        assertNull(host.running(RewardActivity.class));
    }

    @Test
    public void videoWithGravity0ToastsEvery5sUntilCloseAndEmptyIdIsIgnored() {
        host.initSdk();
        video("v1", 0);
        // With gravity 0 the first toast shows at once and another every 5 s, giving counts of 1,
        // 2 and 3 at 0, 5 and 10 s.
        assertEquals(1, ShadowToast.shownToastCount());
        host.idle(5000);
        assertEquals(2, ShadowToast.shownToastCount());
        host.idle(5000);
        assertEquals(3, ShadowToast.shownToastCount());
        host.idle(5000);
        // At 15 s the ad has closed, and the 20 s that follow add no toast, so the repeats stop on
        // close.
        assertTrue(host.methods("topon.method.video").contains("didClose"));
        host.idle(20000);
        assertEquals(3, ShadowToast.shownToastCount());

        int before = host.sent("topon.method.video").size();
        // An empty id sends nothing to Dart and starts no RewardActivity.
        video("", 1);
        assertEquals(before, host.sent("topon.method.video").size());
        assertNull(host.running(RewardActivity.class));
    }

    @Test
    public void splashShowsThenClosesAndFailsBeforeInit() {
        // Before initSDK the splash reports didError then didClose; after init the same call shows
        // and closes.
        host.call("topon.method", "showSplash", Host.args("id", "sp", "scene", "s"));
        host.idle(1000);
        host.initSdk();
        host.call("topon.method", "showSplash", Host.args("id", "sp", "scene", "s"));
        host.idle(5000);
        assertEquals(Arrays.asList("didError", "didClose", "didShow", "didClose"),
                host.methods("topon.splash.view"));
        // The third message is the successful show, and it carries the id and scene as JSON.
        assertEquals("didShow {\"id\":\"sp\",\"scene\":\"s\"}", host.sent("topon.splash.view").get(2));
    }

    @Test
    public void interstitialShowsSucceedsClosesAndFailsOnFinishedActivity() {
        host.initSdk();
        // Shown while a cache load of it is still on its way: it shows once that load ends.
        host.dart.callFromDart("topon.method", "cache", Host.args("type", "2", "id", "m"));
        host.call("topon.method", "showModel", Host.args("id", "m", "scene", "s"));
        host.idle(5000);
        assertEquals(Arrays.asList("didShow", "didSuccess", "didClose"), host.methods("topon.method.model"));
        // With MainActivity finished, the next showModel only adds didError.
        host.main.get().finish();
        host.call("topon.method", "showModel", Host.args("id", "m", "scene", "s"));
        assertEquals(Arrays.asList("didShow", "didSuccess", "didClose", "didError"),
                host.methods("topon.method.model"));
    }

    @Test
    public void cachedRewardVideoIsTheOneShown() {
        host.initSdk();
        host.call("topon.method", "cache", Host.args("type", "4", "id", "v1"));
        // With network 8 served after caching, the show message carries scene "5" instead of the
        // "s" passed to showVideo.
        ATSDK.setServedNetworkFirmId(8);
        video("v1", 1);
        String show = host.sent("topon.method.video").get(0);
        assertTrue(show, show.startsWith("didShow") && show.contains("\"scene\":\"5\""));
    }

    /** What a reward load hears. */
    private static class Heard implements RewardVideoCallback {
        /**
         * Records only load results, with isAdReady, and errors; the other callbacks do nothing.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onAdLoaded(ATRewardVideoAd ad) { events.add("loaded " + ad.isAdReady()); }
        @Override public void onError(int code, String errMsg, String rit) { events.add("error"); }
        @Override public void onRewardVerify() { }
        @Override public void onShow() { }
        @Override public void onClick() { }
        @Override public void onClose() { }
    }

    @Test
    public void rewardAskedForWhileLoadingOrAgainFromOnErrorReachesTheLastCaller() {
        host.initSdk();
        final AdManager2 ads = AdManager2.getInstance();
        Heard waiting = new Heard();
        ads.loadRewardVideo("v1", null, null);
        // A second load for the same id while the first is still running: only this last caller
        // hears the result, and it hears it once.
        ads.loadRewardVideo("v1", null, waiting);
        host.idle(0);
        assertEquals(Collections.singletonList("loaded true"), waiting.events);

        ads.resetRewardVideo();
        // Filtering network 28, the one the Host serves by default, on placement "bad" makes this
        // load fail.
        ATSDK.setFilterNetworkFirmIdList("bad", Collections.singletonList("28"));
        final Heard retry = new Heard();
        ads.loadRewardVideo("bad", null, new Heard() {
            @Override public void onError(int code, String errMsg, String rit) {
                // A load started from inside onError must still reach its own callback, here for
                // v2.
                ads.loadRewardVideo("v2", null, retry);
            }
        });
        host.idle(0);
        assertEquals(Collections.singletonList("loaded true"), retry.events);
    }

    @Test
    public void umengInitsWithKeyAndChannelOrOnlyPreInits() throws Exception {
        // Runs with preInit true and then false, clearing UMConfigure's static flags, key and
        // channel before each run.
        for (boolean pre : new boolean[]{true, false}) {
            for (String field : new String[]{"initialized", "preInitialized"}) {
                Host.set(UMConfigure.class, field, false);
            }
            Host.set(UMConfigure.class, "appKey", null);
            Host.set(UMConfigure.class, "channel", null);
            Object reply = host.call("UMeng.plugin", "init",
                    Host.args("appKey", "key1", "channel", "ch1", "preInit", pre)).value;
            assertEquals(true, reply);
            assertEquals(pre, UMConfigure.isPreInitialized());
            assertEquals(!pre, UMConfigure.isInitialized());
        }
        // After the full init, the key and channel from the call are kept.
        assertEquals("key1", UMConfigure.getAppKey());
        assertEquals("ch1", UMConfigure.getChannel());
    }
}
