package org.evvero.ui.discover;

/**
 * Hilt's modules for DiscoverViewModel, written by hand: the key module marks DiscoverViewModel as a view model that
 * the component builds.
 */
public final class DiscoverViewModel_HiltModules {
  private DiscoverViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
