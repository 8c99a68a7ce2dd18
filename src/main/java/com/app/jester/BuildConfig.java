package com.app.jester;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.app.jester";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultBuild";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3";
  // Fields from default config.
}
