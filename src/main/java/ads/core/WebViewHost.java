package ads.core;

/**
 * What a web view's owner does with its creative's navigation and errors. A navigation is an ad
 * click unless the owner overrides shouldOverrideUrl.
 */
public abstract class WebViewHost {

    public boolean onAdClick(String url) {
        return false;
    }

    public void onShowError(String message) {
    }

    public boolean shouldOverrideUrl(String url) {
        return onAdClick(url);
    }
}
