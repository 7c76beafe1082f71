package de.dalbevik.myzel.favorites;

/**
 * The map key of FavoritesViewModel in the key module: the class name that the view model factory looks up.
 */
public final class FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "de.dalbevik.myzel.favorites.FavoritesViewModel";

  private FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {}
}
