package org.evvero.ui;

/**
 * Hilt's modules for MainViewModel, written by hand: the key module marks MainViewModel as a view model that
 * the component builds.
 */
public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
