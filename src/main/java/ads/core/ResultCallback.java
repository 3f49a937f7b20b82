/*
 * Receives either a string or an int result, each with a boolean flag.
 */
package ads.core;

public interface ResultCallback {
    void onStringResult(boolean success, String val);

    void onIntResult(boolean apply, int val);
}
