/*
 * Hosts a floating view that sits in its own window and can be dragged; releasing it snaps it to
 * the nearer left or right screen edge with a 300 ms animation. attach must run before any touch
 * arrives, because the drag and snap code use the stored WindowManager, LayoutParams and widths.
 * Tapping the icon shows a confirmation panel: its yes button calls the DialogCallback's close,
 * and its no button hides the panel again. The dragging and animating flags are shared by touch
 * interception, touch handling and the animator, so that child views get no taps while the window
 * is moving.
 */
package ads.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.net.R;

public class DragFloatView extends FrameLayout implements View.OnClickListener{

    public interface DialogCallback {
        void close();
    }

    /**
     * May stay null; onCloseClicked checks it before calling close.
     */
    public DialogCallback callback;
    public ImageView dragIcon;
    public View closeView;
    public int statusBarHeight = 0;
    public float downX = 0f, downY = 0f;
    public float touchSlop = 0f;
    public int screenWidth = 0, viewWidth = 0;
    /**
     * dragging is set once the finger moves at least touchSlop in either axis, and is cleared in
     * snapToEdge; animating stays true from animateToX until its animator ends.
     */
    public boolean dragging = false, animating = false;
    public ValueAnimator snapAnimator = null;
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams = null;
    /**
     * initView sets this to 0, and onClick acts only while it is 0; no code here gives it another
     * value.
     */
    public int state;

    public DragFloatView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates the layout into this view and wires the icon, yes and no clicks; the icon starts
     * with the close drawable.
     */
    public final void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.net_view_drag_float, this);
        dragIcon = view.findViewById(R.id.notify_drag_icon);
        closeView = view.findViewById(R.id.re_close);
        view.findViewById(R.id.net_web_dalog).setOnClickListener(v -> onDialogYesClick(v));
        view.findViewById(R.id.net_web_dialog_no).setOnClickListener(v -> onDialogNoClick(v));
        dragIcon.setOnClickListener(this);
        state = 0;
        dragIcon.setImageResource(R.drawable.net_web_close);
    }

    /**
     * Stores the window handles and sizes that the drag and snap code read; screenHeight is
     * accepted but not kept.
     */
    public void attach(WindowManager windowManager, WindowManager.LayoutParams layoutParams,
                       int screenWidth, int screenHeight, int viewWidth) {
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.screenWidth = screenWidth;
        this.viewWidth = viewWidth;
        this.statusBarHeight = getStatusBarHeight();
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Looks up the platform's status bar height dimension and returns 0 when the resource is not
     * found.
     */
    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) return getResources().getDimensionPixelSize(resourceId);
        return 0;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!dragging && (Math.abs(event.getRawX() - downX) >= touchSlop || Math.abs(event.getRawY() - downY) >= touchSlop)) {
                dragging = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            snapToEdge();
        }
        if (dragging || animating) return true;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Repeats the slop check, because a gesture that lands on no clickable child reaches
            // this method without passing through interception.
            if (!dragging && (Math.abs(event.getRawX() - downX) >= touchSlop || Math.abs(event.getRawY() - downY) >= touchSlop)) {
                dragging = true;
            }
            if (dragging) {
                // Centres the window on the finger; e.g. a finger at raw (500, 800) on a 200x100
                // view with a 60 px status bar gives x = 400 and y = 800 - 50 - 60 = 690.
                layoutParams.x = (int) event.getRawX() - getWidth() / 2;
                layoutParams.y = (int) event.getRawY() - getHeight() / 2 - statusBarHeight;
                windowManager.updateViewLayout(this, layoutParams);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            snapToEdge();
        }
        return super.onTouchEvent(event);
    }

    // Moves the view to whichever horizontal screen edge is nearer once a drag ends.
    public final void snapToEdge() {
        if (dragging) {
            dragging = false;
            animating = false;
            int middle = layoutParams.x + viewWidth / 2;
            if (middle > screenWidth / 2) animateToX(screenWidth - viewWidth);
            else animateToX(0);
        }
    }

    public final void animateToX(int targetX) {
        // Cancelling runs the old animator's end listener, which writes its own target into
        // layoutParams.x before the new animator reads its start value.
        if (snapAnimator != null && snapAnimator.isRunning()) snapAnimator.cancel();
        snapAnimator = ValueAnimator.ofInt(layoutParams.x, targetX);
        animating = true;
        snapAnimator.addUpdateListener(animator -> updateX(animator));
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // Also runs when the animator is cancelled, so the window always ends exactly on
                // the target.
                layoutParams.x = targetX;
                windowManager.updateViewLayout(DragFloatView.this, layoutParams);
            }
        });
        snapAnimator.setDuration(300);
        snapAnimator.start();
    }

    private void updateX(ValueAnimator animator) {
        // Each animation frame moves the window to the interpolated x.
        layoutParams.x = (Integer) animator.getAnimatedValue();
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (snapAnimator != null && snapAnimator.isRunning()) {
            snapAnimator.cancel();
        }
    }

    private void onDialogYesClick(View v) {
        closeView.setVisibility(View.GONE);
        onCloseClicked(v);
    }

    private void onDialogNoClick(View v) {
        closeView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (state == 0) {
            if (closeView != null) {
                closeView.setVisibility(VISIBLE);
                // Once the panel is showing, a tap anywhere on this view also calls close.
                setOnClickListener(v1 -> onCloseClicked(v1));
            }
        }
    }

    private void onCloseClicked(View v) {
        if (callback != null) {
            callback.close();
        }
    }
}
