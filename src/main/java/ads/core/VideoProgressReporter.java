package ads.core;

import android.view.View;

import com.net.R;
import com.net.ad.activity.NetVideoActivity;

/**
 * VideoProgressReporter
 * This class is notified of progress events during video playback.
 * It updates progress information for the ad and hands it over to the internal VideoAdListener.
 */
public class VideoProgressReporter implements AdEventMarker {
    // NetVideoActivity reference
    public final NetVideoActivity videoActivity;

    @Override
    public void onProgress(int percent, final int sec, final int duration) {
        int remTime = duration - sec;
        String remTimeStr = "" + remTime;
        videoActivity.timeView.setVisibility(View.VISIBLE);

        if(!videoActivity.isNotReward) { // isNotReward == false
            videoActivity.timeView.setText(remTimeStr);
        } else {
            // configures the display of ad skip buttons and remaining time texts
            if(sec > 5) {
                remTimeStr += " | " +  videoActivity.getString(R.string.net_video_skip);
                videoActivity.timeView.setText(remTimeStr);
                NetVideoActivity.setSkippable(videoActivity,true);
            } else {
                videoActivity.timeView.setText(remTimeStr);
                NetVideoActivity.setSkippable(videoActivity,false);
            }
        }

        if(videoActivity.videoAdListener != null) {
            videoActivity.videoAdListener.onVideoAdPlayProgress(percent);
            if(sec > videoActivity.playState) {
                videoActivity.playState = sec;
                videoActivity.videoAdListener.onVideoAdPlayOffset(sec);
            }
            if(percent == 25) videoActivity.videoAdListener.onVideoAdPlayOneQuarter();
            else if(percent == 50) videoActivity.videoAdListener.onVideoAdPlayMiddlePoint();
            else if(percent == 75) videoActivity.videoAdListener.onVideoAdPlayThreeQuarter();
        }
    }

    @Override
    public void onError(String msg) {
        // playback failed: show the end card and report the failure only once
        int defaultIndex = NetVideoActivity.defaultIndex;
        videoActivity.showEndCard();

        if (!videoActivity.timedOut) {
            videoActivity.timedOut = true;
            if(videoActivity.videoAdListener != null) {
                videoActivity.videoAdListener.onVideoAdPlayFailed(1007, msg);
            }
        }
    }

    /**
     * VideoProgressReporter - Constructor
     * @param active : reference of NetVideoActivity object
     */
    public VideoProgressReporter(NetVideoActivity active) {
        videoActivity = active;
    }
}
