/*
 * Provides one eagerly created, lock-guarded map from code to LoadCallback; get returns null for a
 * null or empty code.
 */
package ads.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ScopedCache {
    public static final ScopedCache instance = new ScopedCache();
    public final Object lock = new Object();
    public final Map<String, LoadCallback> handlers = new HashMap<>();

    public LoadCallback get(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        synchronized (lock) {
            return handlers.get(code);
        }
    }
}
