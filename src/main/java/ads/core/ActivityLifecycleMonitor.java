/*
 * Tracks the activity in front in a static weak reference. A resume stores that activity, and a
 * pause clears the reference only if it still holds the activity being paused. That way a pause
 * that arrives after the next activity's resume leaves the newer one in place. Being weak, the
 * reference keeps no activity from being collected.
 */
package ads.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity in the foreground of the host app.
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    public static volatile WeakReference<Activity> resumed = new WeakReference<>(null);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
