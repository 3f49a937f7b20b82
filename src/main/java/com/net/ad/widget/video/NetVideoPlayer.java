/*
 * A video view that plays one URL through PlayerHolder, which owns the shared media player and the
 * single active NetVideoPlayer, so starting playback here first releases whichever view was
 * active. play leaves default, exit or error for loading, builds a fresh VideoTextureView on the
 * holder's surface listener and requests transient audio focus. setUIState shows or hides the
 * cover and spinner and, on playing, starts a 500 ms PlayerProgressTask. pause and resume act on
 * the shared media player and tell the listener's video activity whether a resume is pending;
 * stopPlayer and releaseResources tear down.
 */
package com.net.ad.widget.video;

import ads.core.AdEventMarker;
import ads.core.AppConfig;
import ads.core.AppUtils;
import ads.core.NetVideoPlayerRef;
import ads.core.PlayerHolder;
import ads.core.PlayerProgressTask;
import ads.core.TrackerManager;
import ads.core.VideoProgressReporter;
import ads.core.VideoTextureView;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.net.R;
import com.net.ad.activity.NetVideoActivity;

import java.util.Timer;

/**
 * State -1 means released or never set up: releaseResources and stopActivePlayer set it, pause
 * ignores it, and play leaves it only when a URL is set.
 */
public class NetVideoPlayer extends FrameLayout {

    // 播放器的各种状态
    public volatile int uiState = -1;
    // 默认状态,播放前
    public static final int DEFAULT_STATE = 0;
    // 加载状态
    public static final int LOADING_STATE = 1;
    // 播放状态
    public static final int PLAYING_STATE = 2;
    // buffer 状态
    public static final int BUFFERING_STATE = 3;
    // 暂停状态
    private static final int PAUSE_STATE = 4;
    // 结束出错状态
    public static final int ERROR_STATE = 5;
    // 正常结束或者退出状态
    public static final int EXIT_STATE = 6;
    // 已回调的播放进度百分比, -1 表示尚未开始
    public volatile int bufferPercent = -1;
    // video地址
    public String videoUrl;

    public Context context;

    // UI
    public FrameLayout videoContainer; // 视频的父布局
    public ImageView coverView; // 视频加载前的一张封面
    public ProgressBar progressBar; // 视频加载的时候 ,进度球球

    /**
     * Recreated on every play from default, exit or error, always carrying the holder's shared
     * surface listener.
     */
    public VideoTextureView textureView;

    // 监听
    public AdEventMarker videoListener;

    /**
     * volumeOn tracks only the last volume change the holder accepted; releaseResources sets it
     * back to true without touching the player's volume.
     */
    public volatile boolean volumeOn = true;
    public volatile boolean isVideoPrepared = false;
    /**
     * isPaused is set true only through setPausedOf and cleared by releaseResources; resume needs
     * it true as well as PAUSE_STATE.
     */
    public volatile boolean isPaused = false;

    // 控制进度更新的变量
    public Timer progressTimer;

    // 当前的handler
    public Handler handler;
    /**
     * When a switch is false, setUIState leaves that view's visibility alone.
     */
    public boolean progressViewEnabled = true;
    public boolean coverViewEnabled = true;

    /**
     * Acts on whichever view the holder marks active, not on a given one: its state drops to -1,
     * stopPlayer releases the shared player and that view's UI, and pending handler work on that
     * view is removed.
     */
    public static void stopActivePlayer() {
        PlayerHolder holder = PlayerHolder.getInstance();
        NetVideoPlayer activePlayer = holder.activePlayer;
        if (activePlayer != null) {
            activePlayer.setUIState(-1);
            activePlayer.stopPlayer();
            try {
                activePlayer.handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                AppConfig.getInstance().onError(e);
            }
        }
    }

    public NetVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public NetVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NetVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    // 初始化布局,获取控件
    public final void initView(Context context) {
        this.context = context;
        // The handler is bound to the looper of the thread constructing the view.
        handler = new Handler(Looper.myLooper());
        View.inflate(context, R.layout.net_video_player, this);
        videoContainer = findViewById(R.id.nm_video_container);
        coverView = findViewById(R.id.nm_video_cover);
        progressBar = findViewById(R.id.nm_video_progress);
        progressBar.setVisibility(GONE);
    }

    /**
     * 设置播放URL
     * @param url    播放url
     */
    public void setUp(String url, AdEventMarker marker) {
        // Only stores the URL and listener and resets to DEFAULT_STATE; nothing loads until play.
        // The listener must be a VideoProgressReporter, because pause, resume and
        // updateBufferProgress cast it.
        videoUrl = url;
        videoListener = marker;
        setUIState(DEFAULT_STATE);
    }

    public void play() {
        // A released view with a URL is revived to DEFAULT_STATE, so play works again after
        // stopPlayer without a new setUp.
        if (uiState == -1 && !TextUtils.isEmpty(videoUrl)) {
            setUIState(DEFAULT_STATE);
        }
        // Loading, playing and buffering states fall through with no effect; PAUSE_STATE resumes
        // instead.
        if (uiState == DEFAULT_STATE || uiState == EXIT_STATE || uiState == ERROR_STATE) {
            stopGlobalPlayback(); // 释放其他的全局的视频播放
            setUIState(LOADING_STATE);

            // The holder gets the source and a reference back to this view, and this view becomes
            // active before its texture view exists.
            PlayerHolder.getInstance().setSource(videoUrl, new NetVideoPlayerRef(this));
            PlayerHolder.getInstance().activePlayer = this;
            // A texture view from an earlier play is removed so the container holds just one
            // surface.
            if (textureView != null) {
                videoContainer.removeView(textureView);
            }
            textureView = new VideoTextureView(context);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            textureView.setSurfaceTextureListener(PlayerHolder.getInstance().textureListener);
            videoContainer.addView(textureView, layoutParams);

            // 音频管理
            try {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                // Android O and later take an AudioFocusRequest, older versions the listener form;
                // both ask for transient focus, whose loss onAudioFocusChanged handles.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setOnAudioFocusChangeListener(audioFocusListener)
                            .build();
                    audioManager.requestAudioFocus(focusRequest);
                } else {
                    audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
                // Keeping the screen on goes through the window of the Activity that
                // AppUtils.getActivity finds for this context; a failure is only reported and the
                // playback setup above stays in place.
                AppUtils.getActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                AppConfig.getInstance().onError(e);
            }
        } else if (uiState == PAUSE_STATE) {
            resume();
        }
    }

    /**
     * A single listener object per view, which releaseResources passes to abandonAudioFocus.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = NetVideoPlayer::onAudioFocusChanged;

    // 释放资源
    public final void releaseResources() {
        // Returns this view to state -1 with the cover shown and the spinner hidden, stops
        // progress polling and resets the reported percent so the next playback reports from 0.
        // The holder's media player is left alone.
        setUIState(-1);
        cancelProgressTimer();
        bufferPercent = -1;
        volumeOn = true;
        isPaused = false;
        try {
            if (textureView != null) {
                textureView.setSurfaceTextureListener(null);
            }
            // The textureView field keeps its reference until the next play replaces it.
            videoContainer.removeAllViews();
        } catch (Exception e) {
            AppConfig.getInstance().onError(e);
        }
        try {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(audioFocusListener);
            AppUtils.getActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            AppConfig.getInstance().onError(e);
        }
    }

    // 取消进度定时器
    public final void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * 暂停播放
     */
    public final void pause() {
        if (uiState == -1) {
            return;
        }
        // A view that has not started, or has ended, stops the global playback instead of pausing.
        if (uiState == DEFAULT_STATE
                || uiState == ERROR_STATE
                || uiState == EXIT_STATE) {
            stopGlobalPlayback();
            return;
        }
        // This is the holder's shared media player, so whatever it is playing is paused.
        if (PlayerHolder.getInstance().mediaPlayer != null) {
            try {
                if (PlayerHolder.getInstance().mediaPlayer.isPlaying()) {
                    PlayerHolder.getInstance().mediaPlayer.pause();
                }
            } catch (Exception e) {
                AppConfig.getInstance().onError(e);
                PlayerHolder.getInstance().reportError(e.getMessage());
            }
        }
        // PAUSE_STATE is set even when the media player is absent or threw, and it cancels the
        // progress timer.
        setUIState(PAUSE_STATE);
        AdEventMarker videoListener = this.videoListener;
        if (videoListener != null) {
            // Assumes the listener's videoActivity is non-null; pause URLs are reported only when
            // its video data is present.
            VideoProgressReporter reporter = ((VideoProgressReporter) videoListener);
            NetVideoActivity.setResumePending(reporter.videoActivity, true);
            if (reporter.videoActivity.mVideoData != null) {
                TrackerManager.getInstance().reportUrls("pause", reporter.videoActivity.mVideoData.pauseUrls);
            }
        }
    }

    public final void resume() {
        // Ignored unless the view is in PAUSE_STATE and isPaused was set through setPausedOf.
        if (uiState != PAUSE_STATE || !isPaused) {
            return;
        }
        if (PlayerHolder.getInstance().mediaPlayer != null) {
            try {
                PlayerHolder.getInstance().mediaPlayer.start();
            } catch (Exception e) {
                AppConfig.getInstance().onError(e);
                PlayerHolder.getInstance().reportError(e.getMessage());
            }
        }
        // PLAYING_STATE hides the cover and restarts the progress timer.
        setUIState(PLAYING_STATE);
        AdEventMarker videoListener = this.videoListener;
        if (videoListener != null) {
            VideoProgressReporter reporter = ((VideoProgressReporter) videoListener);
            NetVideoActivity.setResumePending(reporter.videoActivity, false);
        }
    }

    /**
     * 设置是否打开声音
     */
    public void setVolume(boolean open) {
        if (PlayerHolder.getInstance().activePlayer == null) {
            return;
        }
        // volumeOn changes only when the holder applies the volume, e.g. if setVolume(false) is
        // rejected, volumeOn stays true. Any active view counts, not only this one.
        if (open) {
            if (!PlayerHolder.getInstance().setVolume(1.0f, 1.0f)) {
                return;
            }
            volumeOn = true;
        } else {
            if (!PlayerHolder.getInstance().setVolume(0.0f, 0.0f)) {
                return;
            }
            volumeOn = false;
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayer() {
        // 这里需要 停掉 实际播放的
        if (PlayerHolder.getInstance().activePlayer != null) {
            // Runs when any player is active, not only this one; the active view's resources are
            // released too, and this view's either way.
            PlayerHolder.getInstance().releasePlayer();
            if (PlayerHolder.getInstance().activePlayer != this) {
                PlayerHolder.getInstance().activePlayer.releaseResources();
            }

            // With both holder fields cleared, a later stopPlayer on any view releases only that
            // view's own resources.
            PlayerHolder.getInstance().target = null;
            PlayerHolder.getInstance().activePlayer = null;
        }
        // 释放自身的界面状态以及 textureView
        releaseResources();
    }

    /**
     * 设置播放显示状态
     *
     */
    private void setUIState(int state) {
        // Each case touches only the views it names, e.g. DEFAULT_STATE hides the spinner but
        // leaves the cover as it was.
        uiState = state;
        switch (state) {
            case -1:
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                if (coverViewEnabled) {
                    coverView.setVisibility(VISIBLE);
                }
                break;
            case DEFAULT_STATE:
                // Reset to -1 so the first progress update reports from 0.
                bufferPercent = -1;
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                break;
            case LOADING_STATE:
                bufferPercent = -1;
                if (progressViewEnabled) {
                    progressBar.setVisibility(VISIBLE);
                }
                break;
            case PLAYING_STATE:
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                if (coverViewEnabled) {
                    coverView.setVisibility(GONE);
                }
                // The old timer is cancelled first, so repeated PLAYING_STATE calls never leave
                // two progress tasks running.
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                progressTimer = new Timer();
                PlayerProgressTask progressTimerTask = new PlayerProgressTask(this);
                // Runs at once and then every 500 ms on the Timer's own background thread, not the
                // handler's.
                progressTimer.schedule(progressTimerTask, 0, 500);
                break;
            case BUFFERING_STATE:
                if (progressViewEnabled) {
                    progressBar.setVisibility(VISIBLE);
                }
                break;
            case PAUSE_STATE:
                // Pausing only stops progress polling; the cover and spinner keep their
                // visibility.
                cancelProgressTimer();
                break;
            case ERROR_STATE:
                cancelProgressTimer();
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                if (coverViewEnabled) {
                    coverView.setVisibility(VISIBLE);
                }
                break;
            case EXIT_STATE:
                cancelProgressTimer();
                bufferPercent = -1;
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                if (coverViewEnabled) {
                    coverView.setVisibility(VISIBLE);
                }
                break;
        }
    }

    // 停止全局的视频播放
    public static void stopGlobalPlayback() {
        // Order: the shared player is released, then the active view's UI, then both holder fields
        // are cleared; play calls this before claiming the holder.
        PlayerHolder.getInstance().releasePlayer();
        if (PlayerHolder.getInstance().activePlayer != null) {
            PlayerHolder.getInstance().activePlayer.releaseResources();
        }
        PlayerHolder.getInstance().target = null;
        PlayerHolder.getInstance().activePlayer = null;
    }

    /**
     * Transient loss pauses the active view only while the holder reports playing; permanent loss
     * stops playback. Gains and ducking are ignored, so playback never resumes on its own.
     */
    public static void onAudioFocusChanged(int focusChange) {
        try {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (PlayerHolder.getInstance().isPlaying()
                        && PlayerHolder.getInstance().activePlayer != null) {
                    PlayerHolder.getInstance().activePlayer.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stopGlobalPlayback();
            }
        } catch (Exception e) {
            AppConfig.getInstance().onError(e);
        }
    }

    public ImageView getVideoCoverView() {
        return coverView;
    }

    /**
     * Turning a switch off hides the view at once; turning it on shows nothing until a state
     * change sets it.
     */
    public void setProgressViewSwitch(boolean enabled) {
        progressViewEnabled = enabled;
        if (!enabled) {
            progressBar.setVisibility(GONE);
            try {
                progressBar.clearAnimation();
            } catch (Exception e) {
                AppConfig.getInstance().onError(e);
            }
        }
    }

    /**
     * Same rule as the spinner switch.
     */
    public void setCoverViewSwitch(boolean enabled) {
        coverViewEnabled = enabled;
        if (!enabled) {
            coverView.setVisibility(GONE);
        }
    }

    /**
     * Reports each whole percent from the last reported one up to percent, once each and in order.
     * Example: bufferPercent 3 and percent 6 calls onProgress with 4, 5 and 6 and stores 6; right
     * after a reset, percent 2 reports 0, 1 and 2.
     */
    public final void updateBufferProgress(int percent, int currentPosition, int duration) {
        if (percent >= 0 && percent > bufferPercent) {
            int progress = bufferPercent;
            // 逐个回调从上次进度到当前进度之间的每一个百分比
            while (++progress <= percent) {
                // Past 100 the method returns without storing percent.
                if (progress > 100) {
                    return;
                }
                AdEventMarker videoListener = this.videoListener;
                if (videoListener != null) {
                    ((VideoProgressReporter) videoListener).onProgress(progress, currentPosition, duration);
                }
            }
            bufferPercent = percent;
        }
        // 播放到结尾时补齐剩余的百分比
        if (percent != 100 && currentPosition == duration && bufferPercent <= 100) {
            // Example: at the end with bufferPercent and percent both 97, 98 to 100 are reported
            // and 100 stored; at bufferPercent 100 nothing is reported.
            int progress = bufferPercent;
            while (++progress <= 100) {
                AdEventMarker videoListener = this.videoListener;
                if (videoListener != null) {
                    ((VideoProgressReporter) videoListener).onProgress(progress, currentPosition, duration);
                }
            }
            bufferPercent = 100;
        }
    }

    // 只修改布局和切换状态
    public static void setUIStateOf(NetVideoPlayer player, int state) {
        // Lets outside code drive the private setUIState with no checks, e.g. forcing
        // PLAYING_STATE starts the progress timer.
        player.setUIState(state);
    }

    public static boolean setPausedOf(NetVideoPlayer player, boolean pause) {
        // Returns its argument so callers can use it inline.
        player.isPaused = pause;
        return pause;
    }
}
