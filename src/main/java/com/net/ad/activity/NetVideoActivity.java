/*
 * Shows a full-screen video ad and then an end card. onCreate reads the ad payload from the intent
 * and looks up a listener by the ad title. initViews then builds the companion bar and the
 * end-card container, and calls setupVideo to size the player, choose a cached file or the remote
 * URL, and start playback. The end card appears when playback is skipped, times out or cannot
 * start; it stops the player and reveals the close button one second later. Every click area leads
 * into onAdClicked. mHandler is shared by the load timeout and the close-button task, and
 * onDestroy clears it.
 */
package com.net.ad.activity;

import ads.core.AdChoiceData;
import ads.core.AdItem;
import ads.core.AdResponse;
import ads.core.AppAdView;
import ads.core.AppConfig;
import ads.core.AppUtils;
import ads.core.BoxView;
import ads.core.ContextHolder;
import ads.core.EntryCache;
import ads.core.ImageLoader;
import ads.core.LabelParcel;
import ads.core.LandscapeAppView;
import ads.core.LoadingOverlay;
import ads.core.PlayerHolder;
import ads.core.AdWebView;
import ads.core.ResultCallback;
import ads.core.CachedImageTask;
import ads.core.TaskRunner;
import ads.core.ClickTracker;
import ads.core.TrackerManager;
import ads.core.VideoAdListener;
import ads.core.VideoProgressReporter;
import ads.core.WebViewHost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.R;
import com.net.ad.view.AdChoiceView;
import com.net.ad.widget.XCRoundRectImageView;
import com.net.ad.widget.video.NetVideoPlayer;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放
 */

public class NetVideoActivity extends Activity implements View.OnClickListener {
    /**
     * Delay before a still-loading stream counts as failed: 10_000 ms, that is 10 seconds after
     * scheduleTimeout posts it.
     */
    private static final int LOAD_TIMEOUT_MS = 10_000;

    public NetVideoPlayer mVideoPlayer;
    public TextView mVideoTimeTv;
    public ImageView mVoiceOn;
    public ImageView mVideoCloseIv;
    public FrameLayout mVideoLandScapeWv;
    public LandscapeAppView adView;
    public AdResponse mVideoData;
    public Context mContext;
    /**
     * Inverted from the "isReward" extra, whose default is false, so an intent without that extra
     * gives isNotReward == true.
     */
    public boolean isNotReward = false;
    /**
     * Gates the skip action on the time label; only setSkip changes it, so a time-label click does
     * nothing while it stays false.
     */
    public boolean isSkip = false;
    public ViewGroup mCompanion;
    public Handler mHandler;
    public VideoAdListener mVideoAdListener;
    /**
     * Rendered video height in pixels, written by setupVideo and capped at the screen height;
     * initViews compares it with two thirds of the screen to decide whether the companion bar
     * fits.
     */
    public int mHeight;
    /**
     * Makes the timeout failure callback fire at most once, even if onLoadTimeout runs more than
     * once.
     */
    public volatile boolean timedOut = false;
    /**
     * Set through setResumePending and consumed by onResume, which reports the resume URLs once
     * per set.
     */
    public boolean resumePending = false;
    public int mLastOffsetSecond = -1;
    public boolean isPlaying = false;
    public LoadingOverlay mLoadingView;
    public BoxView mBoxView;
    public AppAdView mBannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Hides only the status bar here; the navigation bar is hidden by the immersive flags in
        // onWindowFocusChanged.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.net_activity_video);
        // Bound to the main looper so that the posted timeout and close-button tasks touch views
        // on the UI thread.
        mHandler = new Handler(mContext.getMainLooper());

        boolean parseSuccess = false;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                mVideoData = intent.getParcelableExtra("videoData");
                isNotReward = !intent.getBooleanExtra("isReward", false);
                // The title must be present because it is also the key for the listener lookup and
                // for the cache removal in onDestroy.
                parseSuccess = mVideoData != null
                        && !TextUtils.isEmpty(mVideoData.videoUrl)
                        && !TextUtils.isEmpty(mVideoData.title);
                if (parseSuccess) {
                    mVideoAdListener = EntryCache.getInstance().get(mVideoData.title);
                }
            }
        } catch (Exception e) {
            // Any exception while unparceling is treated the same as a missing URL or title.
            parseSuccess = false;
        }

        // The activity closes before initViews runs. All later code can therefore rely on
        // mVideoData having a non-empty videoUrl and title.
        if (!parseSuccess) {
            if (mVideoAdListener != null) {
                mVideoAdListener.onVideoAdPlayFailed(1007, "play failure");
            }
            finish();
            return;
        }

        // Reported before any view is built, so it fires even if initViews later throws and
        // swallows the error.
        if (mVideoAdListener != null) {
            mVideoAdListener.onVideoAdPlayShow();
        }

        initViews();
    }

    /**
     * The whole body sits in one try block: an exception part-way through leaves the remaining
     * views unconfigured, with no report.
     */
    public final void initViews() {
        try {
            mVideoPlayer = findViewById(R.id.nm_video_view);
            mVideoTimeTv = findViewById(R.id.nm_video_time);
            mVoiceOn = findViewById(R.id.nm_voice);
            mVideoCloseIv = findViewById(R.id.nm_ad_close);
            mVideoLandScapeWv = findViewById(R.id.fl_land_container);
            AdChoiceView choiceContainer = findViewById(R.id.nm_view_ad_choice);
            mCompanion = findViewById(R.id.nm_companion);
            XCRoundRectImageView iconIv = findViewById(R.id.nm_icon);
            TextView titleTv = findViewById(R.id.nm_title);
            TextView descTv = findViewById(R.id.nm_desc);
            TextView linkBtn = findViewById(R.id.nm_action);

            // The close button appears only 1 s after the end card shows, and the companion bar
            // only when it fits under a short video.
            mCompanion.setVisibility(View.GONE);
            mVideoCloseIv.setVisibility(View.GONE);
            mVoiceOn.setVisibility(View.GONE);

            mVideoPlayer.setCoverViewSwitch(false);
            mVideoPlayer.setProgressViewSwitch(false);

            // The overlay ignores touches and is shown only when the video streams from the
            // network.
            mLoadingView = new LoadingOverlay(this);
            mLoadingView.loadingView.setIconRes(R.drawable.net_ad_loading);
            mLoadingView.loadingView.setText(getString(R.string.net_ad_video_loading));
            mLoadingView.dismissOnTouch = false;
            mLoadingView.focusable = false;

            mVideoCloseIv.setOnClickListener(this);
            mCompanion.setOnClickListener(this);
            linkBtn.setOnClickListener(this);
            mVideoPlayer.setOnClickListener(this);
            mVoiceOn.setOnClickListener(this);
            mVideoTimeTv.setOnClickListener(this);
            mVideoLandScapeWv.setOnClickListener(this);
            findViewById(R.id.nm_video_container).setOnClickListener(this);

            // Must run before the companion check below, because it sets mHeight.
            setupVideo();

            // Example: on a 1920 px tall screen the limit is 1920 * 2 / 3 = 1280; a 16:9 video on
            // a 1080 px wide screen renders 607 px, so the bar shows, while a portrait video
            // capped at 1920 hides it.
            if (mVideoData.appInfo != null && mHeight < getResources().getDisplayMetrics().heightPixels * 2 / 3) {
                AdItem layerInfo = mVideoData.appInfo;
                mCompanion.setVisibility(View.VISIBLE);
                titleTv.setText(layerInfo.title);
                descTv.setText(layerInfo.description);
                linkBtn.setText(getString(R.string.net_video_click_btn));
                ImageLoader.getInstance(mContext).createRequest(layerInfo.iconUrl)
                        .display(iconIv);
            }

            AdChoiceData adChoice = mVideoData.choice;
            if (adChoice != null && choiceContainer != null) {
                choiceContainer.setChoiceView(adChoice);
            }

            // End-card content is chosen in order: HTML card, then an app card or banner when
            // appInfo exists, then a plain image; the box view is added afterwards in every case.
            if (mVideoLandScapeWv != null) {
                LabelParcel html = mVideoData.htmlCard;
                if (html != null && !TextUtils.isEmpty(html.html)) {
                    AdWebView webView = new AdWebView(this);
                    webView.loadContent(mVideoData.htmlCard.html);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mVideoLandScapeWv.addView(webView, lp);
                    webView.setWebViewHost(new WebViewHost() {
                        @Override
                        public boolean shouldOverrideUrl(String url) {
                            onAdClicked();
                            return true;
                        }
                    });
                } else if (mVideoData.appInfo != null) {
                    // Scales the image to the screen width. Example: a 600x300 image on a 1080 px
                    // wide screen gives cardW = 300 * 1080 = 324000 and cardH = 540; that is below
                    // half of a 1920 px screen (960), so the landscape card is used, otherwise the
                    // banner.
                    int cardW = mVideoData.image.height * getResources().getDisplayMetrics().widthPixels;
                    int cardH = cardW / mVideoData.image.width;
                    if (!TextUtils.isEmpty(mVideoData.image.url) && cardH < getResources().getDisplayMetrics().heightPixels * 0.5) {
                        adView = new LandscapeAppView(this);
                        adView.bind(
                                mVideoData.image.url,
                                mVideoData.appInfo,
                                v -> onCardClicked(v));
                        mVideoLandScapeWv.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        mBannerView = new AppAdView(this);
                        mBannerView.bind(
                                mVideoData.appInfo,
                                v -> onBannerClicked(v));
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        mVideoLandScapeWv.addView(mBannerView, lp);
                    }
                } else if (mVideoData.image != null && !TextUtils.isEmpty(mVideoData.image.url)) {
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Listener cleared and the view handed over as a SoftReference, which alone
                    // does not keep the ImageView reachable; the load runs on the IO runner.
                    CachedImageTask request = ImageLoader.getInstance(mContext)
                            .createRequest(mVideoData.image.url);
                    request.listener = null;
                    request.imageViewRef = new SoftReference<>(imageView);
                    TaskRunner.executeIo(request);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    mVideoLandScapeWv.addView(imageView, params);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                // Added last with bottom gravity, so the box view draws above whichever card was
                // added before it.
                params.gravity = Gravity.BOTTOM;
                mBoxView = new BoxView(this);
                mVideoLandScapeWv.addView(mBoxView, params);
            }
        } catch (Exception e) {
        }
    }

    public final void setupVideo() {
        try {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int videoW = dm.widthPixels;
            int screenH = dm.heightPixels;
            // Example: 1080 px wide screen and a 1280x720 video give 1080 * 720 / 1280 = 607.
            // Non-numeric dimensions throw NumberFormatException, which is caught; the layout then
            // stays unchanged and mHeight stays 0, so the companion check passes.
            int renderedHeight = videoW * Integer.parseInt(mVideoData.videoHeight) / Integer.parseInt(mVideoData.videoWidth);
            ViewGroup.LayoutParams lp = mVideoPlayer.getLayoutParams();
            // A video taller than the screen keeps the layout's own height; only mHeight is capped
            // to the screen height.
            if (renderedHeight < screenH) {
                lp.height = renderedHeight;
                mVideoPlayer.setLayoutParams(lp);
                mHeight = renderedHeight;
            } else {
                mHeight = screenH;
            }
        } catch (Exception e) {
        }

        boolean requiresLoading = false;
        String videoPath = null;
        try {
            String url = mVideoData.videoUrl;
            ContextHolder ch = ContextHolder.getInstance(this);
            // The task is built only to derive the cache path for this URL. An existing file is
            // played locally; otherwise the URL is streamed and requiresLoading is set.
            CachedImageTask task = new CachedImageTask(ch.context, url, false);
            File cacheFile = task.getCacheFile(this);
            if (cacheFile.exists()) {
                videoPath = cacheFile.getPath();
            } else {
                videoPath = mVideoData.videoUrl;
                requiresLoading = true;
            }
        } catch (Exception e) {
        }

        // Only checks that ".mp4" appears anywhere in the lowercased path, so a URL with ".mp4" in
        // its query also passes; a null path, left by an exception above, fails.
        boolean isMp4 = !TextUtils.isEmpty(videoPath) && videoPath.toLowerCase().contains(".mp4");

        if (!isMp4) {
            showEndCard();
            if (mVideoAdListener != null) {
                mVideoAdListener.onVideoAdPlayFailed(1007,
                        "mimetype unsupport:" + videoPath);
            }
        } else {
            try {
                // Exceptions from setUp or play go to the same reporter's onError instead of
                // reaching the caller.
                mVideoPlayer.setUp(videoPath, new VideoProgressReporter(this));
                mVideoPlayer.play();
                // scheduleTimeout first clears every pending handler message, including a queued
                // close-button task, before posting the 10 s timeout.
                if (requiresLoading && mLoadingView != null) {
                    scheduleTimeout();
                    mLoadingView.show();
                }
            } catch (Exception e) {
                new VideoProgressReporter(this).onError(String.valueOf(e));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The close, ad-click and voice-with-null-player branches leave these defaults, so they
        // still report an empty type with an empty list.
        String type = "";
        List<String> urls = new ArrayList<>();
        if (v.getId() == R.id.nm_voice) {
            if (mVideoPlayer != null) {
                // Toggles from the player's current volumeOn state; the icon and the tracker type
                // follow the new state.
                if (mVideoPlayer.volumeOn) {
                    mVideoPlayer.setVolume(false);
                    mVoiceOn.setImageDrawable(getResources().getDrawable(R.drawable.net_voice_off));
                    if (mVideoData != null) {
                        type = "mute";
                        urls = mVideoData.muteUrls;
                    }
                } else {
                    mVideoPlayer.setVolume(true);
                    mVoiceOn.setImageDrawable(getResources().getDrawable(R.drawable.net_voice_on));
                    if (mVideoData != null) {
                        type = "unmute";
                        urls = mVideoData.pauseUrls;
                    }
                }
            }
        } else if (v.getId() == R.id.nm_ad_close) {
            finish();
        } else if (v.getId() == R.id.fl_land_container
                || v.getId() == R.id.nm_companion
                || v.getId() == R.id.nm_action
                || v.getId() == R.id.nm_video_view
                || v.getId() == R.id.nm_video_container) {
            onAdClicked();
        } else if (v.getId() == R.id.nm_video_time && isSkip) {
            showEndCard();
            if (mVideoData != null) {
                type = "skip";
                urls = mVideoData.skipUrls;
            }
        } else {
            return;
        }
        TrackerManager.getInstance().reportUrls(type, urls);
    }

    @Override
    public void onDestroy() {
        try {
            // Stops the shared player, drops the cache entry, sends the closed callback once and
            // nulls the listener, then cancels pending handler tasks. Everything is inside one try
            // so super.onDestroy always runs.
            NetVideoPlayer.stopActivePlayer();
            if (mVideoData != null && !TextUtils.isEmpty(mVideoData.title)) {
                EntryCache.getInstance().remove(mVideoData.title);
            }
            if (mVideoAdListener != null) {
                mVideoAdListener.onVideoAdClosed();
                mVideoAdListener = null;
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (mLoadingView != null) {
                mLoadingView.removeOverlayImmediately();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player comes from PlayerHolder's activePlayer, not from mVideoPlayer.
        NetVideoPlayer ap = PlayerHolder.getInstance().activePlayer;
        if (ap != null) {
            // The paused flag is set before pause(), and cleared after resume() below, which
            // resumes only a player that this screen paused.
            ap.isPaused = true;
            ap.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumePending) {
            resumePending = false;
            if (mVideoData != null) {
                TrackerManager.getInstance().reportUrls("resume", mVideoData.resumeUrls);
            }
        }
        // The resume report above is sent before the player resumes.
        NetVideoPlayer ap = PlayerHolder.getInstance().activePlayer;
        if (ap != null) {
            ap.resume();
            ap.isPaused = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Applied each time the window regains focus, adding the navigation-bar hiding that
            // onCreate's status-bar flag does not include.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }


    /**
     * Called with the activity passed in; does nothing before the overlay exists or once the
     * activity is finishing, and swallows exceptions.
     */
    public static void toggleLoading(NetVideoActivity activity, boolean show) {
        try {
            if (activity.mLoadingView == null || activity.isFinishing()) {
                return;
            }
            if (show) {
                activity.mLoadingView.show();
            } else {
                activity.mLoadingView.removeOverlay();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like the other static setters, returns its argument so a caller can use the call as an
     * expression.
     */
    public static boolean setPlaying(NetVideoActivity activity, boolean playing) {
        activity.isPlaying = playing;
        return playing;
    }

    public static boolean setResumePending(NetVideoActivity activity, boolean pending) {
        activity.resumePending = pending;
        return pending;
    }

    public static boolean setSkip(NetVideoActivity activity, boolean skip) {
        activity.isSkip = skip;
        return skip;
    }

    /**
     * 视频播放结束,显示结尾页面
     */
    public final void showEndCard() {
        // Both removal calls run, and a failure here is ignored so the end card still shows.
        try {
            if (mLoadingView != null) {
                mLoadingView.removeOverlay();
                mLoadingView.removeOverlayImmediately();
            }
        } catch (Exception e) {
        }
        try {
            // Can run several times (skip, timeout, unsupported type). Each run notifies
            // onVideoAdPlayStop again and posts another close-button task.
            if (mVideoPlayer != null) {
                mVideoPlayer.stopPlayer();
            }
            mVideoTimeTv.setVisibility(View.GONE);
            mVoiceOn.setVisibility(View.GONE);
            mVideoLandScapeWv.setVisibility(View.VISIBLE);
            if (adView != null) {
                Animation bounce = AnimationUtils.loadAnimation(adView.getContext(), R.anim.net_bounce);
                adView.contentView.startAnimation(bounce);
            }
            if (mBannerView != null) {
                Animation bounce = AnimationUtils.loadAnimation(mBannerView.getContext(), R.anim.net_bounce);
                mBannerView.contentView.startAnimation(bounce);
            }
            mCompanion.setVisibility(View.GONE);
            mVideoPlayer.setVisibility(View.GONE);
            // Because onKeyDown consumes the back key, this delayed close button is the only exit
            // the screen offers.
            mHandler.postDelayed(() -> showCloseButton(), 1000);
            if (mVideoAdListener != null) {
                mVideoAdListener.onVideoAdPlayStop();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Notifies the listener first, then takes the first third-party deep link, or null if the list
     * is missing or empty.
     */
    public final void onAdClicked() {
        if (mVideoAdListener != null) {
            mVideoAdListener.onVideoAdPlayClicked();
        }
        if (mVideoData != null) {
            String deepLink = mVideoData.thirdDeeplinkUrls != null && mVideoData.thirdDeeplinkUrls.size() > 0 ?
                    mVideoData.thirdDeeplinkUrls.get(0) : null;
            // The box view takes the click only when it is ready, not closed, there is no click
            // URL and the click mode is 0. In that case openUrl is skipped entirely.
            if (mBoxView != null && mBoxView.ready && !mBoxView.closed
                    && TextUtils.isEmpty(mVideoData.clickUrl)
                    && ClickTracker.instance.mode == 0) {
                mBoxView.show(this, deepLink, null, "");
                return;
            }

            // The string result reports the success URLs, or the failure URLs after replacing
            // macros with the returned value; the int result is ignored.
            AppUtils.openUrl(this, mVideoData.clickUrl, deepLink, mVideoData.imageUrl,
                    new ResultCallback() {
                        @Override
                        public void onIntResult(boolean result, int value) {
                        }

                        @Override
                        public void onStringResult(boolean result, String value) {
                            if (result) {
                                TrackerManager.getInstance().reportUrls("deepLink success", mVideoData.thirdDeeplinkSuccessUrls);
                            } else {
                                List<String> failureUrls = TrackerManager.getInstance().replaceMacros(mVideoData.thirdDeeplinkFailUrls, value);
                                TrackerManager.getInstance().reportUrls("deepLink failure", failureUrls);
                            }
                        }
                    });
        }
    }

    private void onCardClicked(View view) {
        onAdClicked();
    }

    private void onBannerClicked(View view) {
        onAdClicked();
    }

    /**
     * Clearing all messages also means a second call restarts the full 10 s delay instead of
     * adding another timeout.
     */
    public final void scheduleTimeout() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(() -> onLoadTimeout(), LOAD_TIMEOUT_MS);
        }
    }

    /**
     * The end card is shown on every run; only the failure callback is guarded by timedOut.
     */
    private void onLoadTimeout() {
        showEndCard();
        if (!timedOut) {
            timedOut = true;
            if (mVideoAdListener != null) {
                mVideoAdListener.onVideoAdPlayFailed(1007,
                        "video loading timeout");
            }
        }
    }

    private void showCloseButton() {
        mVideoCloseIv.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key codes are consumed, so the user leaves through the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
