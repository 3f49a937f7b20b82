/*
 * Callbacks for an interactive ad's host: load result, page open or open failure with an error
 * code, and close. Each is keyed by placement id, except load failure.
 */
package ads.core;

public interface InteractiveListener {
    void onInteractiveLoaded(String placementId);

    void onInteractiveLoadFail(int errorCode, String errorMsg);

    void onInteractiveOpen(String placementId);

    void onInteractiveOpenFailed(String placementId, int errorCode, String errorMsg);

    void onInteractiveClose(String placementId);
}
