/*
 * Base class for tip views: the constructor inflates the subclass layout into this FrameLayout and
 * calls init, and startCountdown later removes the view from its parent.
 */
package com.example.urchin.java.expand.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tip view that inflates its layout and takes itself off screen when its countdown runs out.
 */
public abstract class CountdownLayout extends FrameLayout {

    private String text;

    public CountdownLayout(Context context) {
        super(context);
        // getLayoutId and init run inside the super constructor chain, before subclass field
        // initializers, so they must not rely on subclass fields.
        inflate(context, getLayoutId(), this);
        init();
    }

    protected abstract void init();

    protected abstract int getLayoutId();

    public void setText(String text) {
        this.text = text;
    }

    public void startCountdown(int seconds) {
        if (seconds <= 0) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(CountdownLayout.this);
                }
            }
        }, seconds * 1000L);
    }
}
