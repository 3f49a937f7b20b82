/*
 * Robolectric tests for interactive H5 ads and the web screens around them. They cover:
 * NetInteractive load and open, through H5Activity and its WebViewClient, reaching both the
 * listener and the local ad server's event log; AdJsBridge and WebActivity URL override rules; the
 * float view; main-frame error counting through a ScopedCache handler; guard error codes; reuse of
 * loaded media through AdProxyRegistry; and the success rule of InteractiveAd.setIpAndCheck.
 * NetAdSDK, AppConfig and the registries are shared singletons, so any flag a test changes is put
 * back in a finally block.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.net.R;
import com.net.ad.h5.H5Activity;
import com.net.ad.h5.WebActivity;
import com.net.api.NetAdError;
import com.net.api.NetAdSDK;
import com.net.api.NetInteractive;
import com.net.api.NetInteractiveListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }

    /**
     * Each callback appends a tagged string, so a test can compare the full order of calls.
     * Failure callbacks record only the error code.
     */
    private static NetInteractiveListener recorder(List<String> calls) {
        return new NetInteractiveListener() {
            public void onInteractiveLoaded(String p) { calls.add("loaded:" + p); }
            public void onInteractiveLoadFail(String p, NetAdError e) { calls.add("loadFail:" + e.getCode()); }
            public void onInteractiveOpen(String p) { calls.add("open:" + p); }
            public void onInteractiveOpenFailed(String p, NetAdError e) { calls.add("openFailed:" + e.getCode()); }
            public void onInteractiveClose(String p) { calls.add("close:" + p); }
        };
    }

    private static ShadowApplication app() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Scans the server's recorded events with this name and returns the params of the first one
     * whose ccrequest_id matches. It returns null while none has arrived, which is what the await
     * conditions poll on.
     */
    private static JSONObject params(AdServerStandIn stand, String event, String requestId) throws Exception {
        for (JSONObject e : stand.events(event)) {
            JSONObject p = e.getJSONObject("params");
            if (requestId.equals(p.optString("ccrequest_id"))) return p;
        }
        return null;
    }

    @Test
    public void loadOpenPageLoadAndCloseReachListenerAndStandIn() throws Exception {
        AdServerStandIn stand = StandIn.start();
        Application context = RuntimeEnvironment.getApplication();
        // The SDK is initialized before load; the guard test shows that load reports 1004 while
        // AppConfig is not ready.
        NetAdSDK.getInstance().initialize(context, "demo-app");
        List<String> calls = new ArrayList<>();
        NetInteractive ad = new NetInteractive(context, "interactive-1");
        ad.setInteractiveAdListener(recorder(calls));
        ad.load();
        StandIn.await(() -> calls.contains("loaded:interactive-1"));
        assertTrue(ad.isReady());

        ad.open();
        // open only records a start intent, so the test builds H5Activity from that intent itself.
        Intent intent = app().getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith(stand.base + "/landing/interactive?ccrequest_id="));
        // The ccrequest_id from the landing URL's query ties the later server events to this open.
        String requestId = Uri.parse(url).getQueryParameter("ccrequest_id");
        ActivityController<H5Activity> screen = Robolectric.buildActivity(H5Activity.class, intent).setup();
        AdWebView web = screen.get().webView;
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
        // The web view loads nothing under Robolectric, so onPageFinished is called by hand, and
        // that is what delivers the open callback.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("open:interactive-1", calls.get(calls.size() - 1));
        // Destroying the screen delivers close and leaves the ad not ready, so it must be loaded
        // again before another open.
        screen.pause().stop().destroy();
        assertEquals("close:interactive-1", calls.get(calls.size() - 1));
        assertFalse(ad.isReady());

        // The events reach the server asynchronously, so this polls until open_button, url_visit
        // and url_close all carry this request id.
        StandIn.await(() -> params(stand, "open_button", requestId) != null
                && params(stand, "url_visit", requestId) != null && params(stand, "url_close", requestId) != null);
        assertEquals("interactive-1", params(stand, "url_visit", requestId).getString("placement_id"));
        JSONObject close = params(stand, "url_close", requestId);
        assertEquals("interactive-1", close.getString("placement_id"));
        // The close event carries the ip and the success flag; the setIpAndCheck test below traces
        // how the success flag is decided.
        assertEquals("localhost", close.getString("v_ip"));
        assertEquals("1", close.getString("v_success"));
    }

    @Test
    public void bridgeOpensLandingScreenAndOverrideRulesApply() throws Exception {
        BaseWebActivity host = Robolectric.buildActivity(WebActivity.class).setup().get();
        AdJsBridge bridge = new AdJsBridge(host);
        // openSingleWebView starts a WebActivity for the URL, and building that activity from the
        // intent loads the URL into its web view.
        bridge.openSingleWebView("https://localhost/landing");
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        WebActivity landing = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        assertEquals("https://localhost/landing", Shadows.shadowOf(landing.webView).getLastLoadedUrl());

        assertTrue(landing.shouldOverrideUrl("market://details?id=x"));
        Intent view = Shadows.shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());
        assertFalse(landing.shouldOverrideUrl("https://localhost/page"));
        assertTrue(landing.shouldOverrideUrl("js://close"));
        assertTrue(landing.isFinishing());

        // openBrowser returns false for a market URL, while openDeeplink accepts one and starts a
        // VIEW intent from the host.
        assertFalse(bridge.openBrowser("market://details?id=x"));
        assertTrue(bridge.openDeeplink("market://details?id=y"));
        assertEquals("market://details?id=y", Shadows.shadowOf(host).getNextStartedActivity().getDataString());
        bridge.closeOverrideUrlLoading();
        assertFalse(host.shouldOverrideUrl("js://close"));
        assertFalse(host.isFinishing());
    }

    @Test
    public void floatViewYesClosesThePageAndNoFloatAppearsAfterDestroy() {
        // icon_show 1 makes the page show its float view, and idling one second lets the float
        // view appear before its icon is clicked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://localhost/landing").putExtra("icon_show", 1);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Clicking the drag icon shows the close view, and the net_web_dalog button inside it then
        // finishes the page.
        page.floatView.dragIcon.performClick();
        assertEquals(View.VISIBLE, page.floatView.closeView.getVisibility());
        page.floatView.findViewById(R.id.net_web_dalog).performClick();
        assertTrue(page.isFinishing());

        // This second page is destroyed before the one-second idle, and floatView is still null
        // afterwards, so no float view is added after destroy.
        ActivityController<WebActivity> closed = Robolectric.buildActivity(WebActivity.class, intent).setup();
        closed.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(closed.get().floatView);
    }

    @Test
    public void mainFrameErrorReachesHandlerOnlyOnceRequestCountIsUsedUp() {
        List<String> calls = new ArrayList<>();
        // Registers the callback under the key that the intent passes as request_code. The map
        // write happens while holding the cache's lock object.
        synchronized (ScopedCache.instance.lock) {
            // Each callback records under its own tag so the expected list shows the order:
            // onLoadFailed records message:ip:error and onPageClosed records error:ip.
            ScopedCache.instance.handlers.put("code-err", new LoadCallback() {
                public void onReady() { calls.add("ready"); }
                public void onLoadFailed(String ip, String error) { calls.add("message:" + ip + ":" + error); }
                public void onPageClosed(String ip) { calls.add("error:" + ip); }
                public void onClose() { calls.add("close"); }
            });
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("url", "https://localhost/landing/interactive").putExtra("request_count", 1)
                .putExtra("request_code", "code-err");
        ActivityController<H5Activity> screen = Robolectric.buildActivity(H5Activity.class, intent).setup();
        AdWebView web = screen.get().webView;
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // Traced: the sub-frame error is ignored, and the first main-frame error uses up the
        // request_count of 1 without reaching the handler. The list stays empty until the next
        // main-frame error, "boom", is reported.
        client.onReceivedError(web, request(false), error("sub"));
        client.onReceivedError(web, request(true), error("first"));
        assertTrue(calls.isEmpty());
        client.onReceivedError(web, request(true), error("boom"));
        client.onPageFinished(web, "https://localhost/landing/interactive");
        screen.pause().stop().destroy();
        // After onPageFinished and destroy, the list ends with error:null and then close. No ip
        // was ever set, so it is null in both reports.
        assertEquals(List.of("message:null:boom", "error:null", "close"), calls);
    }

    /**
     * A minimal WebResourceRequest for the landing URL in which only isForMainFrame varies.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://localhost/landing/interactive"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * The description given here reaches onLoadFailed as its error text.
     */
    private static WebResourceError error(String description) {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void loadAndOpenGuardsReportTheirCodes() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        NetAdSDK.getInstance().initialize(context, "demo-app");
        List<String> calls = new ArrayList<>();
        NetInteractive ad = new NetInteractive(context, "interactive-1");
        ad.setInteractiveAdListener(recorder(calls));
        // With AppConfig not ready, load reports 1004. ready is restored in finally because
        // AppConfig is a shared singleton.
        AppConfig.getInstance().ready = false;
        try {
            ad.load();
        } finally {
            AppConfig.getInstance().ready = true;
        }
        // An empty placement id makes load report 1003.
        NetInteractive noPlacement = new NetInteractive(context, "");
        noPlacement.setInteractiveAdListener(recorder(calls));
        noPlacement.load();
        // This ad never finished a load, so open reports 1010 and starts no activity.
        ad.open();
        assertEquals(List.of("loadFail:1004", "loadFail:1003", "openFailed:1010"), calls);
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void secondLoadOfACampaignReusesRegisteredMedia() throws Exception {
        StandIn.start();
        Application context = RuntimeEnvironment.getApplication();
        NetAdSDK.getInstance().initialize(context, "demo-app");
        InteractiveAd first = new InteractiveAd(context, "interactive-1", null);
        first.loadAd("demo-app", "interactive-1");
        StandIn.await(first::isReady);
        // After the first load, AdProxyRegistry holds this same response object under "media-1",
        // and the second load for the placement ends with that object rather than a new one.
        assertSame(AdProxyRegistry.instance.find("media-1"), first.adResponse);
        InteractiveAd second = new InteractiveAd(context, "interactive-1", null);
        second.loadAd("demo-app", "interactive-1");
        StandIn.await(second::isReady);
        assertSame(first.adResponse, second.adResponse);
    }

    @Test
    public void setIpAndCheckSucceedsOnlyWithIpInfoAndADifferentSubtitle() {
        // Traced through setIpAndCheck, only the first row succeeds, with a non-empty ip,
        // non-empty info and a subtitle that differs from the ip. A subtitle equal to the ip, a
        // null subtitle, empty info, or a null or empty ip each give 0.
        String[][] cases = {
                // ip, info, subtitle, expected success
                {"proxy-host", "proxy-host:80", "other-host", "1"},
                {"proxy-host", "proxy-host:80", "proxy-host", "0"},
                {"proxy-host", "proxy-host:80", null, "0"},
                {"proxy-host", "", "other-host", "0"},
                {null, "proxy-host:80", "other-host", "0"},
                {"", "proxy-host:80", "other-host", "0"},
        };
        for (String[] c : cases) {
            InteractiveAd ad = new InteractiveAd(RuntimeEnvironment.getApplication(), "interactive-1", null);
            ad.adResponse = new MediaInfo();
            ad.adResponse.info = c[1];
            ad.adData = new PromoItem();
            ad.adData.subtitle = c[2];
            InteractiveAd.setIpAndCheck(ad, c[0]);
            // String.valueOf prints null cells as "null", so the message names the failing row.
            // The ip is stored exactly as given, null and "" included.
            assertEquals(String.join(",", String.valueOf(c[0]), c[1], String.valueOf(c[2])),
                    Integer.parseInt(c[3]), ad.success);
            assertEquals(c[0], ad.ip);
        }
    }
}
