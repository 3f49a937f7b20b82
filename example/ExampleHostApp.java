/*
 * Runs the ad SDK end to end inside a Robolectric test, from a plain activity that plays the host
 * app. run() starts the server object on the port that net_ad_server names and resolves the
 * placements. It then initializes the SDK singleton and calls each ad step in turn, ending with
 * the dialog step. Every listener is a proxy that records "name.method" in callbacks, and each
 * step waits on those entries or on the ad's isReady() through until(), which drives the main
 * looper. A wait that runs out only goes into timedOut, so later steps still run, and run() fails
 * on it at the very end.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import ads.core.AdResponse;
import ads.core.CachedImageTask;

import com.lanbetra.unity.DialogHelper;
import com.net.R;
import com.net.ad.h5.H5Activity;
import com.net.api.NetAdSDK;
import com.net.api.NetBannerAdListener;
import com.net.api.NetBannerView;
import com.net.api.NetInteractive;
import com.net.api.NetInteractiveListener;
import com.net.api.NetInterstitialAd;
import com.net.api.NetInterstitialAdListener;
import com.net.api.NetRewardVideoAd;
import com.net.api.NetRewardVideoAdListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.AdServerStandIn;

/**
 * The host app's part, run by `mvn -Pexample test`: it starts the ad server stand-in, initializes
 * the SDK from an activity, loads and shows each kind of ad, opens the Unity dialogs, prints the
 * callbacks and what the stand-in received, and writes PNGs of the screens to target/.
 * Input: -Dapp.id, -Dbanner.id, -Dinterstitial.id, -Dreward.id, -Dinteractive.id; each defaults
 * to the stand-in's data file (stubs/server/data.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostApp {
    /**
     * Only grows: once a callback is recorded, seen() stays true for it for the rest of the run,
     * so a name should be waited on only once.
     */
    final List<String> callbacks = new ArrayList<>();
    /**
     * Filled by until() instead of throwing, so one stuck step doesn't hide the output of the
     * later ones.
     */
    final List<String> timedOut = new ArrayList<>();
    Application app;
    /**
     * The activity that initializes the SDK, holds the banners' content view and gives each ad its
     * context; it must be set before any step runs.
     */
    Activity host;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK builds its request URLs from the same net_ad_server resource (see
        // AppUtils.serverUrl), so taking its port here points every SDK request at this server.
        AdServerStandIn server = new AdServerStandIn(Uri.parse(app.getString(R.string.net_ad_server)).getPort());
        try {
            JSONObject data = server.data;
            // The default is evaluated first, so the data file needs an app_id key even when
            // -Dapp.id is given; otherwise getString throws.
            String appId = System.getProperty("app.id", data.getString("app_id"));
            String bannerId = input("banner.id", data.getJSONObject("offers"), "banner");
            String interstitialId = input("interstitial.id", data.getJSONObject("offers"), "interstitial");
            String rewardId = input("reward.id", data.getJSONObject("offers"), "reward");
            // Unlike the other kinds, interactive placements are looked up under "campaigns", not
            // "offers".
            String interactiveId = input("interactive.id", data.getJSONObject("campaigns"), "interactive");

            // The host app's activity initializes the SDK.
            host = Robolectric.buildActivity(Activity.class).setup().get();
            NetAdSDK sdk = NetAdSDK.getInstance();
            sdk.setChannel("example");
            sdk.setLogDebug(true);
            sdk.initialize(host, appId);
            System.out.println("SDK " + sdk.getSDKVersion() + " initialized for " + appId);

            // The order matters. Each step pops its started activities from Robolectric's queue of
            // started intents, so an intent left unread by one step would be taken by the next.
            banner(bannerId);
            interstitial(interstitialId);
            reward(rewardId);
            interactive(interactiveId);
            unityDialogs();

            // Gives posted tracking requests time to reach the server before its events and hits
            // are printed.
            settle(1000);
            System.out.println("Unity received: " + UnityPlayer.messages);
            System.out.println("Server events:");
            for (JSONObject event : server.events()) System.out.println("  " + event);
            System.out.println("Server hits:");
            for (String hit : server.hits()) System.out.println("  " + hit);
        } finally {
            // Stops the server even when a step throws, which frees its port.
            server.stop();
        }
        // Thrown only after the server has stopped and everything has been printed, so a timeout
        // still leaves the full log.
        if (!timedOut.isEmpty()) throw new AssertionError("timed out waiting for " + timedOut);
    }

    void banner(String placementId) throws Exception {
        FrameLayout content = new FrameLayout(host);
        host.setContentView(content);
        // Turns the 320x50 dp banner size into pixels; at a density of 2 this gives 640x100.
        float dp = host.getResources().getDisplayMetrics().density;
        NetBannerView banner = new NetBannerView(host);
        content.addView(banner, new FrameLayout.LayoutParams((int) (320 * dp), (int) (50 * dp)));
        banner.setPlacementId(placementId);
        banner.setBannerAdListener(listener(NetBannerAdListener.class, "banner"));
        banner.loadAd();
        // Waits for the impression rather than the load, so the screenshot shows a rendered
        // creative; the extra 500 ms lets drawing finish.
        until("banner.adImpression", () -> seen("banner.adImpression"));
        settle(500);
        png(banner, "banner");

        NetBannerView unknown = new NetBannerView(host);
        content.addView(unknown, new FrameLayout.LayoutParams((int) (320 * dp), (int) (50 * dp)));
        // The server is expected to reject this id, so the only callback waited for is onError.
        unknown.setPlacementId("no-such-placement");
        unknown.setBannerAdListener(listener(NetBannerAdListener.class, "banner(unknown)"));
        unknown.loadAd();
        until("banner(unknown).onError", () -> seen("banner(unknown).onError"));
    }

    void interstitial(String placementId) throws Exception {
        NetInterstitialAd ad = new NetInterstitialAd(host, placementId);
        ad.setNMInterstitialAdListener(listener(NetInterstitialAdListener.class, "interstitial"));
        ad.load();
        // The first argument is only the label reported on timeout; the condition polled is the
        // ad's own isReady().
        until("interstitial.onInterstitialAdLoaded", ad::isReady);
        ad.showAd(host);
        // Robolectric records the activity that showAd starts without creating it, so the test
        // builds it from the recorded intent.
        ActivityController<? extends Activity> screen = startedActivity();
        settle(500);
        png(screen.get().getWindow().getDecorView(), "interstitial");
        close(screen, screen.get().findViewById(R.id.nm_ad_close));
    }

    void reward(String placementId) throws Exception {
        NetRewardVideoAd ad = new NetRewardVideoAd(host, placementId);
        ad.setMNRewardVideoAdListener(listener(NetRewardVideoAdListener.class, "reward"));
        ad.load();
        until("reward.onRewardedVideoAdLoaded", ad::isReady);
        ad.showAd(host);
        // Read directly rather than through startedActivity(), because the media info below must
        // be registered before the activity is created.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // Robolectric's media player needs the video's duration before the player opens it.
        AdResponse video = intent.getParcelableExtra("videoData");
        // Built with the same arguments as in AppUtils.loadAssets, so it names the file the video
        // was downloaded to.
        String path = new CachedImageTask(app, video.videoUrl, false).getCacheFile(app).getPath();
        // Registers an 8000 ms duration with no preparation delay for that file, so the shadow
        // player can play it to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ActivityController<? extends Activity> screen = build(intent);
        // Steps of 100 ms move the looper clock and real time forward together in bigger chunks
        // while the 8-second video plays; the 20-second wall-clock limit still applies.
        until("reward.onRewardedVideoAdPlayStart", 100, () -> seen("reward.onRewardedVideoAdPlayStart"));
        png(screen.get().getWindow().getDecorView(), "video");
        screen.get().findViewById(R.id.nm_action).performClick();
        // Reading the browser intent also takes it off the queue, so a later startedActivity()
        // won't get it.
        System.out.println("install button opened " + Shadows.shadowOf(app).getNextStartedActivity());
        until("reward.onReward", 100, () -> seen("reward.onReward"));
        // Leaves time for the end card to load and draw before it is captured.
        settle(1200);
        png(screen.get().getWindow().getDecorView(), "video-end-card");
        close(screen, screen.get().findViewById(R.id.nm_ad_close));
    }

    void interactive(String placementId) throws Exception {
        NetInteractive ad = new NetInteractive(host, placementId);
        ad.setInteractiveAdListener(listener(NetInteractiveListener.class, "interactive"));
        ad.load();
        until("interactive.onInteractiveLoaded", ad::isReady);
        ad.open();
        ActivityController<? extends Activity> screen = startedActivity();
        H5Activity page = (H5Activity) screen.get();
        // Robolectric web views don't load pages, so the page-finished callback of the activity's
        // web view client is fired by hand to let the page count as loaded.
        Shadows.shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, page.webView.getUrl());
        settle(1200);
        png(page.getWindow().getDecorView(), "h5");
        page.onBackPressed();
        // There is no close button here; the back press above is expected to finish the page, and
        // close() only settles and tears it down.
        close(screen, null);
    }

    void unityDialogs() throws Exception {
        UnityPlayer.currentActivity = host;
        DialogHelper.ShowProgressDialog("Downloading", 40, "%1d/%2d", "Getting the next level",
                "Later", "OK", false, "GameManager", "OnLater", "OnOk");
        settle(200);
        png(DialogHelper.progressDialog.getWindow().getDecorView(), "dialog");
        DialogHelper.progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DialogHelper.RemoveProgressDialog();
        DialogHelper.ShowTouchDetectDialog("GameManager", "OnTouchOutside");
        settle(200);
        System.out.println("touch detect dialog showing: " + DialogHelper.dialog.isShowing());
        DialogHelper.RemoveTouchDetectDialog();
    }

    /** The placement from -D<property>, else the data file's first key starting with the kind. */
    static String input(String property, JSONObject section, String kind) {
        // Takes the first key the iterator yields. For offers with keys "banner-1" and "banner-2",
        // kind "banner" gives "banner-1" unless the -D property is set, in which case the property
        // wins.
        for (Iterator<String> keys = section.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith(kind)) return System.getProperty(property, key);
        }
        // When no key matches, only the property is left; if it is unset too, null comes back and
        // is used as the placement id.
        return System.getProperty(property);
    }

    /** A listener that prints each callback as it comes. */
    <T> T listener(Class<T> type, String name) {
        // A dynamic proxy for the listener interface. It returns null for every interface call, so
        // it fits only interfaces whose methods return void or an object type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString go to the test instance itself, so the proxy can be
            // compared or printed without adding to callbacks.
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            String line = name + "." + method.getName();
            // args is null for a method without parameters, which prints as "()".
            System.out.println("callback " + line + (args == null ? "()" : Arrays.toString(args)));
            callbacks.add(line);
            return null;
        }));
    }

    boolean seen(String callback) {
        return callbacks.contains(callback);
    }

    void until(String what, BooleanSupplier condition) throws Exception {
        until(what, 20, condition);
    }

    /**
     * Drives the main looper (background threads post results to it) and its clock, in steps
     * paced with real time (the SDK's progress timer runs on real time), until the condition holds.
     */
    void until(String what, long stepMillis, BooleanSupplier condition) throws Exception {
        // The limit is 20 s of real time, whatever the step size; with 20 ms steps that is at most
        // about 1000 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                System.out.println("gave up waiting for " + what);
                // Records the label and returns instead of throwing, so the caller goes on.
                timedOut.add(what);
                return;
            }
            // Moves the looper clock by one step and runs what falls due; the sleep then gives
            // real-time timers and background threads the same time to progress.
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(stepMillis);
        }
    }

    /** Lets the app run for a while: background loads land, delayed posts run. */
    void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition depends only on real time, so this returns after about millis ms; the
        // label "nothing" would be recorded only if millis went past the 20-second limit, and
        // every call here stays far below it.
        until("nothing", () -> System.currentTimeMillis() > end);
    }

    ActivityController<? extends Activity> startedActivity() throws Exception {
        // Takes the oldest started intent not yet read; if no activity was started it is null and
        // the next line throws.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println("started " + intent.getComponent().getShortClassName());
        return build(intent);
    }

    static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        // Loads the class the intent names, so any SDK screen can be built; setup() takes it
        // through create, start and resume and makes it visible.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Taps the close button (if any), then lets the finished screen go the way Android would. */
    void close(ActivityController<? extends Activity> screen, View closeButton) throws Exception {
        if (closeButton != null) closeButton.performClick();
        settle(200);
        // A screen that stays open is only reported, and is torn down below in any case.
        if (!screen.get().isFinishing()) System.out.println(screen.get().getClass().getSimpleName() + " did not finish");
        // Robolectric does not end a finished activity on its own, so the remaining lifecycle is
        // driven by hand, and the idle that follows runs whatever the teardown posted.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    void png(View view, String name) throws Exception {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Fills the bitmap white first, so transparent parts of the view come out white in the
        // PNG.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/example-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/example-" + name + ".png");
    }
}
