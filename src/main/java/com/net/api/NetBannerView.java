/*
 * A banner view whose ad state lives in a lazily created BannerAd that both setters and loadAd
 * share. setPlacementId and setBannerAdListener each create that BannerAd on first use and reuse
 * it afterwards, so either setter may be called first. loadAd first checks SDK readiness on the
 * shared AppConfig. It then either reports an ad that is already held as loaded, or builds a
 * ConfigSnapshot from AppConfig plus the placement and runs an OfferFetcher on an IO task. Until
 * one setter has run, loadAd does nothing and getPlacementId returns null.
 */
package com.net.api;

import ads.core.AdSizedLayout;
import ads.core.AppConfig;
import ads.core.BannerAd;
import ads.core.ConfigSnapshot;
import ads.core.OfferFetcher;
import ads.core.TaskRunner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public final class NetBannerView extends AdSizedLayout {

    /**
     * Created by the first setter call. While it is null, loadAd silently does nothing and isReady
     * is false.
     */
    private BannerAd mViewAdControl;

    public void destroy() {
    }

    public String getPlacementId() {
        return mViewAdControl == null ? null : mViewAdControl.placementId;
    }

    /**
     * Errors are checked in this order: an uninitialized SDK gives 1004. Otherwise an empty appKey
     * is checked before an empty placementId, so with both empty the result is 1003 with "appId is
     * empty".
     */
    public void loadAd() {
        BannerAd bannerAd = mViewAdControl;
        if (bannerAd != null) {
            if (AppConfig.getInstance().ready) {
                // An ad that is already held is reported as loaded again, without a new fetch.
                if (bannerAd.isReady()) {
                    NetBannerAdListener listener = bannerAd.listener;
                    if (listener != null) {
                        listener.onAdLoaded(bannerAd.placementId);
                    }
                } else {
                    String errorMsg;
                    if (TextUtils.isEmpty(AppConfig.getInstance().appKey)) {
                        errorMsg = "appId is empty";
                    } else {
                        if (!TextUtils.isEmpty(bannerAd.placementId)) {
                            String appId = AppConfig.getInstance().appKey;
                            String channel = AppConfig.getInstance().channel;
                            String placementId = bannerAd.placementId;
                            boolean adDebug = AppConfig.getInstance().adDebug;
                            ConfigSnapshot.Builder builder = new ConfigSnapshot.Builder();
                            builder.appId = appId;
                            builder.channel = channel;
                            builder.placementId = placementId;
                            builder.versionCode = 21;
                            builder.versionName = "3.3.0";
                            builder.adDebug = adDebug;
                            builder.adType = 2;
                            ConfigSnapshot config = new ConfigSnapshot(builder);
                            OfferFetcher fetcher = new OfferFetcher(bannerAd.context, config);
                            // The BannerAd is the fetch callback. The early return below keeps
                            // this path from reaching notifyError.
                            fetcher.callback = bannerAd;
                            TaskRunner.executeIo(fetcher);
                            return;
                        }
                        errorMsg = "placementId is empty";
                    }
                    bannerAd.notifyError(1003, errorMsg);
                }
            } else {
                bannerAd.notifyError(1004, "sdk is not initialized");
            }
        }
    }

    public NetBannerView(Context context) {
        this(context, null);
    }

    public NetBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NetBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isReady() {
        return mViewAdControl != null && mViewAdControl.isReady();
    }

    public void setBannerAdListener(NetBannerAdListener bannerAdListener) {
        if (mViewAdControl == null) {
            mViewAdControl = new BannerAd(getContext(), this);
        }
        mViewAdControl.listener = bannerAdListener;
    }

    public void setPlacementId(String placementId) {
        if (mViewAdControl == null) {
            mViewAdControl = new BannerAd(getContext(), this);
        }
        mViewAdControl.placementId = placementId;
    }
}
