package com.baidu.pcdn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.baidu.pcdn";
  @Deprecated
  public static final String APPLICATION_ID = "com.baidu.pcdn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nxtest";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.13.12.0.2306081525";
  public static final String PRODUCT = "NXTEST";
}
