/*
 * Fetches a URL into a file under the cache folder on the IO pool and skips the network when that
 * file already exists. Image tasks then decode the file and post the bitmap to the main thread,
 * where it goes to the held image view and the listener. display stores the view and queues the
 * task, so set listener before calling it.
 */
package ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to the SDK's cache folder once. An image is then decoded and shown in the image
 * view it is held for, and handed to the listener.
 */
public class CachedImageTask implements Runnable {
    public final Context context;
    public final String url;
    public final boolean image;
    public ImageLoader.BitmapCallback listener;
    public SoftReference<ImageView> imageViewRef;

    public CachedImageTask(Context context, String url, boolean image) {
        this.context = context;
        this.url = url;
        this.image = image;
    }

    /**
     * The file keeps the URL's last path segment, so its type stays readable from the path.
     */
    public File getCacheFile(Context context) {
        File folder = new File(context.getCacheDir(), "net_ad");
        String name = Uri.parse(url).getLastPathSegment();
        // The name is the URL hash in hex, then "_", then the last segment, e.g. "<hash>_b.png"
        // for a URL ending in /b.png; it is empty after "_" when there is no segment.
        return new File(folder, Integer.toHexString(url.hashCode()) + "_" + (name == null ? "" : name));
    }

    public void display(ImageView imageView) {
        // A soft reference means a view reclaimed before the download ends is simply skipped.
        imageViewRef = new SoftReference<>(imageView);
        TaskRunner.executeIo(this);
    }

    public void download(File file) throws IOException {
        // A file at the final path is treated as complete, because only the rename below puts one
        // there.
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        // Writing to a ".part" file and renaming it afterwards keeps an interrupted download from
        // leaving a partial file at the final path.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        // A failed rename throws, so run logs the task as failed.
        if (!part.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    @Override
    public void run() {
        try {
            File file = getCacheFile(context);
            download(file);
            // Non-image tasks end once the file is cached.
            if (!image) {
                return;
            }
            // Decoding happens on the IO thread; decodeFile returns null for an unreadable file,
            // and the listener still receives that null.
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            TaskRunner.postToMain(() -> {
                ImageView view = imageViewRef == null ? null : imageViewRef.get();
                if (view != null && bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
                if (listener != null) {
                    listener.onBitmapLoaded(bitmap);
                }
            });
        } catch (Exception e) {
            AdSdk.getInstance().warn(e);
        }
    }
}
