package de.dalbevik.myzel.watch.ui;

/**
 * Hilt's modules for WatchViewModel, written by hand: the key module marks WatchViewModel as a view model that
 * the component builds.
 */
public final class WatchViewModel_HiltModules {
  private WatchViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
