/*
 * Timer task that refreshes a NetVideoPlayer's progress bar. Each run posts updateProgress to the
 * main thread, which reads the position and duration from the shared PlayerHolder media player and
 * hands them to the player view.
 */
package ads.core;

import android.media.MediaPlayer;

import com.net.ad.widget.video.NetVideoPlayer;

import java.util.TimerTask;

public class PlayerProgressTask extends TimerTask {
    public final NetVideoPlayer player;

    public PlayerProgressTask(NetVideoPlayer player) {
        this.player = player;
    }

    public static void updateProgress(NetVideoPlayer p) {
        try {
            // Progress updates only while playing.
            if (p.uiState != NetVideoPlayer.PLAYING_STATE) return;

            MediaPlayer player = PlayerHolder.getInstance().mediaPlayer;
            int curr = 0;
            if (player != null) {
                try { curr = player.getCurrentPosition(); } catch (Exception ignored) {}
            }
            int total = 0;
            if (player != null) {
                try { total = player.getDuration(); } catch (Exception ignored) {}
            }
            // A zero duration, including the case of no player or a failed read, stops the timer
            // rather than dividing by zero.
            if (total == 0) {
                p.cancelProgressTimer();
                return;
            }

            // Percent is rounded; for example, 30000 of 120000 ms gives 25, which is passed along
            // with 30 and 120 seconds.
            int percent = Math.round(curr * 100.0f / total);
            p.updateBufferProgress(percent, curr / 1000, total / 1000);
        } catch (Exception ex) {
        }
    }

    @Override
    public void run() {
        TaskRunner.postToMain(() -> updateProgress(player));
    }
}
