package org.evvero.ui.details;

/**
 * The map key of AppDetailsViewModel in the key module: the class name that the view model factory looks up.
 */
public final class AppDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.details.AppDetailsViewModel";

  private AppDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {}
}
