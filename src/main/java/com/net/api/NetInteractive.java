/*
 * Wraps an InteractiveAd that loads an ad and opens its detail page in H5Activity, turning
 * InteractiveListener events into NetInteractiveListener calls that carry NetAdError objects. The
 * constructor wires an adapter listener into the InteractiveAd. The adapter reads
 * mNetInteractiveListener at each event, so setInteractiveAdListener may be called after
 * construction, and events are dropped while it is null. load checks SDK state and ids before
 * delegating to InteractiveAd.loadAd. open is meant to follow a successful load: it registers a
 * result handler in the shared ScopedCache under a random request code, then starts the activity
 * with that code.
 */
package com.net.api;

import ads.core.AppConfig;
import ads.core.InteractiveAd;
import ads.core.InteractiveListener;
import ads.core.InteractiveResultHandler;
import ads.core.ScopedCache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.net.ad.h5.H5Activity;
import com.safedk.android.utils.Logger;

import java.util.UUID;

public class NetInteractive {

    /**
     * Kept here so the adapter can name the placement in load-fail events, whose callback carries
     * no id.
     */
    private final String placementId;
    private NetInteractiveListener mNetInteractiveListener;
    private final InteractiveAd mInteractiveControl;

    public void load() {
        InteractiveAd interactiveAd = mInteractiveControl;
        if (interactiveAd != null) {
            // Same check order as the banner: 1004 when the SDK is not ready, then 1003 for an
            // empty appKey before an empty placementId. An ad that is already loaded is reported
            // again without reloading.
            if (AppConfig.getInstance().ready) {
                if (interactiveAd.isReady()) {
                    InteractiveListener listener = interactiveAd.listener;
                    if (listener != null) {
                        listener.onInteractiveLoaded(interactiveAd.placementId);
                    }
                } else {
                    String errorMsg;
                    if (TextUtils.isEmpty(AppConfig.getInstance().appKey)) {
                        errorMsg = "appId is empty";
                    } else {
                        if (!TextUtils.isEmpty(interactiveAd.placementId)) {
                            interactiveAd.loadAd(AppConfig.getInstance().appKey, interactiveAd.placementId);
                            return;
                        }
                        errorMsg = "placementId is empty";
                    }
                    interactiveAd.notifyLoadFail(1003, errorMsg);
                }
            } else {
                interactiveAd.notifyLoadFail(1004, "sdk is not initialized");
            }
        } else if (null != mNetInteractiveListener) {
            mNetInteractiveListener.onInteractiveLoadFail(placementId,
                    new NetAdError(1010, "control is null"));
        }
    }

    public void open() {
        if (isReady()) {
            InteractiveAd interactiveAd = mInteractiveControl;
            // The start time and the "open_button" event are recorded before the launch.
            interactiveAd.startTime = System.currentTimeMillis();
            interactiveAd.trackEvent("open_button", null);
            if (interactiveAd.isReady()) {
                // The random code keys the handler in ScopedCache.handlers and is sent in the
                // "request_code" extra, which pairs this launch with this InteractiveAd's handler.
                // The put happens under cache.lock because the map is shared.
                String requestCode = UUID.randomUUID().toString();
                ScopedCache cache = ScopedCache.instance;
                InteractiveResultHandler handler = new InteractiveResultHandler(interactiveAd);
                synchronized (cache.lock) {
                    cache.handlers.put(requestCode, handler);
                }
                Intent intent = new Intent(interactiveAd.context, H5Activity.class);
                String url = interactiveAd.adData.detailUrl;
                // The separator depends on whether the URL already has a query. With R as
                // interactiveAd.requestId, "page" becomes "page?ccrequest_id=R" and "page?a=1"
                // becomes "page?a=1&ccrequest_id=R".
                String separator = url.contains("?") ? "&ccrequest_id=" : "?ccrequest_id=";
                intent.putExtra("url", url + separator + interactiveAd.requestId);
                intent.putExtra("request_count", interactiveAd.adData.requestCount);
                intent.putExtra("icon_show", interactiveAd.adData.iconShow);
                intent.putExtra("request_code", requestCode);
                intent.putExtra("ad_id", interactiveAd.adData.value);
                // NEW_TASK lets startActivity succeed when the stored context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchActivity(interactiveAd.context, intent);
                // Set only after startActivity has returned.
                interactiveAd.shown = true;
            } else {
                InteractiveListener listener = interactiveAd.listener;
                if (listener != null) {
                    listener.onInteractiveOpenFailed(interactiveAd.placementId, 1010, "ad is not ready");
                    // openFailed is set only when a listener received the failure. The load_fail
                    // event is tracked either way.
                    interactiveAd.openFailed = true;
                }
                interactiveAd.trackEvent("load_fail", "ad is not ready");
            }
        } else if (null != mNetInteractiveListener) {
            mNetInteractiveListener.onInteractiveOpenFailed(placementId,
                    new NetAdError(1010, "ad is not ready"));
        }

    }

    public NetInteractive(Context context, String placementId) {
        this.placementId = placementId;
        mInteractiveControl =
                new InteractiveAd(context, placementId, getInteractiveListener());
    }

    private InteractiveListener getInteractiveListener() {
        return new InteractiveListener() {
            @Override
            public void onInteractiveLoaded(String placementId) {
                if (null != mNetInteractiveListener) {
                    mNetInteractiveListener.onInteractiveLoaded(placementId);
                }
            }

            @Override
            public void onInteractiveLoadFail(int errorCode, String errorMsg) {
                if (null != mNetInteractiveListener) {
                    mNetInteractiveListener.onInteractiveLoadFail(placementId,
                            new NetAdError(errorCode, errorMsg));
                }
            }

            @Override
            public void onInteractiveOpen(String placementId) {
                if (null != mNetInteractiveListener) {
                    mNetInteractiveListener.onInteractiveOpen(placementId);
                }
            }

            @Override
            public void onInteractiveOpenFailed(String placementId, int errorCode, String errorMsg) {
                if (null != mNetInteractiveListener) {
                    mNetInteractiveListener.onInteractiveOpenFailed(placementId,
                            new NetAdError(errorCode, errorMsg));
                }
            }

            @Override
            public void onInteractiveClose(String placementId) {
                if (null != mNetInteractiveListener) {
                    mNetInteractiveListener.onInteractiveClose(placementId);
                }
            }
        };
    }

    // Wrapper around Context.startActivity that logs the call and skips a null intent
    public static void launchActivity(Context context, Intent intent) {
        // The log line is written before the null check, so a skipped launch is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public boolean isReady() {
        return mInteractiveControl != null && mInteractiveControl.isReady();
    }

    public void setInteractiveAdListener(NetInteractiveListener interactiveListener) {
        mNetInteractiveListener = interactiveListener;
    }
}
