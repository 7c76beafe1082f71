package de.dalbevik.myzel.favorites;

/**
 * Hilt's modules for FavoritesViewModel, written by hand: the key module marks FavoritesViewModel as a view model that
 * the component builds.
 */
public final class FavoritesViewModel_HiltModules {
  private FavoritesViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
