package com.galtator.openapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galtator.openapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20002;
  public static final String VERSION_NAME = "2.0.0-alpha02";
  /**
   * Base URL of the backend API.
   */
  public static final String BASE_URL = System.getProperty("openapp.base_url", "https://backend.example/api/");
}
