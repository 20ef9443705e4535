package com.privezo.ticket;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.privezo.quanke";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qq";
  public static final int VERSION_CODE = 2200;
  public static final String VERSION_NAME = "2.1.0";
  public static final String H5_URL = "https://server.example/quanke/";
  public static final String SERVER_URL = "https://server.example/";
  public static final String SHARE_APPKEY = "YOUR_SHARE_APPKEY";
  public static final String VERSION_APPNAME = "version_quanke";
  public static final String environment = "product";
}
