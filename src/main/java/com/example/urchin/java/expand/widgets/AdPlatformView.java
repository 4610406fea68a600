/*
 * Bridges a Flutter platform view to an ExpandAdView. The constructor opens a MethodChannel for
 * this view, reads the ad id and size from the creation arguments, configures the ad view and
 * starts loading it. Ad events come back through a RewardCallback and are sent over the same
 * channel as JSON strings that carry the ad id. Flutter can call "remove" on the channel, and
 * dispose destroys the ad view and detaches the handler.
 */
package com.example.urchin.java.expand.widgets;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.example.urchin.ad.listener.RewardCallback;
import com.example.urchin.ad.core.util.AdHelper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import org.json.JSONObject;

public class AdPlatformView implements PlatformView, MethodChannel.MethodCallHandler {

    private ExpandAdView adView;
    private BinaryMessenger messenger;
    private String adId;

    private MethodChannel channel;

    public AdPlatformView(ExpandAdView adView, BinaryMessenger messenger, int viewId, Map<String, Object> arguments, String adType) {
        this.adView = adView;
        this.messenger = messenger;
        // Ad type "3" gets a channel name with the banner prefix, and any other type, including
        // null, gets the native prefix. Both names end in the view id, so each view has its own
        // channel.
        if ("3".equals(adType)) {
            this.channel = new MethodChannel(this.messenger, "topon.banner.view_" + viewId);
        } else {
            this.channel = new MethodChannel(this.messenger, "topon.native.view_" + viewId);
        }
        // The handler is set before the early return below, so "remove" calls are still answered
        // when no ad is configured.
        this.channel.setMethodCallHandler(this);
        if (this.adView == null || arguments == null) return;
        // Width starts at AdHelper's default and height at 0. ExpandAdView later derives a banner
        // height when this height is 0 or less.
        double width = AdHelper.getInstance().getDefaultWidth();
        double height = 0;
        try {
            adId = (String) arguments.get("id");
            Object w = arguments.get("w");
            Object h = arguments.get("h");
            // The casts expect Double values. Any other type throws, the catch logs it, and values
            // not yet read keep their defaults.
            if (w != null) width = (Double) w;
            if (h != null) height = (Double) h;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // This runs whether or not parsing threw. An empty or missing id sends didError and
            // leaves the ad view unconfigured and unloaded.
            if (TextUtils.isEmpty(adId)) {
                sendEvent("didError", "{\"id\":\"" + adId + "\",\"message\":\"广告位ID错误\"}");
                return;
            }
            this.adView.setAdWidth((float) width);
            this.adView.setAdHeight((float) height);
            this.adView.setAdSource("8"); // 广告来源
            this.adView.setAdType(adType); // 广告类型
            this.adView.setAdPost(adId); // 广告ID
            // Each callback becomes one channel event that carries the ad id. For example,
            // onProgress(250) sends didHeight with a height field of "250". The error message is
            // escaped with JSONObject.quote before it is embedded.
            this.adView.setAdvListener(new RewardCallback() {
                @Override
                public void onError(int code, String message, String rit) {
                    sendEvent("didError", "{\"id\":\"" + adId + "\",\"message\":" + JSONObject.quote(message) + "}");
                }

                @Override
                public void onStart(String scene) {
                    sendEvent("didShow", "{\"id\":\"" + adId + "\",\"scene\":\"" + scene + "\"}");
                }

                @Override
                public void onProgress(int height) {
                    sendEvent("didHeight", "{\"id\":\"" + adId + "\",\"height\":\"" + height + "\"}");
                }

                @Override
                public void onSkip(String adService) {
                    sendEvent("didDislike", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onClick() {
                    sendEvent("didClick", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onRewardVerify() {
                    sendEvent("didRewardVerify", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onSuccess() {
                    sendEvent("didSuccess", "{\"id\":\"" + adId + "\"}");
                }
            });
            // The load starts only after the listener is attached, because ExpandAdView drops
            // callbacks while its listener is null.
            this.adView.loadAd();
        }
    }

    private void sendEvent(String method, String arguments) {
        // The constructor assigns a channel on both branches before anything is sent, so this
        // check only guards against a null channel.
        if (channel != null) channel.invokeMethod(method, arguments);
    }

    @Override
    public void dispose() {
        // The ad view releases its loaded ads, and the channel stops routing calls to this object.
        if (adView != null) adView.destroy();
        if (channel != null) channel.setMethodCallHandler(null);
    }

    @Override
    public View getView() {
        // This is the same ExpandAdView passed in, and it is null if the constructor received
        // null.
        return adView;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        // Only "remove" has an effect: it hands the ad view to AdHelper.releaseAdView and sends
        // didRemove with an empty argument. Every call, known or not, is answered with
        // success(null).
        if ("remove".equals(method)) {
            if (adView != null) AdHelper.getInstance().releaseAdView(adView);
            sendEvent("didRemove", "");
        }
        if (result != null) result.success(null);
    }

}
