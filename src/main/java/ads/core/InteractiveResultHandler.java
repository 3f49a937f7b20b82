/*
 * Each callback updates the InteractiveAd first, then tracks its event, and notifies the listener
 * last, when one is set.
 */
package ads.core;

/**
 * Turns the interactive page's results into the ad's state, its stats events and the listener's
 * callbacks.
 */
public class InteractiveResultHandler implements LoadCallback {
    public final InteractiveAd ad;

    public InteractiveResultHandler(InteractiveAd ad) {
        this.ad = ad;
    }

    @Override
    public void onReady() {
        // The ad is marked ready before the url_visit event and before the listener hears of the
        // open.
        InteractiveAd.setReady(ad, true);
        ad.trackEvent("url_visit", null);
        if (ad.listener != null) ad.listener.onInteractiveOpen(ad.placementId);
    }

    @Override
    public void onLoadFailed(String ip, String error) {
        // The reported address is passed to setIpAndCheck before load_fail is tracked.
        InteractiveAd.setIpAndCheck(ad, ip);
        ad.trackEvent("load_fail", error);
        // The listener receives code 1008 along with the page's error text.
        if (ad.listener != null) ad.listener.onInteractiveOpenFailed(ad.placementId, 1008, error);
    }

    @Override
    public void onPageClosed(String ip) {
        InteractiveAd.setIpAndCheck(ad, ip);
        ad.trackEvent("url_close", null);
    }

    @Override
    public void onClose() {
        // The closed flag and end time are already set when the listener's close callback runs.
        ad.closed = true;
        ad.endTime = System.currentTimeMillis();
        if (ad.listener != null) ad.listener.onInteractiveClose(ad.placementId);
    }
}
