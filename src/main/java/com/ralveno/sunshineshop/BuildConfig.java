package com.ralveno.sunshineshop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralveno.sunshineshop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "default_channel";
  public static final int VERSION_CODE = 211;
  public static final String VERSION_NAME = "2.1.1";
}
