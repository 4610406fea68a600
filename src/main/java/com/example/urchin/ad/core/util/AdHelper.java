package com.example.urchin.ad.core.util;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.example.urchin.App;
import com.example.urchin.ad.model.AdInfo;
import com.example.urchin.java.expand.widgets.ExpandAdView;

/**
 * Sizes, text and the current ad request shared by the ad code.
 */
public final class AdHelper {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile AdHelper instance;

    private final AdInfo adInfo = new AdInfo();

    private AdHelper() {
    }

    public static AdHelper getInstance() {
        if (instance == null) {
            synchronized (AdHelper.class) {
                if (instance == null) {
                    instance = new AdHelper();
                }
            }
        }
        return instance;
    }

    private DisplayMetrics getDisplayMetrics() {
        return App.getInstance().getContext().getResources().getDisplayMetrics();
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    /**
     * Tips may carry simple HTML markup such as <font color> or <b>.
     */
    public CharSequence formatText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // FROM_HTML_MODE_LEGACY is only available from N, so older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }

    /**
     * 0 when the text is empty or not a number.
     */
    public int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Trims first, so " 42 " gives 42. "4.2" and values beyond int range, such as
        // "3000000000", give 0.
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The SDK's error code as a number, 0 when it is not one.
     */
    public int mapErrorCode(String code) {
        return parseInt(code);
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * The screen width in dp.
     */
    public float getDefaultWidth() {
        // For example, 1080 pixels at density 2.75 gives about 392.7dp.
        return getScreenWidth() / getDisplayMetrics().density;
    }

    public void releaseAdView(ExpandAdView adView) {
        if (adView != null) {
            adView.destroy();
        }
    }
}
