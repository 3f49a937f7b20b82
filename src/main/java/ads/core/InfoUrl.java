package ads.core;

/**
 * One tracking URL to hit.
 */
public class InfoUrl {
    public final String url;

    public InfoUrl(String url) {
        this.url = url;
    }
}
