/*
 * Completes an InteractiveAd load after a remote MediaInfo fetch. It stores the item and media on
 * the ad, caches the media in AdProxyRegistry under the item's value so later loads can skip the
 * fetch, then notifies the listener.
 */
package ads.core;

public class RemoteLoadListener implements MediaInfoFetcher.MediaCallback {
    public final PromoItem item;
    public final LoadListener outer;

    public RemoteLoadListener(LoadListener outer,PromoItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onMediaLoaded(MediaInfo resource) {
        outer.ad.adData = item;
        outer.ad.adResponse = resource;
        AdProxyRegistry registry = AdProxyRegistry.instance;
        // The shared registry map is written only while holding its lock.
        synchronized (registry.lock) {
            registry.items.put(item.value, resource);
        }
        if (outer.ad.listener != null)
            outer.ad.listener.onInteractiveLoaded(outer.ad.placementId);

    }
}
