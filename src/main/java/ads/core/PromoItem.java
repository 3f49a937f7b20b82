package ads.core;

/**
 * An interactive campaign: its page, the media it loads through (value), and how open shows it.
 */
public class PromoItem {
    public String name;
    public String subtitle;
    public String detailUrl;
    public String value;
    public int requestCount;
    public int iconShow;
}
