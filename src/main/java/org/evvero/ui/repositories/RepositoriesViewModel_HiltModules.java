package org.evvero.ui.repositories;

/**
 * Hilt's modules for RepositoriesViewModel, written by hand: the key module marks RepositoriesViewModel as a view model that
 * the component builds.
 */
public final class RepositoriesViewModel_HiltModules {
  private RepositoriesViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
