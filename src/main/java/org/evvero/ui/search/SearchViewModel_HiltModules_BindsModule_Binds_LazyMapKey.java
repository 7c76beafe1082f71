package org.evvero.ui.search;

/**
 * The map key of SearchViewModel in the binds module: the class name that the view model factory looks up.
 */
public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.search.SearchViewModel";

  private SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey() {}
}
