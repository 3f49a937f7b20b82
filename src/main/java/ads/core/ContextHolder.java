/*
 * Process-wide holder of the application context, created on first use with double-checked locking
 * on a volatile field.
 */
package ads.core;

import android.content.Context;

/**
 * Holds the application context.
 */
public class ContextHolder {
    public static volatile ContextHolder instance;
    public final Context context;

    public ContextHolder(Context context) {
        // Storing the application context keeps the holder from keeping an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later arguments are ignored.
     */
    public static ContextHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (ContextHolder.class) {
                if (instance == null) {
                    instance = new ContextHolder(context);
                }
            }
        }
        return instance;
    }
}
