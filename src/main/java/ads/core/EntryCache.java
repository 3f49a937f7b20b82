/*
 * Holds one process-wide map from zone id to VideoAdListener, reached through the lazily created
 * getInstance singleton. Lookups and removals hold the shared lock object, and a null or empty
 * zone id is ignored without taking the lock.
 */
package ads.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EntryCache {
    public static volatile EntryCache instance;
    public final Map<String, VideoAdListener> entries;
    public final Object lock;

    public EntryCache() {
        this.entries = new HashMap<>();
        this.lock = new Object();
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance, even when threads
     * race on first use.
     */
    public static EntryCache getInstance() {
        if (instance == null) {
            synchronized(EntryCache.class) {
                if (instance == null) {
                    instance = new EntryCache();
                }
            }
        }

        return instance;
    }

    public VideoAdListener get(String zoneId) {
        if (TextUtils.isEmpty(zoneId)) {
            return null;
        } else {
            synchronized(this.lock) {
                return this.entries.get(zoneId);
            }
        }
    }

    public void remove(String zoneId) {
        if (!TextUtils.isEmpty(zoneId)) {
            synchronized(this.lock) {
                this.entries.remove(zoneId);
            }
        }
    }
}
