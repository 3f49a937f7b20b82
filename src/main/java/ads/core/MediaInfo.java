package ads.core;

/**
 * The media of a campaign: its proxy ("host:port") and the page's target language.
 */
public class MediaInfo {
    public String info;
    public String language;
}
