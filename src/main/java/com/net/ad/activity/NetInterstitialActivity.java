/*
 * onCreate looks up the listener and the cached web view under the ad's title, takes the view out
 * of the cache so only this screen holds it, and lays it out full screen under a close button.
 * onDestroy then drops the loader entry, reports the close and destroys the view.
 */
package com.net.ad.activity;

import ads.core.AdResponse;
import ads.core.AdWebView;
import ads.core.AppUtils;
import ads.core.EntryCache;
import ads.core.VideoAdListener;
import ads.core.WebViewCache;
import ads.core.WebViewHost;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.net.R;

/**
 * Shows an HTML interstitial: the web view that the loader cached under the ad's title, with a
 * close button. Show, click and close go to the loader kept in EntryCache under the same title.
 */
public class NetInterstitialActivity extends Activity {
    public AdResponse mVideoData;
    public VideoAdListener mVideoAdListener;
    public AdWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoData = getIntent().getParcelableExtra("videoData");
        // No videoData extra gives a null key; the web view lookup then returns null and the
        // screen fails at once.
        String key = mVideoData == null ? null : mVideoData.title;
        mVideoAdListener = EntryCache.getInstance().get(key);
        webView = WebViewCache.getInstance().get(key);
        if (webView == null) {
            if (mVideoAdListener != null) {
                mVideoAdListener.onVideoAdPlayFailed(1007, "play failure");
            }
            finish();
            return;
        }
        synchronized (WebViewCache.getInstance().lock) {
            WebViewCache.getInstance().views.remove(key);
        }
        FrameLayout root = new FrameLayout(this);
        // A view can have only one parent, so it is detached from any earlier one before being
        // added here.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        root.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        ImageView close = new ImageView(this);
        close.setId(R.id.nm_ad_close);
        close.setImageResource(R.drawable.net_web_close);
        // 32 dp in pixels: at density 2.0 this gives 64.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        root.addView(close, closeParams);
        // Closing only finishes; onDestroy sends the close event.
        close.setOnClickListener(v -> finish());
        setContentView(root);
        // WebViewHost routes navigations to onAdClick by default, so each link opens through
        // AppUtils.openUrl and counts as one click; returning true marks it handled.
        webView.setWebViewHost(new WebViewHost() {
            @Override
            public boolean onAdClick(String url) {
                AppUtils.openUrl(NetInterstitialActivity.this, url, null, null, null);
                if (mVideoAdListener != null) mVideoAdListener.onVideoAdPlayClicked();
                return true;
            }
        });
        if (mVideoAdListener != null) {
            mVideoAdListener.onVideoAdPlayShow();
        }
    }

    @Override
    public void onDestroy() {
        if (mVideoData != null && !TextUtils.isEmpty(mVideoData.title)) {
            EntryCache.getInstance().remove(mVideoData.title);
        }
        if (mVideoAdListener != null) {
            mVideoAdListener.onVideoAdClosed();
            // Cleared right after onVideoAdClosed, so the close is sent at most once.
            mVideoAdListener = null;
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
