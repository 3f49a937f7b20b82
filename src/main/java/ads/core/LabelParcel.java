package ads.core;

import java.io.Serializable;

/**
 * A piece of an ad's content: creative text, an HTML card, or an image with its size.
 */
public class LabelParcel implements Serializable {
    public String text;
    public String html;
    public String url;
    public int width;
    public int height;
}
