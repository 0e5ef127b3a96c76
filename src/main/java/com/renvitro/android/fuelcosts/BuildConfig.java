package com.renvitro.android.fuelcosts;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvitro.android.fuelcosts";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "free";
  public static final int VERSION_CODE = 4400;
  public static final String VERSION_NAME = "4.4.0";
  public static final boolean NOADS_FLAG = false;
  public static final String APP_MARKET_URL = "market://details?id=com.renvitro.android.fuelcosts";
  public static final String NOADS_VERSION_MARKET_URL = "market://details?id=com.renvitro.android.fuelcosts.noads";
}
