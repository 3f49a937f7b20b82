/*
 * PlayerTarget implementation that only carries a final NetVideoPlayer reference.
 */
package ads.core;

import com.net.ad.widget.video.NetVideoPlayer;

/** 网络播放器引用*/
public class NetVideoPlayerRef implements PlayerTarget {
    public final NetVideoPlayer player;

    public NetVideoPlayerRef(NetVideoPlayer player) {
        this.player = player;
    }
}
