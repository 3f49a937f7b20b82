package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.FrameLayout;

import com.net.api.NetAdError;
import com.net.api.NetAdSDK;
import com.net.api.NetBannerAdListener;
import com.net.api.NetBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }
    private String marked;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        NetAdSDK.getInstance().initialize(RuntimeEnvironment.getApplication(), "demo-app");
        // Robolectric's legacy graphics adds windows as not app-visible (window visibility GONE)
        // unless told otherwise.
        marked = System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @After
    public void restore() {
        // Restores the window-visibility property to its earlier value, or clears it when none was
        // set, so later tests see the original setting.
        if (marked == null) System.clearProperty("robolectric.areWindowsMarkedVisible");
        else System.setProperty("robolectric.areWindowsMarkedVisible", marked);
    }

    /**
     * Records every listener call: the loaded placement, each error code in order, and click and
     * impression counts.
     */
    static class Recorder implements NetBannerAdListener {
        String loaded;
        final List<Integer> errors = new ArrayList<>();
        int clicks, impressions;

        public void onAdLoaded(String placementId) { loaded = placementId; }
        public void onError(NetAdError error) { errors.add(error.getCode()); }
        public void adClicked() { clicks++; }
        public void adImpression() { impressions++; }
    }

    static void idle() {
        // Runs main-looper tasks due within the next 300 ms of fake time, letting posted layout
        // and visibility work happen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the first AdWebView directly inside group, or null while the creative is not yet
     * attached.
     */
    static AdWebView webViewIn(FrameLayout group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof AdWebView) return (AdWebView) group.getChildAt(i);
        }
        return null;
    }

    /**
     * Converts dp to pixel layout params, e.g. 320 x 50 dp at density 2.0 becomes 640 x 100 px.
     */
    static FrameLayout.LayoutParams dp(Activity activity, int w, int h) {
        float d = activity.getResources().getDisplayMetrics().density;
        return new FrameLayout.LayoutParams((int) (w * d), (int) (h * d));
    }

    @Test
    public void bannerLoadsShowsCreativeOnceVisibleAndTracksImpressionAndClick() throws Exception {
        server.AdServerStandIn stand = StandIn.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        NetBannerView banner = new NetBannerView(activity);
        root.addView(banner, dp(activity, 320, 50));
        activity.setContentView(root);
        Recorder rec = new Recorder();
        banner.setPlacementId("banner-1");
        banner.setBannerAdListener(rec);
        banner.loadAd();
        // Waits for either outcome, so a load error fails the next assertion instead of hanging.
        StandIn.await(() -> rec.loaded != null || !rec.errors.isEmpty());
        assertEquals("banner-1", rec.loaded);
        assertTrue(banner.isReady());

        // Idles inside the wait so visibility checks keep running until the impression arrives.
        StandIn.await(() -> { idle(); return rec.impressions > 0; });
        AdWebView webView = webViewIn(banner);
        assertNotNull(webView);
        String html = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Banner ad") && html.contains("/landing/banner"));
        // Exactly one impression tracking request reaches the server, and the banner is no longer
        // ready once shown.
        StandIn.await(() -> stand.hitCount("/track/banner-impression") == 1);
        assertFalse(banner.isReady());

        String link = stand.base + "/landing/banner";
        // A main-frame GET with a user gesture to the landing link, as a tap inside the creative
        // would produce.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(link); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // true means the web view does not load the link itself; instead a VIEW intent for it
        // starts and one click is counted.
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
        assertEquals(1, rec.clicks);
        StandIn.await(() -> stand.hitCount("/track/banner-click") == 1);

        // More idle time must not add a second impression or tracking hit.
        idle();
        assertEquals(1, rec.impressions);
        assertEquals(1, stand.hitCount("/track/banner-impression"));
    }

    @Test
    public void loadErrorsReachTheListener() throws Exception {
        AppConfig config = AppConfig.getInstance();
        NetBannerView banner = new NetBannerView(RuntimeEnvironment.getApplication());
        Recorder rec = new Recorder();
        banner.setBannerAdListener(rec);
        banner.setPlacementId("banner-1");
        String appKey = config.appKey;
        try {
            // Each bad input fails before any request: SDK not ready gives 1004, an empty app key
            // 1003, and an empty placement id 1003.
            config.ready = false;
            banner.loadAd();
            config.ready = true;
            config.appKey = "";
            banner.loadAd();
        } finally {
            config.ready = true;
            config.appKey = appKey;
        }
        banner.setPlacementId("");
        banner.loadAd();
        assertEquals(List.of(1004, 1003, 1003), rec.errors);

        banner.setPlacementId("no-such-placement");
        banner.loadAd();
        // An unknown placement fails on the server side, so its 1001 arrives asynchronously.
        StandIn.await(() -> rec.errors.size() == 4);
        assertEquals(1001, (int) rec.errors.get(3));

        BannerAd ad = new BannerAd(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        ad.listener = rec;
        // An item without HTML content is rejected with 1010, no load callback and no ready state.
        ad.onLoaded(List.of(new AdItem()));
        assertEquals(1010, (int) rec.errors.get(4));
        assertNull(rec.loaded);
        assertFalse(ad.isReady());
    }

    @Test
    public void bannerWithoutContainerLoadsWithoutTracker() {
        // With a null container the banner loads and is ready but creates no visibility tracker.
        BannerAd ad = new BannerAd(RuntimeEnvironment.getApplication(), null);
        Recorder rec = new Recorder();
        ad.listener = rec;
        ad.placementId = "banner-1";
        AdItem item = new AdItem();
        item.htmlContent = new LabelParcel();
        item.htmlContent.text = "<html><body>ad</body></html>";
        ad.onLoaded(List.of(item));
        assertEquals("banner-1", rec.loaded);
        assertTrue(ad.isReady());
        assertNull(ad.visibilityTracker);
    }

    @Test
    public void onlyAViewMostlyOnScreenCountsOneImpression() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        // Container 10 x 100 px at the top left; the cover, added later and so drawn above it,
        // hides its top 40 px.
        root.addView(container, new FrameLayout.LayoutParams(10, 100));
        View cover = new View(activity);
        root.addView(cover, new FrameLayout.LayoutParams(200, 40));
        activity.setContentView(root);
        Recorder rec = new Recorder();
        BannerAd ad = new BannerAd(activity, container);
        ad.listener = rec;
        AdItem item = new AdItem();
        item.htmlContent = new LabelParcel();
        item.htmlContent.text = "<html><body>ad</body></html>";
        ad.onLoaded(List.of(item));
        assertTrue(ad.isReady());

        idle();
        // Runs the tracker's check directly so each arrangement is judged at that moment; at 10 px
        // wide no impression counts.
        ad.visibilityTracker.checker.run();
        assertEquals(0, rec.impressions);
        // Width 200 but 80% opacity: still no impression.
        container.setLayoutParams(new FrameLayout.LayoutParams(200, 100));
        container.setAlpha(0.8f);
        idle();
        ad.visibilityTracker.checker.run();
        assertEquals(0, rec.impressions);
        container.setAlpha(1f);
        // Fully opaque, but the cover now hides 60 of the 100 px rows, and the web view has not
        // been attached.
        cover.setLayoutParams(new FrameLayout.LayoutParams(200, 60));
        idle();
        ad.visibilityTracker.checker.run();
        assertEquals(0, rec.impressions);
        assertNull(webViewIn(container));

        // With only 40 px hidden, idle alone yields the impression and the web view is attached.
        cover.setLayoutParams(new FrameLayout.LayoutParams(200, 40));
        idle();
        assertEquals(1, rec.impressions);
        assertNotNull(webViewIn(container));
        // A further scheduled check and a direct run must not count the impression again.
        ad.visibilityTracker.scheduleCheck();
        idle();
        ad.visibilityTracker.checker.run();
        assertEquals(1, rec.impressions);
    }
}
