package ads.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Web views that already load an ad's HTML, kept under the ad's key until a screen shows them.
 */
public class WebViewCache {
    public static volatile WebViewCache instance;
    public final Object lock = new Object();
    public final Map<String, AdWebView> views = new HashMap<>();

    public static WebViewCache getInstance() {
        if (instance == null) {
            synchronized (WebViewCache.class) {
                if (instance == null) {
                    instance = new WebViewCache();
                }
            }
        }
        return instance;
    }

    public AdWebView get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (lock) {
            return views.get(key);
        }
    }
}
