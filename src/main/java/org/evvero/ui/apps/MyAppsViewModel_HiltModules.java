package org.evvero.ui.apps;

/**
 * Hilt's modules for MyAppsViewModel, written by hand: the key module marks MyAppsViewModel as a view model that
 * the component builds.
 */
public final class MyAppsViewModel_HiltModules {
  private MyAppsViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
