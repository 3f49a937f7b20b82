/*
 * Callbacks a banner sends: loaded placement, load error, click and impression.
 */
package com.net.api;

public interface NetBannerAdListener {

    void onAdLoaded(String placementId);

    void onError(NetAdError error);

    void adClicked();

    void adImpression();
}
