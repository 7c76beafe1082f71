package org.evvero.ui.history;

/**
 * Hilt's modules for HistoryViewModel, written by hand: the key module marks HistoryViewModel as a view model that
 * the component builds.
 */
public final class HistoryViewModel_HiltModules {
  private HistoryViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
