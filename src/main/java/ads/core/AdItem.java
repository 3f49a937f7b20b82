package ads.core;

import java.io.Serializable;
import java.util.List;

/**
 * One offer from the ad server: an HTML creative or an asset document, its tracking lists, and
 * the app it promotes.
 */
public class AdItem implements Serializable {
    public String key;
    public String title;
    public String description;
    public String iconUrl;
    public String assetUrl;
    public String landingPage;
    public LabelParcel htmlContent;
    public List<String> impressionUrls;
    public List<String> clickUrls;
    public List<String> errorUrls;
    public AdChoiceData choice;
    public AdItem appInfo;
    public boolean shown;
}
