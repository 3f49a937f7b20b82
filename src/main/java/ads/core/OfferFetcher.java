/*
 * Runs one /offers request on the calling thread, sending each snapshot field plus the stored
 * uuid. It parses the reply into AdItems, following appInfo recursively. Every outcome, success or
 * error, reaches the callback on the main thread, so callback must be set before run.
 */
package ads.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the ad server for a placement's offers and hands the items, or the server's error code and
 * message, to the callback on the main thread. A request that fails reports 1002.
 */
public class OfferFetcher implements Runnable, HttpRequest.Callback {
    public final Context context;
    public final ConfigSnapshot config;
    public InfoCallback callback;

    public OfferFetcher(Context context, ConfigSnapshot config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void run() {
        // request.run() executes the request synchronously, so run itself should be called off the
        // main thread.
        HttpRequest request = new HttpRequest(AppUtils.serverUrl(context, "/offers"), HttpRequest.HttpMethod.GET);
        request.params = new PayloadBuilder()
                .put("app_id", config.appId)
                .put("placement_id", config.placementId)
                .put("channel", config.channel)
                .put("version_code", config.versionCode)
                .put("version_name", config.versionName)
                .put("ad_debug", config.adDebug ? 1 : 0)
                .put("ad_type", config.adType)
                .put("need_preload", config.needPreLoad)
                .put("uuid", AppUtils.getPref(context, "uuid", ""));
        request.listener = this;
        request.run();
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        try {
            JSONObject answer = new JSONObject(response);
            // optInt returns 0 for a missing code, so a reply without one counts as success.
            int code = answer.optInt("code");
            if (code != 0) {
                fail(code, answer.optString("msg"));
                return;
            }
            // A missing data array throws and is reported as 1002.
            JSONArray data = answer.getJSONArray("data");
            final List<AdItem> items = new ArrayList<>();
            // A single item that fails to parse fails the whole reply with 1002.
            for (int i = 0; i < data.length(); i++) {
                items.add(parseItem(data.getJSONObject(i)));
            }
            TaskRunner.postToMain(() -> callback.onLoaded(items));
        } catch (Exception e) {
            fail(1002, "bad response: " + e.getMessage());
        }
    }

    @Override
    public void onFailure(int statusCode, Throwable error) {
        // The HTTP status is dropped; only the exception's message goes into the error text.
        fail(1002, "request failure: " + error.getMessage());
    }

    public final void fail(final int code, final String message) {
        TaskRunner.postToMain(() -> callback.onError(code, message));
    }

    public static AdItem parseItem(JSONObject json) throws Exception {
        AdItem item = new AdItem();
        // Using null as the fallback keeps absent fields null instead of "".
        item.title = json.optString("title", null);
        item.description = json.optString("description", null);
        item.iconUrl = json.optString("iconUrl", null);
        item.assetUrl = json.optString("assetUrl", null);
        item.landingPage = json.optString("landingPage", null);
        String html = json.optString("html", null);
        // Raw HTML is wrapped in a LabelParcel, in its text field.
        if (html != null) {
            item.htmlContent = new LabelParcel();
            item.htmlContent.text = html;
        }
        item.impressionUrls = AppUtils.strings(json.optJSONArray("impressionUrls"));
        item.clickUrls = AppUtils.strings(json.optJSONArray("clickUrls"));
        item.errorUrls = AppUtils.strings(json.optJSONArray("errorUrls"));
        JSONObject choice = json.optJSONObject("choice");
        if (choice != null) {
            item.choice = new AdChoiceData();
            // A choice object without iconUrl throws and fails the reply; the icon size defaults
            // to 16 by 16.
            item.choice.iconUrl = choice.getString("iconUrl");
            item.choice.clickUrl = choice.optString("clickUrl", null);
            item.choice.width = choice.optInt("width", 16);
            item.choice.height = choice.optInt("height", 16);
        }
        JSONObject appInfo = json.optJSONObject("appInfo");
        if (appInfo != null) {
            // appInfo is parsed as a nested AdItem, by the same rules.
            item.appInfo = parseItem(appInfo);
        }
        return item;
    }
}
