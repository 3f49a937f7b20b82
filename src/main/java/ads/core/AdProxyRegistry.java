package ads.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The media of each campaign already fetched, under the campaign's value.
 */
public class AdProxyRegistry {
    public static final AdProxyRegistry instance = new AdProxyRegistry();
    public final Object lock = new Object();
    public final Map<String, MediaInfo> items = new HashMap<>();

    public MediaInfo find(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        synchronized (lock) {
            return items.get(id);
        }
    }
}
