/*
 * Tests for SDK set-up and its helpers. They cover: NetAdSDK.initialize sending one init event
 * with the app key and stored uuid; AppConfig ignoring a null context or empty app id;
 * StatsReporter holding a log until the advertising id is known; switching the debug log;
 * TrackerManager macro filling and URL hits; UrlHelper rules; the IO pool; and ReportService
 * binding. Set-up state lives in statics such as AppConfig.initialized, StatsReporter.instance and
 * AdvertisingId.instance, so tests reset them or restore them in finally blocks.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.net.api.NetAdSDK;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.net.ad.service.ReportService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class SetUpTest {

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }

    @Test
    public void initializeSendsInitEventOnceWithAppKeyAndKeptUuid() throws Exception {
        server.AdServerStandIn stand = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set-up is once per process: undo an earlier test class's set-up for this application.
        AppConfig.initialized.set(false);
        StatsReporter.instance = null;
        // Counting init events first lets the test find the one this initialize sends, even when
        // earlier test classes already sent some.
        int before = stand.events("init").size();
        NetAdSDK sdk = NetAdSDK.getInstance();
        sdk.setChannel("store");
        sdk.setAdDebug(true);
        sdk.initialize(app, "demo-app");
        assertEquals("3.3.0", sdk.getSDKVersion());
        StandIn.await(() -> stand.events("init").size() > before);
        // Events are read in arrival order, so the event at index before is the one this call
        // sent.
        JSONObject init = stand.events("init").get(before);
        assertEquals("demo-app", init.getString("app_key"));
        String uuid = AppUtils.getPref(app, "uuid", "");
        assertEquals(uuid, init.getString("uuid"));
        // The init event's adid is not the placeholder, so a real advertising id was in place when
        // the event was sent.
        assertFalse(init.getString("adid").equals(StatsReporter.adIdPlaceholder));

        sdk.initialize(app, "demo-app");
        // A missing event can't be awaited, so the sleep gives a duplicate send time to arrive
        // before the count is checked to be exactly before + 1.
        Thread.sleep(300);
        assertEquals(before + 1, stand.events("init").size());
        assertEquals(uuid, AppUtils.getPref(app, "uuid", ""));
        assertTrue(AppConfig.getInstance().ready);
    }

    @Test
    public void nullContextOrEmptyAppIdDoesNothing() {
        AppConfig config = new AppConfig();
        config.initialize(null, "demo-app");
        // Neither call sets any state: appKey stays null and ready stays false.
        config.initialize(RuntimeEnvironment.getApplication(), "");
        assertNull(config.appKey);
        assertFalse(config.ready);
    }

    @Test
    public void queuedEventIsSentOnceOnlineWithTheIdFilledIn() throws Exception {
        server.AdServerStandIn stand = StandIn.start();
        NetAdSDK.getInstance().initialize(RuntimeEnvironment.getApplication(), "demo-app");
        String knownId = AdvertisingId.instance.advertisingId;
        StatsReporter reporter = new StatsReporter();
        reporter.context = RuntimeEnvironment.getApplication();
        reporter.appKey = "demo-app";
        try {
            // With no advertising id, log keeps the line in pendingLogs with
            // StatsReporter.adIdPlaceholder where the id goes. knownId is put back in finally
            // because AdvertisingId.instance is shared.
            AdvertisingId.instance.advertisingId = null;
            reporter.log("queued", "6", Collections.singletonMap("k", "v"));
            assertEquals(1, reporter.pendingLogs.size());
            assertTrue(reporter.pendingLogs.get(0).contains(StatsReporter.adIdPlaceholder));
            AdvertisingId.instance.advertisingId = "ad-123";
            // Running InitTimerTask once by hand, with a fresh Timer on the reporter, sets online
            // and sends the queued line with the placeholder replaced by "ad-123".
            reporter.timer = new Timer();
            new InitTimerTask(reporter, System.currentTimeMillis()).run();
        } finally {
            AdvertisingId.instance.advertisingId = knownId;
        }
        assertTrue(reporter.online);
        StandIn.await(() -> !stand.events("queued").isEmpty());
        assertEquals("ad-123", stand.events("queued").get(0).getString("adid"));
        assertEquals("v", stand.events("queued").get(0).getJSONObject("params").getString("k"));
    }

    @Test
    public void setLogDebugSwitchesTheLog() {
        NetAdSDK.getInstance().setLogDebug(true);
        // Only messages logged while log debug is on reach ShadowLog under AdSdk.TAG.
        AdSdk.getInstance().loge("on");
        NetAdSDK.getInstance().setLogDebug(false);
        AdSdk.getInstance().loge("off");
        List<String> messages = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdSdk.TAG)) {
            messages.add(item.msg);
        }
        assertTrue(messages.contains("on"));
        assertFalse(messages.contains("off"));
    }

    @Test
    public void trackerHitsEachUrlAndFillsTheErrorMacro() throws Exception {
        server.AdServerStandIn stand = StandIn.start();
        TrackerManager tracker = TrackerManager.getInstance();
        // replaceMacros drops null entries and puts the URL-encoded error into [ERRORCODE], so "no
        // fill" becomes "no+fill". A blank error " " leaves the macro empty.
        assertEquals(Collections.singletonList("a?e=no+fill"),
                tracker.replaceMacros(Arrays.asList("a?e=[ERRORCODE]", null), "no fill"));
        assertEquals(Collections.singletonList("b?e="), tracker.replaceMacros(Arrays.asList("b?e=[ERRORCODE]"), " "));
        // Each tracking URL must be hit exactly once; the server counts hits per path.
        tracker.reportUrls("test", Arrays.asList(stand.base + "/track/one", stand.base + "/track/two"));
        StandIn.await(() -> stand.hitCount("/track/one") == 1 && stand.hitCount("/track/two") == 1);
    }

    @Test
    public void urlHelperRules() {
        UrlHelper helper = UrlHelper.getInstance();
        // isApkUrl accepts a market: URL or a path ending in .apk, but rejects ".apk.html" and a
        // blank string.
        assertTrue(helper.isApkUrl("market://details?id=x"));
        assertTrue(helper.isApkUrl("https://cdn.example/app/game.apk"));
        assertFalse(helper.isApkUrl("https://cdn.example/game.apk.html"));
        assertFalse(helper.isApkUrl(" "));
        // With status 200, resolveRedirect returns the target of a meta refresh or
        // window.location, and otherwise the body unchanged. With 302, a market: link inside the
        // location is pulled out, and a path starting with / is resolved against the request URL's
        // scheme, host and port.
        assertEquals("https://next.example/a", helper.resolveRedirect(200, "u",
                "<meta http-equiv=\"refresh\" content=\"0;url=https://next.example/a\">"));
        assertEquals("market://details?id=x", helper.resolveRedirect(200, "u", "window.location='market://details?id=x'"));
        assertEquals("plain", helper.resolveRedirect(200, "u", "plain"));
        assertEquals("market://details?id=y", helper.resolveRedirect(302, "u", "x/market://details?id=y"));
        assertEquals("https://host.example:8443/next", helper.resolveRedirect(302, "https://host.example:8443/start", "/next"));
        assertEquals("https://host.example/q?a=1", helper.buildUri("https://host.example/q?a=1").build().toString());
    }

    @Test
    public void priorityTaskRunsOnTheIoPool() throws Exception {
        boolean[] ran = {false};
        // The one-element array lets the lambda set a flag that the await condition reads from the
        // test thread.
        TaskRunner.executeIo((ExecutorFactory.PriorityTask) () -> ran[0] = true);
        StandIn.await(() -> ran[0]);
    }

    @Test
    public void reportServiceBindReturnsItsBinder() {
        ReportService service = Robolectric.buildService(ReportService.class).create().get();
        assertTrue(service.onBind(new Intent()) instanceof ReportBinder);
    }
}
