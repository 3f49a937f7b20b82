package ads.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * TrackerManager
 * - manages execution of the event tracking URLs
 */
public class TrackerManager {
    public static volatile TrackerManager instance;

    public static TrackerManager getInstance() {
        if (null == instance) {
            synchronized (TrackerManager.class) {
                if (null == instance) {
                    instance = new TrackerManager();
                }
            }
        }
        return instance;
    }

    /**
     * replaceMacros
     * - method to replace the [ERRORCODE] macro with an actual value in ad tracking urls
     * @param sources : (source) url array with macros to be replaced
     * @param macro : actual value to replace with the macros
     * @return : url array with macros replaced by the actual values
     */
    public List<String> replaceMacros(List<String> sources, String macro) {
        try {
            if (sources == null || sources.isEmpty()) {
                return sources;
            }
            String errorCode = "";
            if (macro != null && macro.trim().length() >= 1) {
                try {
                    errorCode = URLEncoder.encode(macro, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            List<String> ret = new ArrayList<>();
            for (String element : sources) {
                if (element != null) {
                    ret.add(element.replace("[ERRORCODE]", errorCode));
                }
            }
            return ret;
        } catch (Exception ign) {
        }

        return sources;
    }


    /**
     * reportUrls
     * - Entry point method that generates and delivers requests to URLs for ad tracking
     * @param type : the event the URLs are reported for, such as "show" or "click"
     * @param tracking : ad tracking URL array (source list)
     */
    public void reportUrls(String type, List<String> tracking) {
        if (tracking == null || tracking.size() == 0) {
            return;
        }
        for (final String url : tracking) {
            new InfoFetcher(new InfoUrl(url), new EventReporter() {
                @Override
                public void onEvent(String tag, String response, int resCode) {
                }

                @Override
                public void onError(String tag, String error, int resCode) {
                }
            }).start();
        }
    }
}
