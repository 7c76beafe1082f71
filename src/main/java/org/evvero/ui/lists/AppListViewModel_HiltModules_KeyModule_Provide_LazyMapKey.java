package org.evvero.ui.lists;

/**
 * The map key of AppListViewModel in the key module: the class name that the view model factory looks up.
 */
public final class AppListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.lists.AppListViewModel";

  private AppListViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {}
}
