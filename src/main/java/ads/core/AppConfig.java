/*
 * Runs the SDK's startup. It first checks the context and key, and then, on the first call that
 * gets past that check, it reuses or creates a stored UUID, registers a lifecycle monitor, starts
 * the advertising id lookup, configures the shared StatsReporter, and sends or queues an "init"
 * event. That same first call also opens an install referrer connection and fills in the shared
 * device info. Later calls only refresh appKey and set ready. Debug, channel and version settings
 * are stored on this singleton or on AdSdk.
 */
package ads.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.net.api.NetAdSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * AppConfig
 * - This class is the SDK's initialization gateway.
 * - Internally, this class sets up the UUID, the application lifecycle monitor, the advertising id,
 *   the stats reporter, the install referrer and the device info.
 */
public class AppConfig extends NetAdSDK {
    /**
     * Guards the one-time setup across threads; it is never reset here, so the setup runs at most
     * once per process.
     */
    public static final AtomicBoolean initialized;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile AppConfig instance;

    public String appKey;
    public boolean adDebug;
    public boolean ready;
    public String channel;

    /**
     * initialize
     * - the setup below runs only the first time it is called
     *
     * @param context : Context
     * @param appKey : published application key
     */
    @Override
    public void initialize(Context context, String appKey) {
        // A null context or empty key returns before anything else, leaving appKey and ready
        // unchanged.
        if (context == null || TextUtils.isEmpty(appKey)) { return; } // return if invalid parameter
        this.appKey = appKey;

        if (initialized.compareAndSet(false, true)) {
            // Read back from preferences and only generated and stored when the stored value is
            // empty, so later runs reuse it.
            String uuid = AppUtils.getPref(context, "uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                AppUtils.putPref(context, "uuid", uuid);
            }

            // Either an Application or an Activity context leads to the Application for
            // registering the monitor; any other context type registers nothing.
            if (context instanceof Application) { ((Application)context).registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor()); }
            else if (context instanceof Activity) { ((Activity)context).getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor()); }

            AdvertisingId advertisingId = AdvertisingId.instance;
            advertisingId.start(context);

            StatsReporter reporter = StatsReporter.getInstance();
            reporter.context = context;
            reporter.appKey = appKey;
            reporter.sdkVersion = "3.3.0";
            reporter.sdkVersionCode = 21;
            reporter.uuid = uuid;
            // started keeps the online check from being scheduled twice on the shared reporter.
            if (!reporter.started) {
                reporter.started = true;
                long startTime = System.currentTimeMillis();
                // InitTimerTask first runs after 1000 ms and then every 500 ms; when a device id
                // is already known, the reporter goes online at once and no timer is made.
                if (!reporter.hasDeviceId()) {
                    // poll until the device id is known (or a timeout), then flush the queued logs
                    (reporter.timer = new Timer()).schedule(new InitTimerTask(reporter, startTime), 1000L, 500L);
                } else {
                    reporter.online = true;
                }
            }

            // send the init event now, or queue it until the reporter is online
            HashMap<String, Object> params = new HashMap<>();
            try {
                // The event carries an empty JSON object as its payload plus the current
                // advertising id; errors while building or sending are swallowed.
                String initLog = reporter.buildEvent("init", new JSONObject(params).toString(), advertisingId.getAdvertisingId(), null);
                if (reporter.online) {
                    reporter.sendAsync(initLog);
                } else {
                    // The queue is created lazily and drained by InitTimerTask once the reporter
                    // goes online.
                    if (reporter.pendingLogs == null) {
                        reporter.pendingLogs = new ArrayList<>();
                    }
                    reporter.pendingLogs.add(initLog);
                }
            } catch (Exception e) {
            }

            // A client left from an earlier connection is closed before a new one is built; the
            // result arrives in InstallReferrerListener, which records the referrer on this shared
            // RefInfo.
            if (RefInfo.instance == null) { RefInfo.instance = new RefInfo(); }
            RefInfo refInfo = RefInfo.instance;
            try {
                InstallReferrerClient client = refInfo.client;
                if (client != null) {
                    try {
                        client.endConnection();
                        refInfo.client = null;
                    } catch (Exception e) {
                    }
                }
                (refInfo.client = InstallReferrerClient.newBuilder(context).build()).startConnection(new InstallReferrerListener(refInfo));
            } catch (Exception e) {
            }

            InstallInfo.instance.init(context, appKey);
            DeviceInfoProvider deviceInfo = DeviceInfoProvider.instance;
            deviceInfo.context = context;
            deviceInfo.uuid = uuid;
            deviceInfo.appKey = appKey;
        }
        // Set on every call with valid arguments, including repeat calls that skip the setup.
        this.ready = true;
    }

    public static AppConfig getInstance() {
        if (null == instance) {
            synchronized (AppConfig.class) {
                if (null == instance) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public String getSDKVersion() {
        return "3.3.0";
    }

    @Override
    public void setAdDebug(boolean debug) {
        this.adDebug = debug;
    }

    @Override
    public void setLogDebug(boolean debug) {
        // Log debugging is stored on AdSdk rather than on this object, unlike setAdDebug.
        AdSdk.getInstance().debug = debug;
    }

    public void onError(Throwable error) {
        AdSdk.getInstance().warn(error);
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
    }

    static { initialized = new AtomicBoolean(); }
}
