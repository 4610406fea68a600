/*
 * A FrameLayout that shows one native or banner ad and reports its lifecycle to a RewardCallback.
 * Callers set the source, type, ad id, size and listener, then call loadAd. loadAd finds
 * ad_container and asks AdManager2 for an ad, with loadCallback as the shared result handler.
 * loadCallback places the loaded ad in the container and measures its height after layout. On
 * close or failure it empties the container and collapses it to height 0. nativeAd and bannerView
 * hold the current ads until a newer load replaces them or destroy releases them.
 */
package com.example.urchin.java.expand.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.NativeAd;
import com.example.urchin.ads.ActivityHolder;
import com.example.urchin.ad.listener.NativeBannerCallback;
import com.example.urchin.ad.listener.RewardCallback;
import com.example.urchin.ad.manager.AdManager2;
import com.example.urchin.ad.core.util.AdHelper;
import com.example.urchin.ad.core.util.NativeAdBinder;
import com.pretenses.urchin.propulsion.R;

public class ExpandAdView extends FrameLayout {

    /**
     * These three come from the setters. loadAd needs all three non-empty and starts a load only
     * for source "8" with type "1" (native) or "3" (banner).
     */
    private String adSource; // 广告来源
    private String adType; // 广告类型
    private String adPost; // 广告位ID

    /**
     * The requested size is in dp. A width of 0 or less becomes AdHelper's default at load time.
     * Banners derive a height when this height is 0 or less.
     */
    private float adWidth;
    private float adHeight;

    /**
     * This is found only in loadAd, so it is null before the first load; every callback checks it.
     */
    private FrameLayout adContainer; // 广告容器

    /**
     * One callback serves both load paths. It puts the loaded ad into adContainer and passes
     * results on to adListener, which may be null.
     */
    private NativeBannerCallback loadCallback = new NativeBannerCallback() {
        @Override
        public void onError(int code, String message, String rit) {
            // A failed load empties the container and collapses it to zero height before the error
            // is passed on.
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.getLayoutParams().height = 0;
            }
            // 回调
            if (adListener != null) {
                adListener.onError(code, message, rit);
            }
        }

        @Override
        public void onNativeLoaded(ATNative atNative) {
            // atNative is dereferenced here before the null check below, so a null atNative
            // throws instead of reaching the error branch.
            NativeAd loadedAd = atNative.getNativeAd();
            if (adContainer != null && atNative != null && loadedAd != null) {
                // The previous native ad is destroyed before it is replaced, so only the newest
                // one stays held.
                if (ExpandAdView.this.nativeAd != null) ExpandAdView.this.nativeAd.destory();
                ExpandAdView.this.nativeAd = loadedAd;
                // The ad's close button collapses the container the same way a load error does,
                // then reports onSkip.
                ExpandAdView.this.nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                    @Override
                    public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            adContainer.getLayoutParams().height = 0;
                        }
                        // 回调
                        if (adListener != null) {
                            adListener.onSkip(null);
                        }
                    }
                });
                // Every native event callback here is empty, so none of these events reaches
                // adListener.
                ExpandAdView.this.nativeAd.setNativeEventListener(new ATNativeEventListener() {
                    @Override
                    public void onAdVideoProgress(ATNativeAdView view, int i) {

                    }

                    @Override
                    public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                    }

                    @Override
                    public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                    }

                    @Override
                    public void onAdVideoStart(ATNativeAdView view) {
                    }

                    @Override
                    public void onAdVideoEnd(ATNativeAdView view) {
                    }
                });
                ExpandAdView.this.nativeAd.manualImpressionTrack();
                // The platform ad view wraps an inflated view_native layout and replaces whatever
                // the container held before.
                ATNativeAdView nativeAdView = new ATNativeAdView(adContainer.getContext());
                LayoutInflater inflater = LayoutInflater.from(adContainer.getContext());
                View nativeView = inflater.inflate(R.layout.view_native, null);
                nativeAdView.addView(nativeView);
                adContainer.removeAllViews();
                adContainer.addView(nativeAdView);

                // The width is the requested dp converted to pixels. The height wraps the content,
                // so the real height is known only after layout.
                adContainer.getLayoutParams().width = AdHelper.getInstance().dpToPx(adWidth);
                adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // This fires on the next layout pass, reads the measured pixel height and removes
                // itself so it reports only once. It then sends that height as onProgress.
                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (adContainer != null) {
                            int height = adContainer.getMeasuredHeight();
                            adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // 回调
                            if (adListener != null) {
                                adListener.onProgress(height);
                            }
                        }
                    }
                });

                // A failure to bind or render is reported as a load error, and prepare is skipped.
                ATNativePrepareExInfo prepareInfo = null;
                try {
                    prepareInfo = new ATNativePrepareExInfo();
                    // Express ads render their own layout, so no view is passed. Other ads get
                    // their material bound into nativeView first.
                    if (ExpandAdView.this.nativeAd.isNativeExpress()) {
                        ExpandAdView.this.nativeAd.renderAdContainer(nativeAdView, null);
                    } else {
                        //自己渲染 view
                        NativeAdBinder.bind(getContext(), ExpandAdView.this.nativeAd.getAdMaterial(), nativeView, prepareInfo);
                        ExpandAdView.this.nativeAd.renderAdContainer(nativeAdView, nativeView);
                    }
                } catch (Exception e) {
                    // This calls loadCallback's own onError, so the container is cleared before
                    // adListener hears of the failure.
                    onError(0, String.valueOf(e.getMessage()), adPost);
                    return;
                }
                // Prepare runs only after a successful render, and onSuccess is reported only
                // after prepare returns.
                ExpandAdView.this.nativeAd.prepare(nativeAdView, prepareInfo);
                // 回调
                if (adListener != null) {
                    adListener.onSuccess();
                }
            } else {
                // 回调
                if (adListener != null) {
                    // This is reached when the container has not been found yet or the loader
                    // returned no native ad. The container is left as it was.
                    adListener.onError(0, "native is avil", adPost);
                }
            }
        }

        @Override
        public void onBannerLoaded(ATBannerView bannerView) {
            if (adContainer != null && bannerView != null) {
                // The same replacement rule applies as for native ads: the older banner is
                // destroyed first.
                if (ExpandAdView.this.bannerView != null) ExpandAdView.this.bannerView.destroy();
                ExpandAdView.this.bannerView = bannerView;
                // The banner's own listener maps failure codes through AdHelper.mapErrorCode. A
                // show reports onStart with the scene "9", and a close collapses the container and
                // reports onSkip. Refresh events are ignored.
                ExpandAdView.this.bannerView.setBannerAdListener(new ATBannerListener() {
                    @Override
                    public void onBannerLoaded() {
                    }

                    @Override
                    public void onBannerFailed(AdError adError) {
                        // 回调
                        if (adListener != null) {
                            adListener.onError(AdHelper.getInstance().mapErrorCode(adError.getCode()), adError.getDesc(), adPost);
                        }
                    }

                    @Override
                    public void onBannerClicked(ATAdInfo atAdInfo) {
                        //回调
                        if (adListener != null) {
                            adListener.onClick();
                        }
                    }

                    @Override
                    public void onBannerShow(ATAdInfo atAdInfo) {
                        // 回调
                        if (adListener != null) {
                            adListener.onStart("9");
                        }
                    }

                    @Override
                    public void onBannerClose(ATAdInfo atAdInfo) {
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            adContainer.getLayoutParams().height = 0;
                        }
                        // 回调
                        if (adListener != null) {
                            adListener.onSkip(null);
                        }
                    }

                    @Override
                    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                    }

                    @Override
                    public void onBannerAutoRefreshFail(AdError adError) {
                    }

                });
                // Here the container is cleared and sized before the banner is added. The same
                // one-shot layout listener reports the banner's height.
                adContainer.removeAllViews();
                adContainer.getLayoutParams().width = AdHelper.getInstance().dpToPx(adWidth);
                adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (adContainer != null) {
                            int height = adContainer.getMeasuredHeight();
                            adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // 回调
                            if (adListener != null) {
                                adListener.onProgress(height);
                            }
                        }
                    }
                });
                adContainer.addView(ExpandAdView.this.bannerView);
                // 回调
                if (adListener != null) {
                    adListener.onSuccess();
                }
            } else {
                // 回调
                if (adListener != null) {
                    // This is reached only when adContainer or the loaded banner is null.
                    adListener.onError(0, "ViewGroup is avil", adPost);
                }
            }
        }

        @Override
        public void onClose() {
            // Same collapse-and-skip handling as the native close button and the banner close.
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.getLayoutParams().height = 0;
            }
            // 回调
            if (adListener != null) {
                adListener.onSkip(null);
            }
        }

        @Override
        public void onShow() {
            // 回调
            if (adListener != null) {
                adListener.onStart("9");
            }
        }

        @Override
        public void onClick() {
            if (adListener != null) {
                adListener.onClick();
            }
        }

    };

    /**
     * At most one ad of each kind is held. A newer load destroys the older ad, and destroy
     * releases both.
     */
    private ATBannerView bannerView;
    private NativeAd nativeAd;

    /**
     * Set through setAdvListener. Every forward checks it for null, so events are dropped while it
     * is unset.
     */
    private RewardCallback adListener;


    public ExpandAdView(@NonNull Context context) {
        this(context, null);
    }

    public ExpandAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates view_expand into this frame. The container inside it is found later, by loadAd.
     */
    public ExpandAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_expand, this);
    }

    private void loadBannerAd() {
        // 未设置高度时按 600:90 的比例计算
        if (adHeight <= 0) adHeight = adWidth * 90.0F / 600.0F;
        AdManager2.getInstance().loadBanner(ActivityHolder.getInstance().getActivity(), adPost, adWidth, adHeight, loadCallback);
    }

    private void loadNativeAd() {
        // loadAd has already applied this default before calling here.
        if (adWidth <= 0) adWidth = AdHelper.getInstance().getDefaultWidth();
        AdManager2.getInstance().loadNativeAd(ActivityHolder.getInstance().getActivity(), adPost, 1, adWidth, loadCallback);
    }

    public void loadAd() {
        // Incomplete configuration returns quietly with no error callback, so the view simply
        // stays empty.
        if (TextUtils.isEmpty(adSource) || TextUtils.isEmpty(adType) || TextUtils.isEmpty(adPost)) {
            return;
        }
        if (adWidth <= 0) adWidth = AdHelper.getInstance().getDefaultWidth();
        // The container is looked up again on every load. Until then the callbacks and destroy
        // leave it alone.
        adContainer = findViewById(R.id.ad_container);

        // 原生广告
        if ("1".equals(adType)) {
            if ("8".equals(adSource)) {
                loadNativeAd();
            }
        } else if ("3".equals(adType)) {
            if ("8".equals(adSource)) {
                loadBannerAd();
            }
        }
    }

    /**
     * Destroys both ads and nulls them so a later load starts fresh. The container is emptied and
     * collapsed only if loadAd has already found it. The listener and ad settings are kept.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destory();
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
        nativeAd = null;
        bannerView = null;
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.getLayoutParams().height = 0;
        }
    }

    public void setAdHeight(float adHeight) {
        this.adHeight = adHeight;
    }

    public void setAdPost(String adPost) {
        this.adPost = adPost;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdWidth(float adWidth) {
        this.adWidth = adWidth;
    }

    /**
     * Set this before loadAd, because callbacks that arrive while it is null are dropped.
     */
    public void setAdvListener(RewardCallback adListener) {
        this.adListener = adListener;
    }

}
