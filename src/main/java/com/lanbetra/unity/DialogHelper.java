/*
 * Bridges a Unity game to native Android dialogs: Unity calls the static methods through
 * UnityPlayer.currentActivity, and user touches and button presses travel back as UnitySendMessage
 * calls naming a Unity object and method. Most dialog builders share one window setup, where
 * touches outside the dialog pass through to the window beneath, ACTION_OUTSIDE events are
 * reported, and system bars are hidden. The progressDialog and dialog fields keep the latest
 * dialog of each kind so the matching Remove method can dismiss it later. ShowNiceDialog runs only
 * after SetCanShowClickDialog has armed it with a value of zero or more, and it disarms itself
 * each time it runs.
 */
package com.lanbetra.unity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

public class DialogHelper {
    /**
     * A value of -1 means disarmed. ShowNiceDialog checks only the sign of this value and never
     * uses it as a time.
     */
    public static int delaySeconds = -1;
    /**
     * Holds the last dialog made by ShowProgressDialog. A second call overwrites this field
     * without dismissing the earlier dialog.
     */
    public static ProgressDialog progressDialog;
    public static Dialog dialog;

    /**
     * Needs UnityPlayer.currentActivity to be non-null. Each call registers a new callbacks
     * instance, so calling it twice delivers every lifecycle event twice.
     */
    public static void RegisterActivityLifecycleCallbacks(){
        Application application = UnityPlayer.currentActivity.getApplication();
        //注册监听每个activity的生命周期
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());
    }
    public static void SetCanShowClickDialog(int delaySeconds) {
        DialogHelper.delaySeconds = delaySeconds;
    }

    /**
     * The bar maximum is 100, so progress is a percentage. progStyle is the format string for the
     * number label; for example, "%1d/%2d" with progress 40 shows "40/100". The positive button
     * and outside taps both send callbackMethod, and the neutral button sends
     * neutralCallbackMethod, each with an empty string.
     */
    public static void ShowProgressDialog(String title, int progress, String progStyle, String message, final String neutralText, String positiveText, boolean canceledOnTouchOutside, final String unityObject, final String neutralCallbackMethod, final String callbackMethod) {
        progressDialog = new ProgressDialog(UnityPlayer.currentActivity);
        // The listeners below capture this local variable, so a later dismiss acts on this dialog
        // even if the static field has since been replaced.
        ProgressDialog progressDialog = DialogHelper.progressDialog;
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressNumberFormat(progStyle);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which)
            {
                UnityPlayer.UnitySendMessage(unityObject, callbackMethod, "");
            }
        });
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which)
            {
                UnityPlayer.UnitySendMessage(unityObject, neutralCallbackMethod, "");
            }
        });

        progressDialog.show();
        progressDialog.setProgress(progress);
        final Window win = progressDialog.getWindow();
        // When true, touches outside the dialog reach the window beneath, and one outside tap
        // sends callbackMethod and then closes the dialog. Otherwise, every ACTION_DOWN inside the
        // dialog sends callbackMethod. In both cases the listener returns false, so the dialog
        // still handles the touch itself.
        if (canceledOnTouchOutside) {
            win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            win.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            fullScreenImmersive(win.getDecorView());
            // Keeps the dialog focusable so it still receives key events.
            win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            win.getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        UnityPlayer.UnitySendMessage(unityObject, callbackMethod, "");
                        progressDialog.dismiss();
                    }
                    return false;
                }
            });
        } else {
            win.getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        UnityPlayer.UnitySendMessage(unityObject, callbackMethod, "");
                    }
                    return false;
                }
            });
        }

    }

    /**
     * The null check and reset make repeated calls harmless.
     */
    public static void RemoveProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so it stays open until RemoveTouchDetectDialog is
     * called. Each touch outside it is passed through to the window beneath and reported to Unity.
     * Because the listener returns false, the touch is not consumed.
     */
    public static void ShowTouchDetectDialog(final String unityObject, final String callbackMethod) {
        Context context = UnityPlayer.currentActivity;
        dialog = new Dialog(context, R.style.ggDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window win = dialog.getWindow();
        // 不拦截窗口外的触摸，并接收窗口外触摸的ACTION_OUTSIDE事件
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        win.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        fullScreenImmersive(win.getDecorView());
        win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        win.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    UnityPlayer.UnitySendMessage(unityObject, callbackMethod, "");
                }
                return false;
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key would otherwise do nothing here because the dialog cannot be
                // cancelled, so the event is forwarded to the activity. Both the key-down and
                // key-up events have a repeat count of 0, so both are forwarded.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    UnityPlayer.currentActivity.dispatchKeyEvent(event);
                }
                return false;
            }
        });
        dialog.show();
    }

    public static void RemoveTouchDetectDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void ShowNiceDialog(final Activity context) {
        // Runs once per arming. The field is reset before the dialog is built, so later calls
        // return early until SetCanShowClickDialog is called again.
        if (delaySeconds < 0) {
            return;
        }
        delaySeconds = -1;
        final Dialog dialog = new Dialog(context, R.style.ggDialog);
        final View view = View.inflate(context, R.layout.gg_nice_layout, null);
        ImageView hand = view.findViewById(R.id.hand);
        Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.scale);
        scaleAnim.setInterpolator(new LinearInterpolator());
        hand.startAnimation(scaleAnim);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        fullScreenImmersive(window.getDecorView());
        // Unlike the other dialogs, this one sets FLAG_NOT_FOCUSABLE, so key input and focus stay
        // with the activity.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch on the overlay is re-dispatched to the activity beneath, so its UI
                // still receives the tap. ACTION_UP closes the overlay, which therefore lasts
                // until the first completed touch.
                context.dispatchTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
        // Runs after show(), so the full-screen size replaces the default window size.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Adds the shared window setup to a dialog the caller supplies, plus dismissal on any outside
     * touch. The caller still has to show the dialog.
     */
    public static void SetDialogWindownFlags(final Dialog dialog) {
        final Window win = dialog.getWindow();
        // 不拦截窗口外的触摸，并接收窗口外触摸的ACTION_OUTSIDE事件
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        win.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        fullScreenImmersive(win.getDecorView());
        win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        win.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * On API 19 and above this hides the status and navigation bars. The sticky flag lets a swipe
     * bring them back briefly before they hide again. On older versions the method does nothing.
     */
    public static void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            view.setSystemUiVisibility(uiOptions);
        }
    }
}
