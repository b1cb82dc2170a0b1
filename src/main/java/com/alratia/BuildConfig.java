package com.alratia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nsp3ct.CctvRobot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Hmx2ForNsp3ct";
  public static final int VERSION_CODE = 167;
  public static final String VERSION_NAME = "V1.8.1";
  public static final boolean OnlyUse_Arm32V7a = false;
}
