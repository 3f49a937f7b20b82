/*
 * Receives an offer request's result: either the parsed items, or an error code and message.
 */
package ads.core;

import java.util.List;

public interface InfoCallback {
    void onLoaded(List<AdItem> items);

    void onError(int errorCode, String errorMessage);
}
