package ads.core;

/**
 * What H5Activity reports of the interactive page: loaded, failed with the address it was seen
 * from, closed with its view, and the screen closed.
 */
public interface LoadCallback {
    void onReady();

    void onLoadFailed(String ip, String error);

    void onPageClosed(String ip);

    void onClose();
}
