/*
 * Loads one banner ad and ties it to visibility tracking. As an InfoCallback it receives onLoaded
 * or onError, keeps the first item and rejects it with error 1010 when it has no HTML text. On
 * success it stamps the item with this instance's random key and, when a container was given,
 * registers the container with a new BannerVisibilityTracker whose BannerShowCallback points back
 * here; then it tells the listener. Errors go through notifyError, which reports the item's
 * errorUrls with the message filled in before calling the listener. isReady holds only while an
 * item is loaded and not marked shown.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.net.api.NetAdError;
import com.net.api.NetBannerAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**横幅广告*/
public class BannerAd implements InfoCallback {
    /**
     * Random per-instance key, copied onto every item that passes the HTML check in onLoaded.
     */
    public final String key = "KEY-" + UUID.randomUUID().toString();
    public final ViewGroup container;
    public final Context context;
    public AdItem adData;
    public BannerVisibilityTracker<AdItem> visibilityTracker;
    public NetBannerAdListener listener;
    public String placementId;
    public final List<String> shownKeys = new ArrayList<>();

    public boolean isReady() {
        return adData != null && !adData.shown;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        notifyError(errorCode, errorMessage);
    }

    @Override
    public void onLoaded(List<AdItem> items) {
        // Only the first item is kept; an empty list makes get(0) throw IndexOutOfBoundsException.
        adData = items.get(0);
        if (adData.htmlContent == null || TextUtils.isEmpty(adData.htmlContent.text)) {
            notifyError(1010, "load success,check failure,reason:html is null");
            // notifyError runs before adData is cleared, so it can still report this rejected
            // item's errorUrls.
            adData = null;
            return;
        }
        adData.key = key;
        // A tracker is created on each load that has a container to track, replacing the earlier
        // one. Without a container nothing is tracked.
        if (container != null) {
            BannerVisibilityTracker<AdItem> tracker = new BannerVisibilityTracker<>(context);
            visibilityTracker = tracker;
            tracker.callback = new BannerShowCallback(this);
            View target = container;
            AdItem item = adData;
            if (item == null) {
                tracker.attachObserver(target.getContext(), target);
                BannerVisibilityTracker.TimedEntry<AdItem> entry = tracker.trackedViews.get(target);
                if (entry == null) {
                    entry = new BannerVisibilityTracker.TimedEntry<>();
                    tracker.trackedViews.put(target, entry);
                    tracker.scheduleCheck();
                }
                long counter = (entry.timestamp = tracker.lastCheckTime) + 1L;
                tracker.lastCheckTime = counter;
                // 每 50 次访问清理一次过期条目
                if (counter % 50L == 0L) {
                    tracker.removeStaleEntries(counter - 50L);
                }
            } else {
                // When the static impressionTags map exists, it maps the container's identity hash
                // to the callback's identity hash.
                SparseIntArray ids = BannerVisibilityTracker.impressionTags;
                if (ids != null) {
                    ids.put(System.identityHashCode(target), System.identityHashCode(tracker.callback));
                }
                // An existing entry for the container just takes the new item; a new entry also
                // schedules a visibility check.
                BannerVisibilityTracker.TimedEntry<AdItem> entry = tracker.trackedViews.get(target);
                if (entry == null) {
                    entry = new BannerVisibilityTracker.TimedEntry<>();
                    entry.value = item;
                    tracker.trackedViews.put(target, entry);
                    tracker.scheduleCheck();
                } else {
                    entry.value = item;
                }
                // The entry is stamped with the counter value from before the increment below.
                entry.timestamp = tracker.lastCheckTime;
                tracker.attachObserver(target.getContext(), target);
                // lastCheckTime grows by one per attach. On every 50th value removeStaleEntries gets
                // counter - 50; for example, counter 100 passes 50.
                long counter = tracker.lastCheckTime + 1L;
                tracker.lastCheckTime = counter;
                if (counter % 50L == 0L) {
                    tracker.removeStaleEntries(counter - 50L);
                }
            }
        }
        // The listener hears of success only after tracking is set up, and it receives the
        // placementId the caller assigned.
        if (listener != null) listener.onAdLoaded(placementId);
    }

    public void notifyError(int errorCode, String errorMessage) {
        // errorUrls are reported only while an item is loaded, with macros replaced by the
        // message; String.valueOf turns a null message into "null".
        if (adData != null) {
            TrackerManager.getInstance().reportUrls("load-error,adData",
                    TrackerManager.getInstance().replaceMacros(adData.errorUrls, String.valueOf(errorMessage)));
        }
        if (listener != null) listener.onError(new NetAdError(errorCode, errorMessage));
    }

    /**
     * container may be null, in which case onLoaded skips visibility tracking entirely.
     */
    public BannerAd(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;

    }


}
