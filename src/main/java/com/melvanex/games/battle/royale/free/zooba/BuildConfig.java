package com.melvanex.games.battle.royale.free.zooba;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.melvanex.games.battle.royale.free.zooba";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 16317;
  public static final String VERSION_NAME = "4.29.6";
}
