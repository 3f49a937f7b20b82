package com.game.cropmerge;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.game.cropmerge";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.6.1";
  public static final String BUILD_TYPE = "release";
}
