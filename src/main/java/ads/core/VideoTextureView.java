package ads.core;

import android.content.Context;
import android.view.TextureView;

/**
 * The surface the video is drawn on.
 */
public class VideoTextureView extends TextureView {
    public VideoTextureView(Context context) {
        super(context);
    }
}
