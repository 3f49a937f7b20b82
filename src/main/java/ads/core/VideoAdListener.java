/*
 * Of these events, the shown code fires play start and end from the media player, and show, click,
 * close and play failure with code 1007 from the interstitial screen.
 */
package ads.core;

/**
 * Load and playback events of a video or HTML ad.
 */
public interface VideoAdListener {
    void onVideoAdLoaded(String adSource);

    void onVideoAdLoaderError(int errorCode, String errorMessage);

    void onVideoAdPlayShow();

    void onVideoAdPlayStart();

    void onVideoAdPlayProgress(int progress);

    void onVideoAdPlayOffset(int seconds);

    void onVideoAdPlayOneQuarter();

    void onVideoAdPlayMiddlePoint();

    void onVideoAdPlayThreeQuarter();

    void onVideoAdPlayEnd();

    void onVideoAdPlayStop();

    void onVideoAdPlayFailed(int errorCode, String errorMessage);

    void onVideoAdPlayClicked();

    void onVideoAdClosed();
}
