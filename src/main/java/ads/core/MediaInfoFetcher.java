/*
 * Requests a campaign's media from the server's /media path on the IO pool, using the given value
 * as the id. It parses the proxy info and language and posts them to the callback on the main
 * thread.
 */
package ads.core;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the ad server for a campaign's media; the callback gets it on the main thread. A failure
 * is only logged.
 */
public class MediaInfoFetcher implements HttpRequest.Callback {
    public final Context context;
    public final String value;
    public MediaCallback callback;

    public interface MediaCallback {
        void onMediaLoaded(MediaInfo resource);
    }

    public MediaInfoFetcher(Context context, String value) {
        this.context = context;
        this.value = value;
    }

    public void fetchInfo(MediaCallback callback) {
        this.callback = callback;
        HttpRequest request = new HttpRequest(AppUtils.serverUrl(context, "/media"), HttpRequest.HttpMethod.GET);
        // The id parameter is the value given to the constructor.
        request.params = new PayloadBuilder().put("id", value);
        request.listener = this;
        TaskRunner.executeIo(request);
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        try {
            // A missing or non-object "data" throws and ends in onFailure; missing info or
            // language become "" through optString.
            JSONObject data = new JSONObject(response).getJSONObject("data");
            final MediaInfo media = new MediaInfo();
            media.info = data.optString("info");
            media.language = data.optString("language");
            // The callback is the one passed to fetchInfo, which is stored before the request is
            // queued.
            TaskRunner.postToMain(() -> callback.onMediaLoaded(media));
        } catch (Exception e) {
            onFailure(statusCode, e);
        }
    }

    @Override
    public void onFailure(int statusCode, Throwable error) {
        // Failures are only logged, so the callback never fires for them.
        AdSdk.getInstance().loge(error);
    }
}
