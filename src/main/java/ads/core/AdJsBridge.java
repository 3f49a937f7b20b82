/*
 * Exposes methods that JavaScript in a WebView page can call to steer the hosting screen: stop its
 * URL-loading override, launch an installed app, open a browser or deep link, or start a separate
 * web screen for a URL. Every bridge method casts the stored host to BaseWebActivity, so the host
 * passed to the constructor must be one. Activity starts go through startActivitySafely, which
 * skips a null intent.
 */
package ads.core;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.net.ad.h5.WebActivity;
import com.safedk.android.utils.Logger;

/**
 * AdJsBridge
 * - JavaScript interface used for bridging between JavaScript included in loaded web pages
 *   and the app.
 */
public class AdJsBridge {
    // activity that hosts the bridge
    public final BridgeHost host;


    /**
     * AdJsBridge - Constructor
     * @param host : BridgeHost
     */
    public AdJsBridge(BridgeHost host) {
        this.host = host;
    }

    /**
     * Only clears the host's enabled flag; what that flag gates is decided in BaseWebActivity.
     */
    @JavascriptInterface
    public void closeOverrideUrlLoading() {
        ((BaseWebActivity) host).enabled = false;
    }

    @JavascriptInterface
    public boolean openApp(String packageName) {
        BaseWebActivity activity = (BaseWebActivity) host;
        try {
            // Returns true only when the package has a launch intent and starting it did not
            // throw; an unknown package or any exception gives false.
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                startActivitySafely(activity, launchIntent);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean openBrowser(String url) {
        BaseWebActivity activity = (BaseWebActivity) host;
        return AppUtils.openBrowser(activity, url);
    }

    @JavascriptInterface
    public boolean openDeeplink(String url) {
        BaseWebActivity activity = (BaseWebActivity) host;
        // tryOpenDeeplink signals success by returning null, so any non-null result becomes false
        // here.
        return AppUtils.tryOpenDeeplink(activity, url) == null;
    }

    @JavascriptInterface
    public void openSingleWebView(String url) {
        BaseWebActivity activity = (BaseWebActivity) host;
        try {
            Intent intent = new Intent(activity, WebActivity.class);
            // Sets NEW_TASK and passes the page URL in the "url" extra; any failure to build or
            // start the intent is swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            startActivitySafely(activity, intent);
        } catch (Exception e) {
        }
    }

    public static final void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent != null) {
            activity.startActivity(intent);
        }

    }
}
