/*
 * Plays one ad video at a time through a shared MediaPlayer and mirrors its progress onto the
 * player view and its activity. setSource releases any previous player, registers this object for
 * its callbacks and prepares asynchronously; onPrepared then starts playback, while onInfo,
 * onCompletion and onError drive the buffering, end and error states. The surface is shared state:
 * textureListener stores it when a texture view using it gets its texture, and whichever of
 * setSource or that callback runs second attaches it to the player.
 */
package ads.core;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.net.ad.activity.NetVideoActivity;
import com.net.ad.widget.video.NetVideoPlayer;

/**
 * The one media player of the SDK and the player view it plays for. It prepares the source at
 * once, draws on the texture view once its surface exists, and drives the view's states, the
 * activity's loading overlay and the ad's playback events.
 */
public class PlayerHolder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    public static final PlayerHolder instance = new PlayerHolder();
    public MediaPlayer mediaPlayer;
    public Surface surface;
    public NetVideoPlayer activePlayer;
    public PlayerTarget target;

    public static PlayerHolder getInstance() {
        return instance;
    }

    public final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Only the field is cleared; returning true lets the TextureView release the
            // SurfaceTexture itself, and a new player gets no surface until a texture is available
            // again.
            surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    public void setSource(String url, PlayerTarget target) {
        // Releasing first keeps a single MediaPlayer alive at any time.
        releasePlayer();
        this.target = target;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setDataSource(url);
            // Returns at once; playback starts only in onPrepared, and later failures arrive
            // through onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // An exception while building or preparing the player goes down the same error path as
            // onError.
            reportError(e.getMessage());
        }
    }

    public NetVideoPlayer player() {
        // Any other target, or none, gives null, and every callback below then skips all view and
        // activity updates.
        return target instanceof NetVideoPlayerRef ? ((NetVideoPlayerRef) target).player : null;
    }

    public NetVideoActivity activity() {
        NetVideoPlayer player = player();
        if (player != null && player.videoListener instanceof VideoProgressReporter) {
            return ((VideoProgressReporter) player.videoListener).videoActivity;
        }
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Started before the view check, so the video plays even without a player view.
        mp.start();
        NetVideoPlayer player = player();
        if (player == null) return;
        NetVideoPlayer.setPausedOf(player, false);
        NetVideoPlayer.setUIStateOf(player, NetVideoPlayer.PLAYING_STATE);
        NetVideoActivity activity = activity();
        if (activity != null) {
            // Loaded: the load timeout that streaming armed no longer applies.
            activity.mHandler.removeCallbacksAndMessages(null);
            NetVideoActivity.toggleLoading(activity, false);
            NetVideoActivity.setPlaying(activity, true);
            if (activity.mVideoAdListener != null) {
                activity.mVideoAdListener.onVideoAdPlayStart();
            }
        }
    }

    /**
     * The last percents are filled in before the end, so every quarter is reported once.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        NetVideoPlayer player = player();
        if (player == null) return;
        // Whole seconds by integer division, so a 30,500 ms video gives 30 for both time arguments
        // below.
        int seconds = mp.getDuration() / 1000;
        player.updateBufferProgress(100, seconds, seconds);
        NetVideoPlayer.setUIStateOf(player, NetVideoPlayer.EXIT_STATE);
        NetVideoActivity activity = activity();
        if (activity != null) {
            NetVideoActivity.setPlaying(activity, false);
            if (activity.mVideoAdListener != null) {
                activity.mVideoAdListener.onVideoAdPlayEnd();
            }
            activity.showEndCard();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError("media player error " + what + "," + extra);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        NetVideoPlayer player = player();
        NetVideoActivity activity = activity();
        // Without both view and activity, buffering info is ignored; returning false tells
        // MediaPlayer the info was not consumed.
        if (player == null || activity == null) return false;
        // Only buffering start and end are handled: they switch the view between buffering and
        // playing and show or hide the loading overlay.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            NetVideoPlayer.setUIStateOf(player, NetVideoPlayer.BUFFERING_STATE);
            NetVideoActivity.toggleLoading(activity, true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            NetVideoPlayer.setUIStateOf(player, NetVideoPlayer.PLAYING_STATE);
            NetVideoActivity.toggleLoading(activity, false);
        }
        return false;
    }

    /**
     * Puts the player view in its error state; its reporter shows the end card and reports the
     * failure once.
     */
    public void reportError(String message) {
        NetVideoPlayer player = player();
        // Without a player view an error is dropped with no state change and no report.
        if (player == null) return;
        NetVideoPlayer.setUIStateOf(player, NetVideoPlayer.ERROR_STATE);
        if (player.videoListener instanceof VideoProgressReporter) {
            ((VideoProgressReporter) player.videoListener).onError(message);
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                // An exception from release is logged and the field is still cleared, so the next
                // setSource starts fresh; the surface is kept for reuse.
                mediaPlayer.release();
            } catch (Exception e) {
                AdSdk.getInstance().warn(e);
            }
            mediaPlayer = null;
        }
    }

    public boolean setVolume(float left, float right) {
        // False when no player exists or the call throws, so callers can tell whether the volume
        // was applied.
        if (mediaPlayer == null) return false;
        try {
            mediaPlayer.setVolume(left, right);
            return true;
        } catch (Exception e) {
            AdSdk.getInstance().warn(e);
            return false;
        }
    }

    public boolean isPlaying() {
        try {
            // isPlaying can throw in some player states; that case, like a missing player, counts
            // as not playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }
}
