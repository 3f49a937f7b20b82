/*
 * Receives the loaded campaign for an InteractiveAd. If AdProxyRegistry already holds MediaInfo
 * for the campaign's value, it completes the ad at once. Otherwise it fetches the media with
 * MediaInfoFetcher and lets RemoteLoadListener finish the load and cache the result.
 */
package ads.core;

public class LoadListener implements RemoteConfigLoader.ConfigCallback {
    public final InteractiveAd ad;

    public LoadListener(InteractiveAd ad) {
        this.ad = ad;
    }

    @Override
    public void onConfigLoaded(PromoItem campaign) {
        AdProxyRegistry proxyRegistry = AdProxyRegistry.instance;
        MediaInfo media = proxyRegistry.find(campaign.value);
        if (media != null) {
            ad.adData = campaign;
            ad.adResponse = media;
            if (ad.listener != null)
                ad.listener.onInteractiveLoaded(ad.placementId);
            return;
        }
        RemoteLoadListener callback = new RemoteLoadListener(this,campaign);
        MediaInfoFetcher fetcher = new MediaInfoFetcher(ad.context,campaign.value);
        fetcher.fetchInfo(callback);

    }


}
