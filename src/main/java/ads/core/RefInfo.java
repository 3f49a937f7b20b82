package ads.core;

import com.android.installreferrer.api.InstallReferrerClient;

/**
 * RefInfo
 * - referrer, a parameter about the user's app install entry path
 */
public class RefInfo {
    public static RefInfo instance;
    public String referrer;
    public InstallReferrerClient client;
}
