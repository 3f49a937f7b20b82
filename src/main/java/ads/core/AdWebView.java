package ads.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of every ad screen: banner creatives, HTML interstitials and end cards (through a
 * WebViewHost), and the interactive page (through a WebListener, with its media proxy, request
 * count and JS bridge). A failed page load is tried again while the request count lasts.
 */
public class AdWebView extends WebView {
    public WebViewHost host;
    public WebListener listener;
    public MediaInfo proxy;
    public String ip;
    public int count;
    public boolean hasError;
    public boolean loaded;
    public boolean destroyed;

    /**
     * How the interactive page went: loaded, failed to load, or closed with its view.
     */
    public interface WebListener {
        void onPageError(String error);

        void onPageLoaded();

        void onPageClosed();

        boolean shouldOverrideUrl(String url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrl(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!hasError && !loaded) {
                    loaded = true;
                    if (proxy != null) {
                        ip = proxy.info.split(":")[0];
                    }
                    if (listener != null) listener.onPageLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                String message = String.valueOf(error.getDescription());
                if (count > 0) {
                    count--;
                    view.reload();
                    return;
                }
                hasError = true;
                if (host != null) host.onShowError(message);
                if (listener != null) listener.onPageError(message);
            }
        });
    }

    public final boolean overrideUrl(String url) {
        if (host != null) return host.shouldOverrideUrl(url);
        return listener != null && listener.shouldOverrideUrl(url);
    }

    public void loadContent(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setWebViewHost(WebViewHost host) {
        this.host = host;
    }

    public void setOnWebViewClient(WebListener listener) {
        this.listener = listener;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setH5Bridge(AdJsBridge bridge) {
        addJavascriptInterface(bridge, "NetAd");
    }

    /**
     * The campaign's media proxy ("host:port" in its info); once the page has loaded, its host is
     * the address the page was seen from.
     */
    public void setProxy(MediaInfo media) {
        proxy = media;
    }

    public void clearProxy() {
        proxy = null;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public void destroy() {
        if (!destroyed) {
            destroyed = true;
            if (listener != null) listener.onPageClosed();
        }
        super.destroy();
    }
}
