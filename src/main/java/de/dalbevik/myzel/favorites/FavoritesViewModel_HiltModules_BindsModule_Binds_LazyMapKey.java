package de.dalbevik.myzel.favorites;

/**
 * The map key of FavoritesViewModel in the binds module: the class name that the view model factory looks up.
 */
public final class FavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "de.dalbevik.myzel.favorites.FavoritesViewModel";

  private FavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey() {}
}
