/*
 * Captures the host app's key, package name, version name and first install time in a shared
 * singleton.
 */
package ads.core;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The host app's package, version and install time, read once at set-up.
 */
public class InstallInfo {
    public static final InstallInfo instance = new InstallInfo();
    public String appKey;
    public String packageName;
    public String versionName;
    public long firstInstallTime;

    /**
     * Every call overwrites the fields, so the most recent init wins.
     */
    public void init(Context context, String appKey) {
        this.appKey = appKey;
        this.packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            firstInstallTime = info.firstInstallTime;
        } catch (Exception e) {
            AdSdk.getInstance().warn(e);
        }
    }
}
