/*
 * Tracks one reward-ad task and reports its state to Dart on the "task.method" channel as a status
 * number inside a JSON string. A single process-wide instance holds the task flags, which are read
 * together with the shared ApkFileManager state and App's background time. Event 2 evaluates the
 * status and may launch the installed app, install a cached APK or request a new reward ad. Event
 * 1 only reports, and event 0 clears everything. When an ad loads, AdLoader stores its source id
 * in adSource, which later queries depend on. Events go back to Dart as "event_type" calls.
 */
package com.example.urchin.plugins;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.App;
import com.example.urchin.ad.listener.RewardCallback;
import com.example.urchin.ad.manager.AdManager;
import com.example.urchin.ad.manager.AdManager2;
import com.example.urchin.ad.manager.ApkFileManager;
import com.example.urchin.ad.model.AdItem;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import rx.functions.Action1;

public class TaskStatusPlugin implements MethodChannel.MethodCallHandler {
    private static volatile TaskStatusPlugin instance;
    private MethodChannel channel;
    /**
     * This is sticky: once any query sees status 3, every later query answers 3 until reset, even
     * if the inputs change.
     */
    private boolean blocked;

    /**
     * When set, resolveStatus answers 5 before any other check. reset clears it.
     */
    private boolean stopped;
    /**
     * Refreshed from ApkFileManager on every computeStatus call, so it always reflects the
     * manager's current value.
     */
    private String packageName;
    /**
     * Holds the source id of the last loaded ad. Null or empty makes queries report 0, and the
     * value "1" selects a separate branch in computeStatus.
     */
    private String adSource;
    /**
     * Set once an event query has launched the installed app. For source "1" it then yields status
     * 2 or 3 regardless of sceneType.
     */
    private boolean rewarded;

    /**
     * Set when an event query starts installing a cached APK. For source "1" with a package name,
     * it switches sceneType to 3.
     */
    private boolean fileReady;

    private TaskStatusPlugin() {
    }

    /**
     * Number of seconds in the background after which a status of 2 is reported as 3 instead.
     */
    private int timeoutSeconds = 20;
    /**
     * 查询任务的状态
     */
    private int resolveStatus(
            boolean event, String adId, String scene, String tips) {
        // computeStatus runs before the stopped check, so packageName is refreshed on every query.
        int status = computeStatus();
        if (stopped) return 5;
        if (3 == status) blocked = true;
        if (blocked || 3 == status) return 3;
        // Event queries act on the status. If the app is installed and status is 2, the app is
        // launched with event "12" and 2 is returned. If status is 1 and a cached APK exists, it
        // is installed with event "10" and 1 is returned. Otherwise a new ad is requested and the
        // computed status is returned unchanged.
        if (event) {
            if (2 == status
                    && ApkFileManager.getInstance().isAppInstalled(getContext(), packageName)) {
                rewarded = true;
                sendEventType("12");
                ApkFileManager.getInstance().launchApp(getContext(), packageName);
                return 2;
            }
            File cachedFile = ApkFileManager.getInstance().checkExistingApk(adSource);
            if (1 == status && cachedFile != null) {
                fileReady = true;
                sendEventType("10");
                ApkFileManager.getInstance().installApk(getContext(), cachedFile);
                return 1;
            }
            // Reached for status 0, for status 1 with no cached APK, and for status 2 when the app
            // is not installed.
            loadAd(adId, scene, tips);
        } else {
            // Plain queries never start any work. A cached APK reports 1 even when the status was
            // 2, as long as the app is not installed yet.
            if (TextUtils.isEmpty(adSource)) return 0;
            if (2 == status
                    && ApkFileManager.getInstance().isAppInstalled(getContext(), packageName)) {
                return 2;
            }
            File cachedFile = ApkFileManager.getInstance().checkExistingApk(adSource);
            if ((1 == status || 2 == status) && cachedFile != null) {
                return 1;
            }
            if (4 == status) return 4;
        }
        return status;
    }

    private void sendEvent(String event, Object arguments) {
        // Events are dropped without error until attachToEngine has created the channel.
        if (channel != null) channel.invokeMethod(event, arguments);
    }

    public void sendEventType(String type) {
        sendEvent("event_type", type);
    }

    // 加载广告
    private void loadAd(String adId, String scene, String tips) {
        // The finished and paused flags are cleared before the adId check, so an empty id still
        // resets them without loading anything.
        ApkFileManager.getInstance().setFinished(false);
        ApkFileManager.getInstance().setPaused(false);
        if (TextUtils.isEmpty(adId)) return;
        new AdLoader().requestRewardAd(adId, scene, tips);
    }

    // 获取应用的上下文
    private Context getContext() {
        return App.getInstance().getContext();
    }

    // 检查当前任务的状态
    private int computeStatus() {
        // 广告激活是否完成
        boolean installFinished = ApkFileManager.getInstance().isFinished();
        packageName = ApkFileManager.getInstance().getPackageName();
        if (TextUtils.isEmpty(adSource)) return 0;
        File downloadFile = ApkFileManager.getInstance().getDownloadFile("5");
        File cacheFile = ApkFileManager.getInstance().getDownloadFile("3");
        // 激活结束
        if (("1".equals(adSource) && installFinished && TextUtils.isEmpty(packageName))
                // 已经激活完成，但是没有下载文件
                || (installFinished && downloadFile == null && cacheFile == null)) {
            // Status 3 means activation has finished with nothing left to do: for source "1" no
            // package name remains, or for any source neither download file exists.
            return 3;
        }
        // The duration is divided by 1000, so it is taken as milliseconds. For example, 25000
        // gives 25 seconds, which is at least timeoutSeconds (20) and turns status 2 into 3.
        int backgroundSeconds = (int) (App.getInstance().getBackgroundDuration() / 1000);
        // For source "1" the checks run in order. First, sceneType 3 with a package. Next, a
        // package with fileReady, which also sets sceneType 3 so later calls take the first
        // branch. Then rewarded. After that, sceneType 4 gives 3, and anything else gives 1.
        if ("1".equals(adSource)) {
            if (3 == ApkFileManager.getInstance().getSceneType()
                    && !TextUtils.isEmpty(packageName)) {
                return backgroundSeconds >= timeoutSeconds ? 3 : 2;
            }
            if (!TextUtils.isEmpty(packageName) && fileReady) {
                ApkFileManager.getInstance().setSceneType(3);
                return backgroundSeconds >= timeoutSeconds ? 3 : 2;
            }
            if (rewarded) return backgroundSeconds >= timeoutSeconds ? 3 : 2;
            return 4 == ApkFileManager.getInstance().getSceneType() ? 3 : 1;
        }
        // For other sources, a non-empty package name gives 2, or 3 once the background timeout is
        // reached. An empty package name gives 1.
        return !TextUtils.isEmpty(packageName) ? (backgroundSeconds >= timeoutSeconds ? 3 : 2) : 1;
    }

    private void reset() {
        adSource = null;
        // Local flags and the shared ApkFileManager state are reset together. With adSource null,
        // the next query reports 0.
        ApkFileManager.getInstance().reset();
        ApkFileManager.getInstance().setPaused(false);
        blocked = false;
        rewarded = false;
        fileReady = false;
        stopped = false;
    }

    // 获取单例
    public static TaskStatusPlugin getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads once it is assigned.
        if (instance == null) {
            synchronized (TaskStatusPlugin.class) {
                if (instance == null) {
                    instance = new TaskStatusPlugin();
                }
            }
        }
        return instance;
    }

    public void attachToEngine(FlutterEngine flutterEngine) {
        channel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "task.method"
        );
        channel.setMethodCallHandler(this);
    }

    /**
     * 监听flutter方法的调度
     */
    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @Nullable MethodChannel.Result result) {
        if ("queryStatus".equals(methodCall.method)) {
            // 任务触发
            int event = methodCall.argument("event");
            String tips = methodCall.argument("tips");
            // Event 2 acts on the task, 0 resets it and 1 only reads its status. The id and scene
            // arguments are read only for event 2.
            switch (event) {
                // 广告加载
                case 2:
                    String id = methodCall.argument("id");
                    String scene = methodCall.argument("scene");
                    int status = resolveStatus(true, id, scene, tips);
                    if (result == null) {
                        return;
                    }
                    // The status is sent as a JSON string with the number quoted, for example
                    // {"status":"2"}.
                    result.success("{\"status\":\"" + status + "\"}");
                    break;
                // 重置下载任务
                case 0:
                    reset();
                    if (result == null) {
                        return;
                    }
                    result.success("{\"status\":\"" + 0 + "\"}");
                    break;
                // 查询任务状态
                case 1:
                    if (result == null) {
                        return;
                    }
                    result.success("{\"status\":\"" + resolveStatus(false, null, null, tips) + "\"}");
                    break;
                default:
                    if (result == null) {
                        return;
                    }
                    // Any other event value is answered with error code "0".
                    result.error("0", "unknown 'event'", null);
                    return;
            }
        }
    }

    /**
     * An inner class, so the ad subscriber can write adSource and send events through the
     * enclosing instance.
     */
    private class AdLoader {
        /**
         * 请求广告播放
         */
        public void requestRewardAd(String adId, String scene, String tips) {
            AdManager.getInstance().showRewardAdDefault(
                    adId,
                    scene,
                    tips,
                    new RewardCallback() {
                        @Override
                        public void onStart(String sourceId) {

                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSkip(String sourceId) {

                        }

                        @Override
                        public void onClick() {
                            // A click is forwarded to Dart as event code "9". The other callbacks
                            // have empty bodies.
                            sendEventType("9");
                        }

                        @Override
                        public void onRewardVerify() {

                        }

                        @Override
                        public void onSuccess() {
                            // 播放成功
                        }

                        @Override
                        public void onError(int code, String message, String extra) {

                        }
                    }).subscribe(new Action1<AdItem>() {
                @Override
                public void call(AdItem adItem) {
                    // A missing ad or source id clears adSource and ApkFileManager's finished
                    // flag, so the next query reports 0. AdManager2.resetRewardVideo is called
                    // afterwards in both cases.
                    if (adItem == null
                            || TextUtils.isEmpty(adItem.getSourceId())) {
                        adSource = null;
                        ApkFileManager.getInstance().setFinished(false);
                    } else {
                        adSource = adItem.getSourceId();
                    }
                    AdManager2.getInstance().resetRewardVideo();
                }
            });
        }
    }
}
