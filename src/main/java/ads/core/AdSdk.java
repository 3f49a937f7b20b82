/*
 * A single process-wide logger under the NetAdSDK tag. The debug flag is volatile, so a change
 * made on one thread is seen by logging on any other. String.valueOf prints a null message as
 * "null" instead of failing.
 */
package ads.core;

import android.util.Log;

/**
 * The SDK's logger. It writes only while setLogDebug(true) has switched it on.
 */
public class AdSdk {
    public static final String TAG = "NetAdSDK";
    public static final AdSdk instance = new AdSdk();
    public volatile boolean debug;

    public static AdSdk getInstance() {
        return instance;
    }

    public void loge(String message) {
        if (debug) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public void loge(Throwable error) {
        if (debug) {
            Log.e(TAG, String.valueOf(error), error);
        }
    }

    public void warn(Throwable error) {
        if (debug) {
            Log.w(TAG, String.valueOf(error), error);
        }
    }
}
