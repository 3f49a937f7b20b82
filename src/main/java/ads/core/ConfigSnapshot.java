/*
 * Holds the parameters of one ad request. They are copied field by field from a mutable Builder,
 * so changing the builder afterwards leaves an already built snapshot unchanged. OfferFetcher
 * sends every field as a request parameter.
 */
package ads.core;

/**
 * The values of one ad request, fixed when it is built.
 */
public class ConfigSnapshot {
    public final String appId;
    public final String channel;
    public final String placementId;
    public final int versionCode;
    public final String versionName;
    public final boolean adDebug;
    public final int adType;
    public final int needPreLoad;

    public ConfigSnapshot(Builder builder) {
        appId = builder.appId;
        channel = builder.channel;
        placementId = builder.placementId;
        versionCode = builder.versionCode;
        versionName = builder.versionName;
        adDebug = builder.adDebug;
        adType = builder.adType;
        needPreLoad = builder.needPreLoad;
    }

    /**
     * Unset builder fields keep Java defaults (null, 0, false), and those are what get sent.
     */
    public static class Builder {
        public String appId;
        public String channel;
        public String placementId;
        public int versionCode;
        public String versionName;
        public boolean adDebug;
        public int adType;
        public int needPreLoad;
    }
}
