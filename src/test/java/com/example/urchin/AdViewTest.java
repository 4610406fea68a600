/*
 * Robolectric tests for the ad platform views, the tip toasts and the network filter stored in
 * AdPrefs. Native and banner views are created through the engine's view registry, and each
 * reports on a channel named by its view type, "_" and its id. The filter tests feed errors to
 * ActivityHolder, then check the stored filter and what was sent to Dart.
 */
package com.example.urchin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.example.urchin.ads.ActivityHolder;
import com.example.urchin.module.ads.util.AdPrefs;
import com.pretenses.urchin.propulsion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private static final String M = "topon.method";

    @Test
    public void nativeViewLoadsReportsHeightRemovesAndRejectsMissingId() {
        Host host = new Host();
        host.initSdk();
        // Native view 1 reports didSuccess then didHeight, and a remove call is answered with
        // didRemove.
        host.createView("topon.native.view", 1, Host.args("id", "n1", "w", 300.0));
        List<String> m = host.methods("topon.native.view_1");
        assertEquals(Arrays.asList("didSuccess", "didHeight"), m.subList(0, 2));
        host.call("topon.native.view_1", "remove", null);
        assertTrue(host.methods("topon.native.view_1").contains("didRemove"));

        // Without an id the view reports only didError.
        host.createView("topon.native.view", 2, Host.args("w", 300.0));
        assertEquals(Arrays.asList("didError"), host.methods("topon.native.view_2"));
    }

    @Test
    public void bannerWithoutHeightUsesSixHundredToNinety() {
        Host host = new Host();
        host.initSdk();
        // No height is given, so the height follows a 600:90 ratio: 300 × 90 / 600 = 45.
        host.createView("topon.banner.view", 3, Host.args("id", "b1", "w", 300.0));
        List<String> sent = host.sent("topon.banner.view_3");
        assertTrue(sent.toString(), sent.contains("didSuccess {\"id\":\"b1\"}"));
        assertTrue(sent.toString(), sent.contains("didHeight {\"id\":\"b1\",\"height\":\"45\"}"));
    }

    @Test
    public void firstTipIsToastedAndRepeatedOnlyWhenSwitchedOn() {
        Host host = new Host();
        // With tipSwitch "1", type 1 toasts firstTip "hi" and then repeats it.
        host.call(M, "initAdpop", "{\"tipSwitch\":\"1\",\"firstTip\":\"hi\",\"tipDuration\":\"2\"}");
        host.call("toast.plugin", "showTipByType", Host.args("type", "1"));
        assertEquals(1, ShadowToast.shownToastCount());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
        assertEquals("hi", text.getText().toString());
        // There is no second toast at 4.9 s; it comes at exactly 5 s.
        host.idle(4900);
        assertEquals(1, ShadowToast.shownToastCount());
        host.idle(100);
        assertEquals(2, ShadowToast.shownToastCount());

        host = new Host();
        ShadowToast.reset();
        // With tipSwitch "0", not even the first tip is toasted.
        host.call(M, "initAdpop", "{\"tipSwitch\":\"0\",\"firstTip\":\"hi\",\"tipDuration\":\"2\"}");
        host.call("toast.plugin", "showTipByType", Host.args("type", "1"));
        host.idle(6000);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void filterStoresPlacementsAndHandsStoredFilterToSdk() {
        Host host = new Host();
        host.initSdk();
        // The stored filter "15,28" includes 28, the network the Host serves, so showing i1 fails.
        AdPrefs.getInstance().putString("ad_filter", "15,28");
        host.call(M, "filter", Host.args("video", "v1", "insert", "i1"));
        assertEquals("v1", AdPrefs.getInstance().getString("ad_video"));
        assertEquals("i1", AdPrefs.getInstance().getString("ad_insert"));
        host.call(M, "showModel", Host.args("id", "i1", "scene", "s"));
        assertEquals(Arrays.asList("didError"), host.methods("topon.method.model"));
    }

    @Test
    public void csj228ErrorFiltersNetwork15AndTellsDart() {
        Host host = new Host();
        host.initSdk();
        host.call(M, "filter", Host.args("video", "v1", "insert", "i1"));
        ActivityHolder holder = ActivityHolder.getInstance();
        // These two errors differ from the later one only in "40004" or "GDT", and they leave the
        // filter empty and send nothing.
        holder.handleAdError(new AdError("1", "reason 228", "40004", "CSJ"));
        holder.handleAdError(new AdError("1", "reason 228", "40003", "GDT"));
        host.idle(0);
        assertEquals("", AdPrefs.getInstance().getString("ad_filter"));
        assertTrue(host.methods(M).isEmpty());

        holder.handleAdError(new AdError("1", "reason 228", "40003", "CSJ"));
        host.idle(0);
        // The matching error stores "15" and sends filterCSJ, and a show served by network 15 then
        // fails.
        assertEquals("15", AdPrefs.getInstance().getString("ad_filter"));
        assertEquals(Arrays.asList("filterCSJ"), host.methods(M));
        ATSDK.setServedNetworkFirmId(15);
        host.call(M, "showModel", Host.args("id", "i1", "scene", "s"));
        assertEquals(Arrays.asList("didError"), host.methods("topon.method.model"));
    }
}
