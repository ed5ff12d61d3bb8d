package com.game.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.game.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yxf";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "5.7";
  public static final String LIBRARY_PACKAGE_NAME = "com.game.sdk";

  public static final String last_time = "202006181546";
  public static final String web_host_online = "https://sdk4.sdkhost.example";
  public static final String web_host_test = "https://sitpreview.sdkhost.example";

  public static final boolean DJV = false;
}
