/*
 * Spins an IconTextButton's icon by setting its rotation from 0 up to 359 degrees over the
 * animation and requesting a redraw on every frame.
 */
package ads.core;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SpinAnimation extends Animation {
    public final IconTextButton target;

    public SpinAnimation(IconTextButton target) {
        this.target = target;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        target.rotation = (int) (359 * interpolatedTime);
        target.invalidate();
    }
}
