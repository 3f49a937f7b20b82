/*
 * Serializable record with a single public url string, which stays null until a caller sets it.
 */
package ads.core;

import java.io.Serializable;

public class AdMeta implements Serializable {
    public String url;

    public AdMeta() {
    }
}
