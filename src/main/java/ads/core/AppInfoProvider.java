package ads.core;

public interface AppInfoProvider {
    String getAppName();

    String getAppVersion();

    int getVersionCode();

    int getTargetSdk();
}
