package org.evvero.ui.details;

/**
 * The map key of AppDetailsViewModel in the binds module: the class name that the view model factory looks up.
 */
public final class AppDetailsViewModel_HiltModules_BindsModule_Bind_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.details.AppDetailsViewModel";

  private AppDetailsViewModel_HiltModules_BindsModule_Bind_LazyMapKey() {}
}
