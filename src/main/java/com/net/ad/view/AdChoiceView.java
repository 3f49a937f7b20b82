/*
 * Shows one tappable icon described by AdChoiceData. The icon is sized from dp values and loaded
 * asynchronously on an IO task, and a click anywhere on the view opens the click URL in a browser.
 * attachTo also lays the view over a container with bottom-start gravity, while setChoiceView only
 * fills it in.
 */
package com.net.ad.view;

import ads.core.AdChoiceData;
import ads.core.AppInfoProvider;
import ads.core.AppUtils;
import ads.core.CachedImageTask;
import ads.core.DeviceUtils;
import ads.core.ImageLoader;
import ads.core.TaskRunner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class AdChoiceView extends FrameLayout {

    public AdChoiceView(Context context) {
        this(context, null);
    }

    public AdChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Each call adds another ImageView, but the click listener is replaced, so only the latest
     * choice is opened.
     */
    public final void showChoice(final AppInfoProvider choice) {
        ImageView imageView = new ImageView(getContext());
        // Width and height are in dp.
        addView(imageView, DeviceUtils.dpToPx(getContext(), choice.getIconWidth()), DeviceUtils.dpToPx(getContext(), choice.getIconHeight()));
        CachedImageTask task = ImageLoader.getInstance(getContext()).createRequest(choice.getIconUrl().replaceAll(" ", "").replaceFirst("http://", "https://"));
        task.listener = null;
        task.imageViewRef = new SoftReference<>(imageView);
        TaskRunner.executeIo(task);
        setOnClickListener(v -> onChoiceClicked(choice, v));
    }

    private void onChoiceClicked(final AppInfoProvider choice, View view) {
        AppUtils.openBrowser(getContext(), choice.getClickUrl());
    }

    private void setAdChoiceCallBack(final AppInfoProvider choice) {
        // A null choice is dropped here, so showChoice never dereferences null.
        if (choice == null) {
            return;
        }
        showChoice(choice);
    }

    /**
     * Does nothing unless both arguments are non-null; the icon request starts before this view is
     * added to the container.
     */
    public void attachTo(ViewGroup container, AdChoiceData choiceData) {
        if (choiceData == null || container == null) {
            return;
        }
        // The adapter reads choiceData's fields on each getter call instead of copying them.
        setAdChoiceCallBack(new AppInfoProvider() {
            @Override
            public String getIconUrl() {
                return choiceData.iconUrl;
            }

            @Override
            public String getClickUrl() {
                return choiceData.clickUrl;
            }

            @Override
            public int getIconHeight() {
                return choiceData.height;
            }

            @Override
            public int getIconWidth() {
                return choiceData.width;
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        container.addView(this, params);
    }

    /**
     * Same setup as attachTo, but the caller must place this view itself.
     */
    public void setChoiceView(AdChoiceData choiceData) {
        if (choiceData == null) {
            return;
        }
        setAdChoiceCallBack(new AppInfoProvider() {
            @Override
            public String getIconUrl() {
                return choiceData.iconUrl;
            }

            @Override
            public String getClickUrl() {
                return choiceData.clickUrl;
            }

            @Override
            public int getIconHeight() {
                return choiceData.height;
            }

            @Override
            public int getIconWidth() {
                return choiceData.width;
            }
        });
    }

}
