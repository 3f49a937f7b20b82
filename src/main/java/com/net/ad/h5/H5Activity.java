/*
 * Gets the LoadCallback stored in ScopedCache under the launching intent's "request_code" extra,
 * then relays the base page events to it. A loaded page goes out as onReady. Errors and closes are
 * passed on with the web view's IP, or null when there is no web view. Destruction goes out as
 * onClose, after the base teardown.
 */
package com.net.ad.h5;

import ads.core.LoadCallback;
import ads.core.ScopedCache;
import ads.core.BaseWebActivity;

import android.os.Bundle;
import android.util.Log;

/**
 * Forwards the BaseWebActivity page callbacks to the LoadCallback registered under this activity's
 * request code.
 */
public class H5Activity extends BaseWebActivity {
    public LoadCallback listener;

    @Override
    public void onPageLoaded() {
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onPageError(final String error) {
        if (listener != null) {
            listener.onLoadFailed(webView != null ? webView.getIp() : null, error);
        }
    }

    @Override
    public void onPageClosed() {
        if (listener != null) {
            listener.onPageClosed(webView != null ? webView.getIp() : null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("H5Activity_log", "onCreate: ");
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // If no callback is found, listener stays null and every relay does nothing.
            listener = ScopedCache.instance.get(getIntent().getStringExtra("request_code"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onClose();
        }
    }

}
