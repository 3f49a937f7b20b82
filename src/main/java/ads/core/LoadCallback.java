package ads.core;

/**
 * What H5Activity reports of the interactive page: loaded, failed with the address it was seen
 * from, closed by the page, and the screen closed.
 */
public interface LoadCallback {
    void onReady();

    void onMessage(String ip, String error);

    void onError(String ip);

    void onClose();
}
