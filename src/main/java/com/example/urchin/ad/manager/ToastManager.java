/*
 * Shows reward-ad hints either as a repeating toast or as a countdown banner inside an activity's
 * window. showTextTip (given text, every 5 seconds) and showTipByType (the first, second or third
 * tip from the current AdConfig) both reschedule one shared runnable on a main-thread handler.
 * That runnable calls back into them, so a hint keeps repeating until cancelTips. Banners are
 * views with the reward_tips ID on the decor view; showTipView remembers the activity so that
 * hideTip can remove the banner later. One Toast and one text view are built on first use and then
 * reused.
 */
package com.example.urchin.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.urchin.App;
import com.example.urchin.ads.ActivityHolder;
import com.example.urchin.ad.core.util.AdHelper;
import com.example.urchin.ad.model.AdConfig;
import com.example.urchin.java.expand.widgets.BottomWindowView;
import com.example.urchin.java.expand.widgets.CountdownLayout;
import com.example.urchin.java.expand.widgets.TopWindowView;
import com.pretenses.urchin.propulsion.R;

public final class ToastManager {

    private static volatile ToastManager instance = null;
    /**
     * Main-looper handler, so repeated tips run on the UI thread whichever thread scheduled them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The toast and tipView are created together on the first toast and reused afterwards; a null
     * tipView marks first use.
     */
    private Toast toast;
    private TextView tipView;
    /**
     * Last type passed to showTipByType; repeatTask reads it when no text tip is stored.
     */
    private String tipType;
    /**
     * Last text passed to showTextTip. Nothing here clears it, so once set, every later run of
     * repeatTask shows this text rather than a typed tip.
     */
    private String tipText;
    /**
     * Activity holding the current banner; showTipView sets it and hideTip clears it.
     */
    private Activity activity;
    /**
     * Shows the tip again. A stored text tip takes priority over a typed tip. Each run posts
     * itself again, so tips repeat until cancelTips removes the task.
     */
    private Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(tipText)) {
                showTextTip(tipText);
                return;
            }
            showTipByType(tipType);
        }
    };

    public static ToastManager getInstance() {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    /**
     * The context argument is not used, and the toast always sits at the bottom.
     */
    private void showToast(Context context, String text) {
        showToastWithGravity(text, Gravity.BOTTOM);
    }

    /**
     * The gravity and the 88 dp vertical offset apply only when the toast is first built; later
     * calls keep the first gravity. Null or empty text shows the literal word null.
     */
    private void showToastWithGravity(String text, int gravity) {
        if (tipView == null) {
            toast = new Toast(App.getInstance().getContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, AdHelper.getInstance().dpToPx(88.0F));
            View view = View.inflate(App.getInstance().getContext(), R.layout.view_toast, null);
            tipView = view.findViewById(R.id.tv_text);
            toast.setView(view);
        }
        if (!TextUtils.isEmpty(text)) {
            tipView.setText(AdHelper.getInstance().formatText(text));
        } else {
            tipView.setText("null");
        }
        toast.show();
    }

    /**
     * Stops the repeating toast and removes any banner; the stored text and type remain.
     */
    public void cancelTips(Activity activity) {
        if (handler != null && repeatTask != null) {
            handler.removeCallbacks(repeatTask);
        }
        removeRewardTips(activity);
    }

    /**
     * Removes the banner from the remembered activity, or from ActivityHolder's activity if none
     * is remembered, then forgets the activity.
     */
    public void hideTip() {
        activity = this.activity == null ? ActivityHolder.getInstance().getActivity() : this.activity;
        removeRewardTips(activity);
        this.activity = null;
    }

    /**
     * Finds the banner by the reward_tips ID and detaches it when it is a direct child of the
     * decor view. A null activity, or any error, leaves the window unchanged.
     */
    public void removeRewardTips(Activity activity) {
        if (activity != null) {
            try {
                ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
                View oldTips = root.findViewById(R.id.reward_tips);
                if (oldTips != null) {
                    root.removeView(oldTips);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * A positive type is passed on as the banner gravity: 1 for top, 2 for bottom, and other
     * values show nothing. Zero or a negative type shows the text as a repeating toast.
     */
    public void showTip(Activity activity, int type, int seconds, String tips) {
        if (type > 0) {
            showTipView(activity, type, seconds, tips);
        } else {
            showTextTip(tips);
        }
    }

    public void showTextTip(String text) {
        tipText = text;
        showToast(App.getInstance().getContext(), tipText);
        if (handler != null) {
            // The toast is shown again every 5 seconds, by one pending task at a time.
            handler.removeCallbacks(repeatTask);
            handler.postDelayed(repeatTask, 5000L);
        }
    }

    /**
     * Does nothing unless the type is non-empty and the config's tip switch is "1". Types "1", "2"
     * and "3" pick the first, second or third tip. An empty tip or any other type shows nothing
     * and leaves the repeat unscheduled, though the type is still stored.
     */
    public void showTipByType(String tipType) {
        AdConfig adConfig = ActivityHolder.getInstance().getAdConfig();
        if (TextUtils.isEmpty(tipType) || adConfig == null || !"1".equals(adConfig.getTipSwitch())) {
            return;
        }
        boolean canPlay = false;
        this.tipType = tipType;
        String tipText;
        if ("1".equals(tipType)) {
            tipText = adConfig.getFirstTip();
            if (!TextUtils.isEmpty(tipText)) {
                showToast(App.getInstance().getContext(), tipText);
                canPlay = true;
            }
        } else if ("2".equals(tipType)) {
            tipText = adConfig.getSecondTip();
            if (!TextUtils.isEmpty(tipText)) {
                showToast(App.getInstance().getContext(), tipText);
                canPlay = true;
            }
        } else if ("3".equals(tipType)) {
            tipText = adConfig.getThirdTip();
            if (!TextUtils.isEmpty(tipText)) {
                showToast(App.getInstance().getContext(), tipText);
                canPlay = true;
            }
        }
        if (canPlay && handler != null) {
            // The repeat delay is the configured tip duration plus 3 seconds, in milliseconds; a
            // duration that parses to 2 gives 5000 ms.
            int tipTime = 1000 * (AdHelper.getInstance().parseInt(adConfig.getTipDuration()) + 3);
            handler.removeCallbacks(repeatTask);
            handler.postDelayed(repeatTask, tipTime);
        }
    }

    /**
     * Requires non-empty tips and a live activity that is not finishing.
     */
    public void showTipView(Activity activity, int gravity, int seconds, String tips) {
        if (!TextUtils.isEmpty(tips) && activity != null && !activity.isFinishing()) {
            this.activity = activity;
            removeRewardTips(activity);
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            // This lookup finds only a banner that removeRewardTips could not detach, such as one
            // nested below the decor view; the method then keeps that banner instead of adding a
            // second one.
            View oldTips = root.findViewById(R.id.reward_tips);
            if (oldTips != null) {
                return;
            }
            try {
                CountdownLayout tipsView = null;
                if (1 == gravity) {
                    tipsView = new TopWindowView(activity);
                } else if (2 == gravity) {
                    tipsView = new BottomWindowView(activity);
                }
                if (tipsView != null) {
                    // Full width; the height follows the content.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    );
                    tipsView.setText(tips);
                    // This ID lets removeRewardTips and the check above find the banner later.
                    tipsView.setId(R.id.reward_tips);
                    root.addView(tipsView, params);
                    tipsView.startCountdown(seconds);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
