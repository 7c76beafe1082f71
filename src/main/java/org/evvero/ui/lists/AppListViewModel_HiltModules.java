package org.evvero.ui.lists;

/**
 * Hilt's modules for AppListViewModel, written by hand: the key module marks AppListViewModel as a view model that
 * the component builds.
 */
public final class AppListViewModel_HiltModules {
  private AppListViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
