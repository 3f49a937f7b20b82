package ads.core;

/**
 * One entry of the guess list.
 */
public class AdInfo {
    public String id;
    public String name;
    public String imageUrl;
    public String url;
    public String campaign;
}
