/*
 * Receives the outcome of opening a guess-list item and writes it to the SDK error log. A string
 * result is logged as the deeplink outcome with its value, and an int result as whether the link
 * was applied.
 */
package ads.core;

/**
 * Logs how a guess-list link opened.
 */
public class GuessClickCallback implements ResultCallback {
    public final GuessItemClickHandler handler;

    public GuessClickCallback(GuessItemClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onStringResult(boolean success, String val) {
        AdSdk.getInstance().loge("guess deeplink " + success + " " + val);
    }

    @Override
    public void onIntResult(boolean apply, int val) {
        AdSdk.getInstance().loge("guess link " + apply);
    }
}
