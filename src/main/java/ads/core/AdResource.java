/*
 * Serializable record of three public strings, type, name and value, all initially null.
 */
package ads.core;

import java.io.Serializable;

public class AdResource implements Serializable {
    public String type;
    public String name;
    public String value;

    public AdResource() {
    }
}
