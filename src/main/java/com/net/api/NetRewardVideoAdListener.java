/*
 * Rewarded video callbacks: load result, playback start, end and failure, click, close and the
 * reward.
 */
package com.net.api;

public interface NetRewardVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(NetAdError error);

    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(NetAdError error);

    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdClosed();

    void onReward();
}
