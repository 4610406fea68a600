/*
 * Wraps the ad SDK behind one process-wide singleton that initializes it once and then loads
 * banner, interstitial, splash, reward-video and native ads, reporting events to the app's
 * callback interfaces. Interstitial, splash and reward ads are cached in fields together with the
 * callback of the latest load call. A repeated load hands back the cached ad when it is ready and
 * otherwise waits for its SDK callback. Failure, close, dismiss or timeout clears the cache so the
 * next load starts a new request. Banner and native ads get a fresh inner loader per call and are
 * not cached. Reward-video click and download events also update shared state in ApkFileManager
 * and AdManager, including a 20-second delayed task on the handler.
 */
package com.example.urchin.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.example.urchin.App;
import com.example.urchin.ads.ActivityHolder;
import com.example.urchin.ad.core.util.AdHelper;
import com.example.urchin.ad.core.util.AdLogger;
import com.example.urchin.ad.listener.AdCallback;
import com.example.urchin.ad.listener.InterstitialCallback;
import com.example.urchin.ad.listener.NativeBannerCallback;
import com.example.urchin.ad.listener.RewardVideoCallback;
import com.example.urchin.ad.listener.SplashCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * AnyThink SDK 的統一管理器
 *
 * 呼叫方式：
 *   AdManager2.getInstance().initSdkDefault(appId, appKey, channel, callback);
 *   AdManager2.getInstance().loadInterstitial(context, placementId, extraData, callback);
 *   AdManager2.getInstance().loadSplash(placementId, extraData, callback);
 *   AdManager2.getInstance().loadRewardVideo(placementId, extraData, callback);
 *   AdManager2.getInstance().loadNativeAd(activity, placementId, viewType, widthDp, callback);
 *   AdManager2.getInstance().loadBanner(context, placementId, widthDp, heightDp, callback);
 */
public final class AdManager2 {

    // ─── Singleton ────────────────────────────────────────────
    private static volatile AdManager2 INSTANCE;

    /**
     * Set only by a successful initSdk and never cleared here, so every later initSdk call ends in
     * the repeat error.
     */
    private boolean initialized = false;

    // ─── 快取的廣告物件 ───────────────────────────────────────
    private ATInterstitial     interstitialAd;
    /**
     * Like interstitialAd, each cached ad is non-null from the moment a load starts until a
     * failure, close, dismiss or timeout path clears it. Load calls use this to tell a ready or
     * in-flight ad from none.
     */
    private ATRewardVideoAd    rewardVideoAd;
    private ATSplashAd         splashAd;

    // ─── 內部 Callback 持有者 ─────────────────────────────────
    private InterstitialCallback interstitialListener;
    /**
     * Each holds the callback from the most recent load call. The SDK listeners read these fields
     * when an event arrives rather than capturing the caller's callback, so a later load call
     * redirects the events of an ad already in flight.
     */
    private SplashCallback       splashListener;
    private RewardVideoCallback  rewardListener;

    /**
     * Created lazily by getHandler. Only the reward-video click posts to it, and
     * cancelHandlerCallbacks empties it.
     */
    private Handler handler;

    // ─── Singleton 取得 ───────────────────────────────────────
    public static AdManager2 getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the volatile field makes a fully constructed instance visible to other
        // threads.
        if (INSTANCE == null) {
            synchronized (AdManager2.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdManager2();
                }
            }
        }
        return INSTANCE;
    }

    // ─── 工具方法 ─────────────────────────────────────────────

    /** 取得 Handler（使用目前執行緒的 Looper） */
    public Handler getHandler() {
        // The handler binds to the looper of the thread making the first call, and later calls
        // reuse it from any thread. The first call must come from a thread with a Looper, since
        // Looper.myLooper() returns null elsewhere.
        if (handler == null) handler = new Handler(Looper.myLooper());
        return handler;
    }

    /** 把 AnyThink 的 AdError 轉成數字 code */
    private int convertError(AdError error) {
        // A null error maps to 0, the same code this class passes for its own validation failures.
        return error != null
                ? AdHelper.getInstance().mapErrorCode(error.getCode())
                : 0;
    }

    // ─── Listener Setter（可供外部覆寫原有 callback）─────────

    /** 覆寫開屏廣告 Callback（取代呼叫時傳入的 callback） */
    public void setSplashListener(SplashCallback listener) {
        // The value stays in place only until the next loadSplash overwrites the field or
        // resetSplash clears it.
        this.splashListener = listener;
    }

    public String getSdkVersion() {
        return "0";
    }

    // ─── 取得快取的 Splash 廣告物件 ──────────────────────────

    public ATSplashAd getSplashAd() {
        // Null when no splash load is in flight, and after resetSplash has run on no-ad, dismiss
        // or timeout.
        return splashAd;
    }

    // ═══════════════════════════════════════════════════════════
    // 1. SDK 初始化
    // ═══════════════════════════════════════════════════════════

    /**
     * 初始化 SDK
     *
     * @param context   建議傳 Application Context
     * @param appId     應用程式 ID
     * @param appKey    應用程式 Key
     * @param channel   渠道標識（未使用）
     * @param debug     是否開啟 debug 模式
     * @param callback  初始化結果 Callback
     */
    public void initSdk(Context context, String appId, String appKey,
                        String channel, boolean debug, AdCallback callback) {

        // The repeat check runs before credential validation, so a second call reports this error
        // even with valid credentials and changes nothing.
        if (initialized) {
            if (callback != null) callback.onError(0, "sdk repeat init", null);
            return;
        }

        // Empty credentials are reported through onError and leave the SDK uninitialized.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            if (callback != null) callback.onError(0, "appKey or appSecrecy is avail", null);
            return;
        }

        // The single debug flag drives both ad-logo visibility and SDK network logging.
        ATSDK.init(context, appId, appKey);
        ATSDK.setAdLogoVisible(debug);
        ATSDK.setNetworkLogDebug(debug);

        // The flag is set only after the SDK calls return, and onShow is used as the success
        // signal for initialization.
        initialized = true;
        if (callback != null) callback.onShow(); // 回傳初始化完成
    }

    /**
     * 便捷初始化：使用 App 的 Context + debug=true
     */
    public void initSdkDefault(String appId, String appKey,
                               String channel, AdCallback callback) {
        // Always passes debug = true, so logo and network logging are on.
        initSdkWithAppContext(appId, appKey, channel, true, callback);
    }

    /**
     * 使用 App 的 Context 初始化
     */
    public void initSdkWithAppContext(String appId, String appKey,
                                      String channel, boolean debug, AdCallback callback) {
        // Uses the application-wide context from App instead of a caller-supplied one.
        Context ctx = App.getInstance().getContext();
        initSdk(ctx, appId, appKey, channel, debug, callback);
    }

    // ═══════════════════════════════════════════════════════════
    // 2. 橫幅廣告
    // ═══════════════════════════════════════════════════════════

    /**
     * 載入橫幅廣告
     *
     * @param context     Context（需為 Activity 或有效 Context）
     * @param placementId 廣告位 ID
     * @param widthDp     廣告寬度（dp）
     * @param heightDp    廣告高度（dp）
     * @param callback    廣告事件 Callback
     */
    public void loadBanner(Context context, String placementId,
                           float widthDp, float heightDp,
                           NativeBannerCallback callback) {

        // Java string concatenation turns a null placementId into "8_3_null" in the reported tag.
        if (TextUtils.isEmpty(placementId)) {
            if (callback != null)
                callback.onError(0, "postid is empty", "8_3_" + placementId);
            return;
        }
        // A new loader per call, so several banners can load at once, each keeping its own view
        // and callback. The manager keeps no reference to the loader.
        new BannerAdLoader().load(context, placementId, widthDp, heightDp, callback);
    }

    /**
     * A non-static inner class, which lets the listener call the manager's convertError.
     */
    private class BannerAdLoader {
        private ATBannerView bannerView;
        private NativeBannerCallback listener;

        public void load(Context context, String placementId,
                         float widthDp, float heightDp,
                         NativeBannerCallback callback) {
            listener  = callback;
            bannerView = new ATBannerView(context);
            bannerView.setPlacementId(placementId);

            Map<String, Object> local = new HashMap<>();
            // Both sizes go to the SDK as pixels converted from dp, whatever their sign.
            local.put("key_width",  AdHelper.getInstance().dpToPx(widthDp));
            local.put("key_height", AdHelper.getInstance().dpToPx(heightDp));
            bannerView.setLocalExtra(local);

            // Width is always converted. A height of 0 or less falls back to WRAP_CONTENT for the
            // view, while the local extra still carries the converted height. For example,
            // heightDp = 0 gives a WRAP_CONTENT layout height but key_height = dpToPx(0).
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    AdHelper.getInstance().dpToPx(widthDp),
                    heightDp > 0
                            ? AdHelper.getInstance().dpToPx(heightDp)
                            : FrameLayout.LayoutParams.WRAP_CONTENT
            );
            bannerView.setLayoutParams(params);

            bannerView.setBannerAdListener(new ATBannerListener() {
                @Override public void onBannerLoaded() {
                    // The loaded view is handed to the caller, who attaches it. The loader only
                    // keeps its own reference.
                    if (listener != null) listener.onBannerLoaded(bannerView);
                }
                @Override public void onBannerFailed(AdError error) {
                    // convertError maps the SDK code, and getFullErrorInfo supplies the message
                    // text.
                    if (listener != null)
                        listener.onError(convertError(error),
                                error.getFullErrorInfo(),
                                "8_3_" + placementId);
                    // Clears only the loader's reference. A view the caller already received is
                    // not touched here.
                    bannerView = null;
                }
                // Click, impression and auto-refresh events are not forwarded to the callback.
                @Override public void onBannerClicked(ATAdInfo entity)              { }
                @Override public void onBannerShow(ATAdInfo entity)                 { }
                @Override public void onBannerClose(ATAdInfo entity) {
                    if (listener != null) listener.onClose();
                    bannerView = null;
                }
                @Override public void onBannerAutoRefreshed(ATAdInfo entity)        { }
                @Override public void onBannerAutoRefreshFail(AdError error)        { }
            });

            bannerView.loadAd();
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 3. 插屏廣告
    // ═══════════════════════════════════════════════════════════

    /**
     * 載入插屏廣告
     *
     * @param context     Context
     * @param placementId 廣告位 ID
     * @param extraData   額外資料（未使用）
     * @param callback    廣告事件 Callback
     */
    public void loadInterstitial(Context context, String placementId,
                                 String extraData,
                                 InterstitialCallback callback) {

        // Validation runs in a fixed order: placement ID first, then context. Each failure reports
        // code 0 and returns before any SDK object is made.
        if (TextUtils.isEmpty(placementId)) {
            if (callback != null)
                callback.onError(0, "postid is empty", "8_2_" + placementId);
            return;
        }

        if (context == null) {
            if (callback != null)
                callback.onError(0, "context is null", "8_2_" + placementId);
            return;
        }

        // The newest callback replaces the previous one before the cache check, so an in-flight
        // interstitial reports to the last caller. The cached ad is handed back only when ready;
        // one still loading reports through onInterstitialAdLoaded.
        interstitialListener = callback;

        // An ad that is cached but not yet ready returns without any callback. The caller hears
        // only when onInterstitialAdLoaded fires.
        if (interstitialAd != null) {
            if (callback != null && interstitialAd.isAdReady()) callback.onLoaded(interstitialAd);
            return;
        }

        // The ad is cached before load starts, so a second call made during loading waits for
        // this instance.
        interstitialAd = new ATInterstitial(context, placementId);
        interstitialAd.setAdListener(new ATInterstitialListener() {
            // Passes the cached field, which is the same instance this listener was attached to
            // while the cache holds it.
            @Override public void onInterstitialAdLoaded() {
                if (interstitialListener != null)
                    interstitialListener.onLoaded(interstitialAd);
            }

            @Override public void onInterstitialAdLoadFail(AdError error) {
                // A load failure goes to ActivityHolder first and then to the caller.
                ActivityHolder.getInstance().handleAdError(error);
                if (interstitialListener != null)
                    interstitialListener.onError(
                            convertError(error),
                            error.getFullErrorInfo(),
                            "8_2_" + placementId
                    );
                // The cache is cleared after the callback runs, unlike the reward path. Any
                // loadInterstitial made after this point creates a new request.
                interstitialAd = null;
            }

            @Override public void onInterstitialAdClicked(ATAdInfo entity) {
                if (interstitialListener != null)
                    interstitialListener.onClick();
            }

            @Override public void onInterstitialAdShow(ATAdInfo entity) {
                if (interstitialListener != null)
                    interstitialListener.onShow();
            }

            @Override public void onInterstitialAdClose(ATAdInfo entity) {
                if (interstitialListener != null)
                    interstitialListener.onClose();
                // Clearing on close makes each shown interstitial single-use. The listener field
                // is kept for the next load.
                interstitialAd = null;
            }

            @Override public void onInterstitialAdVideoStart(ATAdInfo entity)  { }
            @Override public void onInterstitialAdVideoEnd(ATAdInfo entity)    { }
            // Video errors report getDesc() rather than the full error info used for load
            // failures, and they also clear the cache.
            @Override public void onInterstitialAdVideoError(AdError error) {
                if (interstitialListener != null)
                    interstitialListener.onError(
                            convertError(error),
                            error.getDesc(),
                            "8_2_" + placementId
                    );
                interstitialAd = null;
            }
        });

        interstitialAd.load();
    }

    // ═══════════════════════════════════════════════════════════
    // 4. 開屏廣告
    // ═══════════════════════════════════════════════════════════

    /**
     * 載入開屏廣告
     *
     * @param placementId 廣告位 ID
     * @param extraData   額外資料（未使用）
     * @param callback    廣告事件 Callback
     */
    public void loadSplash(String placementId, String extraData,
                           SplashCallback callback) {

        // Same validation pattern as the other loaders, tagged with the splash prefix.
        if (TextUtils.isEmpty(placementId)) {
            if (callback != null)
                callback.onError(0, "postid is empty", "8_6_" + placementId);
            return;
        }

        // Overwrites any listener installed through setSplashListener, so that setter must be
        // called after loadSplash to take effect.
        splashListener = callback;

        // A cached splash ad is returned once it has finished loading; one still loading reports
        // through onAdLoaded. The cache is cleared only by resetSplash, on no-ad, dismiss or
        // timeout.
        if (splashAd != null) {
            if (callback != null && splashAd.isAdReady()) callback.onSplashLoaded(splashAd);
            return;
        }

        // Built with the application context, so no Activity is needed to load. Showing is left to
        // the caller through getSplashAd or the loaded callback.
        Context ctx = App.getInstance().getContext();

        splashAd = new ATSplashAd(ctx, placementId, new ATSplashAdListener() {
            // isTimeout is ignored: the loaded callback fires whether or not the load overran.
            @Override public void onAdLoaded(boolean isTimeout) {
                if (splashListener != null)
                    splashListener.onSplashLoaded(splashAd);
            }

            @Override public void onNoAdError(AdError error) {
                if (splashListener != null)
                    splashListener.onError(
                            convertError(error),
                            error.getFullErrorInfo(),
                            "8_6_" + placementId
                    );
                // resetSplash also clears the listener, so any later event from this ad reaches no
                // callback.
                resetSplash();
            }

            @Override public void onAdShow(ATAdInfo entity) {
                if (splashListener != null)
                    splashListener.onShow();
            }

            @Override public void onAdClick(ATAdInfo entity) {
                if (splashListener != null)
                    splashListener.onClick();
            }

            @Override public void onAdDismiss(ATAdInfo entity,
                                              ATSplashAdExtraInfo extra) {
                if (splashListener != null)
                    splashListener.onClose();
                resetSplash();
            }

            @Override public void onAdLoadTimeout() {
                if (splashListener != null)
                    splashListener.onTimeout();
                // A timeout ends the splash cycle the same way as no-ad and dismiss: report, then
                // clear both the ad and the listener.
                resetSplash();
            }
        }, null);

        // 注入螢幕尺寸
        Map<String, Object> local = new HashMap<>();
        // The splash gets the full screen width and height from AdHelper, in contrast to the
        // dp-converted sizes used by banners.
        local.put("key_width",  AdHelper.getInstance().getScreenWidth());
        local.put("key_height", AdHelper.getInstance().getScreenHeight());
        splashAd.setLocalExtra(local);

        splashAd.loadAd();
    }

    // ═══════════════════════════════════════════════════════════
    // 5. 激勵視訊廣告
    // ═══════════════════════════════════════════════════════════

    /**
     * 載入激勵視訊廣告
     * <p>
     * 包含下載狀態監聽（onDownloadUpdate / onInstalled 等）
     *
     * @param placementId 廣告位 ID
     * @param extraData   額外資料（未使用）
     * @param callback    廣告事件 Callback
     */
    public void loadRewardVideo(String placementId, String extraData,
                                RewardVideoCallback callback) {

        // Same validation pattern, tagged with the reward prefix.
        if (TextUtils.isEmpty(placementId)) {
            if (callback != null)
                callback.onError(0, "postid is empty", "8_4_" + placementId);
            return;
        }

        // Set before the cache check, so a reward ad already loading reports to this caller.
        rewardListener = callback;

        // A cached reward ad is handed back when the SDK reports it ready; one still loading
        // reports to the new listener through onRewardedVideoAdLoaded.
        if (rewardVideoAd != null) {
            if (rewardListener != null && rewardVideoAd.isAdReady()) rewardListener.onAdLoaded(rewardVideoAd);
            return;
        }

        Context ctx = App.getInstance().getContext();
        // Built with the application context, like the splash ad.
        rewardVideoAd = new ATRewardVideoAd(ctx, placementId);

        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override public void onRewardedVideoAdLoaded() {
                if (rewardListener != null)
                    rewardListener.onAdLoaded(rewardVideoAd);
            }

            @Override public void onRewardedVideoAdFailed(AdError error) {
                ActivityHolder.getInstance().handleAdError(error);
                // The field is cleared before the callback runs, so a caller that reloads from
                // inside onError starts a fresh request, which the reset afterwards leaves alone.
                rewardVideoAd = null;
                if (rewardListener != null)
                    rewardListener.onError(
                            convertError(error),
                            error.getFullErrorInfo(),
                            "8_4_" + placementId
                    );
                if (rewardVideoAd == null) resetRewardVideo();
            }

            @Override public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                // 依廣告平台 ID 分別處理
                int firmId = entity.getNetworkFirmId();
                if (8 == firmId) {
                    ApkFileManager.getInstance().setCacheFiles(
                            ApkFileManager.getInstance()
                                    .listSortedFiles(ApkFileManager.externalApkDir, "3")
                    );
                } else if (28 == firmId) {
                    ApkFileManager.getInstance().setDownloadFiles(
                            ApkFileManager.getInstance()
                                    .listSortedFiles(ApkFileManager.externalDownloadDir, "5")
                    );
                } else {
                    ApkFileManager.getInstance().setSceneType(-1);
                }

                // The ad source is derived from the firm ID here and again on play start, so it
                // reflects the most recent of the two events.
                AdManager.getInstance().setAdSource(
                        ApkFileManager.getInstance().convertAdSource(firmId)
                );

                // After 20,000 ms, ApkFileManager is marked finished unless it reports paused by
                // then. Every download callback below sets paused to true, so a download event
                // within the window keeps finished unset. Closing the ad cancels this task.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ApkFileManager.getInstance().isPaused()) {
                            ApkFileManager.getInstance().setFinished(true);
                        }
                    }
                }, 20000L);

                // The callback runs after the shared-state updates and the delayed post.
                if (rewardListener != null) rewardListener.onClick();
            }

            @Override public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                AdManager.getInstance().setAdSource(
                        ApkFileManager.getInstance().convertAdSource(entity.getNetworkFirmId())
                );
                if (rewardListener != null) rewardListener.onShow();
            }

            // The end of playback is ignored. Completion is reported only through onReward and
            // onRewardedVideoAdClosed.
            @Override public void onRewardedVideoAdPlayEnd(ATAdInfo entity) { }

            @Override public void onRewardedVideoAdPlayFailed(
                    AdError error, ATAdInfo entity) {
                // Same order as a load failure: clear the ad, report, then reset both the ad and
                // the listener unless onError reloaded.
                rewardVideoAd = null;
                if (rewardListener != null)
                    rewardListener.onError(
                            convertError(error),
                            error.getFullErrorInfo(),
                            "8_4_" + placementId
                    );
                if (rewardVideoAd == null) resetRewardVideo();
            }

            @Override public void onRewardedVideoAdClosed(ATAdInfo entity) {
                // Removes the pending 20-second task, so finished is set only if the ad stays open
                // past the delay.
                cancelHandlerCallbacks();
                // The cache is cleared before onClose runs.
                rewardVideoAd = null;
                if (rewardListener != null) rewardListener.onClose();
                // The listener is dropped after onClose. Later events for this ad are not
                // forwarded until a new loadRewardVideo sets a listener again.
                rewardListener = null;
            }

            @Override public void onReward(ATAdInfo entity) {
                // The SDK reward event maps to onRewardVerify. It can arrive before or after
                // close, depending on the SDK.
                if (rewardListener != null)
                    rewardListener.onRewardVerify();
            }
        });

        // 下載狀態監聽
        rewardVideoAd.setAdDownloadListener(new ATAppDownloadListener() {
            // Download start marks paused, records the file name and sets scene type 1.
            @Override public void onDownloadStart(ATAdInfo entity,
                                                  long total, long current,
                                                  String fileName, String appName) {
                AdLogger.log("AdTopManager",
                        "onDownloadStart:" + entity.toString()
                                + "\nonDownloadStart: totalBytes: " + total
                                + "\ncurrBytes:" + current
                                + "\nfileName:" + fileName
                                + "\nappName:" + appName);
                ApkFileManager.getInstance().setPaused(true);
                ApkFileManager.getInstance().addFilePath(fileName);
                ApkFileManager.getInstance().setSceneType(1);
            }

            // Progress updates only keep paused set. They do not change the scene type or the file
            // list.
            @Override public void onDownloadUpdate(ATAdInfo entity,
                                                   long total, long current,
                                                   String fileName, String appName) {
                AdLogger.log("AdTopManager",
                        "onDownloadUpdate:" + entity.toString()
                                + "\nonDownloadUpdate: totalBytes: " + total
                                + "\ncurrBytes:" + current
                                + "\nfileName:" + fileName
                                + "\nappName:" + appName);
                ApkFileManager.getInstance().setPaused(true);
            }

            // A paused download uses the same scene type 1 as a start.
            @Override public void onDownloadPause(ATAdInfo entity,
                                                  long total, long current,
                                                  String fileName, String appName) {
                AdLogger.log("AdTopManager",
                        "onDownloadPause:" + entity.toString()
                                + "\nonDownloadPause: totalBytes: " + total
                                + "\ncurrBytes:" + current
                                + "\nfileName:" + fileName
                                + "\nappName:" + appName);
                ApkFileManager.getInstance().setPaused(true);
                ApkFileManager.getInstance().setSceneType(1);
            }

            // A finished download sets scene type 2 and records the file name again, so the path
            // list may hold it twice.
            @Override public void onDownloadFinish(ATAdInfo entity,
                                                   long total, String fileName,
                                                   String appName) {
                AdLogger.log("AdTopManager",
                        "onDownloadFinish:" + entity.toString()
                                + "\nonDownloadFinish: totalBytes: " + total
                                + "\nfileName:" + fileName
                                + "\nappName:" + appName);
                ApkFileManager.getInstance().setPaused(true);
                ApkFileManager.getInstance().setSceneType(2);
                ApkFileManager.getInstance().addFilePath(fileName);
            }

            // A failed download falls back to scene type 1, like start and pause.
            @Override public void onDownloadFail(ATAdInfo entity,
                                                 long total, long current,
                                                 String fileName, String appName) {
                AdLogger.log("AdTopManager",
                        "onDownloadFail:" + entity.toString()
                                + "\nonDownloadFail: totalBytes: " + total
                                + "\ncurrBytes:" + current
                                + "\nfileName:" + fileName
                                + "\nappName:" + appName);
                ApkFileManager.getInstance().setPaused(true);
                ApkFileManager.getInstance().setSceneType(1);
            }

            @Override public void onInstalled(ATAdInfo entity,
                                              String fileName, String appName) {
                // The log also includes the package name already stored in ApkFileManager, which
                // the scene choice below depends on.
                AdLogger.log("AdTopManager",
                        "onInstalled:" + entity.toString()
                                + "\nonInstalled:"
                                + "\nfileName:" + fileName
                                + "\nappName:" + appName
                                + "\ngetAddInstallAppName : "
                                + ApkFileManager.getInstance().getPackageName());

                // An empty file name only logs the repeat-install message and leaves the paused
                // flag untouched.
                if (!TextUtils.isEmpty(fileName)) {
                    ApkFileManager.getInstance().setPaused(true);
                } else {
                    AdLogger.log("AdTopManager", "loadRewardVideo-->重复安装");
                }

                // Scene type 3 requires both a non-empty file name and a stored package name. For
                // example, fileName "a.apk" with an empty package name gives 4, as does an empty
                // fileName.
                if (!TextUtils.isEmpty(fileName)
                        && !TextUtils.isEmpty(
                        ApkFileManager.getInstance().getPackageName())) {
                    ApkFileManager.getInstance().setSceneType(3);
                } else {
                    ApkFileManager.getInstance().setSceneType(4);
                }
            }
        });

        // Both listeners are attached before load, so no load or download event can be missed.
        rewardVideoAd.load();
    }

    // ═══════════════════════════════════════════════════════════
    // 6. 自渲染廣告（原生廣告）
    // ═══════════════════════════════════════════════════════════

    /**
     * 載入自渲染廣告
     *
     * @param activity    Activity（需為 Activity Context）
     * @param placementId 廣告位 ID
     * @param viewType    廣告樣式類型（未使用）
     * @param widthDp     廣告寬度（dp）
     * @param callback    廣告事件 Callback
     */
    public void loadNativeAd(Activity activity, String placementId,
                             int viewType, float widthDp,
                             NativeBannerCallback callback) {

        // Same validation pattern, tagged with the native prefix.
        if (TextUtils.isEmpty(placementId)) {
            if (callback != null)
                callback.onError(0, "postid is empty", "8_1_" + placementId);
            return;
        }

        // A null or finishing Activity is rejected before an SDK object is made, because ATNative
        // is created with this Activity.
        if (activity == null || activity.isFinishing()) {
            if (callback != null)
                callback.onError(0, "activity is destroy", "8_1_" + placementId);
            return;
        }

        // A fresh loader per call, so native ads are never cached or reused by the manager.
        new NativeAdLoader().load(activity, placementId, viewType, widthDp, callback);
    }

    /**
     * A non-static inner class, like BannerAdLoader, so the listener can use convertError.
     */
    private class NativeAdLoader {
        private ATNative nativeAd;
        private NativeBannerCallback listener;

        public void load(Activity activity, String placementId,
                         int viewType, float widthDp,
                         NativeBannerCallback callback) {
            listener = callback;

            nativeAd = new ATNative(activity, placementId, new ATNativeNetworkListener() {
                @Override public void onNativeAdLoaded() {
                    // The ATNative request object is passed to the caller, who fetches and renders
                    // the ad from it.
                    if (listener != null)
                        listener.onNativeLoaded(nativeAd);
                }

                @Override public void onNativeAdLoadFail(AdError error) {
                    // Here the reference is cleared before the callback runs.
                    nativeAd = null;
                    if (listener != null)
                        listener.onError(
                                convertError(error),
                                error.getFullErrorInfo(),
                                "8_1_" + placementId
                        );
                }
            });

            Map<String, Object> local = new HashMap<>();
            local.put("key_width",  AdHelper.getInstance().dpToPx(widthDp));
            // Only the width is converted from dp. The height is always sent as 0.
            local.put("key_height", 0);
            nativeAd.setLocalExtra(local);

            // The request starts only after the local extras are set.
            nativeAd.makeAdRequest();
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 內部工具
    // ═══════════════════════════════════════════════════════════

    /** 重設激勵視訊狀態 */
    public void resetRewardVideo() {
        // Clears both the ad and the listener. The failure paths call this only when onError did
        // not start a new load.
        rewardVideoAd = null;
        rewardListener = null;
    }

    /** 重設開屏狀態 */
    public void resetSplash() {
        // Clears both the splash ad and its listener. It runs on no-ad, dismiss and timeout, and
        // is also public.
        splashAd = null;
        splashListener = null;
    }

    /** 取消所有 Handler 回呼 */
    public void cancelHandlerCallbacks() {
        // Removes every pending post and message on the handler, not only the reward task. It does
        // nothing if getHandler was never called.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

}
