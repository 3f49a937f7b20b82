package ads.core;

import android.content.Context;
import android.view.View;

/**
 * The end card's app banner: the landscape card without its cover image.
 */
public class AppAdView extends LandscapeAppView {

    public AppAdView(Context context) {
        super(context);
        coverView.setVisibility(GONE);
    }

    public void bind(AdItem appInfo, View.OnClickListener onClickListener) {
        bind(null, appInfo, onClickListener);
    }
}
