package ads.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's advertising id, read once from Google Play services when the device has them. Where
 * it can't be had the id is empty; listeners hear it either way, once it is known.
 */
public class AdvertisingId {
    public static final AdvertisingId instance = new AdvertisingId();
    public volatile String advertisingId;
    public final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onAdvertisingId(String id);
    }

    public void start(final Context context) {
        TaskRunner.executeIo(() -> {
            String id = "";
            try {
                Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                        .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                id = String.valueOf(info.getClass().getMethod("getId").invoke(info));
            } catch (Throwable e) {
                AdSdk.getInstance().loge("advertising id unavailable: " + e);
            }
            List<Listener> waiting;
            synchronized (listeners) {
                advertisingId = id;
                waiting = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (Listener listener : waiting) {
                listener.onAdvertisingId(id);
            }
        });
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (advertisingId == null) {
                listeners.add(listener);
                return;
            }
        }
        listener.onAdvertisingId(advertisingId);
    }
}
