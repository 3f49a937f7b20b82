/*
 * Adds a translucent black layer over the activity's content view, with an IconTextButton spinning
 * at its centre. show does nothing while the layer is attached. removeOverlay fades it out over
 * 200 ms and then calls removeOverlayImmediately, which detaches it and resets its alpha.
 * dismissOnTouch is read on each touch and focusable at show time.
 */
package ads.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A dimmed layer over the activity's content with a spinning loading button in its middle.
 */
public class LoadingOverlay {
    public final Activity activity;
    public final FrameLayout layer;
    public final IconTextButton loadingView;
    public boolean dismissOnTouch = true;
    public boolean focusable = true;

    public LoadingOverlay(Activity activity) {
        this.activity = activity;
        layer = new FrameLayout(activity);
        // Alpha 0x66 makes the black about 40% opaque.
        layer.setBackgroundColor(Color.parseColor("#66000000"));
        loadingView = new IconTextButton(activity);
        layer.addView(loadingView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // The layer takes the touches under it; one that dismisses on touch goes away on a tap.
        layer.setOnTouchListener((v, event) -> {
            // The touch is always consumed, so views below the layer never get it, whether or not
            // it dismisses.
            if (dismissOnTouch) removeOverlayImmediately();
            return true;
        });
    }

    public void show() {
        // Checking the parent keeps a second show from adding the layer twice.
        if (layer.getParent() != null) {
            return;
        }
        layer.setFocusable(focusable);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(layer, new FrameLayout.LayoutParams(-1, -1));
        SpinAnimation spin = new SpinAnimation(loadingView);
        // One full turn per second, repeating without end at a steady speed.
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(spin);
    }

    /**
     * Fades the layer out, then removes it.
     */
    public void removeOverlay() {
        // A layer that is not attached has nothing to fade.
        if (layer.getParent() == null) {
            return;
        }
        layer.animate().alpha(0f).setDuration(200).withEndAction(this::removeOverlayImmediately);
    }

    public void removeOverlayImmediately() {
        // Cancelling the fade keeps its end action from running again, and the alpha reset below
        // lets a later show start fully opaque.
        layer.animate().cancel();
        loadingView.clearAnimation();
        ViewGroup parent = (ViewGroup) layer.getParent();
        if (parent != null) {
            parent.removeView(layer);
        }
        layer.setAlpha(1f);
    }
}
