package ads.core;

import android.content.Context;

/**
 * The device values that set-up hands on: context, uuid and app key.
 */
public class DeviceInfoProvider {
    public static final DeviceInfoProvider instance = new DeviceInfoProvider();
    public Context context;
    public String uuid;
    public String appKey;
}
