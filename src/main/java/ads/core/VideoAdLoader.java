/*
 * Loads and shows a video or interstitial ad for one placement and relays playback events.
 * startLoad checks SDK state and ids, then runs an OfferFetcher on the IO runner with this as
 * callback. onLoaded turns the first item into an AdResponse, either through AppUtils.loadAssets
 * when the item has an asset URL or directly from its HTML, in which case it also caches a
 * preloaded AdWebView. showAd registers this loader in EntryCache under the response title and
 * starts the matching activity. The VideoAdListener callbacks report the tracking URLs for each
 * playback stage and forward to the caller's listener.
 */
package ads.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.net.ad.activity.NetInterstitialActivity;
import com.net.ad.activity.NetVideoActivity;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** 视频广告加载*/
public class VideoAdLoader  implements InfoCallback, VideoAdListener {
    public final  VideoAdListener listener;
    public final  Context context;
    public final  String placementId;
    public AdItem loadedData;
    public AdResponse adData;
    /**
     * HTML-path responses take this key as their title, which is then the key used for
     * WebViewCache and EntryCache.
     */
    public final String key = "KEY-" + UUID.randomUUID().toString();
    public final boolean rewarded;

    @Override
    public void onError(int errorCode, String errorMessage) {
        onVideoAdLoaderError(errorCode, errorMessage);
    }

    @Override
    public void onLoaded(List<AdItem> items) {
        // Only the first item is used, and an asset URL takes precedence over HTML content.
        loadedData = items.get(0);
        if (!TextUtils.isEmpty(loadedData.assetUrl)) {
            // Loading continues in onResolved once the assets are resolved, whether or not that
            // succeeds.
            AppUtils.loadAssets(context, loadedData, key, this::onResolved);
            return;
        }
        if (loadedData.htmlContent == null || TextUtils.isEmpty(loadedData.htmlContent.text)) {
            onVideoAdLoaderError(1010, "load success,check failure,reason:content is null");
            return;
        }

        // 构造 AdResponse
        AdResponse ad = new AdResponse();
        ad.title = key;
        ad.h5Content = loadedData.htmlContent;
        ad.choice = loadedData.choice;

        // impressionUrls are copied over and reported as "show" in onVideoAdPlayShow.
        if (loadedData.impressionUrls != null) {
            ad.impressionUrls = new ArrayList<>();
            ad.impressionUrls.addAll(loadedData.impressionUrls);
        }
        // clickUrls become thirdDeeplinkUrls, which are reported on click. errorUrls are copied
        // over and reported on load error.
        if (loadedData != null && loadedData.clickUrls != null) {
            ad.thirdDeeplinkUrls = new ArrayList<>();
            ad.thirdDeeplinkUrls.addAll(loadedData.clickUrls);
        }
        if (loadedData != null && loadedData.errorUrls != null) {
            ad.errorUrls = new ArrayList<>();
            ad.errorUrls.addAll(loadedData.errorUrls);
        }
        adData = ad;

        // The preloaded WebView is stored in WebViewCache under the title, which here is always
        // this loader's key.
        if (adData.h5Content != null && !TextUtils.isEmpty(adData.h5Content.text)) {
            AdWebView webView = new AdWebView(context);
            webView.loadContent(adData.h5Content.text);
            WebViewCache viewCache = WebViewCache.getInstance();
            String cacheKey = adData.title;
            if (!TextUtils.isEmpty(cacheKey)) {
                synchronized (viewCache.lock) {
                    viewCache.views.put(cacheKey, webView);
                }
            }
        }

        notifyLoaded();
    }

    public void startLoad() {
        // Error 1004 is reported when the SDK config is not ready. An already loaded, unshown ad
        // reports loaded again without a new request.
        if (!AppConfig.getInstance().ready) {
            onVideoAdLoaderError(1004, "sdk is not initialized");
            return;
        }
        if (isReady()) {
            notifyLoaded();
            return;
        }

        String errorMsg = null;
        // Error 1003 names the first empty id, with the app key checked before the placement.
        if (TextUtils.isEmpty(AppConfig.getInstance().appKey)) errorMsg = "appId is empty";
        else if (TextUtils.isEmpty(placementId)) errorMsg = "placementId is empty";
        if (errorMsg != null) {
            onVideoAdLoaderError(1003, errorMsg);
            return;
        }
        ConfigSnapshot.Builder builder = new ConfigSnapshot.Builder();
        builder.appId = AppConfig.getInstance().appKey;
        builder.channel = AppConfig.getInstance().channel;
        builder.placementId = placementId;
        builder.versionCode = 21;
        builder.versionName = "3.3.0";
        builder.adDebug = AppConfig.getInstance().adDebug;
        // needPreLoad is 0 for rewarded videos and 1 otherwise.
        builder.needPreLoad = rewarded ? 0 : 1;
        ConfigSnapshot requestParams = new ConfigSnapshot(builder);
        // 网络加载，完成后回调 onLoaded 或 onError
        OfferFetcher task = new OfferFetcher(context, requestParams);
        // The callback is set before the task is submitted, so results reach onLoaded or onError.
        task.callback = this;
        TaskRunner.executeIo(task);
    }
    /**
     * Copies choice, appInfo and landingPage from the first loaded item. The response is kept even
     * on failure, so the error path reports its errorUrls. response must be non-null.
     */
    private void onResolved(boolean success, AdResponse response, String errorMessage, int errorCode) {
        response.choice = loadedData.choice;
        response.appInfo = loadedData.appInfo;
        response.landingPage = loadedData.landingPage;
        adData = response;
        // Success and failure both keep the response in adData, so the error path can report its
        // errorUrls.
        if (success) {
            // 资源就绪
            notifyLoaded();
        } else {
            onVideoAdLoaderError(errorCode, errorMessage);
        }
    }
    @Override
    public void onVideoAdLoaderError(int errorCode, String errorMessage) {
        // The built response's errorUrls take priority, and the raw item's are used only when no
        // response exists, so at most one set is reported.
        if (adData != null) {
            TrackerManager.getInstance().reportUrls(
                    "load-error,videoUIData",
                    TrackerManager.getInstance().replaceMacros(adData.errorUrls, String.valueOf(errorMessage))
            );
        } else if (loadedData != null) {
            TrackerManager.getInstance().reportUrls(
                    "load-error,adData",
                    TrackerManager.getInstance().replaceMacros(loadedData.errorUrls, String.valueOf(errorMessage))
            );
        }

        if (listener != null) {
            listener.onVideoAdLoaderError(errorCode, errorMessage);
        }
    }

    public void showAd(Activity activity) {
        // Does nothing when the ad is not ready, including after the show event has set autoPlay.
        if (!isReady()) return;
        try {
            EntryCache cache = EntryCache.getInstance();
            // This loader is stored in EntryCache under adData.title; an empty title means nothing
            // is stored.
            String cacheKey = adData.title;
            if (!TextUtils.isEmpty(cacheKey)) {
                synchronized (cache.lock) {
                    cache.entries.put(cacheKey, this);
                }
            }
            Intent intent = new Intent();
            // HTML content selects the interstitial activity, anything else selects the video
            // activity. adData travels as the videoData extra.
            if (adData.h5Content != null && !TextUtils.isEmpty(adData.h5Content.text)) {
                intent.setClass(context, NetInterstitialActivity.class);
            } else {
                intent.setClass(context, NetVideoActivity.class);
            }
            intent.putExtra("videoData", adData);
            intent.putExtra("isReward", rewarded);
            startActivitySafely(activity, intent);
        } catch (Exception e) {
        }
    }

    public boolean isReady() {
        // autoPlay serves as the shown flag: onVideoAdPlayShow sets it, and from then on the ad is
        // not ready.
        return adData != null && !adData.autoPlay;
    }

    public VideoAdLoader(Context mContext, String placementId, VideoAdListener listener, boolean isRewardVideo) {
        this.context = mContext;
        this.placementId = placementId;
        this.listener = listener;
        this.rewarded = isRewardVideo;
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored, but activity must be non-null.
        if (intent == null) return;
        activity.startActivity(intent);
    }

    public void notifyLoaded() {
        // Reports the load to the listener with a null ad source.
        if (listener != null) listener.onVideoAdLoaded(null);
    }

    @Override
    public void onVideoAdLoaded(String adSource) {
        if (listener != null) listener.onVideoAdLoaded(adSource);
    }

    @Override
    public void onVideoAdPlayFailed(int errorCode, String errorMessage) {
        if (listener != null) listener.onVideoAdPlayFailed(errorCode, errorMessage);
    }

    @Override
    public void onVideoAdPlayStop() {
    }

    @Override
    public void onVideoAdClosed() {
        if (listener != null) listener.onVideoAdClosed();
    }

    @Override
    public void onVideoAdPlayClicked() {
        // 上报点击
        if (adData != null) {
            // Clicks report thirdDeeplinkUrls, which onLoaded fills from the item's clickUrls on
            // the HTML path.
            TrackerManager.getInstance().reportUrls("click", adData.thirdDeeplinkUrls);
        }
        if (listener != null) listener.onVideoAdPlayClicked();
    }

    @Override
    public void onVideoAdPlayStart() {
        if (adData != null) {
            TrackerManager.getInstance().reportUrls("play-start", adData.startUrls);
        }
        if (listener != null) listener.onVideoAdPlayStart();
    }

    @Override
    public void onVideoAdPlayProgress(int progress) {
    }

    @Override
    public void onVideoAdPlayOneQuarter() {
        if (adData != null) {
            TrackerManager.getInstance().reportUrls("play-0.25", adData.firstQuartileUrls);
        }
    }

    @Override
    public void onVideoAdPlayMiddlePoint() {
        if (adData != null) {
            TrackerManager.getInstance().reportUrls("play-0.5", adData.midpointUrls);
        }
    }

    @Override
    public void onVideoAdPlayThreeQuarter() {
        if (adData != null) {
            TrackerManager.getInstance().reportUrls("play-0.75", adData.thirdQuartileUrls);
        }
    }

    @Override
    public void onVideoAdPlayEnd() {
        if (adData != null) {
            TrackerManager.getInstance().reportUrls("play-complete", adData.completeUrls);
        }
        if (listener != null) listener.onVideoAdPlayEnd();
    }

    @Override
    public void onVideoAdPlayShow() {
        if (adData != null) {
            // Setting autoPlay makes isReady false, so showAd will not show this ad again and the
            // next startLoad fetches a new one.
            adData.autoPlay = true;
            TrackerManager.getInstance().reportUrls("show", adData.impressionUrls);
        }
        if (listener != null) listener.onVideoAdPlayShow();
    }

    @Override
    public void onVideoAdPlayOffset(int seconds) {
        // Each extra whose level equals the elapsed seconds reports its labels; for example, at 5
        // seconds only extras with level 5 fire.
        if (adData != null && adData.extras != null) {
            for (AdResponse.Extra p : adData.extras) {
                if (p != null && p.level == seconds) {
                    TrackerManager.getInstance().reportUrls("play-offset", p.labels);
                }
            }
        }
    }
}
