/*
 * Keeps one shared instance whose init fetches the WindowManager and builds LayoutParams for a
 * non-focusable, wrap-content window anchored at the top-left. It sets the overlay window type
 * only when drawing overlays is allowed.
 */
package ads.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayWindowHelper {
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public static final OverlayWindowHelper instance = new OverlayWindowHelper();

    public final void init(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.layoutParams.gravity = Gravity.START | Gravity.TOP;
        final int VERSION = Build.VERSION.SDK_INT;
        // On Android M and later the overlay type is applied only when overlay permission is
        // granted; without it, type keeps the LayoutParams default, TYPE_APPLICATION. Android O
        // and later require TYPE_APPLICATION_OVERLAY instead of TYPE_SYSTEM_ALERT.
        if ((VERSION >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) || VERSION < Build.VERSION_CODES.M) {
            layoutParams.type = (VERSION >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
    }
}
