package ads.core;

import java.util.HashMap;
import java.util.Map;

/**
 * How ad clicks are handled: mode 0 hands them on directly, any other mode records each click's
 * time before its link opens.
 */
public class ClickTracker {
    public static final ClickTracker instance = new ClickTracker();
    public final Object lock = new Object();
    public final Map<String, Long> clickTimes = new HashMap<>();
    public int mode;
}
