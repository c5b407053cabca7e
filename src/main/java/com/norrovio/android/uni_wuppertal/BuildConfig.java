package com.norrovio.android.uni_wuppertal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.uniwuppertal.campusapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 16100;
  public static final String VERSION_NAME = "1.6.1";
}
