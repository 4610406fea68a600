/*
 * Connects Flutter to the native ad SDK over the "topon.method" method channel. onMethodCall
 * routes each call to one of these actions: SDK init, preloading, showing a splash, interstitial
 * or reward video, storing the ad config, or applying network filters. It replies success(true)
 * once the matching branch returns. Each show creates a short-lived channel object whose callbacks
 * send show, click, close, reward and error events back to Flutter as JSON strings, posted through
 * a Handler. attach must run first, because the activity and the channel are static state that
 * getActivity, invokeFlutter and interstitial display depend on.
 */
package com.example.urchin.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.example.urchin.App;
import com.example.urchin.ad.listener.InterstitialCallback;
import com.example.urchin.ad.listener.RewardCallback;
import com.example.urchin.ad.manager.AdManager2;
import com.example.urchin.ad.manager.AdManager;
import com.example.urchin.ad.model.AdConfig;
import com.example.urchin.ad.model.AdInfo;
import com.example.urchin.ad.model.AdItem;
import com.example.urchin.ad.core.util.AdHelper;
import com.example.urchin.ad.core.util.AdLogger;
import com.example.urchin.module.ads.util.AdPrefs;
import com.example.urchin.java.expand.widgets.AdPlatformView;
import com.example.urchin.java.expand.widgets.ExpandAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class ActivityHolder implements MethodChannel.MethodCallHandler {

    /**
     * Created lazily. The double-checked locking in getInstance relies on this field being
     * volatile.
     */
    private static volatile ActivityHolder instance;
    /**
     * Static and replaced on every attach, so all callers see the activity from the most recent
     * attach.
     */
    private static Activity activity;
    private static MethodChannel channel;
    private static AdConfig adConfig;
    /**
     * Bound to the looper of the thread that creates the singleton. runOnMainThread posts every
     * channel event there.
     */
    private Handler handler = new Handler(Looper.myLooper());

    private ActivityHolder() {
    }

    /**
     * Warms the cache without showing or reporting anything, because the callbacks passed are
     * null. Model "6" preloads a splash, "2" an interstitial and "4" a reward video. Any other
     * model, or an empty model or id, does nothing.
     */
    private void preloadAd(String adModel, String adId) {
        if (!TextUtils.isEmpty(adModel) && !TextUtils.isEmpty(adId)) {
            if ("6".equals(adModel)) {
                AdManager2.getInstance().loadSplash(adId, null, null);
            } else if ("2".equals(adModel)) {
                AdManager2.getInstance().loadInterstitial(getActivity(), adId, null, null);
            } else if ("4".equals(adModel)) {
                AdManager2.getInstance().loadRewardVideo(adId, null, null);
            }
        }
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public static ActivityHolder getInstance() {
        if (instance == null) {
            synchronized (ActivityHolder.class) {
                if (instance == null) {
                    instance = new ActivityHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when the key is absent or its value cannot unbox to an int, for example a Dart
     * double or a null. The cast failure is caught and logged.
     */
    private int getIntArgument(MethodCall call, String key) {
        try {
            if (call.hasArgument(key)) {
                return (int) call.argument(key);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null when the key is absent or its value is not a String.
     */
    private String getStringArgument(MethodCall call, String key) {
        try {
            if (call.hasArgument(key)) {
                return (String) call.argument(key);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates ad platform views for Flutter. viewType holds the ad source code given to each
     * AdPlatformView, and messenger lets each view talk to Flutter.
     */
    private class NativeViewFactory extends PlatformViewFactory {

        private BinaryMessenger messenger;
        private String viewType;

        public NativeViewFactory() {
            super(new StandardMessageCodec());
        }

        public void register(FlutterEngine flutterEngine, String adSource, String channelName) {
            if (flutterEngine == null) {
                return;
            }
            viewType = adSource;
            // Returns before registering if the shim registry already reports a plugin under this
            // name. In that case messenger stays unset.
            if (new ShimPluginRegistry(flutterEngine).hasPlugin(channelName)) {
                return;
            }
            messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
            flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(channelName, this);
        }

        @Override
        public PlatformView create(Context context, int viewId, Object args) {
            // Flutter passes no Map when the view has no creation params, and the view then
            // receives a null map.
            Map<String, Object> jsonParam = null;

            if (args instanceof Map) {
                jsonParam = (Map<String, Object>) args;
            }

            return new AdPlatformView(new ExpandAdView(context), messenger, viewId, jsonParam, viewType);
        }
    }

    /**
     * Sends an "adLog" record to Flutter. Nothing is sent when siteId or adStatus is empty, and an
     * empty adId becomes "9". siteId is written as ad_code and adId as ad_position, while site_id
     * and soft_id come from the shared AdInfo.
     */
    private void logAdEvent(String adSource, String adId, String adModel, String siteId,
                            String adStatus, String errorCode, String event) {
        if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(adStatus)) {
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            adId = "9";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            AdInfo adInfo = AdHelper.getInstance().getAdInfo();
            jsonObject.put("ad_source", adSource);
            jsonObject.put("ad_type", adModel);
            jsonObject.put("ad_code", siteId);
            jsonObject.put("ad_position", adId);
            jsonObject.put("site_id", adInfo.getAdId());
            jsonObject.put("soft_id", adInfo.getScene());
            jsonObject.put("ad_status", adStatus);
            jsonObject.put("error_code", errorCode);
            jsonObject.put("event", event);
            jsonObject.put("package_name", "com.pretenses.urchin.propulsion");
            jsonObject.put("app_version", "40069");
            jsonObject.put("ad_log_type", "3");
            // Goes through the static "topon.method" channel, so nothing is delivered before
            // attach.
            ActivityHolder.getInstance().invokeFlutter("adLog", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Recreates the handler only if it was never set, using the current thread's looper.
        if (handler == null) {
            handler = new Handler(Looper.myLooper());
        }
        handler.post(runnable);
    }

    /**
     * Splash and interstitial take no tips, gravity or delay, so null and zeros are passed.
     */
    private void showAdSimple(String adModel, String adId, String scene) {
        showAdByType(adModel, adId, scene, null, 0, 0);
    }

    /**
     * Dispatches on the model code. Each show builds a fresh channel object, so every display
     * keeps its own currentAdId. Empty codes or ids, or unknown codes, show nothing and send no
     * event.
     */
    private void showAdByType(String adModel, String adId, String scene, String tips, int gravity, int delaySecond) {
        if (!TextUtils.isEmpty(adModel) && !TextUtils.isEmpty(adId)) {
            if ("6".equals(adModel)) {
                new SplashChannel().showSplash(adId, scene);
            } else if ("4".equals(adModel)) {
                new VideoChannel().showVideo(adId, scene, tips, gravity, delaySecond);
            } else if ("2".equals(adModel)) {
                new InterstitialChannel().showInterstitial(adId, scene);
            }
        }
    }

    /**
     * Every error is logged along with the stored placement ids. Only when the platform code is
     * "40003" and the full error text contains "reason", "228" and "CSJ" does it filter network
     * firm "15" on both stored placements, persist that filter, and tell Flutter through
     * "filterCSJ".
     */
    public void handleAdError(AdError adError) {

        // These placement ids are saved by applyAdFilter. They are empty until Flutter has sent a
        // "filter" call.
        String video = AdPrefs.getInstance().getString("ad_video");

        String insert = AdPrefs.getInstance().getString("ad_insert");

        AdLogger.error("GMManager",
                "checkedError-->code" + adError.getCode() + ",platformCode:" + adError.getPlatformCode() + ",error:" + adError.getDesc() + ",video:" + video + ",insert:" + insert);

        String platformCode = adError.getPlatformCode();
        String errorInfo = adError.getFullErrorInfo();

        if ("40003".equals(platformCode)) {
            AdLogger.error("GMManager", "checkedError-->errorInfo:" + errorInfo);
            if (errorInfo.contains("reason") && errorInfo.contains("228") && errorInfo.contains("CSJ")) {
                AdLogger.error("GMManager", "checkedError-->close CSJ");

                // Filter out network firm 15 for both placements and remember it
                List<String> filterList = new ArrayList<>();
                filterList.add("15");
                // Replaces any earlier saved filter with just "15", so later applyAdFilter calls
                // reapply it to newly stored placements.
                AdPrefs.getInstance().putString("ad_filter", "15");
                if (!TextUtils.isEmpty(video)) {
                    ATSDK.setFilterNetworkFirmIdList(video, filterList);
                }

                if (!TextUtils.isEmpty(insert)) {
                    ATSDK.setFilterNetworkFirmIdList(insert, filterList);
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", platformCode);
                    jsonObject.put("error", errorInfo);
                    invokeFlutter("filterCSJ", jsonObject.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the two placement ids first so handleAdError can reach them later, then reapplies the
     * saved filter. For example, a saved value "15,20" becomes the list ["15", "20"], set on each
     * non-empty placement. An empty saved value applies nothing.
     */
    public void applyAdFilter(String video, String insert) {

        AdPrefs.getInstance().putString("ad_video", video);
        AdPrefs.getInstance().putString("ad_insert", insert);

        try {
            String filter = AdPrefs.getInstance().getString("ad_filter");

            AdLogger.debug("GMManager", "checkedFilter-->video：" + video + "，insert：" + insert + ",filter:" + filter);

            if (!TextUtils.isEmpty(filter)) {
                List<String> filterList = new ArrayList<>();

                String[] filters = filter.split(",");
                for (String item : filters) {
                    filterList.add(item);
                }

                if (!TextUtils.isEmpty(video)) {
                    ATSDK.setFilterNetworkFirmIdList(video, filterList);
                }
                if (!TextUtils.isEmpty(insert)) {
                    ATSDK.setFilterNetworkFirmIdList(insert, filterList);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Base for the per-ad channels. The named constructor opens a MethodChannel on the engine
     * stored in App, so App.setFlutterEngine must already have run.
     */
    private class BaseChannel implements MethodChannel.MethodCallHandler {

        protected String channelName;

        protected MethodChannel channel;

        protected String currentAdId;

        public BaseChannel() {

        }

        public BaseChannel(String name) {

            channelName = name;
            channel = new MethodChannel(App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger(), channelName);
            channel.setMethodCallHandler(this);
        }

        /**
         * Posts invokeMethod through the handler, so events raised inside ad callbacks are
         * delivered on the handler's looper rather than the calling thread. The channel is checked
         * again inside the runnable, at delivery time.
         */
        protected void sendEvent(final String event, final Object params) {
            try {
                if (channel != null) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (channel != null) {
                                channel.invokeMethod(event, params);
                            }
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Calls arriving on the per-ad channels are ignored. These channels only send events to
         * Flutter.
         */
        @Override
        public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

        }
    }

    /**
     * Uses the no-argument constructor, so it opens no channel and sends no events.
     */
    private class InitChannel extends BaseChannel {

        public InitChannel() {

        }

        public void initSdk(final String appKey, final String appSec, final String appName, final String appChannel) {
            String toponAppChannel = appChannel;
            // With a null or empty appChannel, the ad id from the shared AdInfo is passed in its
            // place.
            if (TextUtils.isEmpty(toponAppChannel)) {
                toponAppChannel = AdHelper.getInstance().getAdInfo().getAdId();
            }
            AdManager2.getInstance().initSdkDefault(appKey, appSec, toponAppChannel, null);
        }
    }

    private class InterstitialChannel extends BaseChannel {

        public InterstitialChannel() {
            super("topon.method.model");
        }

        /**
         * Shows the ad as soon as it has loaded. If the activity is gone or finishing, or the
         * loaded ad is null, Flutter gets didError instead of didSuccess.
         */
        public void showInterstitial(String adId, String scene) {

            currentAdId = adId;

            AdManager2.getInstance().loadInterstitial(getActivity(), adId, scene, new InterstitialCallback() {

                @Override
                public void onLoaded(ATInterstitial interstitial) {

                    if (isActivityAlive() && interstitial != null) {
                        interstitial.show(activity);
                        // didSuccess is sent right after show is requested. It is separate from
                        // didShow, which arrives only through the onShow callback.
                        sendEvent("didSuccess", "{\"id\":\"" + currentAdId + "\"}");
                    } else {
                        sendEvent("didError", "{\"id\":\"" + currentAdId + "\",\"message\":\"activity is finish or ad not exist!\"}");
                    }
                }

                @Override
                public void onError(int code, String message, String supplier) {
                    // JSONObject.quote escapes the message, so quotes or backslashes in it keep
                    // the payload valid JSON.
                    sendEvent("didError", "{\"id\":\"" + currentAdId + "\",\"message\":" + JSONObject.quote(message) + "}");
                }

                @Override
                public void onClick() {
                    sendEvent("didClick", "{\"id\":\"" + currentAdId + "\"}");
                }

                @Override
                public void onClose() {
                    sendEvent("didClose", "{\"id\":\"" + currentAdId + "\"}");
                }

                @Override
                public void onShow() {
                    sendEvent("didShow", "{\"id\":\"" + currentAdId + "\"}");
                }

            });
        }
    }

    private class VideoChannel extends BaseChannel {

        public VideoChannel() {
            super("topon.method.video");
        }

        /**
         * Reward video goes through AdManager rather than AdManager2. showRewardAd returns a
         * stream, and its emitted AdItem triggers a final close event that carries the ecpm.
         */
        public void showVideo(String adId, final String scene, String tips, int gravity, int delaySecond) {

            AdLogger.debug("GMManager",
                    "show-->id:" + adId + ",scene:" + scene + ",tips:" + tips + ",gravity:" + gravity + ",delaySecond:" + delaySecond);

            currentAdId = adId;

            AdManager.getInstance()
                    .showRewardAd(adId, scene, tips, gravity, delaySecond, new RewardCallback() {
                        @Override
                        public void onStart(String scene) {
                            sendEvent("didShow", "{\"id\":\"" + currentAdId + "\",\"scene\":\"" + scene + "\"}");
                            // Logs the display through logAdStatus. Given that method's parameter
                            // order, scene is recorded as ad_position and currentAdId as ad_code,
                            // with ad source "8" and model "4".
                            ActivityHolder.getInstance().logAdStatus("8", scene, "4", currentAdId);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSkip(String ecpm) {
                            // An empty or null ecpm is sent as "0".
                            sendEvent("didClose", "{\"id\":\"" + currentAdId + "\",\"ecpm\":\"" + (TextUtils.isEmpty(ecpm) ? "0" : ecpm) + "\"}");
                        }

                        @Override
                        public void onClick() {
                            sendEvent("didClick", "{\"id\":\"" + currentAdId + "\"}");
                        }

                        @Override
                        public void onRewardVerify() {
                            sendEvent("didRewardVerify", "{\"id\":\"" + currentAdId + "\"}");
                        }

                        @Override
                        public void onSuccess() {
                            sendEvent("didSuccess", "{\"id\":\"" + currentAdId + "\"}");
                        }

                        @Override
                        public void onError(int code, String message, String supplier) {
                            sendEvent("didError", "{\"id\":\"" + currentAdId + "\",\"message\":" + JSONObject.quote(message) + "}");
                        }
                    })
                    .subscribe(new Action1<AdItem>() {
                        @Override
                        public void call(AdItem adItem) {

                            // Clears the manager's callback before reporting the close. The ecpm
                            // comes from the emitted item, or is "0" when the item is null.
                            AdManager.getInstance().setCallback(null);
                            sendEvent("didClose", "{\"id\":\"" + currentAdId + "\",\"ecpm\":\"" + (adItem != null ? adItem.getEcpm() : "0") + "\"}");
                        }
                    });
        }
    }

    private class SplashChannel extends BaseChannel {

        public SplashChannel() {
            super("topon.splash.view");
        }

        public void showSplash(String adId, String scene) {

            currentAdId = adId;

            // Follows the same flow as the video, except that close events carry no ecpm and no ad
            // log is written.
            AdManager.getInstance()
                    .showSplashAd(adId, scene, new RewardCallback() {
                        @Override
                        public void onStart(String scene) {
                            sendEvent("didShow", "{\"id\":\"" + currentAdId + "\",\"scene\":\"" + scene + "\"}");
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSkip(String ecpm) {
                            sendEvent("didClose", "{\"id\":\"" + currentAdId + "\"}");
                        }

                        @Override
                        public void onClick() {
                            sendEvent("didClick", "{\"id\":\"" + currentAdId + "\"}");
                        }

                        @Override
                        public void onRewardVerify() {
                            sendEvent("didRewardVerify", "{\"id\":\"" + currentAdId + "\"}");
                        }

                        @Override
                        public void onSuccess() {
                            sendEvent("didSuccess", "{\"id\":\"" + currentAdId + "\"}");
                        }

                        @Override
                        public void onError(int code, String message, String supplier) {
                            sendEvent("didError", "{\"id\":\"" + currentAdId + "\",\"message\":" + JSONObject.quote(message) + "}");
                        }
                    })
                    .subscribe(new Action1<AdItem>() {
                        @Override
                        public void call(AdItem adItem) {

                            AdManager.getInstance().setCallback(null);
                            sendEvent("didClose", "{\"id\":\"" + currentAdId + "\"}");
                        }
                    });
        }
    }

    /**
     * Null until attach has run.
     */
    public Activity getActivity() {
        return activity;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Does nothing until attach has created the channel.
     */
    public void invokeFlutter(final String method, Object arguments) {
        if (channel != null) {
            channel.invokeMethod(method, arguments);
        }
    }

    /**
     * Must run before Flutter uses "topon.method". Native views get ad source "1" and banners "3".
     * A later call replaces the static activity and channel.
     */
    public void attach(Activity activity, FlutterEngine flutterEngine) {

        ActivityHolder.activity = activity;

        new NativeViewFactory().register(flutterEngine, "1", "topon.native.view");
        new NativeViewFactory().register(flutterEngine, "3", "topon.banner.view");

        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "topon.method");

        channel.setMethodCallHandler(this);

    }

    public void logAdStatus(String adSource, String adId, String adModel, String siteId) {
        // Writes status "3" with error code "0" and an empty event name.
        logAdEvent(adSource, adId, adModel, siteId, "3", "0", "");
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

        // The SDK key and secret are not written to the log
        AdLogger.debug("GMManager",
                "onMethodCall:call-->method:" + call.method + ",arguments:"
                        + ("initSDK".equals(call.method) ? "***" : call.arguments));
        // Some branches cast arguments directly, so a value of the wrong type throws before the
        // reply below is sent.
        if ("initSDK".equals(call.method)) {
            // Without a "key" argument the SDK is not initialised, but the call is still answered
            // with true.
            if (call.argument("key") != null) {
                new InitChannel().initSdk((String) call.argument("key"), (String) call.argument("sec"),
                        (String) call.argument("appName"), (String) call.argument("appChannel"));
            }

        } else if ("showSplash".equals(call.method)) {
            showAdSimple("6", (String) call.argument("id"), (String) call.argument("scene"));

        } else if ("showModel".equals(call.method)) {
            showAdSimple("2", (String) call.argument("id"), (String) call.argument("scene"));

        } else if ("showVideo".equals(call.method)) {

            // Only showVideo uses the tolerant getters here, so a missing or mistyped gravity or
            // delaySecond becomes 0 instead of throwing.
            showAdByType("4", (String) call.argument("id"), getStringArgument(call, "scene"),
                    getStringArgument(call, "tips"), getIntArgument(call, "gravity"),
                    getIntArgument(call, "delaySecond"));

        } else if ("cache".equals(call.method)) {

            preloadAd((String) call.argument("type"), (String) call.argument("id"));

        } else if ("initAdpop".equals(call.method)) {

            // Expects the whole arguments value to be a JSON string. A cast or parse failure is
            // logged and leaves the earlier adConfig unchanged.
            if (call.arguments != null) {

                try {
                    adConfig = new Gson().fromJson((String) call.arguments, new TypeToken<AdConfig>() {
                    }.getType());

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else if ("filter".equals(call.method)) {
            applyAdFilter((String) call.argument("video"), (String) call.argument("insert"));
        }
        // Any method name that gets here, unknown ones included, is answered with true. Ad
        // failures reach Flutter only as didError events or logs.
        if (result != null) {
            result.success(true);
        }
    }
}
