/*
 * A serializable configuration holding a title, allow and deny string lists, and rule groups; each
 * group pairs one entry, made of settings and a rule, with its own item list.
 */
package ads.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetConfig implements Serializable {
    public String title;

    public List<RuleGroup> groups = new ArrayList<>();

    public List<String> allowList = new ArrayList<>();

    public List<String> denyList = new ArrayList<>();

    public static class RuleEntry implements Serializable {
        public AdAssets settings;

        public AdResourceList rule;
    }

    public static class RuleGroup implements Serializable {
        public RuleEntry entry;

        public List<RuleItem> items = new ArrayList<>();
    }
}
