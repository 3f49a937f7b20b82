/*
 * load sends a GET to the /campaign endpoint with app_id and placement_id on TaskRunner's I/O
 * executor, with this object as the response listener. onSuccess turns a zero-code answer's data
 * object into a PromoItem and posts it to callback; any parse error falls into onFailure, so the
 * callback runs only after a good answer.
 */
package ads.core;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the ad server for a placement's interactive campaign; the callback gets it on the main
 * thread. A failure or an empty answer is only logged.
 */
public class RemoteConfigLoader implements HttpRequest.Callback {
    public final Context context;
    public final String appId;
    public final String placementId;
    public ConfigCallback callback;

    public interface ConfigCallback {
        void onConfigLoaded(PromoItem campaign);
    }

    public RemoteConfigLoader(Context context, String appId, String placementId) {
        this.context = context;
        this.appId = appId;
        this.placementId = placementId;
    }

    public void load(ConfigCallback callback) {
        // Each load replaces the stored callback, and the posted task reads the field when it
        // runs, so a late answer goes to the newest callback.
        this.callback = callback;
        HttpRequest request = new HttpRequest(AppUtils.serverUrl(context, "/campaign"), HttpRequest.HttpMethod.GET);
        request.params = new PayloadBuilder().put("app_id", appId).put("placement_id", placementId);
        request.listener = this;
        TaskRunner.executeIo(request);
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        try {
            JSONObject answer = new JSONObject(response);
            // optInt yields 0 when code is missing, so an answer without a code counts as success.
            if (answer.optInt("code") != 0) {
                AdSdk.getInstance().loge("campaign " + placementId + ": " + answer.optString("msg"));
                return;
            }
            // A missing data object throws here and is handled as a failure.
            JSONObject data = answer.getJSONObject("data");
            final PromoItem item = new PromoItem();
            item.name = data.optString("name");
            // subtitle falls back to null, while the other strings fall back to empty text and
            // iconShow to 5.
            item.subtitle = data.optString("subtitle", null);
            item.detailUrl = data.optString("detailUrl");
            item.value = data.optString("value");
            item.requestCount = data.optInt("requestCount");
            item.iconShow = data.optInt("iconShow", 5);
            TaskRunner.postToMain(() -> callback.onConfigLoaded(item));
        } catch (Exception e) {
            onFailure(statusCode, e);
        }
    }

    @Override
    public void onFailure(int statusCode, Throwable error) {
        AdSdk.getInstance().loge(error);
    }
}
