package com.jalvatro.cet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvatro.cet";
  public static final String BUILD_TYPE = "zhuohong";
  public static final String FLAVOR = "zhuohong_tencent";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.0.2";
}
