package com.mivimex.yoquan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivimex.yoquan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 3080800;
  public static final String VERSION_NAME = "3.8.8";
}
