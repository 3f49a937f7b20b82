/*
 * Holds the app key together with the user agent read from the http.agent system property at
 * construction.
 */
package ads.core;

public class ClientInfo {
    public String appKey;
    public String userAgent;

    public ClientInfo(String appKey) {
        this.appKey = appKey;
        userAgent = System.getProperty("http.agent");
    }
}
