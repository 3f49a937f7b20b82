/*
 * Decides, on the main thread, when a banner's tracked views count as seen, and then reports one
 * impression per ad key. Layout and pre-draw events from a root view tree call scheduleCheck,
 * which keeps at most one VisibilityChecker run pending, 250 ms ahead. That run sorts trackedViews
 * into visible and hidden maps with isVisible. Through the BannerShowCallback held in callback, it
 * then attaches the ad web view, fires the impression URLs and the listener, and tears down the
 * banner's tracker. The static impressionTags map is shared by every tracker and decides which
 * callback may report a view; removeStaleEntries prunes tracked views by timestamp.
 */
package ads.core;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.net.ad.view.AdChoiceView;
import com.net.api.NetBannerAdListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * T is the payload kept for each tracked view; in run it is cast to AdItem, so banner trackers
 * must store AdItem values or null.
 */
public class BannerVisibilityTracker<T> {
    /**
     * Identity hash of a tracked view mapped to the identity hash of the callback it is shown for.
     */
    public static final SparseIntArray impressionTags = new SparseIntArray();

    /**
     * Pairs a tracked view's payload with a time that removeStaleEntries compares against its
     * cutoff; run tolerates a null entry and treats its payload as null.
     */
    public static class TimedEntry<B> {
        public B value;
        public long timestamp;
    }
    /**
     * Both measured width and height must be strictly greater than this, so a 10x300 view is
     * rejected.
     */
    private static final int VIEW_MIN_SIZE = 10;

    /**
     * Must be a BannerShowCallback whenever it is non-null, because run casts it without checking;
     * null means nothing is reported.
     */
    public ShowCallback<T> callback;
    public long lastCheckTime = 0;
    /**
     * Keyed by View, so adding the same view again replaces its entry instead of tracking it
     * twice.
     */
    public final Map<View, TimedEntry<T>> trackedViews = new HashMap<>(6);
    /**
     * Bound to the main looper, so the checker runs on the UI thread, where view geometry and
     * addView calls are allowed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final VisibilityChecker checker = new VisibilityChecker();
    /**
     * True from the moment a check is posted until run starts; it coalesces bursts of layout and
     * draw events into a single pending check.
     */
    public boolean scheduled;
    /**
     * Reused scratch list so entries are not removed from trackedViews while that map is being
     * iterated.
     */
    public final ArrayList<View> viewsToRemove = new ArrayList<>(50);
    /**
     * Always returns true, so drawing goes ahead; the listener only schedules a check.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = this::onPreDraw;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::scheduleCheck;
    /**
     * Weak, so the tracker does not keep a detached view tree alive; attachObserver treats a
     * cleared or dead observer as a reason to attach again.
     */
    public WeakReference<ViewTreeObserver> observerRef = new WeakReference<>(null);

    private boolean onPreDraw() {
        scheduleCheck();
        return true;
    }

    /**
     * Listeners are added at most once per live observer. The root is the Activity content view
     * when the context is an Activity; otherwise it is the ad view's root content view, or that
     * root itself. The constructor passes a null adView, so only an Activity context attaches
     * there.
     */
    public final void attachObserver(Context context, View adView) {
        ViewTreeObserver prev = observerRef.get();

        // An observer that is still alive already carries both listeners, and adding them again
        // would double the callbacks.
        if(prev != null && prev.isAlive()) {
            return;
        }

        View rootWindowView = null;
        View adRootContentView = null;

        if (context instanceof Activity) {
            rootWindowView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }

        if (adView != null) {
            View adViewRootView = adView.getRootView();

            if (adViewRootView != null) {
                adRootContentView = adViewRootView.findViewById(android.R.id.content);

                if (adRootContentView == null) {
                    adRootContentView = adViewRootView;
                }
            }
        }

        if(rootWindowView == null) {
            rootWindowView = adRootContentView;
        }

        if(rootWindowView == null) {
            /* No attached window found, so no view tree listener can be used */
            return;
        }

        ViewTreeObserver current = rootWindowView.getViewTreeObserver();

        // A dead observer throws on addOn calls, so it is neither stored nor used.
        if (current.isAlive()) {
            observerRef = new WeakReference<>(current);
            current.addOnPreDrawListener(preDrawListener);
            current.addOnGlobalLayoutListener(layoutListener);
        }
    }

    public BannerVisibilityTracker(Context context) {
        attachObserver(context, null);
    }

    /**
     * Example: twenty layout passes within 250 ms post the checker once; a later event can post
     * again only after run has reset the flag.
     */
    public void scheduleCheck() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        handler.postDelayed(checker, 250);
    }

    public interface ShowCallback<A> {

    }

    public class VisibilityChecker implements Runnable {

        public final Map<View, T> visibleViews = new HashMap<>();
        public final Map<View, T> hiddenViews = new HashMap<>();

        @Override
        public void run() {
            // Cleared first, so events raised while this pass runs can queue the next check.
            scheduled = false;

            // The maps are reused between runs, so stale views from the previous pass must not
            // carry over.
            visibleViews.clear();
            hiddenViews.clear();

            for (Map.Entry<View, TimedEntry<T>> entry : trackedViews.entrySet()) {
                View cur = entry.getKey();

                boolean visible = isVisible(cur);

                if (visible) {
                    AdSdk.getInstance().loge("addView");
                    visibleViews.put(cur, (entry.getValue() == null) ? null : entry.getValue().value);
                } else {
                    hiddenViews.put(cur, (entry.getValue() == null) ? null : entry.getValue().value);
                    AdSdk.getInstance().loge("hide");
                }
            }

            /* Call visible show callback */
            final ShowCallback<T> visibleListener = callback;

            if(visibleListener != null) {
                final Map<View, T> visible = visibleViews;

                final BannerShowCallback showCallback = (BannerShowCallback) visibleListener;

                // Nothing is reported or torn down until the banner reports ready; the views stay
                // tracked, and the next layout or draw event checks again.
                if (showCallback.banner.isReady()) {
                    if (visible != null && visible.size() > 0) {
                        Set<View> views = visible.keySet();
                        for (View item : views) {
                            // The view is paired with the callback by identity hash; equals is not
                            // used.
                            int itemIdentity = System.identityHashCode(item);
                            int callbackIdentity = System.identityHashCode(visibleListener);

                            /* Stop as soon as a view is not tagged for this callback */
                            if (impressionTags.get(itemIdentity) != callbackIdentity) {
                                return;
                            }

                            BannerAd banner = showCallback.banner;
                            AdItem ad = (AdItem) visible.get(item);

                            // shownKeys keeps the impression to one per ad key for this banner.
                            if (ad != null && !banner.shownKeys.contains(ad.key)) {
                                banner.shownKeys.add(ad.key);

                                if (item instanceof ViewGroup) {
                                    ViewGroup group = (ViewGroup) item;
                                    // A cached web view for the ad key is reused; when none is
                                    // cached or it has been destroyed, a fresh one is built from
                                    // the ad's HTML.
                                    AdWebView webView = WebViewCache.getInstance().get(ad.key);

                                    if (webView == null || webView.destroyed) {
                                        webView = new AdWebView(banner.context);
                                        webView.loadContent(ad.htmlContent.text);
                                    }

                                    ViewGroup parent = (ViewGroup) webView.getParent();
                                    // A View can have only one parent, and addView throws if the
                                    // web view is still attached elsewhere, so it is detached
                                    // first.
                                    if (parent != null) {
                                        parent.removeView(webView);
                                    }

                                    group.addView(webView, new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    // Clicks inside the web view are routed to a handler bound to
                                    // this banner.
                                    webView.setWebViewHost(new BannerClickHandler(banner));

                                    if (ad.choice != null) {
                                        new AdChoiceView(banner.context).attachTo(group, ad.choice);
                                    }
                                }

                                // The event is tracked for banner.adData, which need not be the
                                // ad of this view.
                                AdItem currentAd = banner.adData;
                                if (currentAd != null) {
                                    currentAd.shown = true;
                                    TrackerManager.getInstance().reportUrls("show", banner.adData.impressionUrls);
                                }

                                NetBannerAdListener listener = banner.listener;
                                if (listener != null) {
                                    listener.adImpression();
                                }

                                // Once reported, the tag is dropped and banner.visibilityTracker is torn
                                // down. Its callback becomes null, so later runs of that tracker
                                // report nothing.
                                if (banner.visibilityTracker != null) {
                                    impressionTags.delete(System.identityHashCode(item));

                                    /* Stop tracking once the impression has been reported */
                                    BannerVisibilityTracker tracker = banner.visibilityTracker;
                                    try {
                                        tracker.trackedViews.clear();
                                        // The teardown empties tracking, drops both listeners and
                                        // clears the callback, so any later run finds no callback
                                        // and returns without reporting.
                                        tracker.handler.removeMessages(0);
                                        tracker.scheduled = false;

                                        ViewTreeObserver observer = (ViewTreeObserver) tracker.observerRef.get();
                                        if (observer != null && observer.isAlive()) {
                                            observer.removeOnPreDrawListener(tracker.preDrawListener);
                                        }
                                        if (observer != null && observer.isAlive()) {
                                            observer.removeGlobalOnLayoutListener(tracker.layoutListener);
                                        }

                                        tracker.observerRef.clear();
                                        tracker.callback = null;

                                        // Dropping the checker's posted runnable ensures that no
                                        // pass already queued on this tracker's handler runs after
                                        // teardown.
                                        VisibilityChecker trackerChecker = tracker.checker;
                                        if (trackerChecker != null) {
                                            Map<View, T> hidden = trackerChecker.hiddenViews;
                                            if (hidden != null) {
                                                hidden.clear();
                                            }

                                            Handler trackerHandler = tracker.handler;
                                            if (trackerHandler != null) {
                                                trackerHandler.removeCallbacks(tracker.checker);
                                            }
                                        }
                                    } catch (Exception e) {
                                        AdSdk.getInstance().loge(e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The checks run from cheapest to most costly: attachment and shown state, minimum size,
         * alpha of at least 0.9, an on-screen rectangle, then the uncovered area share, and last
         * the screen and keyguard state.
         */
        private boolean isVisible(final View view) {
            if ((view == null) || (view.getParent() == null) || !view.isShown() || (view.getWindowVisibility() != View.VISIBLE)) {
                AdSdk.getInstance().loge("[1]");
                return false;
            }

            if ((view.getMeasuredWidth() <= VIEW_MIN_SIZE) || (view.getMeasuredHeight() <= VIEW_MIN_SIZE)) {
                AdSdk.getInstance().loge(view.getMeasuredWidth() + ", " + view.getMeasuredHeight());
                return false;
            }

            if (view.getAlpha() < 0.9f) {
                AdSdk.getInstance().loge("[ALPHA]");
                return false;
            }

            Rect adViewRect = new Rect();
            boolean isVisible = view.getGlobalVisibleRect(adViewRect);
            if (!isVisible) {
                AdSdk.getInstance().loge("[3]");
                return false;
            }

            Context context = view.getContext();

            // When the view's context is not an Activity, the parent's context is tried, because
            // the window flag checks below only read an Activity's window.
            if (!(context instanceof Activity)) {
                try {
                    context = ((ViewGroup) view.getParent()).getContext();
                } catch (Throwable th) {
                    AdSdk.getInstance().loge(th.getMessage());
                }
            }

            Vector<Rect> visibleRects = AdActionUtils.getCoveringRects(view);

            // The uncovered area is how much the union area grows once the view's own rectangle is
            // added to the covering rectangles. Example: a 200x100 view (20000 px) that adds 12000
            // is 60% visible and passes; one that adds 8000 is 40% visible and fails.
            int area1 = AdActionUtils.getUnionArea(visibleRects);
            visibleRects.add(adViewRect);
            int area2 = AdActionUtils.getUnionArea(visibleRects);

            float visiblePercentage = (float) (area2 - area1) / (float) (view.getMeasuredHeight() * view.getMeasuredWidth()); // 0 = all hidden, 1 = all visible
            visiblePercentage = visiblePercentage * 100;

            if (visiblePercentage < 50) {

                AdSdk.getInstance().loge(String.format(Locale.US, "adView visible area is too small [%.2f%% visible, current threshold %d%%]", visiblePercentage, 50));

                return false;
            }

            if (AdActionUtils.isScreenOn(context)) {

                HashMap<String, String> params = new HashMap<>();

                try {
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

                    // From Jelly Bean on, isKeyguardLocked is used; older releases fall back to
                    // inKeyguardRestrictedInputMode. A missing KeyguardManager counts as unlocked.
                    boolean isLocked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && keyguardManager != null ?
                            keyguardManager.isKeyguardLocked() : keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();

                    params.put("kgr", String.valueOf(isLocked));

                    if (context instanceof Activity) {
                        Window w = ((Activity) context).getWindow();

                        if (w != null) {
                            int windowFlags = w.getAttributes().flags;

                            params.put("wt", Integer.toString(w.getAttributes().type));
                            // Flags are stored as "1"/"0" strings, so the checks below compare
                            // strings rather than bits.
                            params.put("wfdkg", ((windowFlags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) > 0) ? "1" : "0");
                            params.put("wfswl", ((windowFlags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) > 0) ? "1" : "0");
                        } else {
                            AdSdk.getInstance().loge("The activity has no window.");
                        }
                    } else {
                        AdSdk.getInstance().loge("This device is locked, but couldn't determine what kind of keyguard/window is being used.");
                    }
                } catch (Exception e) {
                    AdSdk.getInstance().loge(e.getMessage());
                }

                /* Check whether the keyguard is locked */
                boolean locked = false;

                // First pass: if the window has either the dismiss-keyguard or the
                // show-when-locked flag, it counts as unlocked; otherwise kgr "true" means locked.
                // When params is empty, an exception stopped the reads and the device counts as
                // unlocked.
                if (!params.isEmpty()) {
                    String wfdkg = params.get("wfdkg");
                    String wfswl = params.get("wfswl");

                    if (wfdkg != null && wfdkg.equals("1") || wfswl != null && wfswl.equals("1")) {
                        /* window may be shown over the keyguard */
                        locked = false;
                    } else {
                        String kgr = params.get("kgr");

                        if (kgr != null && kgr.equals("true")) {
                            locked = true;
                        }
                    }
                } else {
                    AdSdk.getInstance().loge("This device is locked = (empty param set)");
                }

                if (!locked) {
                    locked = false;

                    // Second pass: even after the first pass, having both window flags set while
                    // kgr is "true" still counts as locked, so the view is reported hidden.
                    if (!params.isEmpty()) {
                        String wfdkg = params.get("wfdkg");
                        String wfswl = params.get("wfswl");
                        String kgr = params.get("kgr");

                        if (wfdkg != null && wfdkg.equals("1") && wfswl != null && wfswl.equals("1") && kgr != null && kgr.equals("true")) {
                            locked = true;
                        }
                    } else {
                        AdSdk.getInstance().loge("This device is locked = (empty param set)");
                    }

                    if (!locked) {
                        /* If reached here, device is not locked */
                        AdSdk.getInstance().loge("Device is not locked");
                        return true;
                    }
                }
            }

            // Reached when the screen is off or the keyguard checks decided the device is locked.
            AdSdk.getInstance().loge("[5]");
            return false;
        }
    }


    /**
     * Entries whose timestamp is strictly below minTimestamp are dropped. Example: with a cutoff
     * of 1000, an entry stamped 999 is removed and one stamped 1000 stays. They are collected
     * first and removed afterwards, because removing while iterating the entry set would throw
     * ConcurrentModificationException.
     */
    public final void removeStaleEntries(long minTimestamp) {
        try {
            for (Map.Entry<View, TimedEntry<T>> entry : trackedViews.entrySet()) {
                if (entry.getValue().timestamp < minTimestamp) {
                    viewsToRemove.add(entry.getKey());
                }
            }

            for (View view : viewsToRemove) {
                if (trackedViews != null) {
                    trackedViews.remove(view);
                }
            }

            viewsToRemove.clear();
        } catch (Exception e) {
            // Any failure, such as a null TimedEntry in the map, is logged instead of being
            // propagated to the caller.
            AdSdk.getInstance().loge(e);
        }
    }
}
