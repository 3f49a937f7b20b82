/*
 * Describes an app icon's image URL and pixel size plus a click-through URL.
 */
package ads.core;

public interface AppInfoProvider {
    String getIconUrl();

    String getClickUrl();

    int getIconHeight();

    int getIconWidth();
}
