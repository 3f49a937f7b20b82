/*
 * Exposes a rewarded video ad by handing loading and display to a VideoAdLoader created with a
 * final true flag. Its VideoAdListener events are turned into NetRewardVideoAdListener calls. The
 * listener is read at each event, so it may be set after construction, and with none set events
 * are dropped. Calls run as load, then onRewardedVideoAdLoaded, then showAd with an Activity. The
 * reward is granted from the loader's play-end event.
 */
package com.net.api;

import ads.core.AppConfig;
import ads.core.VideoAdListener;
import ads.core.VideoAdLoader;

import android.app.Activity;
import android.content.Context;

public class NetRewardVideoAd {

    // 广告类型：插屏和激励视频
    private final VideoAdLoader mVideoAdControl;
    /**
     * Null until setMNRewardVideoAdListener is called. Every forward checks it first.
     */
    private NetRewardVideoAdListener mNMRewardVideoAdListener;

    public void destroy() {
    }

    public void load() {
        if (mVideoAdControl != null) {
            mVideoAdControl.startLoad();
        } else if (mNMRewardVideoAdListener != null) {
            mNMRewardVideoAdListener.onRewardedVideoAdFailed(new NetAdError(1010,
                    "control is null"));
        }
    }

    public void showAd(Activity activity) {
        if (mVideoAdControl == null) {
            if (mNMRewardVideoAdListener != null) {
                mNMRewardVideoAdListener.onRewardedVideoAdPlayFailed(new NetAdError(1010,
                        "control is null"));
            }
            return;
        }
        // A show before the loader is ready never starts playback. It reports 1010 through the
        // play-failed callback instead.
        if (mVideoAdControl.isReady()) {
            mVideoAdControl.showAd(activity);
        } else if (mNMRewardVideoAdListener != null) {
            mNMRewardVideoAdListener.onRewardedVideoAdPlayFailed(new NetAdError(1010,
                    "ad is not ready"));
        }
    }

    public NetRewardVideoAd(Context context, String placementId) {
        mVideoAdControl =
                new VideoAdLoader(context,
                        placementId,
                        getVideoListener(),
                        true);
    }

    private VideoAdListener getVideoListener() {
        return new VideoAdListener() {
            // The listener sees the loader's show event, not its start event, as play start.
            // onVideoAdPlayStart is ignored.
            @Override
            public void onVideoAdPlayShow() {
                if (mNMRewardVideoAdListener != null) {
                    mNMRewardVideoAdListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onVideoAdPlayStart() {
            }

            @Override
            public void onVideoAdPlayEnd() {
                // This is the only place onReward is called, and it always follows
                // onRewardedVideoAdPlayEnd.
                if (mNMRewardVideoAdListener != null) {
                    mNMRewardVideoAdListener.onRewardedVideoAdPlayEnd();
                    mNMRewardVideoAdListener.onReward();
                }
            }

            @Override
            public void onVideoAdPlayClicked() {
                if (null != mNMRewardVideoAdListener) {
                    mNMRewardVideoAdListener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onVideoAdClosed() {
                if (null != mNMRewardVideoAdListener) {
                    mNMRewardVideoAdListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onVideoAdLoaded(String id) {
                if (mNMRewardVideoAdListener != null) {
                    mNMRewardVideoAdListener.onRewardedVideoAdLoaded();
                }
            }

            // Playback failures share onRewardedVideoAdPlayFailed with a show before ready. Loader
            // errors go to onRewardedVideoAdFailed instead.
            @Override
            public void onVideoAdPlayFailed(int errorCode, String errorMsg) {

                if (mNMRewardVideoAdListener != null) {
                    mNMRewardVideoAdListener.onRewardedVideoAdPlayFailed(new NetAdError(errorCode,
                            errorMsg));
                }
            }

            // Stop, offset, quarter, midpoint and progress events are ignored.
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
                if (mNMRewardVideoAdListener != null) {
                    mNMRewardVideoAdListener.onRewardedVideoAdFailed(new NetAdError(errorCode,
                            errorMsg));
                }
            }
        };
    }

    public boolean isReady() {
        return mVideoAdControl != null && mVideoAdControl.isReady();
    }

    public void setMNRewardVideoAdListener(NetRewardVideoAdListener adListener) {
        mNMRewardVideoAdListener = adListener;
    }
}
