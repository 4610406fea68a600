/*
 * Counts started activities to tell when the app goes to the background and comes back, and
 * measures how long it stayed in the background. It is also the process-wide singleton that holds
 * the Flutter engine the main activity hands over, so other classes can reach the engine's
 * messenger. onCreate publishes the instance and initialises ad preferences before it registers
 * itself for activity lifecycle callbacks.
 */
package com.example.urchin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.urchin.module.ads.util.AdPrefs;

import io.flutter.embedding.engine.FlutterEngine;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities currently started. Dropping to 0 marks entry to the background, and
     * rising to 1 marks a return.
     */
    private int activityCount = 0;
    private long backgroundTime;
    /**
     * Milliseconds the app spent in the background before the latest return. It stays 0 until one
     * background round trip has finished, and onActivityCreated sets it back to 0.
     */
    private long backgroundDuration;

    public long getBackgroundDuration() {
        return backgroundDuration;
    }

    private FlutterEngine flutterEngine;

    /**
     * Set in onCreate and null before that, so callers running earlier get null from getInstance.
     */
    private static volatile App instance;

    public static App getInstance() {
        return instance;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void recordBackgroundTime() {
        backgroundTime = System.currentTimeMillis();
    }

    public void setFlutterEngine(final FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        backgroundDuration = 0;
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        activityCount += 1;
        // Only the step from 0 to 1 counts as a return. For example, a stop at 10000 ms and a
        // start at 13500 ms give a duration of 3500.
        if (activityCount == 1) {
            // Skips the very first launch, when no stop time has been recorded yet.
            if (backgroundTime > 0) {
                backgroundDuration = System.currentTimeMillis() - backgroundTime;
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        activityCount -= 1;
        if (activityCount == 0) {
            backgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so that code running from the lifecycle callbacks can already reach this
        // object.
        instance = this;

        AdPrefs.init(getApplicationContext());

        // 注册生命周期
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);

        backgroundTime = 0;
        backgroundDuration = 0;
    }

}
