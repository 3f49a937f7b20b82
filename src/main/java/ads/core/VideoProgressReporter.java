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

    public void onProgress(int percent, final int sec, final int duration) {
        int remTime = duration - sec;
        String remTimeStr = "" + remTime;
        videoActivity.mVideoTimeTv.setVisibility(View.VISIBLE);

        if(!videoActivity.isNotReward) { // isNotReward == false
            videoActivity.mVideoTimeTv.setText(remTimeStr);
        } else {
            // configures the display of ad skip buttons and remaining time texts
            if(sec > 5) {
                remTimeStr += " | " +  videoActivity.getString(R.string.net_video_skip);
                videoActivity.mVideoTimeTv.setText(remTimeStr);
                NetVideoActivity.setSkip(videoActivity,true);
            } else {
                videoActivity.mVideoTimeTv.setText(remTimeStr);
                NetVideoActivity.setSkip(videoActivity,false);
            }
        }

        if(videoActivity.mVideoAdListener != null) {
            videoActivity.mVideoAdListener.onVideoAdPlayProgress(percent);
            if(sec > videoActivity.mLastOffsetSecond) {
                videoActivity.mLastOffsetSecond = sec;
                videoActivity.mVideoAdListener.onVideoAdPlayOffset(sec);
            }
            if(percent == 25) videoActivity.mVideoAdListener.onVideoAdPlayOneQuarter();
            else if(percent == 50) videoActivity.mVideoAdListener.onVideoAdPlayMiddlePoint();
            else if(percent == 75) videoActivity.mVideoAdListener.onVideoAdPlayThreeQuarter();
        }
    }

    public void onError(String msg) {
        // playback failed: show the end card and report the failure only once
        videoActivity.showEndCard();

        if (!videoActivity.timedOut) {
            videoActivity.timedOut = true;
            if(videoActivity.mVideoAdListener != null) {
                videoActivity.mVideoAdListener.onVideoAdPlayFailed(1007, msg);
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
