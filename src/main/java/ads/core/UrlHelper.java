package ads.core;

import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**url帮助类*/
public class UrlHelper {
    public static volatile UrlHelper instance;

    /**
     * Double-checked locking; the volatile field lets other threads see the fully built instance.
     */
    public static UrlHelper getInstance() {
        if (instance == null) {
            synchronized (UrlHelper.class) {
                if (instance == null) {
                    instance = new UrlHelper();
                }
            }
        }
        return instance;
    }

    public static final Pattern variablePattern = Pattern.compile("\\{[^\\}]+\\}");
    /**
     * Each of these four patterns captures in group 1 a URL beginning with http or market and
     * running up to the next quote or whitespace.
     */
    public static final Pattern locationPattern = Pattern.compile("location.+[^'\"]?(http[^'\"\\s]+)", Pattern.CASE_INSENSITIVE);
    public static final Pattern marketLocationPattern = Pattern.compile("location.+[^'\"]?(market[^'\"\\s]+)", Pattern.CASE_INSENSITIVE);
    public static final Pattern refreshPattern = Pattern.compile("http-equiv=['|\"]?refresh['|\"]?.+(http[^'\"\\s]+)", Pattern.CASE_INSENSITIVE);
    public static final Pattern marketRefreshPattern = Pattern.compile("http-equiv=['|\"]?refresh['|\"]?.+(market[^'\"\\s]+)", Pattern.CASE_INSENSITIVE);

    public Uri.Builder buildUri(String url) {
        try {
            return Uri.parse(url).buildUpon();
        } catch (Exception ignored) {

        }
        // 首次 parse 失败时，手动清洗并重试一次
        int qIndex = url.indexOf("?");
        // qIndex > 0 means a URL with no '?', or one starting with it, skips the rebuild and is
        // parsed again unchanged.
        if (qIndex > 0) {
            String queryString = url.substring(qIndex + 1);
            String[] pairs = queryString.split("&");
            if (pairs.length != 0) {
                String base = url.substring(0, qIndex);
                Uri.Builder builder = Uri.parse(base).buildUpon();
                for (String pair : pairs) {
                    int eq = pair.indexOf("=");
                    // Pairs with no '=' or an empty key are dropped; values are decoded here and
                    // re-encoded by appendQueryParameter, and a value that fails to decode is kept
                    // raw.
                    if (eq > 0) {
                        String key = pair.substring(0, eq);
                        String value = pair.substring(eq + 1);
                        try {
                            value = URLDecoder.decode(value, "UTF-8");
                        } catch (Exception e) {
                        }
                        builder.appendQueryParameter(key, value);
                    }
                }
                url = builder.toString();
                // 移除占位符，如 {appid}
                Matcher match = variablePattern.matcher(url);
                url = match.replaceAll("");
            }
        }
        return Uri.parse(url).buildUpon();
    }

    public boolean isApkUrl(String url) {
        if (url == null || (url.trim().length() == 0)) {
            return false;
        }
        // 市场链接：明确视为 APK
        if (url.startsWith("http://market.android.com") ||
                url.startsWith("https://market.android.com") ||
                url.startsWith("https://play.google.com") ||
                url.startsWith("http://play.google.com") ||
                url.startsWith("market://") ||
                url.contains("play.google.com")) {
            return true;
        }
        // 尝试解析 URL，若 path 以 .apk 结尾则视为 APK
        boolean isApk = false;
        try {
            URL parsed = new URL(url);
            String path = parsed.getPath();
            isApk = path.endsWith(".apk");
        } catch (MalformedURLException ignored) {
        }
        return isApk;
    }

    public String resolveRedirect(int statusCode, String urlString, String content) {
        if(statusCode >= HttpURLConnection.HTTP_MULT_CHOICE &&
                statusCode < 400) {
            if(TextUtils.isEmpty(content)) {
                content = "";
            } else {
                if(!content.startsWith("http")) {
                    try {
                        URL url = new URL(urlString);
                        int value = -1;
                        if(url.getPort() > 0) {
                            value = url.getPort();
                        }

                        if(value > 0) {
                            content = url.getProtocol() + "://" + url.getHost() + ":" + value + content;
                        } else {
                            content = url.getProtocol() + "://" + url.getHost() + content;
                        }
                    } catch (MalformedURLException ignored) {

                    }
                }
            }
        } else if (statusCode == 200) {
            // Patterns are tried in this order, and the first non-empty capture wins.
            Pattern[] ps = {locationPattern, marketLocationPattern, refreshPattern, marketRefreshPattern};
            String res = null;
            for (Pattern p : ps) {
                Matcher m = p.matcher(content);
                if (m.find()) {
                    res = m.group(1);
                }
                if (!TextUtils.isEmpty(res)) break;
            }
            if (!TextUtils.isEmpty(res)) {
                if (res.indexOf("market://") > -1 && res.indexOf("market://") < 3) {
                    res = res.substring(res.indexOf("market://"));
                }
                return res;
            }
        }
        if (content.indexOf("market://") > -1 && content.indexOf("market://") < 3) {
            return content.substring(content.indexOf("market://"));
        }
        return content;
    }

}
