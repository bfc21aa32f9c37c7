package com.fenrovo.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.fenrovo.android.gold";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gold";
  public static final int VERSION_CODE = 273;
  public static final String VERSION_NAME = "2.1.8";
    public static final boolean GOLD = true;
}
