package com.net.api;

import ads.core.AppConfig;

import android.content.Context;

public abstract class NetAdSDK {

    /**
     * All callers share one configuration, because every call returns whatever
     * AppConfig.getInstance() holds.
     */
    public static NetAdSDK getInstance() {
        return AppConfig.getInstance();
    }

    /**
     * 初始化
     */
    public abstract void initialize(Context context, String appId);

    /**
     * 获取SDK版本
     */
    public abstract String getSDKVersion();

    /**
     * 设置日志开关
     */
    public abstract void setLogDebug(boolean isDebug);

    /**
     * 设置广告测试模式
     */
    public abstract void setAdDebug(boolean isDebug);

    /**
     * 设置渠道
     */
    public abstract void setChannel(String channel);
}
