package org.evvero.ui.discover;

/**
 * The map key of DiscoverViewModel in the key module: the class name that the view model factory looks up.
 */
public final class DiscoverViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.discover.DiscoverViewModel";

  private DiscoverViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {}
}
