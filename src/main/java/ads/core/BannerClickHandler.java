/*
 * Handles clicks and display errors from the banner's web view for one BannerAd. A click opens the
 * action URL, reports the item's clickUrls and notifies the listener. A show error reports the
 * item's errorUrls with the message filled in.
 */
package ads.core;

import com.net.api.NetBannerAdListener;

/** Banner 点击处理*/
public class BannerClickHandler extends WebViewHost {
    public final BannerAd bannerAd;

    public BannerClickHandler(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public boolean onAdClick(String action) {
        // Both result callbacks are empty, so the outcome of opening the URL does not affect the
        // reporting that follows.
        AppUtils.openUrl(bannerAd.context, null, action, null, new ResultCallback() {
            @Override
            public void onStringResult(boolean success, String c) {
            }

            @Override
            public void onIntResult(boolean success, int actionCode) {
            }
        });
        BannerAd bannerAd = this.bannerAd;
        if (bannerAd.adData != null) {
            TrackerManager.getInstance().reportUrls("click", bannerAd.adData.clickUrls);
        }
        NetBannerAdListener listener = bannerAd.listener;
        if (listener != null) listener.adClicked();
        // Always returns true, whether or not the URL could be opened.
        return true;
    }

    @Override
    public void onShowError(String message) {
        if (bannerAd.adData != null) {
            TrackerManager.getInstance().reportUrls("show-error, ",
                    TrackerManager.getInstance().replaceMacros(bannerAd.adData.errorUrls, String.valueOf(message)));
        }
    }
}
