package com.daldavan.pekinghandline;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daldavan.yanzhaoheadline";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ownservice";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.0.1";
}
