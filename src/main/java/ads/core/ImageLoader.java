/*
 * Keeps one application-wide loader, created lazily from the first Context passed to getInstance,
 * and builds a CachedImageTask for each image URL requested.
 */
package ads.core;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoader {
    public static volatile ImageLoader instance;
    public final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Later calls reuse the first instance and ignore their context argument.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    public CachedImageTask createRequest(String url) {
        return new CachedImageTask(context, url, true);
    }
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
