/*
 * Callbacks from NetInteractive for loading, opening and closing, with each failure carried as a
 * NetAdError.
 */
package com.net.api;

public interface NetInteractiveListener {

    void onInteractiveLoaded(String placementId);

    void onInteractiveLoadFail(String placementId, NetAdError error);

    void onInteractiveOpen(String placementId);

    void onInteractiveOpenFailed(String placementId, NetAdError error);

    void onInteractiveClose(String placementId);
}
