/*
 * Shows a landscape app card from the net_view_land_img_app layout. initViews inflates that layout
 * into this FrameLayout and caches its child views. bind fills the cover, icon, title and
 * description from an AdItem and wires the action button.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.R;
import com.net.ad.widget.XCRoundRectImageView;

public class LandscapeAppView extends FrameLayout {

    public View contentView;
    public ImageView coverView;
    public XCRoundRectImageView iconView;
    public TextView titleView, descView, actionView;

    public LandscapeAppView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        inflate(context, R.layout.net_view_land_img_app, this);
        contentView = getChildAt(0);
        coverView = findViewById(R.id.nm_land_cover);
        iconView = findViewById(R.id.nm_land_icon);
        titleView = findViewById(R.id.nm_land_title);
        descView = findViewById(R.id.nm_land_des);
        actionView = findViewById(R.id.nm_land_action);
    }

    public void bind(String cover, AdItem item, View.OnClickListener onClickListener) {
        // A missing cover view or item makes bind do nothing; an empty cover string only skips the
        // cover image.
        if(coverView == null || item == null) return;

        if (!TextUtils.isEmpty(cover)) {
            ImageLoader loader = ImageLoader.getInstance(getContext());
            // The cover goes through a CachedImageTask built with the loader's context and a true
            // flag, while the icon uses the loader's normal request.
            new CachedImageTask(loader.context, cover, true).display(coverView);
        }

        ImageLoader.getInstance(getContext()).createRequest(item.iconUrl).display(iconView);

        titleView.setText(item.title);
        descView.setText(item.description);
        // Only the action view gets the click listener, not the whole card.
        actionView.setOnClickListener(onClickListener);
    }
}
