package com.eldarix.ae;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eldarix.matchswapp3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavormatchswapp3";
  public static final int VERSION_CODE = 1849;
  public static final String VERSION_NAME = "3.0";
  // Fields from the variant
  public static final int BUILD_VERSION = 1849;
  public static final String API_VERSION = "2.4.1";
  public static final String BUILD_DATE = "Fri Aug 24 08:36:55 UTC 2018";
  public static final boolean TEST_DOUBLECLICK = true;
  public static final String ONE_SIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
}
