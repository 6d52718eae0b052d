package com.lanmevia.chargestation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmevia.chargestation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "znyd";
  public static final int VERSION_CODE = 450;
  public static final String VERSION_NAME = "2.6.3";
  public static final int NETWORK_MODE = 0;
  public static final boolean SERVER_DEBUG = false;
  public static final String XFYY_APP_ID = "YOUR_XFYY_APP_ID";
}
