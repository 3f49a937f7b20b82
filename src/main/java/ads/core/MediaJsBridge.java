/*
 * Lets page JavaScript hand a media URL to the app through setMedia, which forwards it to the
 * MediaListener given at construction and ignores it when that listener is null.
 */
package ads.core;

import android.webkit.JavascriptInterface;

public class MediaJsBridge {
    public final MediaJsBridge.MediaListener callback;

    public MediaJsBridge(MediaJsBridge.MediaListener callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void setMedia(String url) {
        if (this.callback != null) {
            this.callback.onMediaSet(url);
        }
    }

    public interface MediaListener {
        void onMediaSet(String url);
    }
}
