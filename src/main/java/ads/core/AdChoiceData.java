package ads.core;

import java.io.Serializable;

/**
 * The ad-choice icon, its size in dp and where a tap on it leads.
 */
public class AdChoiceData implements Serializable {
    public String iconUrl;
    public String clickUrl;
    public int width;
    public int height;
}
