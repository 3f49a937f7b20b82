/*
 * Shared helpers of the SDK. Settings live in one private SharedPreferences file, and server URLs
 * are built from the net_ad_server resource. Links are opened with ACTION_VIEW intents, a deeplink
 * first and then the browser. For video ads, loadAssets runs an HttpRequest on the IO executor and
 * parses the reply with readAssets. It then downloads the video through CachedImageTask and posts
 * the result to the main thread. A failed load still hands the partly filled AdResponse to the
 * callback.
 */
package ads.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.net.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Preferences, link opening and the asset loading of video ads.
 */
public class AppUtils {
    public static final String PREFS = "net_ad_sdk";

    /**
     * A URL on the ad server that the net_ad_server setting names.
     */
    public static String serverUrl(Context context, String path) {
        // No separator is added, so path must bring its own leading slash if it needs one.
        return context.getString(R.string.net_ad_server) + path;
    }

    public static String getPref(Context context, String key, String defValue) {
        // getPref and putPref use the same file; apply() writes to disk later, but a getPref right
        // after it already sees the new value.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putPref(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        // An Application context is a ContextWrapper but not an Activity, so the loop unwraps it
        // down to its base context and ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Opens an ad's link: the deeplink first, its result going to onStringResult (true, or false
     * with the error); when there is no deeplink or it fails, the click URL, else the fallback
     * URL, in the browser, its result going to onIntResult.
     */
    public static void openUrl(Context context, String clickUrl, String deeplink, String fallbackUrl, ResultCallback callback) {
        if (!TextUtils.isEmpty(deeplink)) {
            String error = tryOpenDeeplink(context, deeplink);
            if (callback != null) {
                // A failed deeplink reports false with its error here and then falls through to
                // the browser, so the callback can hear both results.
                callback.onStringResult(error == null, error);
            }
            if (error == null) {
                return;
            }
        }
        // The click URL is preferred; if both URLs are empty, nothing is opened and onIntResult is
        // never called.
        String url = !TextUtils.isEmpty(clickUrl) ? clickUrl : fallbackUrl;
        if (!TextUtils.isEmpty(url)) {
            boolean opened = openBrowser(context, url);
            if (callback != null) {
                callback.onIntResult(opened, opened ? 1 : 0);
            }
        }
    }

    public static boolean openBrowser(Context context, String url) {
        // Only URLs that start with "http" get through, which covers https as well.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return false;
        }
        // Opens the page with the same ACTION_VIEW path as a deeplink, so the browser is whatever
        // app handles the URL.
        return tryOpenDeeplink(context, url) == null;
    }

    /**
     * Starts an ACTION_VIEW intent for the link. Returns null when it started, else the error.
     */
    public static String tryOpenDeeplink(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "url is empty";
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                // startActivity from a context that is not an activity requires NEW_TASK; without
                // it the call fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return null;
        } catch (Exception e) {
            AdSdk.getInstance().warn(e);
            // Any failure, such as no app handling the URL, gives its message. A null message
            // becomes the text "null", which is still not null, so callers still see a failure.
            return String.valueOf(e.getMessage());
        }
    }

    public interface AssetsCallback {
        void onResolved(boolean success, AdResponse response, String errorMessage, int errorCode);
    }

    /**
     * Fetches the item's asset document, builds the AdResponse from it (title = key) and caches
     * its video before the callback runs on the main thread. A failure still hands over a
     * response, holding the tracking lists that were read.
     */
    public static void loadAssets(final Context context, AdItem item, final String key, final AssetsCallback callback) {
        // Created before the request so that the failure path can hand over whatever readAssets
        // managed to fill.
        final AdResponse response = new AdResponse();
        response.title = key;
        HttpRequest request = new HttpRequest(item.assetUrl, HttpRequest.HttpMethod.GET);
        request.listener = new HttpRequest.Callback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                try {
                    readAssets(response, new JSONObject(body));
                    CachedImageTask video = new CachedImageTask(context, response.videoUrl, false);
                    // The download runs here, before the post, so the video file is already cached
                    // when onResolved runs.
                    video.download(video.getCacheFile(context));
                    TaskRunner.postToMain(() -> callback.onResolved(true, response, null, 0));
                } catch (Exception e) {
                    // A parse or download error goes through the failure path with the HTTP status
                    // of the successful reply.
                    onFailure(statusCode, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Every failure reports error code 1010, whatever the cause.
                TaskRunner.postToMain(() -> callback.onResolved(false, response, "asset load failure: " + error.getMessage(), 1010));
            }
        };
        TaskRunner.executeIo(request);
    }

    /**
     * Each event's URLs go to the field that VideoAdLoader and NetVideoActivity report for it.
     */
    public static void readAssets(AdResponse response, JSONObject doc) throws Exception {
        JSONObject tracking = doc.optJSONObject("tracking");
        if (tracking == null) {
            // A missing tracking object leaves each event list empty, not null.
            tracking = new JSONObject();
        }
        response.impressionUrls = strings(tracking.optJSONArray("impression"));
        response.startUrls = strings(tracking.optJSONArray("start"));
        response.firstQuartileUrls = strings(tracking.optJSONArray("firstQuartile"));
        response.midpointUrls = strings(tracking.optJSONArray("midpoint"));
        response.thirdQuartileUrls = strings(tracking.optJSONArray("thirdQuartile"));
        response.completeUrls = strings(tracking.optJSONArray("complete"));
        // The "click" trackers go to thirdDeeplinkUrls.
        response.thirdDeeplinkUrls = strings(tracking.optJSONArray("click"));
        response.errorUrls = strings(tracking.optJSONArray("error"));
        response.muteUrls = strings(tracking.optJSONArray("mute"));
        response.pauseUrls = strings(tracking.optJSONArray("pause"));
        response.skipUrls = strings(tracking.optJSONArray("skip"));
        response.resumeUrls = strings(tracking.optJSONArray("resume"));
        response.thirdDeeplinkSuccessUrls = strings(tracking.optJSONArray("deeplinkSuccess"));
        response.thirdDeeplinkFailUrls = strings(tracking.optJSONArray("deeplinkFail"));
        JSONArray offsets = doc.optJSONArray("offsets");
        response.extras = new ArrayList<>();
        // Offsets are optional, but each entry needs an integer "seconds"; for example
        // {"seconds":5,"urls":[…]} becomes an Extra with level 5, and a missing "seconds" throws.
        for (int i = 0; offsets != null && i < offsets.length(); i++) {
            AdResponse.Extra extra = new AdResponse.Extra();
            extra.level = offsets.getJSONObject(i).getInt("seconds");
            extra.labels = strings(offsets.getJSONObject(i).optJSONArray("urls"));
            response.extras.add(extra);
        }
        // The video object and its url are required; without them getJSONObject or getString
        // throws and the load fails.
        JSONObject video = doc.getJSONObject("video");
        response.videoUrl = video.getString("url");
        // optString gives "" for a missing width or height.
        response.videoWidth = video.optString("width");
        response.videoHeight = video.optString("height");
        // A missing clickUrl or imageUrl stays null instead of becoming "".
        response.clickUrl = doc.optString("clickUrl", null);
        response.imageUrl = doc.optString("imageUrl", null);
        JSONObject image = doc.optJSONObject("image");
        if (image != null) {
            response.image = new LabelParcel();
            response.image.url = image.optString("url");
            response.image.width = image.optInt("width");
            response.image.height = image.optInt("height");
        }
        String endCard = doc.optString("endCard", null);
        // An end card is created only for non-empty HTML, so htmlCard is null otherwise.
        if (!TextUtils.isEmpty(endCard)) {
            response.htmlCard = new LabelParcel();
            response.htmlCard.html = endCard;
        }
    }

    public static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each element is turned into its string form, and a null array gives an empty list.
            list.add(array.optString(i));
        }
        return list;
    }
}
