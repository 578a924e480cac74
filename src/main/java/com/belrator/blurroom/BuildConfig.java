package com.belrator.blurroom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrator.blurroom";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.2";
  public static final String REVENUECAT_ANDROID_KEY = "YOUR_REVENUECAT_ANDROID_KEY";
  public static final String BACKEND_BASE_URL = "https://api.backend.example";
  public static final String ADMOB_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
  public static final String ADMOB_REWARDED_UNIT_ID = "YOUR_ADMOB_REWARDED_UNIT_ID";
}
