/*
 * log turns event values into a JSON record through buildEvent and, under the object's lock,
 * either queues the text in pendingLogs while online is false or hands it to sendAsync, which
 * posts it with app_key on the I/O executor. The identifying fields are read when each record is
 * built, so values set later do not reach records already queued.
 */
package ads.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Sends the SDK's stats events to the server's stats endpoint, encoded with the app key. Events
 * built before the advertising id is known carry adIdPlaceholder in its place, and wait in pendingLogs
 * until the reporter goes online.
 */
public class StatsReporter {
    public static final String adIdPlaceholder = "{adid}";
    public static volatile StatsReporter instance;

    public Context context;
    public String appKey;
    public String sdkVersion;
    public int sdkVersionCode;
    public String uuid;
    public boolean started;
    public volatile boolean online;
    public Timer timer;
    public List<String> pendingLogs;

    /**
     * Double-checked locking on the volatile field creates a single shared reporter.
     */
    public static StatsReporter getInstance() {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the flag and returns the same value; nothing here touches pendingLogs.
     */
    public static boolean setOnline(StatsReporter reporter, boolean online) {
        reporter.online = online;
        return online;
    }

    public boolean hasDeviceId() {
        return AdvertisingId.instance.getAdvertisingId() != null;
    }

    public String buildEvent(String event, String params, String advertisingId, String type) throws JSONException {
        JSONObject log = new JSONObject();
        log.put("event", event);
        log.put("type", type);
        // params must hold JSON object text, or this throws JSONException to the caller.
        log.put("params", new JSONObject(params));
        log.put("adid", advertisingId != null ? advertisingId : adIdPlaceholder);
        // JSONObject drops a key whose value is null, so an unset uuid, app_key or sdk_version is
        // absent from the record rather than null.
        log.put("uuid", uuid);
        log.put("app_key", appKey);
        log.put("sdk_version", sdkVersion);
        log.put("sdk_version_code", sdkVersionCode);
        log.put("ts", System.currentTimeMillis());
        return log.toString();
    }

    /**
     * Sends the event now when online, else queues it like the init event.
     */
    public void log(String event, String type, Map<String, String> values) throws JSONException {
        String log = buildEvent(event, new JSONObject(values).toString(), AdvertisingId.instance.getAdvertisingId(), type);
        synchronized (this) {
            // The check and the add share one lock, so concurrent log calls cannot both create the
            // list; sending happens outside it.
            if (!online) {
                if (pendingLogs == null) {
                    pendingLogs = new ArrayList<>();
                }
                pendingLogs.add(log);
                return;
            }
        }
        sendAsync(log);
    }

    public void sendAsync(String log) {
        HttpRequest request = new HttpRequest(AppUtils.serverUrl(context, "/stats"), HttpRequest.HttpMethod.POST);
        request.params = new PayloadBuilder()
                .put("app_key", appKey)
                .put("data", SecureCodec.encodeString(log, appKey));
        TaskRunner.executeIo(request);
    }
}
