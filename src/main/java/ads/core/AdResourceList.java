/*
 * Serializable wrapper around a mutable list of AdResource entries that starts empty.
 */
package ads.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdResourceList implements Serializable {
    public List<AdResource> resources = new ArrayList<>();

    public AdResourceList() {
    }
}
