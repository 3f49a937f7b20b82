/*
 * Exposes an interstitial video ad by handing loading and display to a VideoAdLoader created with
 * a final false flag. Its VideoAdListener events are mapped onto NetInterstitialAdListener calls.
 * The adapter reads mNMInterstitialAdListener at each event, so the listener may be set after
 * construction, and events are dropped while it is null. Callers are expected to call load, wait
 * for onInterstitialAdLoaded, then call showAd with an Activity. showAd on an ad that is not ready
 * does not start playback.
 */
package com.net.api;

import ads.core.AppConfig;
import ads.core.VideoAdListener;
import ads.core.VideoAdLoader;

import android.app.Activity;
import android.content.Context;

public class NetInterstitialAd {

    // 广告类型：插屏和激励视频
    private final VideoAdLoader mVideoAdControl;
    /**
     * Null until setNMInterstitialAdListener is called. Every forward checks it first.
     */
    private NetInterstitialAdListener mNMInterstitialAdListener;

    public void destroy() {
    }

    public void load() {
        if (mVideoAdControl != null) {
            mVideoAdControl.startLoad();
        } else if (mNMInterstitialAdListener != null) {
            mNMInterstitialAdListener.onInterstitialAdLoadFail(new NetAdError(1010,
                    "control is null"));
        }
    }

    public void showAd(Activity activity) {
        if (mVideoAdControl == null) {
            if (mNMInterstitialAdListener != null) {
                mNMInterstitialAdListener.onInterstitialAdVideoError(new NetAdError(1010,
                        "control is null"));
            }
            return;
        }
        // Playback starts only when the loader reports ready. Otherwise the listener gets code
        // 1010.
        if (mVideoAdControl.isReady()) {
            mVideoAdControl.showAd(activity);
        } else if (mNMInterstitialAdListener != null) {
            mNMInterstitialAdListener.onInterstitialAdLoadFail(new NetAdError(1010,
                    "ad is not ready"));
        }
    }

    public NetInterstitialAd(Context context, String placementId) {
        // The last argument is the only construction difference from NetRewardVideoAd, which
        // passes true.
        mVideoAdControl =
                new VideoAdLoader(context,
                        placementId,
                        getVideoListener(),
                        false);
    }

    /**
     * Show, start, end, click, close, load, play-failure and loader-error events are forwarded.
     * Stop, offset, quarter, midpoint and progress events are ignored.
     */
    private VideoAdListener getVideoListener() {
        return new VideoAdListener() {
            @Override
            public void onVideoAdPlayShow() {
                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdShow();
                }
            }

            @Override
            public void onVideoAdPlayStart() {
                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdVideoStart();
                }
            }

            @Override
            public void onVideoAdPlayEnd() {
                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdVideoEnd();
                }
            }

            @Override
            public void onVideoAdPlayClicked() {
                if (null != mNMInterstitialAdListener) {
                    mNMInterstitialAdListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onVideoAdClosed() {
                if (null != mNMInterstitialAdListener) {
                    mNMInterstitialAdListener.onInterstitialAdClose();
                }
            }

            // The loader's id is not passed on, because onInterstitialAdLoaded takes no arguments.
            @Override
            public void onVideoAdLoaded(String id) {
                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdLoaded();
                }
            }

            // Playback failures go to onInterstitialAdVideoError, while loader errors further down
            // go to onInterstitialAdLoadFail.
            @Override
            public void onVideoAdPlayFailed(int errorCode, String errorMsg) {
                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdVideoError(new NetAdError(errorCode,
                            errorMsg));
                }
            }

            @Override
            public void onVideoAdPlayStop() {
            }

            @Override
            public void onVideoAdPlayOffset(int offset) {
            }

            @Override
            public void onVideoAdPlayMiddlePoint() {
            }

            @Override
            public void onVideoAdPlayOneQuarter() {

            }

            @Override
            public void onVideoAdPlayThreeQuarter() {

            }

            @Override
            public void onVideoAdPlayProgress(int progress) {
            }

            @Override
            public void onVideoAdLoaderError(int errorCode, String errorMsg) {
                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdLoadFail(new NetAdError(errorCode,
                            errorMsg));
                }
            }
        };
    }

    public boolean isReady() {
        return mVideoAdControl != null && mVideoAdControl.isReady();
    }

    public void setNMInterstitialAdListener(NetInterstitialAdListener adListener) {
        mNMInterstitialAdListener = adListener;
    }
}
