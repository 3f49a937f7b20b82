/*
 * Finds out how much of an ad view is hidden and whether the screen is on. The rects that
 * getCoveringRects returns are meant as input for getUnionArea, which gives the covered area in
 * pixels.
 */
package ads.core;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Vector;

public class AdActionUtils {

    /**
     * The on-screen rects of the visible views drawn over the given view: at each level up, the
     * siblings after it, clipped to the view's own visible rect.
     */
    public static Vector<Rect> getCoveringRects(View view) {
        Vector<Rect> rects = new Vector<>();
        Rect visible = new Rect();
        // A view that isn't on screen at all gives an empty vector, and so a union area of 0.
        if (!view.getGlobalVisibleRect(visible)) {
            return rects;
        }
        View child = view;
        while (child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View sibling = parent.getChildAt(i);
                Rect rect = new Rect();
                if (sibling.getVisibility() == View.VISIBLE && sibling.getGlobalVisibleRect(rect)
                        && rect.intersect(visible)) {
                    rects.add(rect);
                }
            }
            child = parent;
        }
        return rects;
    }

    /**
     * The area covered by the rects, overlaps counted once.
     */
    public static int getUnionArea(Vector<Rect> rects) {
        // Sweeps across x: the sorted left and right edges cut the plane into strips, and in each
        // strip the vertical spans of the rects that cross it are merged. For (0,0,10,10) and
        // (5,5,15,15) the strips give 5×10 + 5×15 + 5×10 = 175, which is 100 + 100 − 25.
        int[] xs = new int[rects.size() * 2];
        int n = 0;
        for (Rect r : rects) {
            xs[n++] = r.left;
            xs[n++] = r.right;
        }
        Arrays.sort(xs);
        int area = 0;
        for (int i = 0; i + 1 < xs.length; i++) {
            int width = xs[i + 1] - xs[i];
            if (width == 0) continue;
            int[][] spans = new int[rects.size()][];
            int count = 0;
            for (Rect r : rects) {
                if (r.left <= xs[i] && r.right >= xs[i + 1]) spans[count++] = new int[]{r.top, r.bottom};
            }
            Arrays.sort(spans, 0, count, (a, b) -> Integer.compare(a[0], b[0]));
            // Starting top and bottom at the same value makes the first addition 0, and a strip
            // that no rect crosses adds nothing.
            int covered = 0, top = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
            for (int j = 0; j < count; j++) {
                if (spans[j][0] > bottom) {
                    covered += bottom - top;
                    top = spans[j][0];
                    bottom = spans[j][1];
                } else {
                    bottom = Math.max(bottom, spans[j][1]);
                }
            }
            covered += bottom - top;
            area += width * covered;
        }
        return area;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // When no PowerManager is available, the screen counts as on.
        return power == null || power.isInteractive();
    }
}
