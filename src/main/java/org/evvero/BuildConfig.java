package org.evvero;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "de.dalbevik.myzel";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "basicDefault";

  public static final int VERSION_CODE = 1028;

  public static final String VERSION_NAME = "0.14.1";

  public static final String FDROID_VERSION_NAME = "2.0.1";

  public static final String FLAVOR_variant = "basic";

  public static final String FLAVOR_release = "default";
}
