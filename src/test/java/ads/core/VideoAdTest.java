/*
 * Robolectric tests for rewarded video and interstitial ads and for the video screen's widgets.
 * setUp starts the local ad server and initializes the SDK before each test. recorder builds
 * dynamic-proxy listeners that all append to one shared log, so callback order can be compared
 * across listener types. Media timing comes from ShadowMediaPlayer entries registered by media(),
 * and idle() advances main-looper time. videoScreen builds NetVideoActivity straight from a
 * hand-made AdResponse whose listener sits in EntryCache under the ad's title.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.net.R;
import com.net.ad.activity.NetInterstitialActivity;
import com.net.ad.activity.NetVideoActivity;
import com.net.ad.widget.video.NetVideoPlayer;
import com.net.api.NetAdError;
import com.net.api.NetAdSDK;
import com.net.api.NetInterstitialAd;
import com.net.api.NetInterstitialAdListener;
import com.net.api.NetRewardVideoAd;
import com.net.api.NetRewardVideoAdListener;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }
    private Application app;
    private AdServerStandIn stand;
    /**
     * The log is synchronized, and filter copies it before iterating, so callbacks added from
     * other threads can't break a scan.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        stand = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        NetAdSDK.getInstance().initialize(app, "demo-app");
    }

    /** A listener of the given type that logs each call as name[:code or int argument]. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // The first argument decides the suffix: a NetAdError adds its code, an Integer adds
            // itself, and anything else adds nothing. For example, a play failure with error code
            // 1010 logs "onRewardedVideoAdPlayFailed:1010".
            Object arg = a == null ? null : a[0] instanceof NetAdError ? ((NetAdError) a[0]).code : a[0];
            log.add(m.getName() + (arg instanceof Integer ? ":" + arg : ""));
            return null;
        }));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs everything that falls due, such as
        // delayed timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void media(String path, int durationMs, int preparationDelayMs) {
        // Registers a duration and a preparation delay for this data source path, which
        // ShadowMediaPlayer uses when the path is played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, preparationDelayMs));
    }

    /** A video screen for a hand-made ad; a preparation delay of -1 never finishes preparing. */
    private ActivityController<NetVideoActivity> videoScreen(String videoUrl, boolean reward, int preparationDelayMs) {
        AdResponse ad = new AdResponse();
        ad.title = "KEY-" + videoUrl;
        ad.videoUrl = videoUrl;
        // The listener is stored in EntryCache under the ad's title, and the screen's callbacks
        // reach the shared log through it. Titles built from the URL keep each test's screens
        // apart.
        EntryCache.getInstance().entries.put(ad.title, recorder(VideoAdListener.class));
        media(videoUrl, 30000, preparationDelayMs);
        Intent intent = new Intent(app, NetVideoActivity.class).putExtra("videoData", ad).putExtra("isReward", reward);
        return Robolectric.buildActivity(NetVideoActivity.class, intent).setup();
    }

    private List<String> filter(String regex) {
        List<String> found = new ArrayList<>();
        for (String entry : new ArrayList<>(log)) if (entry.matches(regex)) found.add(entry);
        return found;
    }

    @Test
    public void rewardedVideoLoadsShowsPlaysToEndAndRewards() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NetRewardVideoAd ad = new NetRewardVideoAd(app, "reward-1");
        ad.setMNRewardVideoAdListener(recorder(NetRewardVideoAdListener.class));
        ad.load();
        StandIn.await(ad::isReady);
        String video = stand.base + "/files/clip.mp4";
        // The clip was downloaded during load: CachedImageTask's cache file for the video URL is
        // non-empty, and that local path is registered as an 8 second clip.
        String path = new CachedImageTask(app, video, false).getCacheFile(app).getPath();
        assertTrue(new File(path).length() > 0);
        media(path, 8000, 0);

        ad.showAd(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NetVideoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NetVideoActivity> controller = Robolectric.buildActivity(NetVideoActivity.class, started).setup();
        // showAd only records a start intent on the host; once the screen is built from that
        // intent, the ad is no longer ready.
        assertFalse(ad.isReady());
        // Ten seconds of idling plays the 8 second clip to its end, after which the landscape web
        // view and the close button are visible.
        idle(10000);
        NetVideoActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.mVideoLandScapeWv.getVisibility());
        assertEquals(View.VISIBLE, screen.mVideoCloseIv.getVisibility());
        screen.mVideoCloseIv.performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdPlayStart",
                "onRewardedVideoAdPlayEnd", "onReward", "onRewardedVideoAdClosed"), log);

        String[] tracks = {"start", "q1", "q2", "q3", "complete"};
        // Every quartile tracker gets hit. The sleep then gives any duplicate hit time to arrive
        // before each tracker is checked for exactly one hit.
        StandIn.await(() -> Arrays.stream(tracks).allMatch(t -> stand.hitCount("/track/reward-" + t) > 0));
        Thread.sleep(300);
        for (String t : tracks) assertEquals(t, 1, stand.hitCount("/track/reward-" + t));

        // Showing again without a new load starts nothing and reports 1010.
        ad.showAd(host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("onRewardedVideoAdPlayFailed:1010", log.get(log.size() - 1));
    }

    @Test
    public void interstitialShowsCachedHtmlCountsClickAndCloses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NetInterstitialAd ad = new NetInterstitialAd(app, "interstitial-1");
        ad.setNMInterstitialAdListener(recorder(NetInterstitialAdListener.class));
        ad.load();
        StandIn.await(ad::isReady);

        ad.showAd(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NetInterstitialActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NetInterstitialActivity> controller =
                Robolectric.buildActivity(NetInterstitialActivity.class, started).setup();
        NetInterstitialActivity screen = controller.get();
        AdWebView web = screen.webView;
        assertTrue(web.isAttachedToWindow());
        // The interstitial web view is attached to the window and was filled from cached HTML
        // through loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Interstitial ad"));
        assertFalse(ad.isReady());

        String landing = stand.base + "/landing/interstitial";
        // Every method of this proxy request returns the landing Uri.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(landing));
        // The landing link is taken over and started as an intent carrying its URL. It counts as a
        // click both in the log and on the server's interstitial-click tracker.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
        assertEquals(landing, shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.nm_ad_close).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onInterstitialAdLoaded", "onInterstitialAdShow",
                "onInterstitialAdClicked", "onInterstitialAdClose"), log);
        StandIn.await(() -> stand.hitCount("/track/interstitial-show") == 1
                && stand.hitCount("/track/interstitial-click") == 1);
    }

    @Test
    public void loadReportsSetUpAndIdErrors() {
        NetRewardVideoAd reward = new NetRewardVideoAd(app, "reward-1");
        reward.setMNRewardVideoAdListener(recorder(NetRewardVideoAdListener.class));
        // The guard codes match the interactive ads: 1004 while not ready and 1003 for an empty
        // placement id. ready is restored in finally.
        AppConfig.getInstance().ready = false;
        try {
            reward.load();
        } finally {
            AppConfig.getInstance().ready = true;
        }
        NetInterstitialAd interstitial = new NetInterstitialAd(app, "");
        interstitial.setNMInterstitialAdListener(recorder(NetInterstitialAdListener.class));
        interstitial.load();
        assertEquals(Arrays.asList("onRewardedVideoAdFailed:1004", "onInterstitialAdLoadFail:1003"), log);
    }

    @Test
    public void skipIsOfferedAfterFiveSecondsOnlyWhenNotRewarded() {
        // Preparation never finishes here, so only the progress reporter drives the screen.
        NetVideoActivity plain = videoScreen(stand.base + "/files/plain.mp4", false, -1).get();
        VideoProgressReporter reporter = new VideoProgressReporter(plain);
        // Traced: the timer shows the remaining 30 - 5 = 25, and skip is not yet offered.
        reporter.onProgress(10, 5, 30);
        assertFalse(plain.isSkip);
        assertEquals("25", plain.mVideoTimeTv.getText().toString());
        // A tap on the timer before skip is offered leaves the landscape web view hidden.
        plain.mVideoTimeTv.performClick();
        assertEquals(View.GONE, plain.mVideoLandScapeWv.getVisibility());
        // At 6 of 30 the plain video offers skip: the timer reads "24 | Skip", and a tap then
        // shows the landscape web view.
        reporter.onProgress(20, 6, 30);
        assertTrue(plain.isSkip);
        assertEquals("24 | Skip", plain.mVideoTimeTv.getText().toString());
        plain.mVideoTimeTv.performClick();
        assertEquals(View.VISIBLE, plain.mVideoLandScapeWv.getVisibility());

        NetVideoActivity rewarded = videoScreen(stand.base + "/files/rewarded.mp4", true, -1).get();
        // A rewarded video at the same progress offers no skip and shows only "24".
        new VideoProgressReporter(rewarded).onProgress(20, 6, 30);
        assertFalse(rewarded.isSkip);
        assertEquals("24", rewarded.mVideoTimeTv.getText().toString());
    }

    @Test
    public void bufferProgressReportsEachNewPercentOnce() {
        NetVideoActivity screen = videoScreen(stand.base + "/files/progress.mp4", true, -1).get();
        // Starting from bufferPercent 3, an update to 7 reports 4, 5, 6 and 7 once each. Repeating
        // 7 and then going back to 5 report nothing new.
        screen.mVideoPlayer.bufferPercent = 3;
        screen.mVideoPlayer.updateBufferProgress(7, 1, 30);
        screen.mVideoPlayer.updateBufferProgress(7, 1, 30);
        screen.mVideoPlayer.updateBufferProgress(5, 1, 30);
        assertEquals(Arrays.asList("onVideoAdPlayProgress:4", "onVideoAdPlayProgress:5",
                "onVideoAdPlayProgress:6", "onVideoAdPlayProgress:7"), filter("onVideoAdPlayProgress.*"));
    }

    @Test
    public void streamedVideoPlaysPastLoadTimeoutAndResumesAfterPause() {
        // Preparation takes 500 ms, so after one second the shared PlayerHolder is playing.
        // Pausing and resuming the activity stops and restarts it.
        ActivityController<NetVideoActivity> controller = videoScreen(stand.base + "/files/stream.mp4", true, 500);
        idle(1000);
        assertTrue(PlayerHolder.getInstance().isPlaying());
        controller.pause();
        assertFalse(PlayerHolder.getInstance().isPlaying());
        controller.resume();
        assertTrue(PlayerHolder.getInstance().isPlaying());
        // Twelve more seconds pass the 10 second load timeout seen below without a failure; the
        // log holds only show and start, and the landscape view stays hidden.
        idle(12000);
        assertEquals(Arrays.asList("onVideoAdPlayShow", "onVideoAdPlayStart"), filter("onVideoAdPlay(Show|Start|Failed.*)"));
        assertEquals(View.GONE, controller.get().mVideoLandScapeWv.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void loadingButtonPlacesItsTextBelowTheIconFromTheFirstDraw() {
        IconTextButton button = new IconTextButton(app);
        button.setIconRes(R.drawable.net_ad_loading);
        button.setText("Loading");
        // Both specs of 0 mean MeasureSpec.UNSPECIFIED, so the button sizes itself to its content.
        button.measure(0, 0);
        button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
        List<Float> textY = new ArrayList<>();
        // The canvas records only the y of each drawText call. Two draws must place the text at
        // the same y, below the icon's height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                textY.add(y);
            }
        };
        button.draw(canvas);
        button.draw(canvas);
        assertEquals(textY.get(1), textY.get(0));
        assertTrue(textY.get(0) > button.iconHeight);
    }

    @Test
    public void playingHidesThePlayersSpinnerAndCover() {
        NetVideoPlayer player = new NetVideoPlayer(app);
        // In state 1 the spinner is visible; in state 2, once the progress timer is cancelled,
        // both the spinner and the cover are gone.
        NetVideoPlayer.setUIStateOf(player, 1);
        assertEquals(View.VISIBLE, player.progressBar.getVisibility());
        NetVideoPlayer.setUIStateOf(player, 2);
        player.cancelProgressTimer();
        assertEquals(View.GONE, player.progressBar.getVisibility());
        assertEquals(View.GONE, player.coverView.getVisibility());
    }

    @Test
    public void loadTimeoutAndNonMp4VideoEndWith1007Once() {
        NetVideoActivity streaming = videoScreen(stand.base + "/files/uncached.mp4", true, -1).get();
        assertEquals(0, filter("onVideoAdPlayFailed:1007").size());
        // A screen that never prepares reports 1007 once after 10 seconds and shows the landscape
        // web view.
        idle(10000);
        assertEquals(1, filter("onVideoAdPlayFailed:1007").size());
        assertEquals(View.VISIBLE, streaming.mVideoLandScapeWv.getVisibility());
        // Scheduling the timeout again and idling another 10 seconds adds no second 1007 for this
        // screen.
        streaming.scheduleTimeout();
        idle(10000);
        assertEquals(1, filter("onVideoAdPlayFailed:1007").size());

        NetVideoActivity webm = videoScreen(stand.base + "/files/clip.webm", true, -1).get();
        // The .webm URL reports 1007 during setup, without any idling, and shows the landscape web
        // view at once.
        assertEquals(2, filter("onVideoAdPlayFailed:1007").size());
        assertEquals(View.VISIBLE, webm.mVideoLandScapeWv.getVisibility());
    }
}
