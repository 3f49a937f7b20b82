package ads.core;

/**
 * The show callback of a banner's visibility tracker: it names the banner to show.
 */
public class BannerShowCallback implements BannerVisibilityTracker.ShowCallback<AdItem> {
    public final BannerAd banner;

    public BannerShowCallback(BannerAd banner) {
        this.banner = banner;
    }
}
