/*
 * Interstitial callbacks: load success or failure, show, video start, end and error, click and
 * close.
 */
package com.net.api;

public interface NetInterstitialAdListener {

    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(NetAdError error);

    void onInterstitialAdShow();

    void onInterstitialAdVideoStart();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdVideoError(NetAdError error);

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}
