/*
 * Starts full-screen reward or splash ad screens and relays their events to one listener that the
 * caller supplies. showRewardAd and showSplashAd defer their work until subscription. Each
 * subscription creates a fresh PublishSubject, launches the activity with the ad parameters as
 * extras, and hands that subject back as the result stream; getResultSubject exposes the same
 * subject to whoever publishes the AdItem. The class itself implements RewardCallback and forwards
 * every event except progress to the stored listener, so events reach only the listener set by the
 * latest call.
 */
package com.example.urchin.ad.manager;

import android.content.Context;
import android.content.Intent;

import com.example.urchin.App;
import com.example.urchin.ad.core.util.AdLogger;
import com.example.urchin.ad.listener.RewardCallback;
import com.example.urchin.ad.model.AdItem;
import com.example.urchin.java.expand.widgets.RewardActivity;
import com.example.urchin.java.expand.widgets.SplashActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public final class AdManager implements RewardCallback {

    private static volatile AdManager instance = null;

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Source string that other components set and read; this class stores and logs it but does not
     * interpret it.
     */
    private String adSource;
    /**
     * Result stream for the current ad. It is replaced on every subscription, so an AdItem
     * published later reaches only the most recent request.
     */
    private PublishSubject<AdItem> resultSubject;
    /**
     * Single listener shared by both show methods and setCallback; each of them overwrites the
     * previous one.
     */
    private RewardCallback callback;

    public AdManager() {
    }

    /**
     * The callback is stored at once, but the activity starts only when the returned Observable is
     * subscribed, and subscribing twice starts it twice. PublishSubject does not replay, so the
     * AdItem must be published after this call hands the subject to flatMap.
     */
    public Observable<AdItem> showRewardAd(final String id, final String scene, final String tips, final int gravity, final int delaySecond, RewardCallback callback) {
        this.callback = callback;
        return Observable.just("").flatMap(new Func1<String, Observable<? extends AdItem>>() {
            @Override
            public Observable<? extends AdItem> call(String target) {
                resultSubject = PublishSubject.create();
                Context context = App.getInstance().getContext();
                Intent intent = new Intent(context, RewardActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("scene", scene);
                intent.putExtra("tips", tips);
                intent.putExtra("gravity", gravity);
                intent.putExtra("delaySecond", delaySecond);
                // NEW_TASK is needed because the start uses an application context, not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return resultSubject;
            }
        });
    }

    /**
     * Same as showRewardAd, with gravity 0.
     */
    public Observable<AdItem> showRewardAdWithDelay(final String id, final String scene, final String tips, final int delaySecond, RewardCallback callback) {
        return showRewardAd(id, scene, tips, 0, delaySecond, callback);
    }

    /**
     * Same as showRewardAd, with gravity 0 and a delay of 0.
     */
    public Observable<AdItem> showRewardAdDefault(String id, String scene, String tips, RewardCallback callback) {
        return showRewardAdWithDelay(id, scene, tips, 0, callback);
    }

    /**
     * Works like showRewardAd but launches SplashActivity with only the id and scene, and reuses
     * the same subject and listener fields.
     */
    public Observable<AdItem> showSplashAd(final String id, final String scene, RewardCallback callback) {
        this.callback = callback;
        return Observable.just("").flatMap(new Func1<String, Observable<? extends AdItem>>() {
            @Override
            public Observable<? extends AdItem> call(String target) {
                resultSubject = PublishSubject.create();
                Context context = App.getInstance().getContext();
                Intent intent = new Intent(context, SplashActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("scene", scene);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return resultSubject;
            }
        });
    }

    public void setSkipCache(boolean use) {

    }

    public String getAdSource() {
        return adSource;
    }

    /**
     * Creates a subject if none exists yet, so a publisher that runs before any show call still
     * gets a non-null subject, one that no show call has returned to a caller.
     */
    public PublishSubject<AdItem> getResultSubject() {
        if (resultSubject == null) {
            resultSubject = PublishSubject.create();
        }
        return resultSubject;
    }

    public void setAdSource(String adSource) {
        AdLogger.log("TaskManager", "adSource:" + adSource);
        this.adSource = adSource;
    }

    public void setCallback(RewardCallback callback) {
        this.callback = callback;
    }

    /**
     * Each forwarding method below does nothing when no listener is set.
     */
    @Override
    public void onStart(String source) {
        if (callback != null) {
            callback.onStart(source);
        }
    }

    @Override
    public void onSkip(String source) {
        if (callback != null) {
            callback.onSkip(source);
        }
    }

    @Override
    public void onError(int code, String message, String rit) {
        if (callback != null) {
            callback.onError(code, message, rit);
        }
    }

    /**
     * Progress events are dropped here and never reach the listener.
     */
    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onClick() {
        if (callback != null) {
            callback.onClick();
        }
    }

    @Override
    public void onRewardVerify() {
        if (callback != null) {
            callback.onRewardVerify();
        }
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

}
