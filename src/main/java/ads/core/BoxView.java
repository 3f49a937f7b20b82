package ads.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.net.R;

/**
 * A bar along the bottom of the end card that takes an ad's click when it has no click URL: shown,
 * it offers the deeplink, and a tap on it opens the link and closes the bar.
 */
public class BoxView extends FrameLayout {
    public final TextView button;
    public boolean ready;
    public boolean closed;

    public BoxView(Context context) {
        super(context);
        button = new TextView(context);
        button.setBackgroundColor(Color.parseColor("#1E88E5"));
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setText(R.string.net_video_click_btn);
        int padding = DeviceUtils.dpToPx(context, 12);
        button.setPadding(padding, padding, padding, padding);
        addView(button, new LayoutParams(-1, -2, Gravity.BOTTOM));
        setVisibility(GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ready = true;
    }

    public void show(final Activity activity, final String deeplink, final String fallbackUrl, String title) {
        if (title != null && !title.isEmpty()) {
            button.setText(title);
        }
        setVisibility(VISIBLE);
        button.setOnClickListener(v -> {
            AppUtils.openUrl(activity, fallbackUrl, deeplink, null, null);
            closed = true;
            setVisibility(View.GONE);
        });
    }
}
