package com.daldavan.pekinghandline;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * The permission is named after the application ID, not this Java package.
     */
    public static final String JPUSH_MESSAGE = "com.daldavan.yanzhaoheadline.permission.JPUSH_MESSAGE";
  }
}
