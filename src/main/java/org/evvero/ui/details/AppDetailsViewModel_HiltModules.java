package org.evvero.ui.details;

/**
 * Hilt's modules for AppDetailsViewModel, written by hand: the key module marks AppDetailsViewModel as a view model that
 * the component builds.
 */
public final class AppDetailsViewModel_HiltModules {
  private AppDetailsViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
