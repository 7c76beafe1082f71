package org.evvero.ui.search;

/**
 * Hilt's modules for SearchViewModel, written by hand: the key module marks SearchViewModel as a view model that
 * the component builds.
 */
public final class SearchViewModel_HiltModules {
  private SearchViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
