/*
 * Shows an ad's landing page full screen in a web view. When WebViewCache holds a view for the
 * same URL it takes that one; otherwise it builds a page with a centred progress bar. The web view
 * passes each URL load to shouldOverrideUrl, which finishes the screen on a close link and hands
 * non-http or apk links to other apps. onStart posts a draggable floating view into the overlay
 * window after showDelay seconds, and that view's close callback finishes the activity. onDestroy
 * destroys the web view and takes the floating view off the window.
 */
package ads.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.safedk.android.utils.Logger;

public class BaseWebActivity extends Activity implements BridgeHost, AdWebView.WebListener {
    public AdWebView webView;
    public ProgressBar progressBar;
    public boolean enabled = true;
    public DragFloatView floatView;
    public int showDelay = 0;

    /**
     * showFloat runs from a delayed post, so the activity may already be destroyed by then; in
     * that case it adds nothing to the window.
     */
    private void showFloat() {
        if (isDestroyed()) {
            return;
        }
        // The floating view is created once and kept, so a later onStart reuses the same view.
        if (floatView == null) {
            floatView = new DragFloatView(this);
            floatView.setCallback(new DragFloatView.DialogCallback(){
                @Override
                public void close() {
                    finish();
                }
            });
        }
        OverlayWindowHelper instance = OverlayWindowHelper.instance;
        DragFloatView view = floatView;
        try {
            instance.init(this);
            // Removing the view first lets a repeated onStart add it again, since it may still be
            // attached; when it is not attached yet, the exception is swallowed.
            if (view != null) {
                try {
                    instance.windowManager.removeView(view);
                } catch (Exception ignored) {
                }
            }
            if (instance.windowManager != null && instance.layoutParams != null) {
                WindowManager wm = instance.windowManager;
                WindowManager.LayoutParams lp = instance.layoutParams;

                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);


                // The view starts 10dp from the left and five sixths of the way down the screen;
                // on a screen 1920px high, y = 1920 - 320 = 1600.
                lp.x = DeviceUtils.dpToPx(this, 10.0F);
                lp.y = dm.heightPixels - dm.heightPixels / 6;

                wm.addView(view, lp);
                // attach gets the window manager, the layout params, the screen width and height,
                // and the same 10dp value.
                view.attach(wm, lp, dm.widthPixels, dm.heightPixels, DeviceUtils.dpToPx(this, 10.0F));
            }
        } catch (Exception e) {
        }

    }

    public boolean shouldOverrideUrl(String url) {
        // With enabled false, every URL returns false and loads inside the web view.
        if (this.enabled) {
            if (url.contains("js://close")) {
                finish();
                return true;
            } else if ((!url.startsWith("http")) || url.endsWith("apk")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    startActivitySafely(this, intent);
                } catch (Exception ex) {
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = null;
        MediaInfo media = null;
        int countRequest = 0;
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            // icon_show is the floating view's delay in seconds, 5 when absent.
            showDelay = getIntent().getIntExtra("icon_show", 5);
            countRequest = getIntent().getIntExtra("request_count", 0);
            // The ad_id extra picks the MediaInfo that a newly built web view is given as its
            // proxy.
            media = AdProxyRegistry.instance.find(getIntent().getStringExtra("ad_id"));
        }

        // Without a url extra, no content view is set at all.
        if (!TextUtils.isEmpty(url)) {
            WebViewCache instance = WebViewCache.getInstance();
            AdWebView result = null;
            if (!TextUtils.isEmpty(url)) {
                // Reading and then removing the cached entry gives this activity sole use of that
                // view, which it destroys in onDestroy.
                synchronized(instance.lock) {
                    result = instance.views.get(url);
                }
            }

            webView = result;
            if (!TextUtils.isEmpty(url)) {
                synchronized(instance.lock) {
                    instance.views.remove(url);
                }
            }

            if (webView == null) {
                RelativeLayout container = new RelativeLayout(this);
                container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                progressBar = new ProgressBar(this);
                webView = new AdWebView(this);
                webView.setBackgroundColor(Color.WHITE);
                webView.setCount(countRequest);
                RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams matchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                wrapParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                container.addView(webView, matchParams);
                container.addView(progressBar, wrapParams);
                setContentView(container);
                progressBar.setVisibility(View.VISIBLE);
                webView.setOnWebViewClient(this);
                // Only a newly built view gets the proxy; a cached view keeps what it was set up
                // with.
                if (media != null)
                    webView.setProxy(media);
                webView.setH5Bridge(new AdJsBridge(this));
                if (url != null) {
                    webView.loadUrl(url);
                }
            } else {
                setContentView(webView);
                webView.setOnWebViewClient(this);
                webView.setH5Bridge(new AdJsBridge(this));
                // A cached view is reloaded only if its earlier load recorded an error.
                if (webView.hasError && url != null) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The proxy is cleared before the view is destroyed, and the field is nulled so onKeyDown
        // no longer touches it.
        if (webView != null) {
            webView.clearProxy();
            webView.destroy();
            webView = null;
        }
        OverlayWindowHelper instance = OverlayWindowHelper.instance;
        DragFloatView view = floatView;
        // floatView is still null if the delayed showFloat never ran.
        if (view != null) {
            try {
                instance.windowManager.removeView(view);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web view's history; only when there is none does the activity
        // handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TaskRunner.init();
        // Seconds become milliseconds, so the default 5 gives 5000 ms; the post is not cancelled
        // in onDestroy, which is why showFloat checks isDestroyed.
        TaskRunner.mainHandler.postDelayed(this::showFloat, showDelay * 1000L);
    }

    @Override
    public void onPageError(String error) {
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    public void onPageClosed() {

    }

    /**
     * A null intent is ignored. An exception from startActivity reaches the caller, which
     * shouldOverrideUrl catches.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null){
            return;
        }
        activity.startActivity(intent);
    }
}
